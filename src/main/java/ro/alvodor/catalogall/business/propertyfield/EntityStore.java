/*
 * Persistence layer over Couchbase Lite documents: subclasses supply toEntity and toMap, and the
 * base class uses them to look up documents by id, save new revisions (optionally with
 * attachments), delete documents and build paged view queries. Operations use the database given
 * at construction unless a method takes an Optional database name, in which case openDatabase asks
 * the DatabaseManager for that database. Both save paths go through createRevision and save, so
 * each save adds one revision on top of the document's current one.
 */
package ro.alvodor.catalogall.business.propertyfield;

import android.util.Log;
import android.util.Pair;

import com.couchbase.lite.Attachment;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Query;
import com.couchbase.lite.SavedRevision;
import com.couchbase.lite.UnsavedRevision;
import com.google.common.base.Optional;

import java.io.FileNotFoundException;
import java.util.Map;

import ro.alvodor.catalogall.business.entities.DescribedEntity;
import ro.alvodor.catalogall.business.entities.ItemAttachment;
import ro.alvodor.catalogall.business.exceptions.PersistenceException;
import ro.alvodor.catalogall.business.tools.PageRequest;
import ro.alvodor.catalogall.business.tools.ResultsOrder;

/**
 * Base for document-backed stores. Entity ids are document ids, and subclasses supply the two
 * conversions between entities and document property maps.
 */
public abstract class EntityStore {

    private static final String TAG = EntityStore.class.getName();

    private final DatabaseManager manager;
    /**
     * Default database, returned by getDatabase and by openDatabase when no name is given.
     */
    private final Database database;

    public EntityStore(DatabaseManager manager, Database database) {
        this.manager = manager;
        this.database = database;
    }

    /**
     * Returns null for a null id or when no document has that id; otherwise converts the current
     * document through the subclass.
     */
    public DescribedEntity findById(String entityId) {
        DescribedEntity res = null;
        if(entityId != null) {
            Document doc = getDatabase().getExistingDocument(entityId);
            if(doc != null) {
                res = toEntity(doc);
            }
        }
        return res;
    }

    /**
     * Like findById, but pairs the entity (first) with its Document (second) so callers also get
     * the document and its revisions; null under the same conditions.
     */
    public Pair findWithRevision(String entityId) {
        Pair res = null;
        if(entityId != null) {
            Document doc = getDatabase().getExistingDocument(entityId);
            if(doc != null) {
                res = new Pair(toEntity(doc), doc);
            }
        }
        return res;
    }

    /**
     * Null when the id is null, the document does not exist, or its current revision has no
     * attachment with that name.
     */
    public Attachment findAttachment(String entityId, String attachmentName) {
        if (entityId == null) {
            return null;
        }

        Document doc = getDatabase().getExistingDocument(entityId);

        return getAttachment(doc, attachmentName);
    }

    public Attachment getAttachment(Document doc, String attachmentName) {
        Attachment attachment = null;
        if (doc != null) {
            SavedRevision revision = doc.getCurrentRevision();

            if (revision != null) {
                attachment = revision.getAttachment(attachmentName);
            }
        }
        return attachment;
    }

    public void save(DescribedEntity entity) throws PersistenceException {
        save(Optional.<String>absent(), entity);
    }

    public void save(Optional<String> databaseName, DescribedEntity entity) throws PersistenceException {
        save(databaseName, entity, false);
    }

    public Optional<DescribedEntity> save(DescribedEntity entity, boolean returnEntity) throws PersistenceException {
        return save(Optional.<String>absent(), entity, returnEntity);
    }

    /**
     * A null entity id creates a new document with a database-generated id; otherwise the existing
     * document must be found, else PersistenceException. The map from toMap becomes the new
     * revision's user properties, so a property left out of it does not carry over. With
     * returnEntity the saved document is converted back, giving the caller the new id and
     * revision.
     */
    public Optional<DescribedEntity> save(Optional<String> databaseName, DescribedEntity entity, boolean returnEntity) throws PersistenceException {
        Database database = openDatabase(databaseName);

        Document doc = null;
        if (entity.getId() == null) {
            doc = database.createDocument();
        } else {
            doc = database.getExistingDocument(entity.getId());
        }

        if (doc == null) {
            throw new PersistenceException("Cannot create / find entity: " + entity.getId());
        }

        try {
            UnsavedRevision rev = doc.createRevision();
            rev.setUserProperties(toMap(entity));
            SavedRevision savedRev = rev.save();

            return returnEntity ? Optional.of(toEntity(savedRev.getDocument())) : Optional.<DescribedEntity>absent();
        } catch (CouchbaseLiteException e) {
            Log.e(TAG, String.format("Cannot save entity: %s", entity));
            throw new PersistenceException("Cannot save entity", e);
        }
    }

    /**
     * Same create-or-find step as save, but always in the default database; attachment changes go
     * into the same revision, so properties and attachments are saved together. Each attachment is
     * named by its META_NAME metadata entry.
     */
    public void saveWithAttachments(DescribedEntity entity, ItemAttachment... attachments) throws PersistenceException {
        Document doc = null;
        if (entity.getId() == null) {
            doc = getDatabase().createDocument();
        } else {
            doc = getDatabase().getExistingDocument(entity.getId());
        }

        if (doc == null) {
            throw new PersistenceException("Cannot create / find entity: " + entity.getId());
        }

        try {
            UnsavedRevision rev = doc.createRevision();
            rev.setUserProperties(toMap(entity));
            for (ItemAttachment attachment : attachments) {

                // Only a modified attachment not flagged as removed has its content stream
                // written; one that is neither modified nor removed gets no call.
                if (attachment.isModified() && !attachment.isAttachmentRemoved()) {
                    rev.setAttachment((String) attachment.getMetadata().get("META_NAME"), attachment.getContentType(), attachment.openStream());
                }

                // A removed flag deletes the attachment whatever the modified flag says.
                if (attachment.isAttachmentRemoved()) {
                    rev.removeAttachment((String) attachment.getMetadata().get("META_NAME"));
                }
            }
            rev.save();
        } catch (CouchbaseLiteException e) {
            Log.e(TAG, String.format("Cannot save entity: %s", entity));
            throw new PersistenceException("Cannot save entity", e);
        } catch (FileNotFoundException ex) {

            Log.e(TAG, String.format("Cannot save entity: %s", entity));
            throw new PersistenceException("Cannot save entity", ex);
        }
    }

    /**
     * Returns false for a null id or an unknown document; otherwise returns the result of
     * Document.delete, with failures rethrown as PersistenceException.
     */
    public boolean delete(String entityId) throws PersistenceException {
        boolean res = false;
        if (entityId == null) {
            return res;
        }

        Document doc = getDatabase().getExistingDocument(entityId);
        if (doc != null) {
            try {
                res = doc.delete();
            } catch (CouchbaseLiteException e) {
                Log.e(TAG, String.format("Cannot delete document. Reason: %s", e.getMessage()));
                throw new PersistenceException("Cannot delete document", e);
            }
        }

        return res;
    }

    /**
     * Converts a stored document to the subclass's entity type; used by findById, findWithRevision
     * and save with returnEntity.
     */
    protected abstract DescribedEntity toEntity(Document document);

    /**
     * Produces the user properties for a new revision; it must include the type property the
     * subclass's views filter on, or saved documents drop out of those views.
     */
    protected abstract Map toMap(DescribedEntity entity);

    /**
     * Create query for a view.
     *
     * @param viewName the name of the view.
     * @param pageRequest the limits definitions for query.
     * @return query reference.
     */
    protected Query createQuery(String viewName, Optional<PageRequest> pageRequest) {
        return createQuery(Optional.<String>absent(), viewName, pageRequest);
    }

    /**
     * Create query for a view.
     *
     * @param viewName the name of the view.
     * @param pageRequest the limits definitions for query.
     * @return query reference.
     */
    protected Query createQuery(Optional<String> databaseName, String viewName, Optional<PageRequest> pageRequest) {
        Database database = openDatabase(databaseName);
        // Without a PageRequest none of the settings below are applied, so the query keeps
        // Couchbase Lite's defaults: no skip, no limit, ascending key order.
        Query query = database.getView(viewName).createQuery();

        // paging setup
        if (pageRequest.isPresent()) {

            // The page number is 1-based: page 3 with limit 20 skips 40 rows.
            int page = pageRequest.get().getPageNumber() - 1;
            int skip = page * pageRequest.get().getLimit();

            query.setSkip(skip);
            query.setLimit(pageRequest.get().getLimit());

            // With an empty key list no key filter is set, so every row is eligible.
            if (!pageRequest.get().getKeys().isEmpty()) {
                query.setKeys(pageRequest.get().getKeys());
            }

            // Any order other than DESCENDING, null included, queries ascending.
            query.setDescending(ResultsOrder.DESCENDING == pageRequest.get().getOrder());
        }

        return query;
    }

    public DatabaseManager getManager() {
        return manager;
    }

    /**
     * Same as openDatabase with no name, so it returns the constructor's database as given.
     */
    public Database getDatabase() {
        return openDatabase(Optional.<String>absent());
    }

    /**
     * Obtain the database with the given name, or the store's own database when no name is given.
     *
     * @param databaseName the optional database name.
     * @return the database, or null when it cannot be obtained.
     */
    public Database openDatabase(Optional<String> databaseName) {
        if (!databaseName.isPresent()) {
            return database;
        } else {
            Database db = null;

            try {

                // Each call with a name asks the manager again; this store keeps no cache of named
                // databases.
                db = getManager().obtainDatabase(databaseName.get(), false);
            } catch (PersistenceException ex) {

                Log.e(TAG, ex.getLocalizedMessage());
            }

            return db;
        }
    }
}
