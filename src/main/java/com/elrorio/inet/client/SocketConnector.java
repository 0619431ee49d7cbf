/*
 * Opens data-transfer sockets for an FtpClient2 session and sends the command that goes with each
 * connection on the session's control channel. acceptConnection writes the command before opening
 * the socket, or after it when deferred is set, upgrades the socket when secure is set, applies
 * the session's timeout, and in every case reads one reply once a command has gone out. openSocket
 * connects to the configured host and, when that fails, retries once on the fallback host, records
 * that host on the owner and keeps the new parameters for later calls.
 */
package com.elrorio.inet.client;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.util.ConnectionParameters;

import java.io.IOException;
import java.net.Socket;

/**
 * <code>SocketConnector</code> is a utility class used by 
 * <code>FtpClient2</code> to open data transfer connections, falling back
 * to an alternate host when the first connect attempt fails.
 */
class SocketConnector implements DataListener {
    /**
     * Replaced by openSocket on fallback, so later connections go straight to the fallback host.
     */
    private ConnectionParameters parameters;
    private final boolean secure;
    private String fallbackHost;
    private FtpClient2 owner;
    /**
     * Chooses whether the command is written before or after the socket is opened; setDeferred
     * changes it for later calls.
     */
    private boolean deferred;
    private final FtpClient2 session;
    
    public SocketConnector(FtpClient2 session, 
                           FtpClient2 owner,
                           String host,
                           String fallbackHost,
                           int port,
                           int timeout,
                           boolean secure,
                           boolean deferred) {
        this.session = session;
        this.deferred = false;
        this.owner = owner;
        parameters = new ConnectionParameters(host, port, timeout);
        this.secure = secure;
        this.fallbackHost = fallbackHost;
        this.deferred = deferred;
    }
    
    public SocketConnector(FtpClient2 session, 
                           FtpClient2 owner,
                           String host,
                           String fallbackHost,
                           int port,
                           int timeout,
                           boolean secure,
                           boolean deferred,
                           String proxyHost,
                           int proxyPort,
                           String proxyUser,
                           String proxyPassword,
                           String proxyWorkstation) {
        this.session = session;
        this.deferred = false;
        this.owner = owner;
        // Proxy settings live only in these parameters; the fallback parameters built in
        // openSocket carry just host, port and timeout.
        parameters = new ConnectionParameters(host, port, timeout,
            proxyHost, proxyPort, proxyUser, proxyPassword, proxyWorkstation);
        this.secure = secure;
        this.fallbackHost = fallbackHost;
        this.deferred = deferred;
    }
    
    public Socket acceptConnection(String command) throws FtpException {
        // Tracks whether the command reached the server, so the finally block reads a reply
        // exactly when one is owed.
        boolean sent = false;
        try {
            if (!deferred) {
                session.writeCommand(command);
                sent = true;
            }
            
            Socket socket = openSocket();
            if (secure) {
                socket = FtpClient2.upgradeSocket(session, socket, true);
            }
            
            FtpClient2.applySocketTimeout(session, socket);
            
            if (deferred) {
                session.writeCommand(command);
                sent = true;
            }
            return socket;
        } finally {
            // Runs on success and on failure alike: in non-deferred mode a failed connect or
            // upgrade still consumes the reply, while in deferred mode a failure before sending
            // reads nothing.
            if (sent) {
                session.readReply();
            }
        }
    }
    
    private Socket openSocket() throws FtpException {
        try { // set send and receive buffer parameters before connect()
            parameters.setSendBuffer(
                FtpClient2.getConnectTimeout(session));
            parameters.setReceiveBuffer(FtpClient2.getBufferSize(session));
            return parameters.createSocket();
        } catch (IOException e) {
            // The fallback is tried only when the current host differs from it, so once parameters
            // point at the fallback host a failure is thrown at once.
            if (!parameters.getHost().equals(fallbackHost)) {
                FtpClient2.getLogger(session).
                    fine(strings[1] + parameters.getHost() +
                             strings[0] + fallbackHost);
                // Set before the retry, so the owner records the fallback host even when that
                // attempt fails.
                owner.alternateHost = fallbackHost;
                try {
                    parameters = new ConnectionParameters(
                        fallbackHost,
                        parameters.getPort(),
                        parameters.getConnectionTimeout());
                    parameters.setSendBuffer(FtpClient2.getConnectTimeout(session));
                    parameters.setReceiveBuffer(FtpClient2.getBufferSize(session));
                    return parameters.createSocket();
                } catch (Exception ex) {
                    // The fallback failure's message is used, with the first IOException kept as
                    // the cause.
                    throw new FtpException(ex.getMessage(), e);
                }
            }
            throw new FtpException(strings[1] + parameters.getHost(), e);
        }
    }
    
    /**
     * Does nothing; each socket returned by acceptConnection belongs to the caller to close.
     */
    public void close() {
    }
    
    public void setDeferred(boolean deferred) {
        this.deferred = deferred;
    }
    
    public boolean isDeferred() {
        return deferred;
    }
    
	/**
	 * Built when the class loads; both entries are used to build log and error messages around
	 * host names.
	 */
	private static final String[] strings = { 
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")) };

	/**
	 * Only a one-character input is changed here, XORed with a single key.
	 */
	private static char[] toXorChars(String xorString) {
		char[] cstr = xorString.toCharArray();

		// Scramble strings of length 1.
		if (cstr.length == 1) {
			cstr[0] ^= (char) 126;
		}
		return cstr;
	}

	/**
	 * XORs each character in place with a five-entry key cycled by position, then interns the
	 * result.
	 */
	private static String xorDecode(char[] cstr) {
		char[] xorModifiers = { (char) 70, (char) 107, (char) 25, (char) 54,
				(char) 126 };

		int cnt = 0;
		for (int i = 0, length = cstr.length; i < length; ++i) {
			cstr[i] ^= xorModifiers[cnt++ % 5];
		}

		return new String(cstr).intern();
	}	
}
