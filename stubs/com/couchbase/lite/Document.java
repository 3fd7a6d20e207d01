// Stand-in for Couchbase Lite 1.x written for this project (a small working replacement, not the real
// library). A handle on a document id; it always reads the database's current revision.
package com.couchbase.lite;

import java.util.LinkedHashMap;
import java.util.Map;

public class Document {

    /** Changes a fresh revision; returning false cancels the update. */
    public interface DocumentUpdater {
        boolean update(UnsavedRevision newRevision);
    }

    private final Database database;
    private final String id;

    Document(Database database, String id) {
        this.database = database;
        this.id = id;
    }

    Database getDatabase() {
        return database;
    }

    public String getId() {
        return id;
    }

    /** Null until the document is saved, and after it is deleted. */
    public String getCurrentRevisionId() {
        Database.Rec r = live();
        return r == null ? null : r.rev;
    }

    public SavedRevision getCurrentRevision() {
        Database.Rec r = live();
        return r == null ? null : new SavedRevision(this, r);
    }

    /** A copy of the current properties with _id, _rev and (when any) _attachments; null if none. */
    public Map<String, Object> getProperties() {
        Database.Rec r = live();
        return r == null ? null : properties(r);
    }

    public Object getProperty(String key) {
        Map<String, Object> properties = getProperties();
        return properties == null ? null : properties.get(key);
    }

    /** A new revision starting from the current properties and attachments. */
    public UnsavedRevision createRevision() {
        Database.Rec r = database.record(id);
        if (r == null || r.deleted) {
            return new UnsavedRevision(this, r == null ? null : r.rev, new LinkedHashMap<>(), new LinkedHashMap<>());
        }
        return new UnsavedRevision(this, r.rev, r.props, r.atts);
    }

    /**
     * Saves the properties as a new revision. "_rev" must name the current revision (it may be left out
     * for a new or deleted document); "_deleted": true deletes. Attachments named in "_attachments" are
     * kept, the others dropped.
     */
    public SavedRevision putProperties(Map<String, Object> properties) throws CouchbaseLiteException {
        Database.Rec cur = database.record(id);
        Object rev = properties.get("_rev");
        String parent = rev != null ? rev.toString() : (cur != null && cur.deleted ? cur.rev : null);
        Map<String, Map<String, Object>> atts = new LinkedHashMap<>();
        Object named = properties.get("_attachments");
        if (named instanceof Map && cur != null) {
            for (Object name : ((Map<?, ?>) named).keySet()) {
                if (cur.atts.containsKey(name)) {
                    atts.put((String) name, cur.atts.get(name));
                }
            }
        }
        boolean deleted = Boolean.TRUE.equals(properties.get("_deleted"));
        Map<String, Object> user = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) properties).entrySet()) {
            if (!String.valueOf(e.getKey()).startsWith("_")) {
                user.put(String.valueOf(e.getKey()), e.getValue());
            }
        }
        Database.Rec saved = database.save(id, parent, user, atts, new LinkedHashMap<>(), deleted);
        return new SavedRevision(this, saved);
    }

    /** Runs the updater on a fresh revision and saves it, retrying on conflicts; null if cancelled. */
    public SavedRevision update(DocumentUpdater updater) throws CouchbaseLiteException {
        for (int attempt = 1; ; attempt++) {
            UnsavedRevision rev = createRevision();
            if (!updater.update(rev)) {
                return null;
            }
            try {
                return rev.save();
            } catch (CouchbaseLiteException e) {
                if (e.status != 409 || attempt >= 10) {
                    throw e;
                }
            }
        }
    }

    /** Stores a deletion revision (a tombstone); the document leaves views and the all-docs query. */
    public boolean delete() throws CouchbaseLiteException {
        Database.Rec cur = database.record(id);
        database.save(id, cur == null ? null : cur.rev, null, null, null, true);
        return true;
    }

    static Map<String, Object> properties(Database.Rec r) {
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("_id", r.id);
        res.put("_rev", r.rev);
        for (Map.Entry<String, Object> e : r.props.entrySet()) {
            res.put(e.getKey(), Json.copy(e.getValue()));
        }
        if (!r.atts.isEmpty()) {
            Map<String, Object> atts = new LinkedHashMap<>();
            for (Map.Entry<String, Map<String, Object>> e : r.atts.entrySet()) {
                Map<String, Object> meta = new LinkedHashMap<>(e.getValue());
                meta.put("stub", true);
                atts.put(e.getKey(), meta);
            }
            res.put("_attachments", atts);
        }
        return res;
    }

    private Database.Rec live() {
        Database.Rec r = database.record(id);
        return (r == null || r.deleted) ? null : r;
    }
}
