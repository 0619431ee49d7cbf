/*
 * Searches iterators, collections, lists and arrays for elements a Criterion accepts, returning
 * either the first hit or every hit in encounter order. Null sources give null or an empty list
 * instead of throwing. Every loop checks the public static singleMatch flag, which all instances
 * share and Difference and Intersection also read; when it is true, only the first element is
 * tested.
 */
package com.elrorio.util.collections;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ObjectFinder {

    private final Criterion criterion;

    public ObjectFinder(Criterion criterion) {
        Assert.notNull(criterion);
        this.criterion = criterion;
    }

//  - find

    public Object find(Iterator iterator) {
        if (iterator == null) return null;

        while (iterator.hasNext()) {
            Object current = iterator.next();
            // The element itself is returned, so a caller cannot tell an accepted null apart from
            // no match.
            if (criterion.accepts(current)) return current;

            // The flag is checked after the test, so with singleMatch set exactly one element is
            // examined.
            if (singleMatch) break;
        }

        return null;
    }

    public Object find(Collection collection) {
        return collection != null ? find(collection.iterator()) : null;
    }

    /**
     * Chosen over the Collection overload when the static type is List; it reads by index and
     * caches the size, so the list must not change length during the search.
     */
    public Object find(List list) {
        if (list == null) return null;

        for (int i = 0, max = list.size(); i < max; i++) {
            Object current = list.get(i);
            if (criterion.accepts(current)) return current;

            if (singleMatch) break;
        }

        return null;
    }

    public Object find(Object[] array) {
        if (array == null) return null;

        for (int i = 0; i < array.length; i++) {
            Object current = array[i];
            if (criterion.accepts(current)) return current;

            if (singleMatch) break;
        }

        return null;
    }

//  - findAll

    public List findAll(Iterator iterator) {
        // A fresh list comes back even when nothing matches or the source is null, so callers
        // never receive null.
        List result = new ArrayList();
        if (iterator == null) return result;

        while (iterator.hasNext()) {
            Object current = iterator.next();
            if (criterion.accepts(current)) result.add(current);

            if (singleMatch) break;
        }

        return result;
    }

    public List findAll(Collection collection) {
        return collection != null ? findAll(collection.iterator()) : new ArrayList();
    }

    public List findAll(List list) {
        List result = new ArrayList();
        if (list == null) return result;

        for (int i = 0, max = list.size(); i < max; i++) {
            Object current = list.get(i);
            if (criterion.accepts(current)) result.add(current);

            if (singleMatch) break;
        }

        return result;
    }

    public List findAll(Object[] array) {
        List result = new ArrayList();
        if (array == null) return result;

        for (int i = 0; i < array.length; i++) {
            Object current = array[i];
            if (criterion.accepts(current)) result.add(current);

            if (singleMatch) break;
        }

        return result;
    }

//  - flag

    public static boolean singleMatch = false;
}
