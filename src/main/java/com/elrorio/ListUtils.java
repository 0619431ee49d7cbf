package com.elrorio;

/**
 * Helpers for the entries of the transfer lists.
 */
public class ListUtils {

    private ListUtils() {
    }

    /**
     * Returns an entry's text without surrounding white space.
     *
     * @param value the text, not null
     * @return the trimmed text
     */
    public static String normalize(String value) {
        return value.trim();
    }
}
