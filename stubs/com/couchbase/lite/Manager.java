// Stand-in for Couchbase Lite 1.x written for this project (a small working replacement, not the real
// library). Keeps each database in its own folder "<name>.cblite2" under the context's files dir.
package com.couchbase.lite;

import com.couchbase.lite.android.AndroidContext;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class Manager {

    private static final Pattern VALID_NAME = Pattern.compile("^[a-z][a-z0-9_$()+\\-/]*$");

    private final File directory;
    private final boolean readOnly;
    private final Map<String, Database> databases = new HashMap<>();

    public Manager(AndroidContext context, ManagerOptions options) throws IOException {
        directory = context.getFilesDir();
        readOnly = options != null && options.isReadOnly();
        if (directory == null || !(directory.isDirectory() || directory.mkdirs())) {
            throw new IOException("Unable to create directory for: " + directory);
        }
    }

    /** A lowercase letter, then lowercase letters, digits and _$()+-/ . */
    public static boolean isValidDatabaseName(String name) {
        return name != null && VALID_NAME.matcher(name).matches();
    }

    /** Opens the database, creating it when it does not exist. */
    public synchronized Database getDatabase(String name) throws CouchbaseLiteException {
        return open(name, true);
    }

    /** Opens the database, or returns null when it does not exist. */
    public synchronized Database getExistingDatabase(String name) throws CouchbaseLiteException {
        return open(name, false);
    }

    /**
     * The database object without loading it; null for an invalid name, or when mustExist and there is
     * no such database.
     */
    public synchronized Database getDatabaseWithoutOpening(String name, boolean mustExist) {
        if (!isValidDatabaseName(name)) {
            return null;
        }
        Database db = databases.get(name);
        if (db == null) {
            db = new Database(this, name, new File(directory, name.replace('/', ':') + ".cblite2"));
        }
        if (mustExist && !db.exists()) {
            return null;
        }
        databases.put(name, db);
        return db;
    }

    /** Closes every database; their data stays on disk for the next Manager. */
    public synchronized void close() {
        databases.values().forEach(Database::close);
        databases.clear();
    }

    private Database open(String name, boolean create) throws CouchbaseLiteException {
        if (!isValidDatabaseName(name)) {
            throw new CouchbaseLiteException("Invalid database name: " + name, 400, null);
        }
        Database db = getDatabaseWithoutOpening(name, !create);
        if (db == null) {
            return null;
        }
        if (!db.exists() && readOnly) {
            throw new CouchbaseLiteException("Manager is read-only, cannot create " + name, 403, null);
        }
        db.openOrThrow();
        return db;
    }

    boolean isReadOnly() {
        return readOnly;
    }

    synchronized void forget(Database db) {
        databases.remove(db.getName(), db);
    }
}
