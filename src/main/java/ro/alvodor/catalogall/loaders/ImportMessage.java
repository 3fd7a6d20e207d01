/*
 * One progress line that the import task sends to its TemplateImportComponent. A true done flag
 * marks the final message, which enables the dialog's OK button.
 */
package ro.alvodor.catalogall.loaders;

/**
 * Loading progress message
 */
class ImportMessage {
    final TemplateImportComponent owner;
    final String text;
    final boolean done;

    public ImportMessage(TemplateImportComponent owner, String text) {
        this.owner = owner;
        this.text = text;
        done = false;
    }

    public ImportMessage(TemplateImportComponent owner, String text, boolean done) {
        this.owner = owner;
        this.text = text;
        this.done = done;
    }
}
