/*
 * Carries one verbose flag for logging. A configuration can copy another one. The three-argument
 * form then overrides the flag from a map entry keyed by VERBOSE, which is decoded from a char
 * buffer when the class loads.
 */
package com.elrorio.inet.mft.management.descriptors;

import java.util.Map;

public class LogConfiguration implements Configuration
{
    /**
     * This is the key the merging constructor looks up in the configuration map.
     */
    public static final String VERBOSE = xorDecode(
            toCharBuffer("")
    );

    private boolean verbose;

    public LogConfiguration(boolean verbose)
    {
        setVerbose(verbose);
    }

    public LogConfiguration(LogConfiguration configuration)
    {
        // Copies by value through the getter and then the boolean constructor.
        this(configuration.getVerbose());
    }

    public LogConfiguration(LogConfiguration configuration, Map configurationMap)
    {
        // The copy comes first, so a null map or a missing entry leaves the source's flag in
        // place.
        this(configuration);
        if (configurationMap == null)
            return;

        // The cast expects a Boolean. Any other non-null type under this key raises
        // ClassCastException.
        Boolean verbose = (Boolean) configurationMap.get(VERBOSE);
        if (verbose != null)
            setVerbose(verbose);
    }

    public LogConfiguration() {}

    public boolean getVerbose()
    {
        return verbose;
    }

    public void setVerbose(boolean verbose)
    {
        this.verbose = verbose;
    }

    private static char[] toCharBuffer(String string) {
        char[] chars = string.toCharArray();
        // The XOR with 0x32 applies only when the input has exactly one char.
        if (chars.length == 1) 
            chars[0] ^= 0x32;
        return chars;
    }

    // XORs each char with a repeating five-char key
    private static String xorDecode(char[] chars) {
        char[] key = new char[]{6, 30, 50, 38, 50};
        for (int i = 0, length = chars.length; i < length; ++i)
            chars[i] ^= key[i % key.length];
        return new String(chars).intern();
    }
}
