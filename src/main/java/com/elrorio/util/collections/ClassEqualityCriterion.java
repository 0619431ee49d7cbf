/*
 * Accepts only objects whose runtime class equals the stored class, so subclass instances and null
 * are rejected.
 */
package com.elrorio.util.collections;

import com.elrorio.util.Assert;

public class ClassEqualityCriterion implements Criterion{

    private final Class base;

    public ClassEqualityCriterion(Class base) {
        Assert.notNull(base);
        this.base = base;
    }

    public boolean accepts(Object o) {
        return o != null && base.equals(o.getClass());
    }
}
