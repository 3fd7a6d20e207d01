// Stand-in for Couchbase Lite 1.x written for this project (a small working replacement, not the real
// library). A database folder holds docs/<url-encoded id>.json (the current revision: _id, _rev,
// _deleted, _attachments and the properties) and attachments/<sha1>.blob; opening loads every document
// into memory and each save writes its document file through.
package com.couchbase.lite;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class Database {

    /** The current revision of one document; never changed, replaced on each save. */
    static final class Rec {
        String id, rev;
        Map<String, Object> props;
        Map<String, Map<String, Object>> atts;
        boolean deleted;
        long seq;
    }

    private final Manager manager;
    private final String name;
    private final File dir, docsDir, blobsDir;
    private final TreeMap<String, Rec> docs = new TreeMap<>();
    private final Map<String, View> views = new HashMap<>();
    private long lastSequence;
    private boolean open;

    Database(Manager manager, String name, File dir) {
        this.manager = manager;
        this.name = name;
        this.dir = dir;
        this.docsDir = new File(dir, "docs");
        this.blobsDir = new File(dir, "attachments");
    }

    public String getName() {
        return name;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    /** Reopens a closed database (creating its folder if needed); false when it cannot be read. */
    public boolean open() {
        try {
            openOrThrow();
            return true;
        } catch (CouchbaseLiteException e) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    synchronized void openOrThrow() throws CouchbaseLiteException {
        if (open) {
            return;
        }
        if (!(docsDir.isDirectory() || docsDir.mkdirs()) || !(blobsDir.isDirectory() || blobsDir.mkdirs())) {
            throw new CouchbaseLiteException("Cannot create database folder " + dir, 500, null);
        }
        close();
        File[] files = docsDir.listFiles();
        Arrays.sort(files);
        for (File f : files) {
            if (f.getName().endsWith(".json")) {
                try {
                    Rec r = new Rec();
                    r.props = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(f.toPath()), UTF_8));
                    r.id = (String) r.props.remove("_id");
                    r.rev = (String) r.props.remove("_rev");
                    r.deleted = Boolean.TRUE.equals(r.props.remove("_deleted"));
                    r.atts = (Map<String, Map<String, Object>>) r.props.getOrDefault("_attachments", new LinkedHashMap<>());
                    r.props.remove("_attachments");
                    r.seq = ++lastSequence;
                    docs.put(r.id, r);
                } catch (IOException | RuntimeException e) {
                    close();
                    throw new CouchbaseLiteException("Cannot read document file " + f, 500, e);
                }
            }
        }
        open = true;
    }

    /** Closes the database; its data stays on disk and open() or the Manager can load it again. */
    public synchronized boolean close() {
        open = false;
        docs.clear();
        lastSequence = 0;
        views.values().forEach(View::reset);
        return true;
    }

    /** Removes attachment files no live document refers to any more, and stray temporary files. */
    public synchronized void compact() throws CouchbaseLiteException {
        checkOpenForWrite();
        Set<String> used = new HashSet<>();
        for (Rec r : docs.values()) {
            for (Map<String, Object> meta : r.atts.values()) {
                used.add(blobFile((String) meta.get("digest")).getName());
            }
        }
        List<File> files = new ArrayList<>(Arrays.asList(blobsDir.listFiles()));
        files.addAll(Arrays.asList(docsDir.listFiles()));
        for (File f : files) {
            boolean orphanBlob = f.getName().endsWith(".blob") && !used.contains(f.getName());
            if ((orphanBlob || f.getName().endsWith(".tmp")) && !f.delete()) {
                throw new CouchbaseLiteException("Cannot delete " + f, 500, null);
            }
        }
    }

    /** Closes the database and deletes its folder. */
    public synchronized void delete() throws CouchbaseLiteException {
        close();
        if (dir.exists() && !deleteTree(dir)) {
            throw new CouchbaseLiteException("Cannot delete database folder " + dir, 500, null);
        }
        manager.forget(this);
    }

    /** The document with this id; when none is stored, a new one that exists once saved. */
    public Document getDocument(String documentId) {
        record(documentId);
        return new Document(this, documentId);
    }

    /** The document with this id, or null when there is none or it was deleted. */
    public Document getExistingDocument(String documentId) {
        Rec r = record(documentId);
        return (r == null || r.deleted) ? null : new Document(this, documentId);
    }

    /** A new document with a generated (UUID) id; it is stored on its first save. */
    public Document createDocument() {
        return getDocument(UUID.randomUUID().toString());
    }

    /** The named view, created (with no map function yet) on first use. */
    public synchronized View getView(String viewName) {
        return views.computeIfAbsent(viewName, n -> new View(this, n));
    }

    /** A query over all live documents, keyed by document id, value {"rev": revision id}. */
    public Query createAllDocumentsQuery() {
        return new Query(this, null);
    }

    // ---- package internals ----

    boolean exists() {
        return docsDir.isDirectory();
    }

    /** The document's record (deleted ones too) or null; IllegalStateException when closed. */
    synchronized Rec record(String documentId) {
        if (!open) {
            throw new IllegalStateException("Database " + name + " is not open");
        }
        return docs.get(documentId);
    }

    /** A snapshot of the records in document id order. */
    synchronized List<Rec> records() {
        return new ArrayList<>(docs.values());
    }

    synchronized long lastSequence() {
        return lastSequence;
    }

    File blobFile(String digest) {
        return new File(blobsDir, digest.substring(digest.indexOf('-') + 1) + ".blob");
    }

    /**
     * Stores a new current revision. parentRev must be the current revision id (null for a document
     * never saved), else 409 conflict. atts holds the metadata of the attachments the revision keeps;
     * newContent the bodies of those set in this revision.
     */
    @SuppressWarnings("unchecked")
    synchronized Rec save(String id, String parentRev, Map<String, Object> userProps,
            Map<String, Map<String, Object>> atts, Map<String, byte[]> newContent, boolean deleted)
            throws CouchbaseLiteException {
        checkOpenForWrite();
        Rec cur = docs.get(id);
        String curRev = cur == null ? null : cur.rev;
        if (deleted && (cur == null || cur.deleted)) {
            throw new CouchbaseLiteException("Document " + id + " not found", 404, null);
        }
        if (parentRev == null ? curRev != null : !parentRev.equals(curRev)) {
            throw new CouchbaseLiteException("Conflict: document " + id + " is at revision " + curRev
                    + ", not " + parentRev, 409, null);
        }
        Rec r = new Rec();
        r.id = id;
        r.deleted = deleted;
        int generation = (curRev == null ? 0 : Integer.parseInt(curRev.substring(0, curRev.indexOf('-')))) + 1;
        try {
            r.props = new LinkedHashMap<>();
            r.atts = new LinkedHashMap<>();
            if (!deleted) {
                r.props.putAll((Map<String, Object>) Json.normalize(userProps));
                for (Map.Entry<String, Map<String, Object>> e : atts.entrySet()) {
                    Map<String, Object> meta = new LinkedHashMap<>(e.getValue());
                    byte[] body = newContent.get(e.getKey());
                    if (body != null) {
                        String digest = "sha1-" + hex("SHA-1", body);
                        if (!blobFile(digest).exists()) {
                            writeFile(blobFile(digest), body);
                        }
                        meta.put("digest", digest);
                        meta.put("length", body.length);
                        meta.put("revpos", generation);
                    }
                    meta.remove("stub");
                    r.atts.put(e.getKey(), meta);
                }
            }
            r.rev = generation + "-" + hex("MD5", (curRev + Json.write(r.props) + Json.write(r.atts) + deleted).getBytes(UTF_8));
            Map<String, Object> file = Document.properties(r);
            if (deleted) {
                file.put("_deleted", true);
            }
            writeFile(new File(docsDir, URLEncoder.encode(id, "UTF-8") + ".json"), Json.write(file).getBytes(UTF_8));
        } catch (IOException | GeneralSecurityException e) {
            throw new CouchbaseLiteException("Cannot save document " + id + ": " + e, 500, e);
        }
        r.seq = ++lastSequence;
        docs.put(id, r);
        return r;
    }

    private void checkOpenForWrite() throws CouchbaseLiteException {
        if (!open || manager.isReadOnly()) {
            throw new CouchbaseLiteException("Database " + name + (open ? " is read-only" : " is not open"),
                    open ? 403 : 500, null);
        }
    }

    private static String hex(String algorithm, byte[] data) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance(algorithm).digest(data);
        return String.format("%0" + (digest.length * 2) + "x", new BigInteger(1, digest));
    }

    /** Writes to a temporary file first, then moves it over the target. */
    private static void writeFile(File f, byte[] data) throws IOException {
        File tmp = new File(f.getPath() + ".tmp");
        Files.write(tmp.toPath(), data);
        Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static boolean deleteTree(File f) {
        File[] children = f.listFiles();
        for (File c : children == null ? new File[0] : children) {
            deleteTree(c);
        }
        return f.delete();
    }
}
