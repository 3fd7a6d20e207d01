/*
 * Map function for CATALOG.VIEW_ALL: each CATALOG document is indexed under its name with no
 * value, so rows sort by name and carry only id, revision and the name.
 */
package ro.alvodor.catalogall.business.propertyfield;

import com.couchbase.lite.Emitter;
import com.couchbase.lite.Mapper;

import java.util.Map;

class CatalogViewMapper implements Mapper {

    final CatalogStore owner;

    CatalogViewMapper(CatalogStore owner) {
        this.owner = owner;
    }

    @Override
    public void map(Map<String, Object> document, Emitter emitter) {
        if("CATALOG".equals(document.get("type"))) {
            emitter.emit(document.get("name"), null);
        }
    }
}
