package com.elrorio.util;

/**
 * Decides which classes are accepted, for example by the classes loaded from a jar.
 */
public interface ClassFilter {
    boolean accept(Class candidate);
}
