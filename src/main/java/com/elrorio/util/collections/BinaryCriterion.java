/*
 * Two-argument predicate testing an object against a base value given on each call.
 */
package com.elrorio.util.collections;

public interface BinaryCriterion {

    boolean accepts(Object base, Object object);
}
