/*
 * Stores and reads catalog data items as Couchbase Lite documents of type "DATA-ITEM", each
 * holding a property map plus precomputed "primary" and "secondary" strings. registerViews must
 * run before any query, since the finders read the view it defines, keyed by the primary value.
 * findAll turns whole documents into items, while findAllWithFields builds light items from view
 * rows and loads a document only when extra fields are requested. updatePrimarySecondary rewrites
 * the two precomputed strings of every data item after the fields they come from change.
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
import com.google.common.base.Stopwatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.business.exceptions.PersistenceException;
import ro.alvodor.catalogall.business.entities.DescribedEntity;
import ro.alvodor.catalogall.business.entities.DataItem;
import ro.alvodor.catalogall.business.tools.ValueFormatter;

public class DataItemDao extends EntityStore {

	private static final String logTag = DataItemDao.class.getName();
	
	// helper for building the primary and secondary values correctly
	private final ValueFormatter valueFormatter = ValueFormatter.getInstance();
	
	public DataItemDao(DatabaseManager dbManager, Database db) {
		super(dbManager, db);
	}

	public void registerViews() {
		if (getDatabase() != null) {
			// data items do not have names, the primary value is used as the index
			View viewAll = getDatabase().getView("DATA-ITEM.VIEW_ALL");
			// The version string "1" tells Couchbase Lite when to rebuild the index, so it must
			// change whenever the map function changes, or old index rows keep being served.
			viewAll.setMap(new Mapper() {
				@Override
				public void map(Map<String, Object> document, Emitter emitter) {
					if ("DATA-ITEM".equals(document.get("type"))) {
						// Emits a null value, so rows carry only the key and callers that need
						// other fields must load the document.
						emitter.emit(document.get("primary"), null);
					}
				}
			}, "1");
		}
	}

	@Override
	protected DescribedEntity toEntity(final Document document) {
		return documentToDataItem(document);
	}
	
	@Override
	protected Map toMap(final DescribedEntity entity) {
		return dataItemToMap((DataItem)entity);
	}
	
	/**
	 * Loads every indexed document in full, so each item gets its id, revision, both display
	 * strings and all properties; an empty view gives an empty list.
	 */
	public List findAll(final Optional databaseName) throws PersistenceException {
		List result = new ArrayList();
		Query query = createQuery(databaseName, "DATA-ITEM.VIEW_ALL", Optional.absent());
		try {
			QueryEnumerator rows = query.run();
			while (rows.hasNext()) {
				QueryRow row = rows.next();
				Document doc = row.getDocument();
				result.add(documentToDataItem(doc));
			}
		} catch (CouchbaseLiteException e) {
			Log.e(logTag, String.format("Cannot execute find query. Reason: %s", e.getMessage()));
			throw new PersistenceException("Cannot execute find query", e);
		}
		return result;
	}
	
	public List findAllWithFields(final Optional pageRequest, String... fieldNames) throws PersistenceException {
		List result = new ArrayList();
		Stopwatch timer = null;
		
		// When logCodeTimings is on, timing is logged in two phases: the first message covers
		// query.run and the second, from a restarted timer, covers converting the rows.
		Query query = createQuery("DATA-ITEM.VIEW_ALL", pageRequest);
		try {
			if (Application.settings.logCodeTimings) {
				timer = Stopwatch.createStarted();
			}
			QueryEnumerator rows = query.run();
			if (Application.settings.logCodeTimings) {
				Log.d(logTag, String.format("TIMER Data items findAll query took %d ms.", timer.stop().elapsed(TimeUnit.MILLISECONDS)));
				timer = Stopwatch.createStarted();
			}
			while (rows.hasNext()) {
				QueryRow row = rows.next();
				result.add(rowToDataItem(row, fieldNames));
			}
			if (Application.settings.logCodeTimings) {
				Log.d(logTag, String.format("TIMER Data items findAll query took %d ms.", timer.stop().elapsed(TimeUnit.MILLISECONDS)));
			}
		} catch (CouchbaseLiteException e) {
			Log.e(logTag, String.format("Cannot execute find query. Reason: %s", e.getMessage()));
			throw new PersistenceException("Cannot execute find query", e);
		}
		return result;
	}
	
	/**
	 * Walks every document of the database rather than the view, keeps those of type "DATA-ITEM",
	 * and recomputes primary and secondary from the named entries of their properties map through
	 * valueFormatter. The count is of processed data items, for example 3 when the database holds
	 * 3 data items and 5 other documents. A CouchbaseLiteException stops the walk and is rethrown,
	 * and documents saved before it stay changed.
	 */
	public int updatePrimarySecondary(String primaryFieldName, String secondaryFieldName) throws PersistenceException {
		int affectedRows = 0;
		try {
			Query query = getDatabase().createAllDocumentsQuery();
			query.setAllDocsMode(Query.AllDocsMode.ALL_DOCS);
			QueryEnumerator rows = query.run();
			while (rows.hasNext()) {
				QueryRow row = rows.next();
				Document doc = row.getDocument();
				if ("DATA-ITEM".equals(doc.getProperty("type"))) {
					Map properties = (Map)doc.getProperty("properties");
					Map updatedProperties = new HashMap();
					// Starts from a copy of all current properties so the saved revision keeps
					// type, properties and every other field, replacing only the two display
					// strings.
					updatedProperties.putAll(doc.getProperties());
					updatedProperties.put("primary", 
							valueFormatter.format(properties.get(primaryFieldName)));
					updatedProperties.put("secondary", 
							valueFormatter.format(properties.get(secondaryFieldName)));
					doc.putProperties(updatedProperties);
					doc.createRevision().save();
					affectedRows++;
				}
			}
		} catch (CouchbaseLiteException e) {
			Log.e(logTag, String.format("Cannot execute batch update. Reason: %s", e.getMessage()));
			throw new PersistenceException("Cannot execute batch update", e);
		}
		return affectedRows;
	}
	
	
	protected Map dataItemToMap(final DataItem entity) {
		Map documentProperties = new HashMap();
		// The view only indexes type "DATA-ITEM", so getDocumentType must return that string for
		// the item to be listed.
		documentProperties.put("type", entity.getDocumentType());
		documentProperties.put("primary", entity.getPrimary());
		documentProperties.put("secondary", entity.getSecondary());
		documentProperties.put("properties", entity.getProperties());
		return documentProperties;
	}
	
	/**
	 * The casts mean a document holding other types under primary, secondary or properties fails
	 * here with ClassCastException.
	 */
	protected DataItem documentToDataItem(final Document document) {
		DataItem entity = new DataItem();
		// The document ID is kept as the id, with the current revision ID.
		entity.setId(document.getId());
		entity.setRevisionId(document.getCurrentRevisionId());
		entity.setPrimary((String)document.getProperty("primary"));
		entity.setSecondary((String)document.getProperty("secondary"));
		entity.setProperties((Map)document.getProperty("properties"));
		return entity;
	}
	
	/**
	 * The primary comes from the view key, so no document is read for it. The document is loaded
	 * only when fieldNames is non-empty, and only the name "secondary", matched ignoring case, is
	 * honored; properties stay unset on items built here.
	 */
	private DataItem rowToDataItem(final QueryRow row, String... fieldNames) {
		DataItem entity = new DataItem();
		entity.setId(row.getSourceDocumentId());
		entity.setRevisionId(row.getDocumentRevisionId());
		entity.setPrimary((String)row.getKey());
		
		if ((fieldNames != null) && (fieldNames.length != 0)) {
			Document document = row.getDocument();
			for (String fieldName : fieldNames) {
				if (fieldName.equalsIgnoreCase("secondary")) {
					entity.setSecondary((String)document.getProperty("secondary"));
				}
			}
		}
		return entity;
	}
	
}
