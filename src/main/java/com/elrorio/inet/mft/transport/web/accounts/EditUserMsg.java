/*
 * Extends AddUserMsg with a resources parameter that holds a delimited list of paths, which
 * getPaths splits with DELIM_PATTERN. The pattern is public and is also used by
 * AddVirtualPathMsg.getActualPaths, so any change to it affects both messages. The parameter name,
 * message name and pattern are all set once at class load.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

import java.util.regex.Pattern;

public class EditUserMsg extends AddUserMsg
{

    private static final String name;
    public static final String PARAM_RESOURCES;
    public static final String RESOURCE_DELIM = "";
    /**
     * Compiled once and shared by every caller; Pattern instances are immutable and can be used
     * from several threads.
     */
    public static final Pattern DELIM_PATTERN;

    public EditUserMsg(RequestContext requestcontext, ResponseContext responsecontext)
    {
        super(requestcontext, responsecontext);
    }

    public String getName()
    {
        return name;
    }

    public String[] getPaths()
    {
        String s = requestContext.getParameter(PARAM_RESOURCES);
        // Never returns null: a missing parameter gives an empty array, and Pattern.split drops
        // trailing empty strings, so "x", delimiter gives one element.
        return s != null ? DELIM_PATTERN.split(s) : new String[0];
    }

    protected void accept(EventHandler eventhandler)
    {
        ((EditUserMsg$Handler)eventhandler).handle(this);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] decodeToChars(String s) {
        final char[] chars = s.toCharArray();
        // Only a one-character input gets this XOR with 0x5D first.
        if (chars.length == 1) {
            final int n = 0;
            chars[n] ^= 0x5D;
        }
        return chars;
    }
    
    // XORs each char with a 5-value key and returns the interned result.
    private static String decodeToString(final char[] array) {
        for (int length = array.length, i = 0; length > i; ++i) {
            final char[] array2 = array;
            final int n = i;
            final char c = array2[n];
            int n2 = 0;
            // Positions 0 to 4 use keys 103, 102, 67, 46 and 93, then the cycle repeats.
            switch (i % 5) {
                case 0: {
                    n2 = 103;
                    break;
                }
                case 1: {
                    n2 = 102;
                    break;
                }
                case 2: {
                    n2 = 67;
                    break;
                }
                case 3: {
                    n2 = 46;
                    break;
                }
                default: {
                    n2 = 93;
                    break;
                }
            }
            array2[n] = (char)(c ^ n2);
        }
        return new String(array).intern();
    }
    
    static {
        PARAM_RESOURCES = decodeToString(decodeToChars(""));
        name = decodeToString(decodeToChars(""));
        // If the decoded text is not a valid regex, Pattern.compile throws here and class
        // initialization fails.
        DELIM_PATTERN = Pattern.compile(decodeToString(decodeToChars("")));
    }
}
