package ro.alvodor.catalogall.business.propertyfield;

import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.alvodor.catalogall.business.entities.Catalog;
import ro.alvodor.catalogall.business.entities.DescribedEntity;
import ro.alvodor.catalogall.business.exceptions.PersistenceException;
import ro.alvodor.catalogall.business.tools.PageRequest;
import ro.alvodor.catalogall.business.tools.ResultsOrder;

public class CatalogStore extends EntityStore {

    private static final String TAG = CatalogStore.class.getName();

    public CatalogStore(DatabaseManager manager, Database database) {
        super(manager, database);
    }

    public void createViews() {
        if (getDatabase() != null) {

            // The version strings tie each index to its map function; Couchbase Lite rebuilds an
            // index when its version changes, so bump it whenever a mapper's output changes.
            getDatabase().getView("CATALOG.VIEW_ALL").setMap(new CatalogViewMapper(this), "1");
            getDatabase().getView("CATALOG.VIEW_DUPLICATE_CHECK").setMap(new CatalogDuplicateMapper(this), "1");
        }
    }

    /**
     * Loads every catalog as a full entity by fetching each row's document, so all stored
     * properties are filled; an empty database gives an empty list.
     */
    public List<Catalog> findAll() throws PersistenceException {
        List<Catalog> res = new ArrayList<Catalog>();

        // query
        Query query = createQuery("CATALOG.VIEW_ALL", Optional.<PageRequest>absent());
        QueryEnumerator rows = null;
        try {
            rows = query.run();
        } catch (CouchbaseLiteException e) {
            Log.e(TAG, String.format("Cannot execute find query. Reason: %s", e.getMessage()));
            throw new PersistenceException("Cannot execute find query", e);
        }

        while (rows.hasNext()) {
            QueryRow row = rows.next();
            Document doc = row.getDocument();
            res.add(documentToEntity(doc));
        }

        return res;
    }

    /**
     * Paged variant that reads only what is asked for: id, revision and name come from the row
     * itself, and the document is loaded only when fields names itemName, description or
     * databaseName.
     */
    public List<Catalog> findAllWithFields(Optional<PageRequest> pageRequest, String... fields) throws PersistenceException {
        List<Catalog> res = new ArrayList<Catalog>();

        // query
        Query query = createQuery("CATALOG.VIEW_ALL", pageRequest);
        QueryEnumerator rows = null;
        try {
            rows = query.run();
        } catch (CouchbaseLiteException e) {
            Log.e(TAG, String.format("Cannot execute find query. Reason: %s", e.getMessage()));
            throw new PersistenceException("Cannot execute find query", e);
        }

        while (rows.hasNext()) {
            QueryRow row = rows.next();
            res.add(rowToEntity(row, fields));
        }

        return res;
    }

    /**
     * Exact, case-sensitive lookup by catalog name: walks every VIEW_ALL row and returns the first
     * whose key equals the name, or null for a null or empty name or when nothing matches.
     */
    public Catalog findByKey(String key) throws PersistenceException {

        if (!Strings.isNullOrEmpty(key)) {
            Query query = createQuery("CATALOG.VIEW_ALL", Optional.<PageRequest>absent());
            QueryEnumerator rows = null;
            try {
                rows = query.run();
            } catch (CouchbaseLiteException e) {
                Log.e(TAG, String.format("Cannot execute find query. Reason: %s", e.getMessage()));
                throw new PersistenceException("Cannot execute find query", e);
            }

            while (rows.hasNext()) {
                QueryRow row = rows.next();
                String rowKey = (String) row.getKey();

                if (rowKey != null && key.equals(rowKey)) {

                    Document doc = row.getDocument();
                    return documentToEntity(doc);
                }
            }

            return null;
        } else {

            return null;
        }
    }

    /**
     * True when another catalog has the same name or the same database name, ignoring case; the
     * row whose id is currentDocumentId is skipped so editing a catalog does not clash with
     * itself. Example: stored "Books"/"books_db" with id A; checking "BOOKS" with id A gives
     * false, with id B gives true.
     */
    public boolean isDuplicate(String catalogName, String databaseName, String currentDocumentId) throws PersistenceException {
        boolean res = false;
        // query
        Query query = createQuery("CATALOG.VIEW_DUPLICATE_CHECK", Optional.<PageRequest>of(new PageRequest(1, Integer.MAX_VALUE, ResultsOrder.ASCENDING)));
        QueryEnumerator rows = null;
        try {
            rows = query.run();
        } catch (CouchbaseLiteException e) {
            Log.e(TAG, String.format("Cannot execute find query. Reason: %s", e.getMessage()));
            throw new PersistenceException("Cannot execute find query", e);
        }

        while (rows.hasNext()) {
            QueryRow row = rows.next();
            // For a new catalog whose id is null, equals is false for every row, so any match
            // counts.
            boolean isCurrentDoc = row.getDocumentId().equals(currentDocumentId);
            Map data = (Map) row.getValue();
            if (catalogName.equalsIgnoreCase((String) data.get("name")) && !isCurrentDoc) {
                res = true;
                break;
            }

            if (databaseName.equalsIgnoreCase((String) data.get("databaseName")) && !isCurrentDoc) {
                res = true;
                break;
            }
        }

        return res;
    }

    /**
     * Both hooks bridge EntityStore's untyped conversions to the Catalog-specific ones below.
     */
    @Override
    protected Catalog toEntity(Document document) {
        return documentToEntity(document);
    }

    @Override
    protected Map toMap(DescribedEntity entity) {
        return toDocumentMap((Catalog) entity);
    }

    /**
     * The type comes from the entity document type; the views index only documents whose type is
     * CATALOG.
     */
    protected Map toDocumentMap(Catalog entity) {
        // No id or revision is written: the document itself carries them.
        Map map = new HashMap();
        map.put("type", entity.getDocumentType());
        map.put("name", entity.getCatalogName());
        map.put("itemName", entity.getItemName());
        map.put("description", entity.getCatalogDescription());
        map.put("databaseName", entity.getDatabaseName());

        return map;
    }

    /**
     * Reads each catalog property from the document's current revision; a missing property leaves
     * that field null.
     */
    protected Catalog documentToEntity(Document doc) {
        Catalog result = new Catalog();

        // The entity keeps the document id and the current revision id.
        result.setId(doc.getId());
        result.setRevisionId(doc.getCurrentRevisionId());

        result.setCatalogName((String) doc.getProperty("name"));
        result.setItemName((String) doc.getProperty("itemName"));
        result.setCatalogDescription((String) doc.getProperty("description"));
        result.setDatabaseName((String) doc.getProperty("databaseName"));

        return result;
    }

    /**
     * Builds a partial Catalog; with no fields it uses only the row and never loads the document.
     */
    private Catalog rowToEntity(QueryRow row, String... fields) {
        Catalog result = new Catalog();

        result.setId(row.getSourceDocumentId());
        result.setRevisionId(row.getDocumentRevisionId());

        // The key is the name emitted by CatalogViewMapper, so the name needs no document read.
        result.setCatalogName((String) row.getKey());

        if (fields == null || fields.length == 0) {

            return result;
        }

        Document doc = row.getDocument();
        for (String p : fields) {
            // Field names match ignoring case, unknown names are ignored, and all recognised ones
            // read from the same loaded document.
            if (p.equalsIgnoreCase("itemName")) {
                result.setItemName((String) doc.getProperty("itemName"));
            } else if (p.equalsIgnoreCase("description")) {
                result.setCatalogDescription((String) doc.getProperty("description"));
            } else if (p.equalsIgnoreCase("databaseName")) {
                result.setDatabaseName((String) doc.getProperty("databaseName"));
            }
        }

        return result;
    }
}
