/*
 * Persists named lists of values as Couchbase Lite documents of type "LIST-OF-VALUES", holding the
 * name, the elements list and an optional sort direction. registerViews defines the two views the
 * queries read and must run before them: one keyed by list name, one with no key whose value
 * carries the name for duplicate checks. Whole documents become entities through
 * documentToListOfValues, while view rows become light entities through rowToListOfValues, which
 * loads the document only for requested fields. listOfValuesToMap is the write-side counterpart of
 * documentToListOfValues.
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
import com.couchbase.lite.View;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.alvodor.catalogall.business.exceptions.PersistenceException;
import ro.alvodor.catalogall.business.entities.DescribedEntity;
import ro.alvodor.catalogall.business.entities.ListOfValues;
import ro.alvodor.catalogall.business.entities.extra.ListSortDirection;
import ro.alvodor.catalogall.business.tools.PageRequest;
import ro.alvodor.catalogall.business.tools.ResultsOrder;

public class ListOfValuesDao extends EntityStore {

	private static final String logTag = ListOfValuesDao.class.getName();
	
	/**
	 * Public constructor 
	 * @param dbManager Reference to the current database manager
	 * @param database Current database
	 */
	public ListOfValuesDao(DatabaseManager dbManager, Database database) {
		super(dbManager, database);
	}

	public void registerViews() {
		if (getDatabase() != null) {
			// all lists of values views
			View viewAll = getDatabase().getView("LIST-OF-VALUES.VIEW_ALL");
			viewAll.setMap(new Mapper() {
				@Override
				public void map(Map<String, Object> document, Emitter emitter) {
					if ("LIST-OF-VALUES".equals(document.get("type"))) {
						// Keyed by name, so a row already carries the list name without loading
						// the document.
						emitter.emit(document.get("name"), null);
					}
				}
			}, "1");

			View duplicateCheck = getDatabase().getView("LIST-OF-VALUES.VIEW_DUPLICATE_CHECK");
			duplicateCheck.setMap(new Mapper() {
				@Override
				public void map(Map<String, Object> document, Emitter emitter) {
					if ("LIST-OF-VALUES".equals(document.get("type"))) {
						Map emitterValue = new HashMap();
						emitterValue.put("name", document.get("name"));
						// The key is null and the name sits in the value, so a check reads names
						// from the rows and compares them itself, ignoring case, instead of
						// looking up a key.
						emitter.emit(null, emitterValue);
					}
				}
			}, "1");
		}		
	}

	@Override
	protected DescribedEntity toEntity(Document document) {
		return documentToListOfValues(document);
	}

	@Override
	protected Map toMap(DescribedEntity entity) {
		return listOfValuesToMap((ListOfValues)entity);
	}

	/**
	 * Loads each listed document in full, so every entity has its elements and sort direction; an
	 * empty view gives an empty list.
	 */
	public List findAll(Optional databaseName) throws PersistenceException {
		List result = new ArrayList();
		Query query = createQuery(databaseName, "LIST-OF-VALUES.VIEW_ALL", Optional.absent());
		try {
			QueryEnumerator rows = query.run();
			while (rows.hasNext()) {
				QueryRow row = rows.next();
				Document doc = row.getDocument();
				result.add(documentToListOfValues(doc));
			}
		} catch (CouchbaseLiteException e) {
			Log.e(logTag, String.format("Cannot execute find query. Reason: %s", e.getMessage()));
			throw new PersistenceException("Cannot execute find query", e);
		}
		return result;
	}
	
	public List findAllWithFields(Optional pageRequest, String... fieldNames) throws PersistenceException {
		List result = new ArrayList();
		Query query = createQuery("LIST-OF-VALUES.VIEW_ALL", pageRequest);
		try {
			QueryEnumerator rows = query.run();
			while (rows.hasNext()) {
				QueryRow row = rows.next();
				result.add(rowToListOfValues(row, fieldNames));
			}
		} catch (CouchbaseLiteException e) {
			Log.e(logTag, String.format("Cannot execute find query. Reason: %s", e.getMessage()));
			throw new PersistenceException("Cannot execute find query", e);
		}
		return result;
	}

	/**
	 * Scans every row of the name view and returns the first whose key equals listName exactly,
	 * case included, or null when none matches. fieldNames picks the extra fields loaded, as in
	 * findAllWithFields.
	 */
	public ListOfValues findByName(String listName, String... fieldNames) throws PersistenceException {
		Query query = createQuery("LIST-OF-VALUES.VIEW_ALL", Optional.absent());
		try {
			QueryEnumerator rows = query.run();
			while (rows.hasNext()) {
				QueryRow row = rows.next();
				if (row.getKey().equals(listName)) {
					return rowToListOfValues(row, fieldNames);
				}
			}
		} catch (CouchbaseLiteException e) {
			Log.e(logTag, String.format("Cannot execute find query. Reason: %s", e.getMessage()));
			throw new PersistenceException("Cannot execute find query", e);
		}
		return null;
	}
	
	/**
	 * Reports whether another list already uses listName, comparing ignoring case and skipping the
	 * row of currentDocumentId so an edited list does not clash with itself. Example: with one
	 * stored list "Colors" of id A, ("colors", "A") returns false and ("colors", null) returns
	 * true, since equals with a null argument is false.
	 */
	public boolean hasDuplicateName(String listName, String currentDocumentId) throws PersistenceException {
		Query query = createQuery("LIST-OF-VALUES.VIEW_DUPLICATE_CHECK", 
				Optional.of(new PageRequest(1, Integer.MAX_VALUE, ResultsOrder.ASCENDING)));
		try {
			QueryEnumerator rows = query.run();
			while (rows.hasNext()) {
				QueryRow row = rows.next();
				boolean isCurrentDocument = row.getDocumentId().equals(currentDocumentId);
				if (listName.equalsIgnoreCase((String)((Map)row.getValue()).get("name")) &&
					(!isCurrentDocument)) {
					return true;
				}
			}
		} catch (CouchbaseLiteException e) {
			Log.e(logTag, String.format("Cannot execute find query. Reason: %s", e.getMessage()));
			throw new PersistenceException("Cannot execute find query", e);
		}
		return false;
	}
	
	protected Map listOfValuesToMap(ListOfValues entity) {
		Map documentProperties = new HashMap();
		documentProperties.put("type", entity.getDocumentType());
		documentProperties.put("name", entity.getListName());
		documentProperties.put("elements", entity.getElements());
		// The enum object is put as is; documentToListOfValues accepts either that object or its
		// name string when reading back.
		documentProperties.put("optSortOrder", entity.getSortDirection());
		return documentProperties;
	}
	
	protected ListOfValues documentToListOfValues(Document document) {
		ListOfValues entity = new ListOfValues();
		Object sortDirectionValue = document.getProperty("optSortOrder");
		// Stays null when the document has no optSortOrder, so a missing sort order reaches the
		// entity as null.
		ListSortDirection sortDirection = null;
		if (sortDirectionValue instanceof ListSortDirection) {
			sortDirection = (ListSortDirection)sortDirectionValue;
		} else if (sortDirectionValue != null) {
			// Any other non-null value is parsed by name with valueOf, which throws
			// IllegalArgumentException when the text names no ListSortDirection constant.
			sortDirection = ListSortDirection.valueOf(sortDirectionValue.toString());
		}
		
		// The document ID becomes the entity id, with the current revision ID.
		entity.setId(document.getId());
		entity.setRevisionId(document.getCurrentRevisionId());
		entity.setListName((String)document.getProperty("name"));
		entity.setElements((List)document.getProperty("elements"));
		entity.setSortDirection(sortDirection);
		return entity;
	}
	
	/**
	 * Builds a light list from a view row with the name taken from the key. The document is loaded
	 * only when "elements" or "optSortOrder" is requested, matched ignoring case, and the sort
	 * order is read as documentToListOfValues reads it.
	 */
	private ListOfValues rowToListOfValues(QueryRow row, String... fieldNames) {
		ListOfValues entity = new ListOfValues();
		entity.setId(row.getSourceDocumentId());
		entity.setRevisionId(row.getDocumentRevisionId());
		entity.setListName((String)row.getKey());
		
		if ((fieldNames != null) && (fieldNames.length != 0)) {
			Document document = row.getDocument();
			for (String fieldName : fieldNames) {
				if (fieldName.equalsIgnoreCase("elements")) {
					entity.setElements((List)document.getProperty("elements"));
				} else if (fieldName.equalsIgnoreCase("optSortOrder")) {
					entity.setSortDirection(documentToListOfValues(document).getSortDirection());
				}
			}
		}
		return entity;
	}
	
}
