package com.elrorio.inet.mft.management.client.gui;

import java.util.Comparator;

/**
 * Orders classes by their name.
 */
class ClassNameComparator implements Comparator {

    public int compare(Object class1, Object class2) {
        return ((Class) class1).getName().compareTo(((Class) class2).getName());
    }
}
