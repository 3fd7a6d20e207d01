// Stand-in for Couchbase Lite 1.x written for this project (a small working replacement, not the real
// library). A stored attachment of a saved revision; its body is a file in the database folder.
package com.couchbase.lite;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;

public class Attachment implements Serializable {

    private final String name;
    private final String contentType;
    private final File body;

    Attachment(String name, String contentType, File body) {
        this.name = name;
        this.contentType = contentType;
        this.body = body;
    }

    public String getName() {
        return name;
    }

    public String getContentType() {
        return contentType;
    }

    /** A new stream over the body each call; the caller closes it. */
    public InputStream getContent() throws CouchbaseLiteException {
        try {
            return new FileInputStream(body);
        } catch (FileNotFoundException e) {
            throw new CouchbaseLiteException("Attachment body missing: " + name, 404, e);
        }
    }
}
