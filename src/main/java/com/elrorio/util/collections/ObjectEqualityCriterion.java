/*
 * Binary criterion that holds when base is non-null and base.equals(object) is true.
 */
package com.elrorio.util.collections;

public class ObjectEqualityCriterion implements BinaryCriterion{

    public boolean accepts(Object base, Object object) {
        return base != null && base.equals(object);
    }

}
