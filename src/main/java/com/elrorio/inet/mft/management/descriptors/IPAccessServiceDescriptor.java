/*
 * Holds the list of IP access rules. Until setRules is called, getRules builds two new rules from
 * class constants, both with the flag true. Once set, the rules array is kept by reference and
 * must be non-null, and toString returns a fixed class constant.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;

/**
 * Describes the IP access rules service.
 */
public class IPAccessServiceDescriptor implements ServiceDescriptor {

    private IPAccessRule[] rules;
    /**
     * Index 0 is the toString text, index 1 is the second argument shared by both default rules,
     * and indexes 2 and 3 are their first arguments.
     */
    private static final String[] defaultRuleParts = {
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer(""))};

    /**
     * Constructs a new instance.
     *
     * @param rules collection of IP access rules.
     */
    public IPAccessServiceDescriptor(IPAccessRule[] rules)
    {
        setRules(rules);
    }

    public IPAccessServiceDescriptor()
    {
    }

    public IPAccessRule[] getRules()
    {
        // When no rules are set, each call builds a new array and new rule objects, so edits to
        // them are not kept. Once set, it returns the stored array itself.
        return rules != null ? rules : new IPAccessRule[] {new IPAccessRule(defaultRuleParts[2], defaultRuleParts[1], true),
                                                       new IPAccessRule(defaultRuleParts[3], defaultRuleParts[1], true)};
    }

    public void setRules(IPAccessRule[] rules)
    {
        Assert.notNull(rules);
        this.rules = rules;
    }


    public String toString()
    {
        return defaultRuleParts[0];
    }

    private static char[] toCharBuffer(String other) {
        char[] selfInput = other.toCharArray();
        if (selfInput.length == 1) {
            char[] buffer = selfInput;
            // A one-character input is XORed with 'X' here and then with 'V' at index 0 in decode.
            buffer[0] = (char)(buffer[0] ^ 'X');
        }
        return selfInput;
    }

    // XORs each character in place with a five-value repeating key.
    private static String decode(char[] charToDecode) {
        int length = charToDecode.length;
        char[] decoded = charToDecode;
        for (int index = 0; index < length; index++) {
            char[] currentChar = decoded;
            int pos = index;
            currentChar[pos] = (char) (currentChar[pos] ^ (index % 5 != 0 ? index % 5 != 1 ? index % 5 != 2 ? index % 5 != 3 ? 'X' : '\r' : '\u001d' : ';' : 'V'));
        }
        return new String(decoded).intern();
    }
}
