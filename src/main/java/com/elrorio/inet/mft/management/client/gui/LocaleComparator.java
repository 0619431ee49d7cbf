/*
 * Orders Locale objects by language code alone, so locales that share a language but differ in
 * country compare equal; other argument types cause ClassCastException.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.util.Comparator;
import java.util.Locale;

class LocaleComparator implements Comparator {
    private final AddLocaleAction owner;

    LocaleComparator(AddLocaleAction owner) {
        this.owner = owner;
    }

    public int compare(Object locale1, Object locale2) {
        Locale l1 = (Locale) locale1;
        Locale l2 = (Locale) locale2;
        return l1.getLanguage().compareTo(l2.getLanguage());
    }
}
