/*
 * Regex that matches nothing: matches returns false for every string.
 */
package com.elrorio.util.regex;

public class NegativeRegex implements Regex {
    public boolean matches(String matcheable) {
        return false;
    }
}
