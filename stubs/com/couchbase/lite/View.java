// Stand-in for Couchbase Lite 1.x written for this project (a small working replacement, not the real
// library). A view indexes documents with its map function; the index lives in memory, is brought up to
// date on each query (only documents changed since the last one are mapped again) and is dropped when
// the map version changes or the database is closed.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class View {

    private final Database database;
    private final String name;
    private Mapper mapper;
    private String version;
    private final Map<String, List<Object[]>> index = new HashMap<>();
    private long indexedSequence;

    View(Database database, String name) {
        this.database = database;
        this.name = name;
    }

    /** Sets the map function; a version different from the previous one discards the index. */
    public boolean setMap(Mapper mapBlock, String version) {
        synchronized (database) {
            boolean changed = (version == null) ? this.version != null : !version.equals(this.version);
            mapper = mapBlock;
            if (changed) {
                this.version = version;
                reset();
            }
            return changed;
        }
    }

    public Query createQuery() {
        return new Query(database, this);
    }

    void reset() {
        index.clear();
        indexedSequence = 0;
    }

    /** Updates the index and returns all its rows, unsorted; called holding the database lock. */
    List<QueryRow> rows() throws CouchbaseLiteException {
        if (mapper == null) {
            throw new CouchbaseLiteException("View " + name + " has no map function", 404, null);
        }
        for (Database.Rec r : database.records()) {
            if (r.seq <= indexedSequence) {
                continue;
            }
            index.remove(r.id);
            if (r.deleted) {
                continue;
            }
            List<Object[]> emitted = new ArrayList<>();
            try {
                mapper.map(Document.properties(r), (key, value) -> emitted.add(new Object[] {Json.normalize(key), Json.normalize(value)}));
            } catch (RuntimeException e) {
                System.err.println("View " + name + ": map function failed on " + r.id + ": " + e);
                continue;
            }
            if (!emitted.isEmpty()) {
                index.put(r.id, emitted);
            }
        }
        indexedSequence = database.lastSequence();
        List<QueryRow> rows = new ArrayList<>();
        for (Map.Entry<String, List<Object[]>> e : index.entrySet()) {
            String rev = database.record(e.getKey()).rev;
            for (Object[] kv : e.getValue()) {
                rows.add(new QueryRow(database, e.getKey(), rev, Json.copy(kv[0]), Json.copy(kv[1])));
            }
        }
        return rows;
    }
}
