/*
 * Adapts an SftpResourceDescriptor to ResourceDescriptorView. It forwards the name, host and
 * username, turns the port into text, and returns a fixed protocol string as the type and an empty
 * string as the passive text.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

class SftpResourceAdapter implements ResourceDescriptorView
{
    private final SftpResourceDescriptor resource;
    private static final String protocol;
    static
    {
       // Computed once when the class loads and returned unchanged by getType for every instance.
       protocol = xorDecode(toXorChars(""));
    }


    public SftpResourceAdapter(SftpResourceDescriptor resourceA)
    {
        super();

        {
            Assert.notNull(resourceA);
            resource = resourceA;
        }
    }

    //
    // ResourceDescriptorView
    //


    public String getName()
    {
        return resource.getName();
    }


    public String getHost()
    {
        return resource.getHost();
    }


    public String getPort()
    {
        // Converts the numeric port to its decimal text; for example, 22 becomes "22".
        return Integer.toString(resource.getPort());
    }


    public String getType()
    {
        return protocol;
    }


    public String getUsername()
    {
        return resource.getUsername();
    }


    public String getPassiveText()
    {
        // Returns the same empty string for every instance.
        return "";
    }


    public ResourceDescriptor getDescriptor()
    {
        return resource;
    }

    private static char[] toXorChars(String value)
    {
        char[] chars = value.toCharArray();

        if (chars.length == 1)
        chars[0] = (char) (101 ^ chars[0]);

        return chars;
    }

    private static String xorDecode(char[] chars)
    {
        for (int i = 0, length = chars.length; i < length; i++)
        chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 52 : i % 5 == 1 ? 119 : i % 5 == 2 ? 3 : i % 5 == 3 ? 94 : 101));

        return new String(chars).intern();
    }
}
