/*
 * Map function for the CATALOG.VIEW_DUPLICATE_CHECK view: each CATALOG document yields one row
 * whose value map copies its name and databaseName, which CatalogStore.isDuplicate compares.
 */
package ro.alvodor.catalogall.business.propertyfield;

import com.couchbase.lite.Emitter;
import com.couchbase.lite.Mapper;

import java.util.HashMap;
import java.util.Map;

class CatalogDuplicateMapper implements Mapper {

    final CatalogStore owner;

    CatalogDuplicateMapper(CatalogStore owner) {
        this.owner = owner;
    }

    @Override
    public void map(Map<String, Object> document, Emitter emitter) {
        if("CATALOG".equals(document.get("type"))) {
            Map value = new HashMap();
            value.put("name", document.get("name"));
            value.put("databaseName", document.get("databaseName"));

            // The key is null, so isDuplicate reads the value of every row instead of filtering by
            // key.
            emitter.emit(null, value);
        }
    }
}
