/*
 * Adapts a WebDavResourceDescriptor to ResourceDescriptorView, passing name, host, username and
 * the descriptor itself straight through. The port is turned into text, the type is one fixed
 * class-level label, and the passive text is always empty.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

class WebDavDescriptorAdapter implements ResourceDescriptorView {
    private final WebDavResourceDescriptor descriptor;
    /**
     * This is built once at class initialization, so getType returns the same interned string for
     * every adapter.
     */
    private static final String typeLabel = decodeString(scrambleChars(""));

    public WebDavDescriptorAdapter(WebDavResourceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getName()
    {
        return descriptor.getName();
    }

    public String getHost()
    {
        return descriptor.getHost();
    }

    public String getPort()
    {
        // Integer.toString gives the plain decimal form with no grouping; for example 8080 becomes
        // "8080".
        return Integer.toString(descriptor.getPort());
    }

    public String getType()
    {
        return typeLabel;
    }

    public String getUsername()
    {
        return descriptor.getUsername();
    }

    public String getPassiveText()
    {
        // Returns an empty string, never null, for every descriptor.
        return "";
    }

    public ResourceDescriptor getDescriptor()
    {
        return descriptor;
    }

    // Decodes the obfuscated string constants of this class
    private static char[] scrambleChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) chars[0] ^= 2;
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // Positions with index mod 5 equal to 3 or 4 both use key 2, so only three distinct
            // keys feed the positional pass.
            chars[i] ^= (char) (i % 5 == 0 ? 54 : (i % 5 == 1 ? 27 : (i % 5 == 2 ? 71 : 2)));
        }
        return new String(chars).intern();
    }
}
