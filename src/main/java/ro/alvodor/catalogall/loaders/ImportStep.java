/*
 * Import stages, which TemplateImportComponent turns into message strings for the dialog.
 */
package ro.alvodor.catalogall.loaders;

/**
 * Import steps
 */
enum ImportStep {
    READING_TEMPLATE_JSON,
    DUPLICATE_LIST_OF_VALUES,
    ADD_LIST_OF_VALUES,
    CREATE_DATA_PROPERTIES,
    CREATE_DATA_CONFIGURATION,
    IMPORT_DATA_ITEMS,
    OPTIMIZE_PERFORMANCE,
    IMPORT_FINISHED;
}
