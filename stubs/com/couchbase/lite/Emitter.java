// Stand-in for Couchbase Lite 1.x written for this project (a small working replacement, not the real
// library). Receives the rows a map function emits.
package com.couchbase.lite;

public interface Emitter {
    void emit(Object key, Object value);
}
