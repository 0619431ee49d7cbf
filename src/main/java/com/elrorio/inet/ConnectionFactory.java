/*
 * Sets up a session for opening connections and channels. The constructor installs a
 * ResponseDispatcher as the channel dispatcher and registers a SessionDispatcher under a fixed
 * name as channel handler, and only then starts the reader thread. connect opens a channel through
 * that dispatcher. openSession and openLocalSession go through ChannelOpenRequest, and
 * openListener goes through SessionChannel.open. openLocalSession supplies this host's address
 * with port 0 as the origin and delegates to openSession.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.InetAddress;

public class ConnectionFactory extends AbstractSession {

    /**
     * Created with the instance and registered in the constructor. connect routes every outbound
     * channel through it.
     */
    protected final SessionDispatcher pool = new SessionDispatcher();
    private static final String[] strings = {decodeString(prepareKey("")),
            decodeString(prepareKey(""))};

    public ConnectionFactory(SecureChannel channel, LoggerSettings settings) {
        super(channel, settings);
        this.channelDispatcher = new ResponseDispatcher(this);
        this.registerChannelHandler(strings[0], this.pool);
        // Started after the dispatcher and handler are set, so the thread finds both in place from
        // its first read.
        this.startReaderThread();

    }

    public SessionChannel openListener(int windowSize, int packetSize) throws IOException, WrappedIOException {
        return SessionChannel.open(windowSize, packetSize, this);
    }

    public SessionClient connect(InetAddress address, int port) throws IOException, WrappedIOException {
        Assert.notNull(address);
        // Port must be greater than zero, so port 0 fails. The failure message is a fixed prefix
        // followed by the port number.
        Assert.greater(port, 0L, strings[1] + port);
        return this.pool.openChannel(address, port, this);
    }

    public AbstractSession2 openSession(int windowSize, int packetSize,
                                        ConnectionParameters target,
                                        ConnectionParameters origin) throws IOException, WrappedIOException {
        // Only the target is checked here; origin is passed on to ChannelOpenRequest.open without
        // a check.
        Assert.notNull(target);
        return ChannelOpenRequest.open(windowSize, packetSize, target, origin, this);
    }

    public AbstractSession2 openLocalSession(int windowSize, int packetSize,
                                             ConnectionParameters target) throws IOException,
            WrappedIOException {
        // InetAddress.getLocalHost can throw UnknownHostException, which reaches the caller as an
        // IOException.
        String s = InetAddress.getLocalHost().getHostAddress();
        // Port 0 is passed as the origin port together with the local address.
        return this.openSession(windowSize, packetSize, target, new ConnectionParameters(s, 0));
    }

    public Identity getFactory() {
        return this.transport.createRemoteIdentity();
    }

    /**
     * A one-character input has its char XORed with 100; other lengths pass through unchanged.
     */
    private static char[] prepareKey(String text) {
        char[] p = text.toCharArray();
        if (p.length == 1) {
            p[0] ^= 100;
        }
        return p;
    }

    // XORs the characters with a repeating five-value key
    private static String decodeString(char[] p) {
        int length = p.length;
        int xor;
        char[] array = p;
        for (int i = 0; length > i; ++i) {
            char[] array2 = array;
            int n = i;
            char c = array[i];
            // Key is chosen by i % 5. For example, index 2 uses 18 and index 9 uses 100.
            switch (i % 5) {
                case 0:
                    xor = (char) 17;
                    break;

                case 1:
                    xor = (char) 26;
                    break;
                case 2:
                    xor = (char) 18;
                    break;

                case 3:
                    xor = (char) 72;
                    break;
                default:
                    xor = (char) 100;
            }

            array2[n] = (char) (c ^ xor);
            length = p.length;
        }
        String s = new String(array).intern();
        String s2 = s;

        return s2;

    }

}
