/*
 * Holds option-name constants for the HTTP service, on top of those inherited from VfsConstants.
 * Each value is built when the class initialises, by passing a literal through toChars and then
 * decode.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.vfs.VfsConstants;

/**
 *  HTTP service options bundle
 */
public class HttpOptions extends VfsConstants
{
    public static final String REDIRECTION_URL = decode(toChars(""));



    public static final String SHOW_LOGIN_INFO = decode(toChars(""));

    public static final String SHOW_ACCOUNT_LINK = decode(toChars(""));
    
    public static final String SHOW_BUTTONS_SHORTCUT = decode(toChars(""));

    /**
     * Connection timeout option
     */
    public static final String CONNECTION_TIMEOUT = decode(toChars(""));

    /**
     * Transfer type option switch
     */
    public static final String SHOW_TRANSFER_TYPE_OPT = decode(toChars(""));

    /**
     * A one-character input has its single char XORed with a fixed value before decode runs;
     * longer input passes through unchanged.
     */
    private static char[] toChars(String str)
    {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x28;
        }
        return chars;
    }

    // restores an encoded string literal
    private static String decode(char[] chars)
    {
        // XORs each char with a key picked by its index modulo 5, so the keys repeat every five
        // chars. Interning the result means equal decoded values share one String instance.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
