package ro.alvodor.catalogall.controllers;

/**
 * Application settings read from string resources: code timing logs, the debug menu, debug
 * catalog templates, and the version name.
 */
public class ViewOptions {

    public boolean logCodeTimings;

    public boolean debugMenu;

    public boolean debugCatalogTemplates;
    public String versionName;

    public ViewOptions() {
        logCodeTimings = false;
        debugMenu = false;
        debugCatalogTemplates = false;
        versionName = "";
    }
}
