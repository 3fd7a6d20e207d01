/*
 * Map function for DATA-CONFIG.VIEW_ALL: each DATA-CONFIG document yields a row whose value holds
 * its field references, so DataConfigStore.rowToEntity can build an entity without loading the
 * document.
 */
package ro.alvodor.catalogall.business.propertyfield;

import com.couchbase.lite.Emitter;
import com.couchbase.lite.Mapper;

import java.util.HashMap;
import java.util.Map;

class DataConfigMapper implements Mapper {

    final DataConfigStore owner;

    DataConfigMapper(DataConfigStore owner) {
        this.owner = owner;
    }

    @Override
    public void map(Map<String, Object> document, Emitter emitter) {
        if ("DATA-CONFIG".equals(document.get("type"))) {
            Map value = new HashMap();
            Object primaryFieldRef = document.get("primaryFieldId");
            // Null references are left out of the value, which rowToEntity detects with
            // containsKey.
            if (primaryFieldRef != null) {
                value.put("primaryFieldId", primaryFieldRef);
            }

            Object secondaryFieldRef = document.get("secondaryFieldId");
            if (secondaryFieldRef != null) {
                value.put("secondaryFieldId", secondaryFieldRef);
            }

            Object imageFieldRef = document.get("imageFiledId");
            if (imageFieldRef != null) {
                value.put("imageFiledId", imageFieldRef);
            }

            // Every row shares the constant key 1, so rows are not told apart by key.
            emitter.emit(1, value);
        }
    }
}
