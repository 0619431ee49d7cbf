/*
 * Turns a BinaryCriterion into a one-argument Criterion by fixing its first argument to a base
 * value held for the adapter's lifetime.
 */
package com.elrorio.util.collections;

public class BinaryCriterionAdapter implements Criterion{

    private final Object base;

    private final BinaryCriterion criterion;

    public BinaryCriterionAdapter(Object base, BinaryCriterion criterion) {
        this.base = base;
        this.criterion = criterion;
    }

    public boolean accepts(Object object) {
        return criterion.accepts(this.base, object);
    }
}
