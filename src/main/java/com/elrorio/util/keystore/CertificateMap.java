/*
 * Keeps a table from alias to CertificateRecord in a HashMap, with every public method
 * synchronized on the instance so reads and writes do not interleave. set refuses null arguments
 * and an alias already present, so replacing an entry needs remove first. get asserts the alias
 * exists before returning it. getAliases hands back a new array, so later changes to the map do
 * not alter it.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CertificateMap {

    private final Map entries;
    /**
     * Assertion messages: index 0 is used when set meets an existing alias, index 1 when get meets
     * a missing one.
     */
    private static final String[] messages = { decodeString(toXorChars("")), decodeString(toXorChars("")) };

    public CertificateMap( ) {
        entries = new HashMap( );
    }

    /**
     * Copies the key set into a new String array sized to the current count; the order is whatever
     * HashMap iteration yields.
     */
    public synchronized String[] getAliases( ) {
        Collection aliases = entries.keySet( );
        return (String[]) aliases.toArray(new String[aliases.size( )]);
    }

    public synchronized boolean contains( String alias ) {
        return entries.containsKey(alias);
    }

    /**
     * Presence is checked first, so a missing alias fails the assertion with messages[1] instead
     * of returning null; the nested synchronized call re-enters the lock this thread already
     * holds.
     */
    public synchronized CertificateRecord get( String alias ) {
        Assert.isTrue(contains(alias), messages[1]);
        return (CertificateRecord) entries.get(alias);
    }

    /**
     * An existing alias fails with messages[0] rather than being overwritten.
     */
    public synchronized void set( String alias, CertificateRecord certificate ) {
        Assert.notNull(alias);
        Assert.notNull(certificate);

        Assert.isFalse(contains(alias), messages[0]);
        entries.put(alias, certificate);
    }

    /**
     * An absent alias is ignored, as HashMap.remove does nothing in that case.
     */
    public synchronized void remove( String alias ) {
        entries.remove(alias);
    }

    public synchronized void clear( ) {
        entries.clear( );
    }

    /**
     * Returns the string's characters, XORing the character with 104 only when the input has
     * exactly one character; any other length passes through unchanged.
     */
    private static char[] toXorChars(String in) {
        char[] out = in.toCharArray();
        if (out.length == 1) out[0] ^= 104;
        return out;
    }

    // XORs each character with a five-character repeating key
    private static String decodeString(char[] in) {
        int n = 0;
        for (int len=in.length;n<len;n++)
        {
            char[] a = in;
            int i = n;
            char c1 = a[i];

            char c2;
            switch (n % 5)
            {
                case 0:
                    c2 = '|';
                    break;
                case 1:
                    c2 = ']';
                    break;
                case 2:
                    c2 = '5';
                    break;
                case 3:
                    c2 = 'q';
                    break;
                default:
                    c2 = 'h';
            }
            a[i] = ((char)(c1 ^ c2));
        }
        // Interning makes equal results share one String instance.
        return new String(in).intern();
    }
}
