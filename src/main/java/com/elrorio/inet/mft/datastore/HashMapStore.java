/*
 * MapStore backed by a plain, unsynchronized HashMap; DataStore calls it only from synchronized
 * methods and its constructor.
 */
package com.elrorio.inet.mft.datastore;

import java.util.HashMap;
import java.util.Map;

public final class HashMapStore implements MapStore {

    public HashMapStore() {
        map = new HashMap();
    }

    public Object get(Object obj) {
        return map.get(obj);
    }

    public void put(Object obj, Object obj1) {
        map.put(obj, obj1);
    }

    public Object remove(Object obj) {
        return map.remove(obj);
    }

    /**
     * Returns a new array on each call, in HashMap iteration order, so callers can keep it while
     * the map changes.
     */
    public Object[] values() {
        return map.values().toArray(new Object[map.size()]);
    }

    public int size() {
        return map.size();
    }

    private final Map map;
}
