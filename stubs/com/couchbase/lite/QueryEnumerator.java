// Stand-in for Couchbase Lite 1.x written for this project (a small working replacement, not the real
// library). The rows a query returned, walked with hasNext/next.
package com.couchbase.lite;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class QueryEnumerator implements Iterator<QueryRow> {

    private final List<QueryRow> rows;
    private int next;

    QueryEnumerator(List<QueryRow> rows) {
        this.rows = rows;
    }

    @Override
    public boolean hasNext() {
        return next < rows.size();
    }

    @Override
    public QueryRow next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return rows.get(next++);
    }
}
