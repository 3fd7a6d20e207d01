// Stand-in for Couchbase Lite 1.x written for this project (a small working replacement, not the real
// library). A view's map function: called with each live document's properties (_id and _rev included).
package com.couchbase.lite;

import java.util.Map;

public interface Mapper {
    void map(Map<String, Object> document, Emitter emitter);
}
