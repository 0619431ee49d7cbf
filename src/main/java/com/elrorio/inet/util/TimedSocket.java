/*
 * Opens TCP sockets with a time limit, optionally bound to a local address, given send/receive
 * buffer sizes, or routed through an HTTP or SOCKS5 proxy from the JSch library. Each getSocket
 * overload checks a system property against a set of prefixes to choose a path. On the direct
 * path, createSpecialSocket connects on the calling thread through reflection and passes the
 * timeout to the connect call. On the threaded path, a SocketThread connects while a SleepThread
 * counts down the timeout. The caller waits until either thread raises the sleeper's stop flag,
 * then reads the worker's socket or exception.
 */
package com.elrorio.inet.util;

import com.jcraft.jsch.Proxy;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.ProxySOCKS5;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * All entry points are static, and every getSocket overload makes the same threaded-or-direct
 * choice before connecting.
 */
public class TimedSocket {

    /**
     * Table of strings built when the class loads. Entry 0 is the system property key, entries 4
     * to 7 are the prefixes that select the threaded path, entries 1 to 3 go into error messages,
     * and entries 8 to 13 name the classes and methods used by createSpecialSocket.
     */
    private static final String[] encodedStrings = {
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
    };

    /**
     * Make a socket connection with best protection against timeout
     * @param inet inet
     * @param port port
     * @param local local
     * @param localPort localPort
     * @param timeout timeout
     * @return socket
     * @throws java.io.IOException IOException
     */
    public static Socket getSocket(InetAddress inet, int port, InetAddress local, int localPort, int timeout)
	throws java.io.IOException
    {
		Socket conn=null;
		// The property value is passed only to versionWithThreads.
		String ver=System.getProperty(encodedStrings[0]); //$NON-NLS-1$
		
        // On the direct path, buffer sizes of 0 mean the socket keeps its defaults, because
        // createSpecialSocket applies a size only when it is above 0.
        if (!versionWithThreads(ver)) {
            return createSpecialSocket(inet, port, timeout, 0, 0, local, localPort);
        }
        // The worker carries the local address and port, so its run method takes the
        // bind-then-connect branch.
        SocketThread st=new SocketThread(inet, port, local, localPort, timeout);
        conn=waitForANewSocket(timeout, st);
		st=null;
        return conn;
    }

	/**
	 * Returns true when ver starts with any of the four prefixes in entries 4 to 7, and true
	 * selects the threaded path.
	 */
	private static boolean versionWithThreads(String ver) {
		boolean throughThread=false;
		if (ver.startsWith(encodedStrings[4]) || ver.startsWith(encodedStrings[6]) || //$NON-NLS-1$ //$NON-NLS-2$
			ver.startsWith(encodedStrings[7]) || ver.startsWith(encodedStrings[5])) { //$NON-NLS-1$ //$NON-NLS-2$
			throughThread=true;
		}
		return throughThread;
	}

	/**
     * Make a socket connection with best protection against timeout
     * @param inet inet
     * @param port port
     * @param local local
     * @param localPort localPort
     * @param timeout timeout
     * @param sendBufferSize send buffer size
     * @param recvBufferSize receive buffer size
     * @return socket
     * @throws java.io.IOException IOException
     */
    public static Socket getSocket(InetAddress inet, int port, InetAddress local, int localPort, int timeout,
                                   int sendBufferSize, int recvBufferSize)
            throws java.io.IOException {

        Socket conn = null;
        SocketThread st = null;

		String ver=System.getProperty(encodedStrings[0]); //$NON-NLS-1$
		
        if (!versionWithThreads(ver)) {
            conn = createSpecialSocket(inet, port, timeout, sendBufferSize, recvBufferSize, local, localPort);
			return conn;
        }
        // The worker applies the buffer sizes only after it connects, and only the sizes that are
        // above 0.
        st = new SocketThread(inet, port, local, localPort, timeout, sendBufferSize, recvBufferSize);
        conn = waitForANewSocket(timeout, st);

        st = null;
        return conn;
    }

    /**
     * Make a socket connection with best protection against timeout
     * @param inet inet
     * @param port port
     * @param timeout timeout
     * @return socket
     * @throws java.io.IOException IOException
     */
    public static Socket getSocket(InetAddress inet, int port, int timeout) throws java.io.IOException {

        Socket conn = null;
        SocketThread st = null;
		String ver=System.getProperty(encodedStrings[0]); //$NON-NLS-1$
        if (!versionWithThreads(ver)) {
            // A null local address makes createSpecialSocket skip its bind step.
            conn = createSpecialSocket(inet, port, timeout, 0, 0, null, 0);
			return conn;
        }

        st = new SocketThread(inet, port, timeout);
        conn = waitForANewSocket(timeout, st);
        
        st = null;
        return conn;
    }

    /**
     * Shared wait used by every threaded overload. It returns the worker's socket if one was
     * published, rethrows the worker's IOException if one was recorded, and otherwise reports a
     * timeout.
     */
    private static Socket waitForANewSocket(int timeout,
											SocketThread st) throws IOException {
        Socket conn;
        boolean stopped=false;
        SleepThread sleep=new SleepThread(false, timeout);
		// The sleeper must be attached before the worker starts, because run calls sleep.setStop
		// at its end and would otherwise use a null reference.
		st.setSleepThread(sleep);
        st.start();
        sleep.start();
        // Polls the flag with no pause until the sleeper finishes its delay or the worker calls
        // setStop(true).
        while(!stopped) {
            stopped=sleep.getStop();
        }
        // The socket is checked before the error. If setting buffer sizes fails after a successful
        // connect, both are set and the caller still receives the socket.
        if (st.isConnected()) {
            conn=st.getSocket();
			st=null;
            return conn;
        } else if (st.isError()) {
            IOException ioe=st.getException();
            // Clearing running ends the worker's retry loop the next time it checks the condition.
            st.setRunning(false);
			st=null;
            throw ioe;
        }
        // Neither a socket nor an error means the timer ran out, most likely while the worker kept
        // retrying refused connects.
        st.setRunning(false);
		st=null;
        // The message is entry 2, then the timeout, then entry 1. For a timeout of 5000 it reads
        // entry 2 followed by "5000" followed by entry 1.
        throw new InterruptedIOException(encodedStrings[2]+timeout+encodedStrings[1]);
    }

    /**
     * Make a socket connection with best protection against timeout
     * @param inet inet
     * @param port port
     * @param timeout timeout
     * @param sendBufferSize send buffer size
     * @param recvBufferSize receive buffer size
     * @return socket
     * @throws java.io.IOException IOException
     */
    public static Socket getSocket(InetAddress inet, int port, int timeout,
                                   int sendBufferSize, int recvBufferSize)
            throws java.io.IOException {

        Socket conn = null;

        SocketThread st = null;
		String ver=System.getProperty(encodedStrings[0]);
        if (!versionWithThreads(ver)) {
            conn = createSpecialSocket(inet, port, timeout, sendBufferSize, recvBufferSize,
                    null, 0);
			return conn;
        }

		st = new SocketThread(inet, port, timeout, sendBufferSize, recvBufferSize);
        conn = waitForANewSocket(timeout, st);

		st = null;
		return conn;
    }

    /**
     * Connects to host:port through a proxy of the given type, using the threaded or direct path
     * just as the other overloads do.
     */
    public static Socket getSocket(
            String host,
            int port,
            int timeout,
            String proxyHost,
            int proxyPort,
            String proxyUser,
            String proxyPwd,
            String proxyType)
            throws java.io.IOException {

        Socket conn = null;

        SocketThread st;
		String ver=System.getProperty(encodedStrings[0]);
        if (versionWithThreads(ver)) {
			InetAddress addr = null;
			try {
				// A failed lookup is swallowed, so a name the local resolver cannot find is still
				// handed to the proxy as text.
				addr = InetAddress.getByName(host);
			} catch (Exception e) { /* ignore, the host name is passed on unresolved */ }
			// The String-host worker leaves inet null, so getSocketUsingProxy sends the unresolved
			// name to the proxy instead of an address.
			if (addr == null) { // unresolved host
				st=new SocketThread(host,port,timeout,proxyHost,proxyPort, proxyUser, proxyPwd, proxyType);
			} else {
				st=new SocketThread(addr,port,timeout,proxyHost,proxyPort, proxyUser, proxyPwd, proxyType);
			}
			conn = waitForANewSocket(timeout, st);
			st = null;
			return conn;
        }

		// connect without a thread
		InetAddress addr = InetAddress.getByName(host);
		// On this path an unknown host has already thrown UnknownHostException from the line
		// above, before any worker exists.
		st = new SocketThread(addr,port,timeout,proxyHost,proxyPort, proxyUser, proxyPwd, proxyType);
		try {
			// Runs on the calling thread without a timer. The time limit here comes only from the
			// timeout passed to the proxy's connect call.
			conn = st.getSocketUsingProxy();
			// getSocketUsingProxy returns null on any connect failure, so null is turned into an
			// exception with the text from entry 3.
			if (conn==null) throw new Exception(encodedStrings[3]);
		} catch (Exception e) {
			// Only the message is kept; the caller always sees a plain IOException.
			throw new IOException(e.getMessage());
		}
        return conn;
    }


    public static Socket getSocket(String host, int port, int timeout)
            throws java.io.IOException {

        // Resolution happens first, so UnknownHostException propagates before any thread starts.
        return getSocket(InetAddress.getByName(host), port, timeout);
    }


    public static Socket getSocket(String host, int port, int timeout, int sendBufferSize, int recvBufferSize)
            throws java.io.IOException {

        return getSocket(InetAddress.getByName(host), port, timeout, sendBufferSize, recvBufferSize);
    }


    /**
     * Connects on the calling thread by looking up, through reflection, the classes and methods
     * named in entries 8 to 13. It instantiates the socket class, optionally binds it, and then
     * connects with the timeout.
     */
    private static Socket createSpecialSocket(
            InetAddress inet,
            int port, int timeout,
            int sendBufferSize,
            int recvBufferSize,
            InetAddress local,
            int localPort) throws IOException {

        Socket conn = null;
        try {
            // The instance built from entry 11 is cast to Socket, so that class must be a Socket.
            Class clazz = Class.forName(encodedStrings[11]);
            conn = (Socket) clazz.newInstance();

            Class clazz_Inet = Class.forName(encodedStrings[10]);
            Class[] types_connect = {clazz_Inet, Integer.TYPE};

            // The address constructor takes an instance of the entry 13 class and an int. The same
            // constructor builds both the local and the remote address object.
            Class[] types_init = {Class.forName(encodedStrings[13]), Integer.TYPE};
            Constructor constr_InetSock = Class.forName(encodedStrings[8]).getConstructor
                    (types_init);
            // One argument array serves both constructor calls. It is overwritten with the local
            // pair first, then with the remote pair.
            Object[] params_init = {null, null};

            // Binding runs only when a local address is given, and it must come before the connect
            // call.
            if (local != null) {
                Object object;
                params_init[0] = local;
                // Boxed because reflective calls take Object arguments; reflection unboxes the
                // value to the int parameter.
                params_init[1] = new Integer(localPort);
                object = constr_InetSock.newInstance(params_init);
                Object[] arglist_bind = {object};
                Class[] type_bind = {clazz_Inet};
                clazz.getMethod(encodedStrings[9], type_bind).invoke(conn, arglist_bind);
            }

            {
                Object object;
                params_init[0] = inet;
                params_init[1] = new Integer(port);
                object = constr_InetSock.newInstance(params_init);

                Object[] arglist_connect = {object, new Integer(timeout)};
                // Invokes the method named in entry 12 with the remote address object and the
                // timeout in milliseconds.
                clazz.getMethod(encodedStrings[12], types_connect).invoke(conn, arglist_connect);
            }
            // Buffer sizes are set after the connect; 0 or a negative value leaves the default.
            if (sendBufferSize > 0) {
                conn.setSendBufferSize(sendBufferSize);
            }
            if (recvBufferSize > 0) {
                conn.setReceiveBufferSize(recvBufferSize);
            }
        } catch (Exception e) {
            // Every failure, including reflection errors and connect errors wrapped by invoke,
            // becomes a plain IOException that carries only the message.
            throw new IOException(e.getMessage());
        }
        return conn;
    }

    /**
     * XORs a one-character input with 25; input of any other length passes through unchanged.
     */
    private static char[] toMaskedChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length==1) {
            chars[0]^=25;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by i%5: 112, 90, 29, 48, 25. For example, i=7
     * gives 7%5=2 and key 29. A lone character has therefore been XORed with both 25 and 112.
     */
    private static String unmaskString(char[] chars) {
        for (int i=0, cl=chars.length; cl>i; ++i) {
            chars[i]^=((i%5==0)?112:((i%5==1)?90:((i%5==2)?29:((i%5==3)?48:25))));
        }
        return new String(chars).intern();
    }

    /**
     * Worker that makes one connect attempt, retrying only on a refused connect or a failed proxy
     * connect. It publishes its result in connection or exception, then stops the attached
     * SleepThread to wake the waiter.
     */
    static class SocketThread extends Thread {

        /**
         * Entry 0 is the default proxy type and selects SOCKS5, entry 2 selects HTTP, and entry 1
         * is the message for an unknown type.
         */
        private static final String[] encodedStrings = {
                unmaskString(toMaskedChars("")),
                unmaskString(toMaskedChars("")),
                unmaskString(toMaskedChars("")),
        };

        /**
         * Volatile, so the waiting thread sees the socket written at the end of run.
         */
        private volatile Socket connection = null;
        private InetAddress inet = null;
        private int port = 0;
        private IOException exception = null;
        private int timeout = 0;
        private InetAddress local = null;
        private int localPort = 0;
        /**
         * Set true when run starts; cleared by run on success or error, or by the waiter through
         * setRunning(false) after a timeout.
         */
        private boolean running = false;

        /**
         * -1 means unset; setBufferSizes applies only values above 0.
         */
        private int sendBuffer = -1;
        private int receiveBuffer = -1;

        private boolean useProxy = false;
        private String proxyHostname;
        /**
         * Both proxy constructors overwrite this, so the 1080 default is never used by them.
         */
        private int proxyPort = 1080;
        private String proxyUsername;
        private String proxyPassword;
        private String proxyType = encodedStrings[0];

        /**
         * Set only by the String-host constructors; getSocketUsingProxy uses it when inet is null.
         */
        private String host = null;
        /**
         * Must be attached with setSleepThread before start, because run dereferences it
         * unconditionally.
         */
        private SleepThread sleep = null;

        public SocketThread(InetAddress inet, int port, int timeout) {
            this.inet = inet;
            this.port = port;
            this.timeout = timeout;
        }

        public SocketThread(String host, int port, int timeout) {
            this.host = host;
            this.port = port;
            this.timeout = timeout;
        }

        public SocketThread(InetAddress inet, int port, int timeout,
                            int sendBufferSize, int recvBufferSize) {
            this.inet = inet;
            this.port = port;
            this.timeout = timeout;
            this.sendBuffer = sendBufferSize;
            this.receiveBuffer = recvBufferSize;
        }

        public SocketThread(InetAddress inet, int port,
                            InetAddress local, int localPort, int timeout) {
            this.inet = inet;
            this.port = port;
            this.local = local;
            this.localPort = localPort;
            this.timeout = timeout;
        }

        public SocketThread(InetAddress inet, int port,
                            InetAddress local, int localPort, int timeout,
                            int sendBufferSize, int recvBufferSize) {
            this.inet = inet;
            this.port = port;
            this.local = local;
            this.localPort = localPort;
            this.timeout = timeout;

            this.sendBuffer = sendBufferSize;
            this.receiveBuffer = recvBufferSize;
        }

        public SocketThread(
                InetAddress inet,
                int port,
                int timeout,
                String proxyHost,
                int proxyPort,
                String proxyUser,
                String proxyPwd,
                String type) {

            // Reuses the basic constructor, which leaves local null, so run always takes its proxy
            // branch.
            this(inet, port, timeout);

            useProxy = true;
            this.proxyHostname = proxyHost;
            this.proxyUsername = proxyUser;
            this.proxyPort = proxyPort;
            this.proxyPassword = proxyPwd;
            this.proxyType = type;
        }

        public SocketThread(
                String host,
                int port,
                int timeout,
                String proxyHost,
                int proxyPort,
                String proxyUser,
                String proxyPwd,
                String type) {

            this(host, port, timeout);
            useProxy = true;
            this.proxyHostname = proxyHost;
            this.proxyUsername = proxyUser;
            this.proxyPort = proxyPort;
            this.proxyPassword = proxyPwd;
            this.proxyType = type;
        }

        /**
         * Loops only while running is set. The continue paths retry at once, and every other
         * outcome breaks out after a single pass.
         */
        public void run() {

            Socket socket = null;
            running = true;
            while (running) {
                try {
                    if (local == null)
                    {
                        if (!useProxy) {
                            socket = new Socket(inet, port);
                        } else {
                            socket = getSocketUsingProxy();
                        }
                        // A failed proxy connect returns null, so the loop retries until the
                        // waiter clears running.
                        if (socket == null) {
                            continue;
                        }
                        // If setting a buffer size throws, the IOException handler records it, but
                        // the connected socket is still published below.
                        setBufferSizes(socket);
                        running = false;
                    }
                    else {
                        // This branch ignores useProxy, which is safe for shown callers because
                        // the proxy constructors never set local.
                        socket = new Socket(inet, port, local, localPort);
                        setBufferSizes(socket);
                        running = false;
                    }

                } catch (ConnectException ce) {
                    // A refused connection is retried instead of reported. Its handler sits before
                    // the IOException handler because ConnectException is a subclass of
                    // IOException.
                    continue;
                } catch (IOException ioe) {
                    running = false;
                    exception = ioe;
                } catch (Exception e) {
					// Unexpected exceptions are printed and wrapped so the waiter can rethrow them
					// as an IOException.
					e.printStackTrace();
                    running = false;
                    exception = new IOException(e.getMessage());
                }
                break;
            }
            // The socket is published before the sleeper is stopped, so the waiter never wakes
            // before connection is set. After a timeout, socket is null here.
            connection = socket;
            sleep.setStop(true);
        }

        /**
         * Builds a JSch proxy from proxyType and connects it to the target, returning the
         * tunnelled socket or null if the connect fails. It is called by run on the threaded path
         * and directly by TimedSocket on the direct path.
         */
        public Socket getSocketUsingProxy() throws Exception {

            Socket socket = null;
            Proxy proxy = null;
			// A null type falls back to entry 0, the SOCKS5 choice.
			if (proxyType==null) proxyType = encodedStrings[0];
            if (proxyType.equals(encodedStrings[2])) { //$NON-NLS-1$
                ProxyHTTP httpProxy = new ProxyHTTP(proxyHostname, proxyPort);
                httpProxy.setUserPasswd(proxyUsername, proxyPassword);
                proxy = httpProxy;
            } else if (proxyType.equals(encodedStrings[0])) { //$NON-NLS-1$
                ProxySOCKS5 socksProxy = new ProxySOCKS5(proxyHostname, proxyPort);
                socksProxy.setUserPasswd(proxyUsername, proxyPassword);
                proxy = socksProxy;
            } else {
                throw new Exception(encodedStrings[1]);
            }
            // Prefers the resolved address as text; falls back to the raw host name when only a
            // name was given.
            String hostname = null;
            if (inet == null) {
                hostname = host;
            } else {
                hostname = inet.getHostAddress();
            }
			try {
               	// A null socket factory leaves the choice of plain socket to the JSch proxy. The
               	// timeout bounds the proxy handshake.
               	proxy.connect(null, hostname, port, timeout);
               	socket = proxy.getSocket();
			} catch (Exception e) { // failed connections end up here and return null
			}

            return socket;
        }

        public boolean isConnected() {
            if (connection==null) {
                return false;
            }
            return true;
        }

        public boolean isRunning() {
            return running;
        }

        /**
         * The waiter calls this with false to end the retry loop after an error or a timeout.
         */
        public void setRunning(boolean running) {
            this.running = running;
        }

        public boolean isError() {
            return exception != null;
        }

        public Socket getSocket() {
            return connection;
        }

        public IOException getException() {
            return exception;

        }

        /**
         * Applies only the sizes above 0, so -1 or 0 keeps the defaults.
         */
        private void setBufferSizes(Socket socket) throws SocketException {
            if (sendBuffer > 0) {
                socket.setSendBufferSize(sendBuffer);
            }
            if (receiveBuffer > 0) {
                socket.setReceiveBufferSize(receiveBuffer);
            }
        }

        private void setSleepThread(SleepThread sleep) {
            this.sleep=sleep;
        }


        /**
         * XORs a one-character input with 29; input of any other length passes through unchanged.
         */
        private static char[] toMaskedChars(String string) {
            char[] chars = string.toCharArray();
            if (chars.length==1) {
                chars[0]^=29;
            }
            return chars;
        }

        /**
         * Same scheme as the outer class with the keys 27, 76, 87, 39, 29, chosen by i%5.
         */
        private static String unmaskString(char[] chars) {
            for (int i=0, cl=chars.length; cl>i; ++i) {
                chars[i]^=((i%5==0)?27:((i%5==1)?76:((i%5==2)?87:((i%5==3)?39:29))));
            }
            return new String(chars).intern();
        }
    }

    /**
     * Timer thread. run sleeps for delay milliseconds and then sets stop; an interrupt from
     * setStop(true) ends the sleep early and also sets stop.
     */
    static class SleepThread extends Thread {
        /**
         * Polled by waitForANewSocket and written by both this thread and the worker.
         */
        private boolean stop;
        private int delay;

        SleepThread(boolean stop, int delay) {
            this.stop=stop;
            this.delay=delay;
        }

        public void setStop(boolean stop) {
            this.stop=stop;
            if (stop) {
                try {
                    // Interrupting wakes the sleeper so that it finishes. Any exception the
                    // interrupt throws is ignored, since stop is already set.
                    interrupt();
                } catch (Exception e) {
					// ignore
				}
            }
        }

        public boolean getStop() {
            return stop;
        }

        public int getDelay() {
            return delay;
        }

        /**
         * Only a value set before run starts its sleep takes effect.
         */
        public void setDelay(int delay) {
            this.delay=delay;
        }

        public void run() {
            try {
                sleep(delay);
                stop=true;
            } catch (InterruptedException e) {
                stop=true;
            }
        }
    }
}
