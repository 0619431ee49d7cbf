/*
 * Accepts objects equal to the stored base by base.equals; a null base accepts nothing, not even
 * null.
 */
package com.elrorio.util.collections;

public class EqualityCriterion implements Criterion{

    private final Object base;

    public EqualityCriterion(Object object) {
        base = object;
    }

    public boolean accepts(Object object) {
        return base != null && base.equals(object);
    }
}
