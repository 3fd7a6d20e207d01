package ro.alvodor.catalogall.business.propertyfield;

import android.content.Context;
import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Manager;
import com.couchbase.lite.ManagerOptions;
import com.couchbase.lite.android.AndroidContext;
import com.google.common.base.Optional;
import com.google.common.base.Stopwatch;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.business.exceptions.PersistenceException;

/**
 * Owns the Couchbase Lite manager, the single application database and at most one open catalog
 * database, plus a cache of DAOs bound to them. Catalog DAOs must be dropped whenever the catalog
 * database changes.
 */
public class DatabaseManager {

	private static final String logTag = DatabaseManager.class.getName();
	
	// the manager is ready when it is opened
	private boolean managerReady = false;
	// the Couchbase database manager instance
	private Manager manager;
	// the reference to object of the application database
	private Database applicationDatabase;
	// the reference to object of the data collection database
	private Database catalogDatabase;
	private String catalogName;
	
	private Map referenceCache = new HashMap(2);
	
	public void openManager(Context androidContext) throws PersistenceException {
		Stopwatch timer = null;
		if (Application.settings.logCodeTimings) {
			timer = Stopwatch.createStarted();
		}
		try {
			if (managerReady) {
				return;
			}
			try {
				ManagerOptions options = new ManagerOptions();
				options.setReadOnly(false);
				manager = new Manager(new AndroidContext(androidContext), options);
				Log.i(logTag, "Data manager setup done");
				
				// open the application database
				openApplicationDatabase();
				// The flag is set only once the application database is open, so if that open
				// throws, a later call tries again.
				managerReady = true;
				Log.i(logTag, "Application data access objects created and initialized");
			} catch (IOException e) {
				// Logged and rethrown, so the caller learns that there is no manager.
				Log.e(logTag, "Cannot create data manager instance", e);
				throw new PersistenceException("Cannot create data manager instance", e);
			}
		} finally {
			if (Application.settings.logCodeTimings) {
				Log.d(logTag, String.format("TIMER Data manager opening took %d ms.", timer.stop().elapsed(TimeUnit.MILLISECONDS)));
			}
		}
	}

	/**
	 * Application database is a single database, storing the catalogs
	 * and the lists of values. It is created if it does not exist.
	 * 
	 * @throws PersistenceException If the database cannot be created or opened
	 */
	private void openApplicationDatabase() throws PersistenceException {
		applicationDatabase = obtainDatabase("ro_alvodor_catalogall", false);
		if (applicationDatabase == null) {
			Log.i(logTag, "Application database not found");
			applicationDatabase = createDatabase("ro_alvodor_catalogall");
			Log.i(logTag, "Application database created");
		}
		Log.i(logTag, "Application database opened");
	}
	
	/**
	 * Example: "My Catalog" becomes "my_catalog". A result that Manager.isValidDatabaseName
	 * rejects throws instead of being adjusted further.
	 */
	public String toValidDatabaseName(String name) throws PersistenceException {
		// replace spaces with underscore and all characters to lower
		String dbName = name.toLowerCase(Locale.ROOT).replace(' ', '_');
		if (Manager.isValidDatabaseName(dbName)) {
			return dbName;
		} else {
			throw new PersistenceException(String.format("Calculated database name [%s] is not valid", dbName));
		}
	}
	
	/**
	 * Opens a database. If the database does not exist it will be created. 
	 * 
	 * @param databaseName Database name to open
	 * @throws PersistenceException If database cannot be obtained. 
	 */
	public void openDatabase(String databaseName) throws PersistenceException {
		obtainDatabase(databaseName, true);
	}
	
	/**
	 * Open a catalog database. The database is created if it does not exists.  
	 * 
	 * @param databaseName The name of the database to open
	 * @param catalogName  Catalog identifier
	 * @throws PersistenceException If the database cannot be obtained
	 */
	public void openCatalog(String databaseName, String catalogName) throws PersistenceException {
		// Reconnects when no catalog is held, another database is requested, or the held one is
		// closed. Reopening the same database leaves catalogName unchanged.
		if ((catalogDatabase == null) 
				|| (!(catalogDatabase.getName().equals(databaseName)) || (!catalogDatabase.isOpen()))) {
			if (catalogDatabase != null) {
				// there is another database opened
				if (catalogDatabase.getName().equals(databaseName)) {
					// we request the same database, lets connect to it
					catalogDatabase.open();
				} else {
					if (catalogDatabase.isOpen()) {
						// close the current database
						catalogDatabase.close();
					}
					catalogDatabase = null;
					// dropped before the new database is obtained, which may throw
					invalidateReferences();
					catalogDatabase = obtainDatabase(databaseName, true);
					this.catalogName = catalogName;
				}
			} else {
				// no database was opened previously
				catalogDatabase = obtainDatabase(databaseName, true);
				this.catalogName = catalogName;
			}
			
			// invalidate references to catalog dependent DAOs
			invalidateReferences();
		}
	}

	/**
	 * Close the database of the passed catalog if it is the current one 
	 */
	public void closeCatalogIfCurrent(String databaseName) {
		if (catalogDatabase != null) {
			if (catalogDatabase.getName().equals(databaseName)) {
				closeCatalog();
			}
		}
	}
	
	/**
	 * Close the database of the current catalog
	 */
	public void closeCatalog() {
		if (catalogDatabase != null) {
			catalogDatabase.close();
			catalogDatabase = null;
			catalogName = null;
			
			// invalidate references to catalog dependent DAOs
			invalidateReferences();
		}
	}
	
	/**
	 * Reconnect to the current database
	 */
	public void reconnectCatalog() {
		// Both names are read before closeCatalog clears them. Nothing happens unless a catalog is
		// open, and failures are only logged.
		Optional currentDatabaseName = currentDatabaseName();
		Optional currentCatalogName = currentCatalogId();
		if (currentDatabaseName.isPresent()) {
			try {
				closeCatalog();
			} catch (Exception e) {
				Log.e(logTag, "Cannot reconnect to the database: " + e.getLocalizedMessage(), e);
			}
			try {
				openCatalog((String)currentDatabaseName.get(), (String)currentCatalogName.get());
			} catch (PersistenceException e) {
				Log.e(logTag, "Cannot reconnect to the database: " + e.getLocalizedMessage(), e);
			}
		}
	}
	
	/**
	 * Indicates what is the name of currently connected database 
	 * @return Current database name (the database opened at the moment)
	 */
	public Optional currentDatabaseName() {
		// A catalog database that is held but closed counts as absent.
		if ((catalogDatabase != null) && (catalogDatabase.isOpen())) {
			return Optional.fromNullable(catalogDatabase.getName());
		}
		return Optional.absent();
	}
	
	/**
	 * True when the named database is the catalog database connected at the moment.
	 */
	public boolean isCurrentDatabase(String databaseName) {
		return databaseName != null && databaseName.equals(currentDatabaseName().orNull());
	}

	public Optional currentCatalogId() {
		if ((catalogDatabase != null) && (catalogDatabase.isOpen())) {
			return Optional.fromNullable(catalogName);
		}
		return Optional.absent();
	}
	/**
	 * Deletes a database
	 * 
	 * @param databaseName Database to delete
	 * @throws PersistenceException The database cannot be deleted
	 */
	public void deleteDatabase(String databaseName) throws PersistenceException {
		if (databaseName != null) {
			if (catalogDatabase != null) {
				// Closing first also drops the catalog DAOs before the database is deleted.
				if (catalogDatabase.getName().equals(databaseName)) {
					closeCatalog();
				}
			}
			try {
				Database db = manager.getDatabaseWithoutOpening(databaseName, true);
				// A missing database is not an error; nothing is deleted.
				if (db != null) {
					db.delete();
				}
			} catch (CouchbaseLiteException e) {
				Log.e(logTag, "Cannot delete database: " + databaseName, e);
				throw new PersistenceException(e);
			}
		}
	}
	
	public void compactApplicationDatabase() throws PersistenceException {
		if (applicationDatabase != null) {
			try {
				applicationDatabase.compact();
			} catch (CouchbaseLiteException e) {
				Log.d(logTag, String.format("Cannot compact application database: %s", e.getMessage()), e);
				throw new PersistenceException(e);
			}
		}
	}
	
	public void compactCatalog() throws PersistenceException {
		if ((catalogDatabase != null) && catalogDatabase.isOpen()) {
			try {
				catalogDatabase.compact();
			} catch (CouchbaseLiteException e) {
				Log.d(logTag, String.format("Cannot compact catalog [%s]: %s", 
						catalogName, e.getMessage()), e);
				throw new PersistenceException(e);
			}
		}
	}
	
	/**
	 * Drops all cached DAOs, application ones included, then closes the manager; openManager can
	 * run again afterwards.
	 */
	public void shutdown() {
		// clear the cached references
		referenceCache.clear();
		
		// shutdown the database manager
		manager.close();
		managerReady = false;
	}
	
	protected Database obtainDatabase(String databaseName, boolean createOpen) throws PersistenceException {
		Database db = null;
		// Returns the already open catalog instance instead of asking the manager again. With
		// createOpen false a missing database yields null, which openApplicationDatabase relies
		// on.
		if ((catalogDatabase != null) && catalogDatabase.getName().equals(databaseName)
				&& catalogDatabase.isOpen()) {
			// retrieve the database without any further work
			db = catalogDatabase; 
		} else {
			try {
				if (createOpen) {
					db = manager.getDatabase(databaseName);
				} else {
					db = manager.getExistingDatabase(databaseName);
				}
			} catch (CouchbaseLiteException e) {
				Log.d(logTag, String.format("Cannot open database [%s]: %s", 
						databaseName, e.getMessage()), e);
				throw new PersistenceException(e);
			}
		}
		return db;
	}
	
	private Database createDatabase(String databaseName) throws PersistenceException {
		Database db = null;
		// Refuses to reuse an existing database, so this must only run after obtainDatabase found
		// none.
		boolean exists = null != manager.getDatabaseWithoutOpening(databaseName, true);
		if (exists) {
			throw new PersistenceException(String.format("The database [%s] already exists.", databaseName));
		}
		try {
			db = manager.getDatabase(databaseName);
		} catch (CouchbaseLiteException e) {
			Log.d(logTag, String.format("Cannot create database [%s]: %s", 
					databaseName, e.getMessage()), e);
			throw new PersistenceException(e);
		}
		return db;
	}

	/**
	 * Get a reference to objects used as Data Access Objects against this database.
	 * The method keeps a cache of previously obtained references.
	 * 
	 * @param referenceName The reference name
	 *  
	 * @return A object suitable to be cast to a specific instance according to the requested reference 
	 */
	public Object getReference(String referenceName) {
		// Unknown names return null and are not cached. Catalog DAOs capture catalogDatabase as it
		// is at this moment; one requested while no catalog is open is built with a null database
		// and stays cached until the next invalidation.
		Object result = referenceCache.get(referenceName);
		if (result == null) {
			if ("CATALOGS_REFERENCE".equals(referenceName)) {
				result = new CatalogStore(this, applicationDatabase);
				((CatalogStore)result).createViews();
				referenceCache.put("CATALOGS_REFERENCE", result);
			} else if ("LISTSOFVALUES_REFERENCE".equals(referenceName)) {
				result = new ListOfValuesDao(this, applicationDatabase);
				((ListOfValuesDao)result).registerViews();
				referenceCache.put("LISTSOFVALUES_REFERENCE", result);
			} else if ("PROPERTYFIELD_REFERENCE".equals(referenceName)) {
				result = new PropertyFieldDao(this, catalogDatabase);
				((PropertyFieldDao)result).registerViews();
				referenceCache.put("PROPERTYFIELD_REFERENCE", result);
			} else if ("DATAITEM_REFERENCE".equals(referenceName)) {
				result = new DataItemDao(this, catalogDatabase);
				((DataItemDao)result).registerViews();
				referenceCache.put("DATAITEM_REFERENCE", result);
			} else if ("DATACONFIG_REFERENCE".equals(referenceName)) {
				result = new DataConfigStore(this, catalogDatabase);
				((DataConfigStore)result).createViews();
				referenceCache.put("DATACONFIG_REFERENCE", result);
			}
		}
		
		return result;
	}
	
	// drops the cached DAOs bound to the catalog database
	private void invalidateReferences() {
		// Null entries count as missing in getReference. The two application DAOs are kept since
		// the application database does not change while the manager stays open.
		referenceCache.put("PROPERTYFIELD_REFERENCE", null);
		referenceCache.put("DATAITEM_REFERENCE", null);
		referenceCache.put("DATACONFIG_REFERENCE", null);
	}
	
}
