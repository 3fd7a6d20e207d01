// Stand-in for Couchbase Lite 1.x written for this project (a small working replacement, not the real
// library). A query over a view (rows sorted by key: null, booleans, numbers, strings, arrays, objects;
// ties by document id) or over all documents (sorted by id).
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    /** Only ALL_DOCS (live documents) exists here: documents have no conflicts. */
    public enum AllDocsMode { ALL_DOCS }

    private static final Comparator<QueryRow> BY_KEY = (a, b) -> {
        int c = Json.compare(a.getKey(), b.getKey());
        return c != 0 ? c : a.getDocumentId().compareTo(b.getDocumentId());
    };

    private final Database database;
    private final View view;
    private int skip;
    private int limit = Integer.MAX_VALUE;
    private List<Object> keys;
    private boolean descending;

    Query(Database database, View view) {
        this.database = database;
        this.view = view;
    }

    /** Rows to leave out at the start; a negative skip skips nothing. */
    public void setSkip(int skip) {
        this.skip = skip;
    }

    /** Most rows to return; a negative limit means no limit. */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    /** Only rows with these keys, in the order of the keys; null means all rows. */
    public void setKeys(List<Object> keys) {
        this.keys = keys;
    }

    public void setDescending(boolean descending) {
        this.descending = descending;
    }

    public void setAllDocsMode(AllDocsMode allDocsMode) {
        // ALL_DOCS is the only mode
    }

    public QueryEnumerator run() throws CouchbaseLiteException {
        synchronized (database) {
            if (!database.isOpen()) {
                throw new CouchbaseLiteException("Database " + database.getName() + " is not open", 500, null);
            }
            List<QueryRow> rows;
            if (view != null) {
                rows = view.rows();
                Collections.sort(rows, BY_KEY);
            } else {
                rows = new ArrayList<>();
                for (Database.Rec r : database.records()) {
                    if (!r.deleted) {
                        Map<String, Object> value = new LinkedHashMap<>();
                        value.put("rev", r.rev);
                        rows.add(new QueryRow(database, r.id, r.rev, r.id, value));
                    }
                }
            }
            if (keys != null) {
                List<QueryRow> picked = new ArrayList<>();
                for (Object key : keys) {
                    Object k = Json.normalize(key);
                    for (QueryRow row : rows) {
                        if (Json.compare(k, row.getKey()) == 0) {
                            picked.add(row);
                        }
                    }
                }
                rows = picked;
            }
            if (descending) {
                Collections.reverse(rows);
            }
            int from = Math.min(Math.max(skip, 0), rows.size());
            int to = limit < 0 ? rows.size() : (int) Math.min((long) from + limit, rows.size());
            return new QueryEnumerator(new ArrayList<>(rows.subList(from, to)));
        }
    }
}
