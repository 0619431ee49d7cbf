/*
 * Socket factory that builds its sockets from an SSLContext initialised with an empty key manager
 * array and a NullTrustManager, so server chains are not rejected. The context protocol comes from
 * a constant decoded when the class loads. Each instance builds its own context in the
 * constructor. Every createSocket overload forwards its arguments unchanged to that context's
 * SSLSocketFactory.
 */
package com.elrorio.inet.util.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class TrustAllSocketFactory extends SocketFactory {

    private final SSLSocketFactory impl;

    /**
     * Returns a new instance on each call rather than a shared one. Checked failures from building
     * the context are rethrown wrapped in a RuntimeException.
     */
    public static SocketFactory getDefault() {
        try {
            return new TrustAllSocketFactory();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Throws if the platform lacks the protocol or the context cannot be initialised.
     */
    public TrustAllSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        impl = createContext().getSocketFactory();
    }

    public Socket createSocket(String host, int port) throws IOException {
        return impl.createSocket(host, port);
    }

    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return impl.createSocket(host, port, localHost, localPort);
    }

    public Socket createSocket(InetAddress host, int port) throws IOException {
        return impl.createSocket(host, port);
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return impl.createSocket(address, port, localAddress, localPort);
    }

    private SSLContext createContext() throws NoSuchAlgorithmException, KeyManagementException {
        // The protocol field is a static final assigned during class initialisation, which
        // finishes before any instance exists, so it is already set here even though it is
        // declared below.
        SSLContext context = SSLContext.getInstance(protocol);
        context.init(
                new javax.net.ssl.KeyManager[]{ },
                new TrustManager[]{ new NullTrustManager() },
                new SecureRandom());
        return context;
    }

    /**
     * Decoded once when the class loads, using this class's own helpers, whose key values differ
     * from those in SSLContextTools.
     */
    private static final String protocol = decodeString(toScrambledChars(""));

    // First stage of string decoding: single-character strings get an extra XOR.
    private static char[] toScrambledChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a string of length 1 gets this extra XOR; any other length is returned
            // unchanged.
            chars[0] ^= (char)104;
        }
        return chars;
    }

    // Second stage of string decoding: XOR with a repeating five-value key.
    private static String decodeString(char[] chars) {
        char[] chars2 = chars;
        for (int i = 0, length = chars2.length; i < length; i++) {
            char symbol = 0;
            // As in SSLContextTools, the key repeats every five chars; for example, index 6 uses
            // 21, since 6 % 5 = 1.
            switch (i % 5) {
                case 0:
                    symbol = 33;
                    break;

                case 1:
                    symbol = 21;
                    break;

                case 2:
                    symbol = 62;
                    break;

                case 3:
                    symbol = 15;
                    break;

                default:
                    symbol = 104;
                    break;
            }
            chars2[i] = (char)(chars2[i] ^ symbol);
        }
        return new String(chars2).intern();
    }

}
