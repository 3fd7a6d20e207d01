// Stand-in for Couchbase Lite 1.x written for this project (a small working replacement, not the real
// library). The checked exception thrown by database operations.
package com.couchbase.lite;

public class CouchbaseLiteException extends Exception {

    /** HTTP-like status: 400 bad request, 403 forbidden, 404 not found, 409 conflict, 500 error. */
    final int status;

    CouchbaseLiteException(String message, int status, Throwable cause) {
        super(message, cause);
        this.status = status;
    }
}
