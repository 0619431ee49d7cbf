/*
 * Regex that matches everything: matches returns true for any string.
 */
package com.elrorio.util.regex;

public class PositiveRegex implements Regex {
    public boolean matches(String matcheable) {
        return true;
    }
}
