// Stand-in for Couchbase Lite 1.x written for this project (a small working replacement, not the real
// library). Options of a Manager; read-only forbids creating databases and saving revisions.
package com.couchbase.lite;

public class ManagerOptions {

    private boolean readOnly;

    boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
