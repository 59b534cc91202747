// Stand-in for the TWM ad SDK's ad registry: records by key, each record a map of values.
package com.ixvinix.pt.adp.view.support;

import java.util.HashMap;
import java.util.Map;

/**
 * One shared instance maps keys to objects, and each AdRecord keeps a separate value map.
 */
public class AdRegistry {
    private static final AdRegistry instance = new AdRegistry();
    private final Map<String, Object> entries = new HashMap<>();

    public static AdRegistry getInstance() {
        return instance;
    }

    public void put(String key, Object value) {
        entries.put(key, value);
    }

    public Object get(String key) {
        return entries.get(key);
    }

    public class AdRecord {
        private final Map<String, Object> values = new HashMap<>();

        public Object get(String key) {
            return values.get(key);
        }

        public void put(String key, Object value) {
            values.put(key, value);
        }
    }

    public class VideoAdRecord extends AdRecord {
        public VideoAdRecord(String unitId) {
        }
    }
}
