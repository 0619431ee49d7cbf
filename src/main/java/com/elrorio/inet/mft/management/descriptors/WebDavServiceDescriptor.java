/*
 * Records whether plain HTTP and HTTPS access are allowed. Both flags default to false and are
 * never validated. Any two instances compare equal whatever their flags, and toString returns one
 * fixed description built at class load.
 */
package com.elrorio.inet.mft.management.descriptors;

public class WebDavServiceDescriptor implements TransportServiceDescriptor {

    private boolean httpAllowed;
    private boolean httpsAllowed;

    public WebDavServiceDescriptor(boolean httpAllowed, boolean httpsAllowed) {
        setHttpAllowed(httpAllowed);
        setHttpsAllowed(httpsAllowed);
    }

    public WebDavServiceDescriptor() { }

    public boolean getHttpAllowed() {
        return httpAllowed;
    }

    public void setHttpAllowed(boolean httpAllowed) {
        this.httpAllowed = httpAllowed;
    }

    public boolean getHttpsAllowed() {
        return httpsAllowed;
    }

    public void setHttpsAllowed(boolean httpsAllowed) {
        this.httpsAllowed = httpsAllowed;
    }

    private static final String description = decode(toCharBuffer(""));

    public boolean equals(Object obj) {
        // Equality ignores both flags, so any WebDavServiceDescriptor equals any other instance of
        // it or of a subclass.
        return obj instanceof WebDavServiceDescriptor;
    }

    public String toString() {
        return description;
    }

    /**
     * A one-character literal is XORed here before decode. Empty or longer literals are passed
     * through as plain char arrays.
     */
    private static char[] toCharBuffer(String string) {
        char[] input = string.toCharArray();
        if (input.length == 1) {
            input[0] ^= 0x57;
        }
        return input;
    }

    // XORs each character with a five-byte repeating key
    private static String decode(char[] input) {
        for (int i = 0, len = input.length; i < len; i++) {
            input[i] = (char) (input[i] ^ (i % 5 == 0 ? 0x5E : i % 5 == 1 ? 0x03 : i % 5 == 2 ? 0x42 : i % 5 == 3 ? 0x2E : 0x57));
        }
        return new String(input).intern();
    }
}
