/*
 * Indexes protocol contexts by their version number in a map built once by the constructor. Three
 * getters each look up a version and return one component of its context. An unknown version is
 * rejected through Assert.isTrue. getEntries copies all contexts into a fresh array.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * PacketRegistry contains information about known protocol versions.
 */
public final class PacketRegistry
{
    /**
     * The raw map holds Integer version keys and ProtocolContext values.
     */
    private Map entries = new HashMap();

    public ProtocolContext[] getEntries()
    {
        Collection e = entries.values();
        // The array follows HashMap iteration order, not the order given to the constructor.
        return (ProtocolContext[]) e.toArray(new ProtocolContext[e.size()]);
    }

    public RenameCommand2 getHeader(int version)
    {
        // Despite its name, getHeader returns the context's request factory; getBody returns its
        // header codec, and getFooter returns its session state.
        return findEntry(version).getRequestFactory();
    }

    public ExchangeClient getBody(int version)
    {
        return findEntry(version).getHeaderCodec();
    }

    public StatusCodeValidator getFooter(int version)
    {
        return findEntry(version).getSessionState();
    }

    public PacketRegistry(ProtocolContext[] entries)
    {
        for (int i = 0; i < entries.length; i++) {
            ProtocolContext e = entries[i];
            // Two contexts with the same version share one key, so the later one in the array
            // replaces the earlier.
            this.entries.put(new Integer(e.getVersion()), e);
        }
    }

    private ProtocolContext findEntry(int version)
    {
        // A freshly boxed Integer finds the entry because Integer keys compare by value, not
        // identity.
        ProtocolContext e = (ProtocolContext) entries.get(new Integer(version));
        // Any version not given to the constructor fails this assertion, with the decoded message.
        Assert.isTrue(e != null, encodedMessage);
        return e;
    }

    private static final String encodedMessage = decodeXor(toXorChars(""));

    private static char[] toXorChars(String str)
    {
        final char[] chars = str.toCharArray();
        if (chars.length == 1) {
            // Flips a one-character string with a fixed constant; longer ones pass through.
            chars[0] = (char) ((int) chars[0] ^ 0x39);
        }
        return chars;
    }

    private static String decodeXor(char[] encoded)
    {
        char[] chars = encoded;
        for (int i = 0, len = encoded.length; i < len; i++) {
            // Each character is XORed with the five-character key at index modulo 5, and the
            // result is interned.
            chars[i] = (char) ((int) chars[i] ^ ("y\u00139F9").charAt(i % 5));
        }
        return new String(chars).intern();
    }}
