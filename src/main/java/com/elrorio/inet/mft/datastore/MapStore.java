/*
 * Minimal key-value contract that DataStore uses for its account and group maps.
 */
package com.elrorio.inet.mft.datastore;

public interface MapStore {

    Object get(Object obj);

    void put(Object obj, Object obj1);

    Object remove(Object obj);

    Object[] values();

    int size();
}
