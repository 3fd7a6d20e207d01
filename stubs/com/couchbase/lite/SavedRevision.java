// Stand-in for Couchbase Lite 1.x written for this project (a small working replacement, not the real
// library). A stored revision of a document (immutable).
package com.couchbase.lite;

import java.util.Map;

public class SavedRevision {

    private final Document document;
    private final Database.Rec rec;

    SavedRevision(Document document, Database.Rec rec) {
        this.document = document;
        this.rec = rec;
    }

    public Document getDocument() {
        return document;
    }

    /** The named attachment of this revision, or null. */
    public Attachment getAttachment(String name) {
        Map<String, Object> meta = rec.atts.get(name);
        if (meta == null) {
            return null;
        }
        return new Attachment(name, (String) meta.get("content_type"),
                document.getDatabase().blobFile((String) meta.get("digest")));
    }
}
