package ro.alvodor.catalogall.business.propertyfield;

import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.google.common.base.Optional;

import java.util.HashMap;
import java.util.Map;

import ro.alvodor.catalogall.business.entities.DataConfig;
import ro.alvodor.catalogall.business.entities.DescribedEntity;
import ro.alvodor.catalogall.business.exceptions.PersistenceException;
import ro.alvodor.catalogall.business.tools.PageRequest;
import ro.alvodor.catalogall.business.tools.ResultsOrder;

public class DataConfigStore extends EntityStore {

    private static final String TAG = DataConfigStore.class.getName();

    public DataConfigStore(DatabaseManager manager, Database database) {
        super(manager, database);
    }

    @Override
    protected DataConfig toEntity(Document document) {
        return documentToEntity(document);
    }

    @Override
    protected Map toMap(DescribedEntity entity) {
        return toDocumentMap((DataConfig) entity);
    }

    /**
     * Registers the view in the store's own database.
     */
    public void createViews() {
        createViews(Optional.<String>absent());
    }

    /**
     * Create data configuration view for a specific database name reference.
     *
     * @param databaseName the database name optional reference.
     */
    public void createViews(Optional<String> databaseName) {
        if (openDatabase(databaseName) != null) {
            // Version "4" identifies the current map function; Couchbase Lite re-indexes when it
            // changes, so bump it whenever DataConfigMapper's output changes.
            openDatabase(databaseName).getView("DATA-CONFIG.VIEW_ALL").setMap(new DataConfigMapper(this), "4");
        }
    }

    public DataConfig findFirst(String... fields) throws PersistenceException {
        return findFirst(Optional.<String>absent(), fields);
    }

    /**
     * Returns the first view row as an entity, or a new DataConfig when the view has no rows, so
     * callers never receive null.
     */
    public DataConfig findFirst(Optional<String> databaseName, String... fields) throws PersistenceException {
        Query query = createQuery(databaseName, "DATA-CONFIG.VIEW_ALL", Optional.of(new PageRequest(0, 1, ResultsOrder.ASCENDING)));
        QueryEnumerator rows = null;
        try {
            rows = query.run();
        } catch (CouchbaseLiteException e) {
            Log.e(TAG, String.format("Cannot execute find one query. Reason: %s", e.getMessage()));
            throw new PersistenceException("Cannot execute find one query", e);
        }

        if (rows.hasNext()) {
            QueryRow row = rows.next();
            return rowToEntity(row, fields);
        }

        return new DataConfig();
    }


    /**
     * Writes all three references, nulls included; DataConfigMapper then leaves the null ones out
     * of view values.
     */
    protected Map toDocumentMap(DataConfig entity) {
        Map map = new HashMap();
        map.put("type", entity.getDocumentType());
        map.put("primaryFieldId", entity.getPrimaryField());
        map.put("secondaryFieldId", entity.getSecondaryField());
        map.put("imageFiledId", entity.getImageField());

        return map;
    }

    /**
     * Serves the inherited findById, findWithRevision and save-with-returnEntity paths; missing
     * properties become null.
     */
    protected DataConfig documentToEntity(Document doc) {
        DataConfig result = new DataConfig();

        result.setId(doc.getId());
        result.setRevisionId(doc.getCurrentRevisionId());

        result.setPrimaryField((String) doc.getProperty("primaryFieldId"));
        result.setSecondaryField((String) doc.getProperty("secondaryFieldId"));
        result.setImageField((String) doc.getProperty("imageFiledId"));

        return result;
    }

    /**
     * Fills the references from the row value rather than the document, so no document load
     * happens; a reference absent from the value stays at DataConfig's default.
     */
    private DataConfig rowToEntity(QueryRow row, String... fields) {
        DataConfig result = new DataConfig();

        result.setId(row.getSourceDocumentId());
        result.setRevisionId(row.getDocumentRevisionId());

        Map data = (Map) row.getValue();

        if(data != null && data.containsKey("primaryFieldId")) {
            result.setPrimaryField((String) data.get("primaryFieldId"));
        }

        if(data != null && data.containsKey("secondaryFieldId")) {
            result.setSecondaryField((String) data.get("secondaryFieldId"));
        }

        if(data != null && data.containsKey("imageFiledId")) {
            result.setImageField((String) data.get("imageFiledId"));
        }

        if (fields == null || fields.length == 0) {
            return result;
        }

        Document doc = row.getDocument();
        for (String p : fields) {

        }

        return result;
    }
}
