/*
 * Single-argument predicate that the finders use to select elements.
 */
package com.elrorio.util.collections;

public interface Criterion {

    boolean accepts(Object object);
}
