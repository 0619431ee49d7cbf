/*
 * Contract for turning a pattern string into a Regex; bad patterns are reported through
 * CreationException.
 */
package com.elrorio.util.regex;

public interface RegexFactory {

    Regex create(String regex) throws CreationException;
}
