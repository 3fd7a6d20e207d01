/*
 * Reads a module entry from JSON into a plain holder and fills in defaults for absent keys.
 */
package ro.alvodor.catalogall.business.catalog;

import com.google.common.base.Preconditions;

import org.json.JSONObject;

public class ModuleDescriptor {

    private String name;

    private String file;

    private String description;

    private Boolean debug;

    /**
     * Absent keys give null for name and file, an empty description and false for debug, so
     * getDebug never returns null for a descriptor built here.
     */
    public static ModuleDescriptor fromJson(JSONObject json) {

        Preconditions.checkArgument(json != null, "The json parameter cannot be null");

        ModuleDescriptor descriptor = new ModuleDescriptor();
        descriptor.setName(json.optString("name", null));
        descriptor.setFile(json.optString("file", null));
        descriptor.setDescription(json.optString("description", ""));
        descriptor.setDebug(json.optBoolean("debug", false));
        return descriptor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getDebug() {
        return debug;
    }

    public void setDebug(Boolean debug) {
        this.debug = debug;
    }

    /**
     * name has no getter and is exposed only through this method.
     */
    @Override
    public String toString() {
        return name;
    }
}
