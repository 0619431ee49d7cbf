package com.elrorio.inet;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Container that holds IP address and port.
 */
public class AddressPort {
    private final byte[] address;
    private final int port;

    /**
     * Constructs new <code>AddressPort</code> with specified host address and port.
     * @param address host address.
     * @param port host port.
     */
    public AddressPort(byte[] address, int port) {
        this.address = address.clone();
        this.port = port;
    }

    /**
     * Returns host address.
     * @return host address.
     */
    public byte[] getAddressBytes() {
        return address.clone();
    }

    /**
     * Returns host address as <code>InetAddress</code>.
     * @return host address as <code>InetAddress</code>.
     * @throws UnknownHostException if address is invalid.
     */
    public InetAddress getInetAddress() throws UnknownHostException {
        return InetAddress.getByAddress(address);
    }

    /**
     * Returns host port.
     * @return host port.
     */
    public int getPort() {
        return port;
    }
}
