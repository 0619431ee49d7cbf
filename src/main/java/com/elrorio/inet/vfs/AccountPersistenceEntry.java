/*
 * Gives the java.beans XML persistence layer a supported class and a DefaultPersistenceDelegate
 * built from a table of six strings. The class is loaded lazily through Account.classForName and
 * cached in Account's own static field, so that cache is shared with Account.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.serialization.xml.DelegateEntry;

import java.beans.DefaultPersistenceDelegate;
import java.beans.PersistenceDelegate;

public final class AccountPersistenceEntry implements DelegateEntry {

    /**
     * Six entries. Index 5 is used as the class name, and indices 1, 3, 0, 4 and 2 are used, in
     * that order, as the delegate's constructor property names.
     */
    private static final String[] names = {
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
    };


    public Class getSupportedClass() {
        if (Account.cachedClass == null) {
            // Writes into Account's static cache rather than a field of this class, so any other
            // code that fills Account.cachedClass affects what is returned here.
            Account.cachedClass = Account.classForName(names[5]);
        }

        return Account.cachedClass;
    }

    public PersistenceDelegate getDelegate() {
        // A DefaultPersistenceDelegate given property names has XMLEncoder rebuild the object
        // through a constructor taking those properties as arguments. The order of this array must
        // therefore match that constructor's parameter order.
        return new DefaultPersistenceDelegate(new String[]{
                names[1], names[3], names[0], names[4], names[2],
        });
    }

    /**
     * Flips only a one-char input; inputs of any other length pass through unchanged.
     */
    private static final char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 86);
        }
        return chars;
    }

    // Decodes an obfuscated string literal.
    private static final String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles through five values by index modulo 5, and each char is XORed in
            // place before the string is interned.
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
