/*
 * Stores property fields as Couchbase Lite documents and reads them back through two views.
 * registerViews defines the map functions, and the query methods then use them by name: the
 * all-fields view is keyed by index with the label as value, and the duplicate-check view emits
 * each document's fieldId. findAll rebuilds full entities from documents, while findAllWithFields
 * builds lighter ones from row data plus chosen document properties. isDuplicateField scans for an
 * existing fieldId. toMap and documentToEntity are the write and read mappings of a document, and
 * updateIndex changes only the stored index.
 */
package ro.alvodor.catalogall.business.propertyfield;

import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.View;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ro.alvodor.catalogall.business.entities.DescribedEntity;
import ro.alvodor.catalogall.business.entities.PropertyField;
import ro.alvodor.catalogall.business.entities.extra.PropertyFieldType;
import ro.alvodor.catalogall.business.exceptions.PersistenceException;
import ro.alvodor.catalogall.business.tools.PageRequest;
import ro.alvodor.catalogall.business.tools.ResultsOrder;

public class PropertyFieldDao extends EntityStore {

    private static final String TAG = PropertyFieldDao.class.getName();

    /**
     * Hook used by the base store; it delegates to the same mapping that findAll uses.
     */
    @Override
    protected PropertyField toEntity(Document document) {
        return documentToEntity(document);
    }

    /**
     * The cast throws ClassCastException if an entity other than a PropertyField is passed.
     */
    @Override
    protected Map toMap(DescribedEntity entity) {
        return toMap((PropertyField) entity);
    }

    public PropertyFieldDao(DatabaseManager databaseManager, Database db) {
        super(databaseManager, db);
    }

    /**
     * Must run before the queries below, which refer to these views by name; with no database
     * nothing is registered.
     */
    public void registerViews() {
        if (getDatabase() != null) {
            View view = getDatabase().getView("PROPERTY-FIELD.VIEW_ALL");
            // The version string passed with each setMap ("2") tells Couchbase Lite when to
            // rebuild the index. If a map function changes and the version string does not, the
            // old index keeps being served.
            view.setMap(new Mapper() {
                @Override
                public void map(Map<String, Object> map, Emitter emitter) {
                    if ("PROPERTY-FIELD".equals(map.get("type"))) {
                        // With the index as key, rows come out sorted by index. rowToEntity relies
                        // on the key being an Integer and the value being the String label.
                        emitter.emit(map.get("index"), map.get("label"));
                    }
                }
            }, "2");
            view = getDatabase().getView("PROPERTY-FIELD.VIEW_DUPLICATE_CHECK");
            view.setMap(new Mapper() {
                @Override
                public void map(Map<String, Object> map, Emitter emitter) {
                    if ("PROPERTY-FIELD".equals(map.get("type"))) {
                        Map<String, Object> value = new HashMap<String, Object>();
                        value.put("fieldId", map.get("fieldId"));
                        // The key is null, so the rows carry no useful ordering; the fieldId
                        // travels in the value map, which isDuplicateField reads.
                        emitter.emit(null, value);
                    }
                }
            }, "2");
        }
    }

    /**
     * Loads the whole document behind every row, so all stored properties are filled in, unlike
     * findAllWithFields.
     */
    public List findAll(Optional databaseName)
            throws PersistenceException {

        List<PropertyField> entities = new ArrayList<PropertyField>();
        Query query = createQuery(databaseName, "PROPERTY-FIELD.VIEW_ALL", Optional.absent());
        try {
            QueryEnumerator qe = query.run();
            PropertyField entity;
            for (Iterator<QueryRow> iter = qe; iter.hasNext();) {
                QueryRow row = iter.next();
                Document document = row.getDocument();
                entity = documentToEntity(document);
                entities.add(entity);
            }
        } catch (CouchbaseLiteException ex) {
            Log.e(TAG, String.format("Cannot execute find query. Reason: %s", ex.getMessage()));
            throw new PersistenceException("Cannot execute find query", ex);
        }
        return entities;
    }

    /**
     * Builds each entity from the row key and value and reads the document only when field names
     * are given; rowToEntity decides which names count.
     */
    public List findAllWithFields(Optional pageRequest,
            final String... fields)
            throws PersistenceException {

        List<PropertyField> entities = new ArrayList<PropertyField>();
        Query query = createQuery("PROPERTY-FIELD.VIEW_ALL", pageRequest);
        try {
            QueryEnumerator qe = query.run();
            PropertyField entity;
            for (Iterator<QueryRow> iter = qe; iter.hasNext();) {
                QueryRow row = iter.next();
                entity = rowToEntity(row, fields);
                entities.add(entity);
            }
        } catch (CouchbaseLiteException ex) {
            Log.e(TAG, String.format("Cannot execute find query. Reason: %s", ex.getMessage()));
            throw new PersistenceException("Cannot execute find query", ex);
        }
        return entities;
    }

    /**
     * Scans every row of the duplicate-check view and compares fieldId ignoring case, so "Color"
     * matches a stored "color". The row for documentId itself is skipped, so re-saving an edited
     * field does not match its own id. With a documentId that matches no row, as for a field not
     * yet saved, every match counts.
     */
    public boolean isDuplicateField(String fieldId, String documentId) throws PersistenceException {

        Query query = createQuery("PROPERTY-FIELD.VIEW_DUPLICATE_CHECK",
                Optional.of(new PageRequest(1, Integer.MAX_VALUE, ResultsOrder.ASCENDING)));
        try {
            QueryEnumerator qe = query.run();
            QueryRow row;
            for (Iterator<QueryRow> iter = qe; iter.hasNext();) {
                row = iter.next();
                boolean thisDocument = row.getDocumentId().equals(documentId);
                if (fieldId.equalsIgnoreCase((String) ((Map) row.getValue()).get("fieldId"))
                        && !thisDocument) {
                    return true; // we have found it!
                }
            }
        } catch (CouchbaseLiteException ex) {
            Log.e(TAG, String.format("Cannot execute find query. Reason: %s", ex.getMessage()));
            throw new PersistenceException("Cannot execute find query", ex);
        }
        return false;
    }

    /**
     * Changes only the index user property and keeps the others. Document.update may call the
     * updater again after a conflict, which does no harm because it sets the same value each time;
     * returning true asks for the revision to be saved.
     */
    public void updateIndex(String documentId, final Integer index) throws PersistenceException {
        try {
            getDatabase().getExistingDocument(documentId).update(new Document.DocumentUpdater() {
                @Override
                public boolean update(UnsavedRevision revision) {
                    Map<String, Object> props = revision.getUserProperties();
                    props.put("index", index);
                    revision.setUserProperties(props);
                    return true;
                }
            });
        } catch (CouchbaseLiteException ex) {
            Log.e(TAG, String.format("Cannot execute find query. Reason: %s", ex.getMessage()));
            throw new PersistenceException("Cannot execute find query", ex);
        }

    }

    /**
     * "type" comes from getDocumentType, and both views match on "PROPERTY-FIELD", so an entity is
     * only found again when its document type equals that string.
     */
    protected Map toMap(PropertyField entity) {

        // label and index also become VIEW_ALL's value and key, so a null label or index shows up
        // as null in findAllWithFields results.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", entity.getDocumentType());
        map.put("fieldId", entity.getFieldId());
        map.put("label", entity.getLabel());
        map.put("fieldType", entity.getType());
        map.put("index", entity.getIndex());
        // Only select types keep a list id; every other type writes no listOfValuesId key.
        if (entity.getType() == PropertyFieldType.ONE_SELECT
                || entity.getType() == PropertyFieldType.MULTI_SELECT) {
            map.put("listOfValuesId", entity.getListOfValues());
        }

        return map;
    }

    /**
     * The document id and the current revision id go into the entity. fieldType may be
     * stored as the enum or as its name; both are accepted. An unknown name makes valueOf throw. A
     * missing one leaves type null and no list set.
     */
    protected PropertyField documentToEntity(Document document) {

        PropertyField field = new PropertyField();
        Object ftObj = document.getProperty("fieldType");
        PropertyFieldType fieldType = null;
        if (ftObj instanceof PropertyFieldType) {
            fieldType = (PropertyFieldType) ftObj;
        } else if (ftObj != null) {
            fieldType = PropertyFieldType.valueOf(ftObj.toString());
        }

        field.setId(document.getId());
        field.setRevisionId(document.getCurrentRevisionId());
        field.setFieldId((String) document.getProperty("fieldId"));
        field.setLabel((String) document.getProperty("label"));
        field.setType(fieldType);
        // index is read as an Integer, the same type that VIEW_ALL emits as the row key.
        field.setIndex((Integer) document.getProperty("index"));
        if (fieldType == PropertyFieldType.ONE_SELECT
                || fieldType == PropertyFieldType.MULTI_SELECT) {

            field.setListOfValues((String) document.getProperty("listOfValuesId"));
        }

        return field;
    }

    /**
     * Only meaningful for VIEW_ALL rows, where the key is the index and the value is the label.
     * Named fields are applied in the given order, and listOfValuesId is set only if the type is
     * already a select type. So ("fieldType", "listOfValuesId") fills the list id, while
     * ("listOfValuesId", "fieldType") leaves it null. Unknown names are ignored.
     */
    private PropertyField rowToEntity(QueryRow row, final String... fields) {

        PropertyField field = new PropertyField();
        field.setId(row.getSourceDocumentId());
        field.setRevisionId(row.getDocumentRevisionId());
        field.setIndex((Integer) row.getKey());
        field.setLabel((String) row.getValue());

        if (fields != null && fields.length != 0) {
            Document document = row.getDocument();
            for (String fieldName : fields) {
                switch (fieldName) {
                    case "fieldId":
                        field.setFieldId((String) document.getProperty("fieldId"));
                        break;
                    case "fieldType":
                        Object ftObj = document.getProperty("fieldType");
                        // Unlike documentToEntity, a value that is neither a String nor the enum
                        // is ignored here and leaves the type null.
                        if (ftObj instanceof String) {
                            field.setType(PropertyFieldType.valueOf((String) ftObj));
                        } else if (ftObj instanceof PropertyFieldType) {
                            field.setType((PropertyFieldType) ftObj);
                        }
                        break;
                    case "listOfValuesId":
                        if (field.getType() == PropertyFieldType.ONE_SELECT
                                || field.getType() == PropertyFieldType.MULTI_SELECT) {
                            field.setListOfValues(
                                    (String) document.getProperty("listOfValuesId"));
                        }
                        break;
                }
            }
        }
        return field;
    }

}
