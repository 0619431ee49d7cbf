/*
 * Holds key pair records in a hash map keyed by alias, and every public method is synchronized on
 * the instance so readers and writers see a consistent map. Entries are added through set, which
 * rejects a null alias, a null record or an alias already present. Entries are read through get,
 * which asserts the alias exists before looking it up. getAliases returns a fresh array of keys,
 * optionally filtered by each record's private key algorithm.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KeyPairMap {

    private final Map entries;

    /**
     * Assertion messages built once at class load by decodeString: index 0 is used when get
     * misses, and index 1 is prefixed to the alias when set finds a duplicate.
     */
    private static final String[] messages = { decodeString(toKeyChars("")), decodeString(toKeyChars("")) };

    public KeyPairMap() {
        entries = new HashMap();
    }
  
    public synchronized String[] getAliases() {
        Collection collection = entries.keySet();
        return (String[]) (String[])collection.toArray(new String[collection.size()]);
    }
   
    /**
     * Compares each record's private key algorithm name with s, ignoring case; returns an empty
     * array when nothing matches.
     */
    public synchronized String[] getAliases(String s) {
        Iterator iterator = entries.entrySet().iterator();
        List list = new ArrayList();
        do {
            if(!iterator.hasNext())
                break;
            java.util.Map.Entry entry = (java.util.Map.Entry)iterator.next();
            if(((KeyPairRecord)entry.getValue()).getPrivate().getAlgorithm().equalsIgnoreCase(s))
                list.add(entry.getKey());
        } while(!KeyPairRecord.loopBreak);
        return (String[])list.toArray(new String[list.size()]);
    }

    public synchronized boolean contains(String s) {
        return entries.containsKey(s);
    }
  
    public synchronized KeyPairRecord get(String s) {
        Assert.isTrue(contains(s),messages[0]);
        return (KeyPairRecord)entries.get(s);
    }

    public synchronized void set(String s, KeyPairRecord keypairrecord) {
        Assert.notNull(s);
        Assert.notNull(keypairrecord);
        // Duplicates are refused rather than overwritten, so replacing a record needs remove
        // first.
        Assert.isFalse(contains(s), (new StringBuffer()).append(messages[1]).
                append(s).toString());
        entries.put(s, keypairrecord);
    }

    public synchronized void remove(String s) {
        entries.remove(s);
    }
   
    public synchronized void clear() {
        entries.clear();
    }


/**
 * Only a one-character input is changed, by XOR with a fixed char; any other length is returned as
 * its plain char array.
 */
private static char[] toKeyChars(String  arg) {
    char chars[] = arg.toCharArray();
    if(chars.length == 1) {
        chars[0]  =  (char)(chars[0] ^ ';');
    }
    return chars;
}

/**
 * XORs each char in place with one of five constants picked by i % 5, then interns the result so
 * equal values share one instance.
 */
private static String decodeString(char[] ch) {
        int n = (ch = ch).length;
        for(int i = 0; n >i; ++i) {
            ch[i] =  (char)(ch[i] ^
                (i%5 != 0 ? i%5 != 1 ? i%5 != 2 ? i%5 != 3 ? 59 : 74 : 113 :100 :17));
        }
    return (new String(ch)).intern();
}

}
