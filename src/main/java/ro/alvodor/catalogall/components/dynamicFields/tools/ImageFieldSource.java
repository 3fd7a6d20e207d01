/*
 * Tells showImageDialog to skip, load by stored names, or use the entity.
 */
package ro.alvodor.catalogall.components.dynamicFields.tools;

public enum ImageFieldSource {
    NONE,
    DATABASE,
    NEW
}
