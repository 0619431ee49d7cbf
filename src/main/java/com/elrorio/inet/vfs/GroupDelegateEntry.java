/*
 * Supplies java.beans XML encoding with a persistence delegate for one class, whose name and
 * constructor property names are built from literals at class load.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.serialization.xml.DelegateEntry;

import java.beans.DefaultPersistenceDelegate;
import java.beans.PersistenceDelegate;

public final class GroupDelegateEntry implements DelegateEntry {
    private static final String[] messages = new String[] {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    public Class getSupportedClass() {
        // The class is resolved by name on the first call and stored in the static
        // Group.cachedClass, so later calls skip the lookup.
        return null == Group.cachedClass ? (Group.cachedClass = Group.classForName(messages[0])) : Group.cachedClass;
    }

    public PersistenceDelegate getDelegate() {
        // DefaultPersistenceDelegate reads these properties and passes them as constructor
        // arguments in this order, so swapping them changes which constructor parameter gets which
        // value.
        final String[] propertyNames = new String[] {messages[2], messages[1]};
        return new DefaultPersistenceDelegate(propertyNames);
    }

    private static char[] decodeChars(java.lang.String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) chars[0] ^= 81;
        return chars;
    }

    private static java.lang.String decodeString(char[] input) {
        char[] chars = input;
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
            case 0:
                chars[i] ^= 116;
                break;
            case 1:
                chars[i] ^= 118;
                break;
            case 2:
                chars[i] ^= 15;
                break;
            case 3:
                chars[i] ^= 19;
                break;
            default:
                chars[i] ^= 81;
                break;
            }
        }
        return new java.lang.String(chars).intern();
    }
}
