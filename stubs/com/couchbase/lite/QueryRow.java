// Stand-in for Couchbase Lite 1.x written for this project (a small working replacement, not the real
// library). One result row: the emitted key and value and the document that emitted them.
package com.couchbase.lite;

public class QueryRow {

    private final Database database;
    private final String documentId;
    private final String revisionId;
    private final Object key;
    private final Object value;

    QueryRow(Database database, String documentId, String revisionId, Object key, Object value) {
        this.database = database;
        this.documentId = documentId;
        this.revisionId = revisionId;
        this.key = key;
        this.value = value;
    }

    public Object getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public String getDocumentId() {
        return documentId;
    }

    /** Same as getDocumentId: rows here always come from the document that emitted them. */
    public String getSourceDocumentId() {
        return documentId;
    }

    /** The document's revision when the query ran. */
    public String getDocumentRevisionId() {
        return revisionId;
    }

    public Document getDocument() {
        return new Document(database, documentId);
    }
}
