// Stand-in for Couchbase Lite 1.x written for this project (a small working replacement, not the real
// library). A new revision being built from the document's current one; save() makes it current.
package com.couchbase.lite;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class UnsavedRevision {

    private final Document document;
    private final String parentRevId;
    private Map<String, Object> userProperties;
    private final Map<String, Map<String, Object>> attachments;
    private final Map<String, byte[]> newContent = new HashMap<>();
    private CouchbaseLiteException readFailure;

    @SuppressWarnings("unchecked")
    UnsavedRevision(Document document, String parentRevId, Map<String, Object> userProperties,
            Map<String, Map<String, Object>> attachments) {
        this.document = document;
        this.parentRevId = parentRevId;
        this.userProperties = (Map<String, Object>) Json.copy(userProperties);
        this.attachments = (Map<String, Map<String, Object>>) Json.copy(attachments);
    }

    /** A mutable copy of the properties whose keys do not start with "_". */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getUserProperties() {
        return (Map<String, Object>) Json.copy(userProperties);
    }

    /** Replaces all properties; keys starting with "_" are ignored. */
    public void setUserProperties(Map<String, Object> properties) {
        Map<String, Object> props = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) properties).entrySet()) {
            String key = String.valueOf(e.getKey());
            if (!key.startsWith("_")) {
                props.put(key, Json.copy(e.getValue()));
            }
        }
        userProperties = props;
    }

    /**
     * Adds or replaces an attachment; the stream is read now and closed. A null content removes the
     * attachment; a null name is ignored. A read failure is reported by save().
     */
    public void setAttachment(String name, String contentType, InputStream content) {
        if (name == null) {
            return;
        }
        if (content == null) {
            removeAttachment(name);
            return;
        }
        try (InputStream in = content) {
            newContent.put(name, in.readAllBytes());
            Map<String, Object> meta = new LinkedHashMap<>();
            meta.put("content_type", contentType);
            attachments.put(name, meta);
        } catch (IOException e) {
            readFailure = new CouchbaseLiteException("Cannot read attachment " + name + ": " + e, 500, e);
        }
    }

    public void removeAttachment(String name) {
        attachments.remove(name);
        newContent.remove(name);
    }

    /** Stores this revision as the document's current one; 409 conflict if the document changed since. */
    public SavedRevision save() throws CouchbaseLiteException {
        if (readFailure != null) {
            throw readFailure;
        }
        Database.Rec rec = document.getDatabase().save(document.getId(), parentRevId, userProperties,
                attachments, newContent, false);
        return new SavedRevision(document, rec);
    }
}
