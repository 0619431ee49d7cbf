/*
 * Keeps the elements of the first collection or array for which at least one element of the second
 * side satisfies the two-argument criterion, in first-side order. Duplicates on the first side
 * each appear in the result. Each first element becomes the base of an adapter that ObjectFinder
 * uses to search the second side.
 */
package com.elrorio.util.collections;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Intersection {

    private final BinaryCriterion criterion;

    public Intersection(BinaryCriterion criterion) {
        Assert.notNull(criterion);
        this.criterion = criterion;
    }

    public List find(Collection firstCollection, Collection secondCollection) {
        List result = new ArrayList();
        for (Object current : firstCollection) {
            Criterion subCriterion = new BinaryCriterionAdapter(current, criterion);
            Object foundObject = new ObjectFinder(subCriterion).find(secondCollection);
            // A match on a null element of the second side reads as no match, because the finder
            // returns the element it found.
            if (foundObject != null) {
                result.add(current);
            }

            // The static singleMatch flag stops the loop after the first element, and the flag
            // also limits each inner search to the second side's first element.
            if (ObjectFinder.singleMatch) {
                break;
            }
        }

        return result;
    }

    public List find(Object[] firstArray, Object[] secondArray) {
        List result = new ArrayList();
        for (int i = 0; i < firstArray.length; i++) {
            Object current = firstArray[i];
            Criterion subCriterion = new BinaryCriterionAdapter(current, criterion);
            Object foundObject = new ObjectFinder(subCriterion).find(secondArray);
            if (foundObject != null) {
                result.add(current);
            }

            if (ObjectFinder.singleMatch) {
                break;
            }
        }

        return result;
    }
}
