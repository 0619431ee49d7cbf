/*
 * Contract for a compiled pattern: matches tells whether a string fits it.
 */
package com.elrorio.util.regex;

public interface Regex {
    boolean matches(String s);
}
