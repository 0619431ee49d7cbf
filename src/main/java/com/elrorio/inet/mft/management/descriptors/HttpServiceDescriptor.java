/*
 * Records whether plain HTTP and HTTPS access are allowed, as two flags that start false under the
 * no-arg constructor. equals treats every HttpServiceDescriptor as equal to every other one,
 * whatever its flags, and toString returns a fixed class constant.
 */
package com.elrorio.inet.mft.management.descriptors;

public class HttpServiceDescriptor implements TransportServiceDescriptor {

    private boolean httpAllowed;

    private boolean httpsAllowed;
    /**
     * The text toString returns for every instance.
     */
    private static final String descriptionText =
            decode(toCharBuffer(""));

    /**
     * Constructs a new instance.
     *
     * @param httpAllowed  whether HTTP is allowed.
     * @param httpsAllowed whether HTTPS is allowed.
     */
    public HttpServiceDescriptor(boolean httpAllowed, boolean httpsAllowed)
    {
        setHttpAllowed(httpAllowed);
        setHttpsAllowed( httpsAllowed);
    }

    public HttpServiceDescriptor()
    {
    }

    public boolean getHttpAllowed()
    {
        return httpAllowed;
    }

    public void setHttpAllowed(boolean httpAllowed)
    {
        this.httpAllowed = httpAllowed;
    }

    public boolean getHttpsAllowed()
    {
        return httpsAllowed;
    }

    public void setHttpsAllowed(boolean httpsAllowed)
    {
        this.httpsAllowed = httpsAllowed;
    }

    public boolean equals(Object obj)
    {
        // True for any HttpServiceDescriptor, including a subclass, whatever its flags. False for
        // null, because instanceof fails on null.
        return obj instanceof HttpServiceDescriptor;
    }

    public String toString()
    {
        return descriptionText;
    }

    private static char[] toCharBuffer(String other) {
        char[] selfInput = other.toCharArray();
        if (selfInput.length == 1) {
            char[] buffer = selfInput;
            // A one-character input is XORed with 13 here and then with '&' at index 0 in decode.
            buffer[0] = (char)(buffer[0] ^ 13);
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
            // The key by index modulo 5 is '&', '{', 'F', 's', 13. For example, index 5 wraps to 0
            // and uses '&'.
            currentChar[pos] = (char) (currentChar[pos] ^ (index % 5 != 0 ? index % 5 != 1 ? index % 5 != 2 ? index % 5 != 3 ? 13 : 's' : 'F' : '{' : '&'));
        }
        return new String(decoded).intern();
    }
}
