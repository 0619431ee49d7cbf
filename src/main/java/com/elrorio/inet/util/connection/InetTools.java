/*
 * Static helpers that compare and resolve host names, each returning a plain string-based result
 * instead of throwing when resolution fails. verifyPort checks whether a port can be bound by
 * opening and at once closing a PassiveSocketConnector.
 */
package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.net.InetAddress;

public class InetTools
{

    /**
     * Compares resolved addresses, so a name and its address literal can match; if either lookup
     * fails, it falls back to a case-insensitive comparison of the names.
     */
    public static boolean sameHost(String host1, String host2)
    {
        try
        {
            InetAddress addr2 = InetAddress.getByName(host1);
            InetAddress addr3 = InetAddress.getByName(host2);
            return addr2.equals(addr3);
        }
        catch(Throwable e)
        {
            return host1.equalsIgnoreCase(host2);
        }
    }

    public static boolean sameBinding(String addr1, int port1, String addr2, int port2)
    {
        // Ports are compared first, so names are resolved only when the ports match.
        return port1 == port2 && sameHost(addr1, addr2);
    }

    /**
     * Returns the textual IP for a name, or the input unchanged when the name cannot be resolved.
     */
    public static String getIP(String host)
    {
        try
        {
            InetAddress address = InetAddress.getByName(host);
            return address.getHostAddress();
        }
        catch(Throwable e)
        {
            return host;
        }
    }

    public static String getLocalIP()
    {
        try
        {
            return InetAddress.getLocalHost().getHostAddress();
        }
        catch(Throwable e)
        {
            // Used when the local host cannot be resolved.
            return fallbackHost;
        }
    }

    /**
     * Succeeds only if binding works; the connector is closed straight away. With propagate set,
     * the IOException is rethrown wrapped in a RuntimeException instead of returning false.
     */
    public static boolean verifyPort(String host, int port, boolean propagate)
    {
        try
        {
            (new PassiveSocketConnector(host, port, null, null)).close();
            return true;
        }
        catch(IOException e)
        {
            if(propagate)
                throw new RuntimeException(e);
            else
                return false;
        }
    }

    private InetTools()
    {
    }

    private static final String fallbackHost;

    private static char[] toChars(String str)
    {
        char value[] = str.toCharArray();
        if(value.length == 1)
            value[0] ^= 6;
        return value;
    }

    /**
     * Each char is XORed with a key chosen by its index modulo 5, and the result is interned.
     */
    private static String decode(char variable[])
    {
        int max_chars = variable.length;
        for(int i = 0; i < max_chars; i++)
        {
            byte k1;
            switch(i % 5)
            {
            case 0: // '\0'
                k1 = 51;
                break;

            case 1: // '\001'
                k1 = 119;
                break;

            case 2: // '\002'
                k1 = 61;
                break;

            case 3: // '\003'
                k1 = 47;
                break;

            default:
                k1 = 6;
                break;
            }
            variable[i] ^= k1;
        }

        return (new String(variable)).intern();
    }

    static
    {
        fallbackHost = decode(toChars(""));
    }
}
