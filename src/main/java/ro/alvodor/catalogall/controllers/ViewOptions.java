package ro.alvodor.catalogall.controllers;

/**
 * Retine optiuni ale unui View: activat/dezactivat, arata/nu arata detalii, arata/nu arata hints etc.
 */
public class ViewOptions {

    public boolean showHints;

    public boolean showDetails;

    public boolean enabled;
    public String title;

    public ViewOptions() {
        showHints = false;
        showDetails = false;
        enabled = false;
        title = "";
    }
}
