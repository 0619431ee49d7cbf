/*
 * Holds the settings for opening a TCP connection: host and port, connect and read timeouts,
 * socket buffer sizes and optional proxy details. The setters for host, port and the two timeouts
 * check their input through Assert, and the constructors go through those setters. createSocket
 * uses these settings: it asks TimedSocket for a direct socket when no proxy host is set and for a
 * proxied one otherwise, then applies the read timeout. Only the buffer-size accessors are
 * synchronized.
 */
package com.elrorio.inet.util;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;

public class ConnectionParameters implements Serializable {

    /**
     * Zero is passed straight to Socket.setSoTimeout, where it means reads wait without limit.
     */
    public static final int INFINITE_TIMEOUT = 0;

    private String host;
    private int port;
    private int connectionTimeout;
    private int soTimeout;
    /**
     * Stays -1 until set and is passed unchanged to TimedSocket, but only on the direct path.
     */
    private int sendBuffer = -1;
    private int receiveBuffer = -1;
    private String proxyHost = null;
    private int proxyPort = 1080;
    private String proxyUserId = null;
    private String proxyPassword = null;
    /**
     * Instance initializers run after class initialization, so the static strings array below is
     * already filled when this line reads it, even though it is declared later.
     */
    private String proxyType = strings[2];

    private static final String[] strings = {
        decodeString(
            decodeChars("")),
        decodeString(
            decodeChars("")),
        decodeString(
            decodeChars(""))};


    public ConnectionParameters(String host, int port, int connectionTimeout) {
        setHost(host);
        setPort(port);
        setConnectionTimeout(connectionTimeout);
        // The read timeout starts at zero, meaning no limit, for every constructor that chains
        // here.
        setSoTimeout(INFINITE_TIMEOUT);
    }


    public ConnectionParameters(String host, int port,
                                int connectionTimeout, int sendBufferSize, int receiveBufferSize) {
        this (host, port, connectionTimeout);
        setSendBuffer(sendBufferSize);
        setReceiveBuffer(receiveBufferSize);
    }

    public ConnectionParameters(String host, int port) {
        this(host, port, INFINITE_TIMEOUT);
    }

    /**
     * Differs from the three-int form only by arity: here the two ints after port are buffer sizes
     * and the connect timeout is zero.
     */
    public ConnectionParameters(String host, int port, int sendBufferSize, int receiveBufferSize) {
        this(host, port, INFINITE_TIMEOUT, sendBufferSize, receiveBufferSize);
    }

    /**
     * Goes through the setters, so the source's values are validated again. The proxy fields are
     * copied only when the source has a proxy host; otherwise the copy keeps the defaults of port
     * 1080 and strings[2].
     */
    public ConnectionParameters(ConnectionParameters parameters) {
        setHost(parameters.host);
        setPort(parameters.port);
        setConnectionTimeout(parameters.connectionTimeout);
        setSoTimeout(parameters.soTimeout);
        setSendBuffer(parameters.sendBuffer);
        setReceiveBuffer(parameters.receiveBuffer);
        if(parameters.proxyHost != null) {
            setProxyHost(parameters.proxyHost);
            setProxyPort(parameters.proxyPort);
            setProxyUserId(parameters.proxyUserId);
            setProxyPassword(parameters.proxyPassword);
            setProxyType(parameters.proxyType);
        }
    }

    public ConnectionParameters(String host, int port, int connectionTimeout,
                                String proxyHost, int proxyPort,
                                String proxyUserId, String proxyPassword,
                                String proxyType) {
        this(host, port, connectionTimeout);
        // The proxy fields are assigned directly. Their setters do no checks, so the effect is the
        // same as calling them.
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUserId = proxyUserId;
        this.proxyPassword = proxyPassword;

        this.proxyType = proxyType;
    }

    public synchronized int getSendBuffer() {
        return this.sendBuffer;
    }

    public synchronized void setSendBuffer(int sendBuffer) {
        this.sendBuffer = sendBuffer;
    }

    public synchronized int getReceiveBuffer() {
        return this.receiveBuffer;
    }

    public synchronized void setReceiveBuffer(int receiveBuffer) {
        this.receiveBuffer = receiveBuffer;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public int getSoTimeout() { return soTimeout; }

    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    public void setPort(int port) {
        // Accepts 0 to 65535 inclusive. setConnectionTimeout uses the same message string.
        Assert.inRangeInclusive(port, 0L, 65535L, strings[1]);
        this.port = port;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        Assert.greaterOrEqual(connectionTimeout, 0L, strings[1]);
        this.connectionTimeout = connectionTimeout;
    }

    public void setSoTimeout(int soTimeout) {
        Assert.greaterOrEqual(soTimeout, 0L, strings[0]);
        this.soTimeout = soTimeout;
    }

    public Socket createSocket() throws IOException {
        final Socket s;
        // A null proxyHost selects the direct path, and any non-null value routes through the
        // proxy.
        if (proxyHost == null) {
            s = TimedSocket.getSocket(host, port, connectionTimeout, sendBuffer, receiveBuffer);
        } else {
            s = TimedSocket.getSocket(host, port, connectionTimeout, proxyHost, proxyPort,
                    proxyUserId, proxyPassword,  proxyType);
        }
        // Applied after creation on both paths, so the read timeout also holds for proxied
        // sockets.
        s.setSoTimeout(soTimeout);
        return s;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyType() {
        return proxyType;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    public String getProxyUserId() {
        return proxyUserId;
    }

    public void setProxyUserId(String proxyUserId) {
        this.proxyUserId = proxyUserId;
    }

    private static char[] decodeChars(String s) {
        char[] result = s.toCharArray();
        if (result.length == 1) {
            result[0] ^= 'c' ;
        }
        return result;
    }


    /**
     * XORs each char in place with a five-char key cycled by i % 5 and interns the result.
     */
    private static String decodeString(char[] chars) {
        for (int i=0, c=chars.length; i<c; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= '\u0016' ;
                    break;
                case 1:
                    chars[i] ^= '^' ;
                    break;
                case 2:
                    chars[i] ^= '\u0015' ;
                    break;
                case 3:
                    chars[i] ^= '_' ;
                    break;
                default:
                    chars[i] ^= 'c' ;

            }
        }
        return new String(chars).intern();
    }
}
