package com.elrorio.inet.socket;

import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

public class SocketConnection2 {
    protected InputStream inputStream = null;
    protected OutputStream outputStream = null;
    protected Socket socket = null;
    protected String host = null;
    protected int connectTimeout = 30000;
    protected int port = 0;
    protected int soTimeout = 30000;
    protected int defaultTimeout = 0;
    private Vector listeners = null;
    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE = fromXorChars(toXorChars(""));
    private String proxyHost = null;
    private int proxyPort = DEFAULT_PROXY_PORT;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType = DEFAULT_PROXY_TYPE;
    public static boolean tampered;


    /**
     * Create a new SocketConnection object.
     * @param hostName the name of the host to connect to
     * @param port the port number to connect to on that host
     */
    public SocketConnection2(String hostName, int port) {
        boolean bool = tampered;
        LicenseChecker licenseChecker = new LicenseChecker();
        if (!licenseChecker.checkLicense()) {
            throw new RuntimeException(licenseChecker.getMessage());
        }
        host = hostName;
        this.port = port;
        listeners = new Vector();
        if (bool) { Event.handledCount += 1; }
    }

    public SocketConnection2(String host, int port, int timeout) {
        this(host, port);
        this.defaultTimeout = timeout;
        connectTimeout = timeout;
    }

    /**
     * Set the number of milliseconds to wait for a connection during
     * connect. The default value is 30000 milliseconds.
     * @param timeout the number of milliseconds
     */
    public void setConnectTimeout(int timeout) {
        connectTimeout = timeout;
    }

    /**
     * Return the number of milliseconds to wait for a connection.
     * @return the number of milliseconds
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Set the input stream.
     * @param in the input stream for accessing incoming data
     */
    public void setInputStream(InputStream in) {
        synchronized (this) {
            inputStream = in;
        }
    }

    /**
     * Return the input stream. This stream is used to access data sent from
     * the server.
     * @return the input stream
     */
    public InputStream getInputStream() {
        return inputStream;
    }

    /**
     * Set the output stream.
     * @param out the output stream for sending data
     */
    public void setOutputStream(OutputStream out) {
        synchronized (this) {
            outputStream = out;
        }
    }

    /**
     * Return the output stream. This stream is used to send data to the server.
     * @return the output stream
     */
    public OutputStream getOutputStream() {
        return outputStream;
    }
    /**
     * Sets the number of milliseconds to wait during read operations.
     */
    public void setSoTimeout(int timeout) {
        soTimeout = timeout;
    }

    public int getSoTimeout(){
        return soTimeout;
    }

    /**
     * Sets this Sockets socket
     */
     public void setSocket(Socket sock) throws ConnectionException {
         synchronized (this) {
             try {
                 socket = sock;
                 inputStream=sock.getInputStream();
                 outputStream=sock.getOutputStream();
                 host = sock.getInetAddress().getHostName();
                 port =sock.getPort();
             } catch (IOException ex) {
                 throw new ConnectionException(ex.getMessage(), ex);
             }

         }
     }

     /**
      *  Returns this instance socket
      */
     public Socket getSocket(){
      return socket;
     }

    public void setProxyCredentials(String username, String password) {
        proxyUser = username;
        proxyPassword = password;
    }


    public void setProxy(String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }


    public void setProxyType(String type) {
        proxyType = type;
    }

    public void resetProxy() {
        setProxyCredentials(null, null);
        setProxy(null, DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }

    public synchronized void addListener(ConnectionListener listener) {
        listeners.addElement(listener);
    }


    public void connect() throws ConnectionException {
        boolean bool = tampered;
        synchronized (this) {
            try {
                if (proxyHost == null) {
                    socket = TimedSocket.getSocket(host, port, connectTimeout);
                    if (bool) {
                        socket = TimedSocket.getSocket(host, port, connectTimeout,
                                proxyHost, proxyPort, proxyUser, proxyPassword,
                                proxyType);
                    }
                } else {
                    socket = TimedSocket.getSocket(host, port, connectTimeout,
                            proxyHost, proxyPort, proxyUser, proxyPassword,
                            proxyType);
                }

                //set socket timeout
                if (soTimeout > 0) {
                    socket.setSoTimeout(soTimeout);
                }
                //set the socket streams to be used in future
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
                fireConnected();
            } catch (Exception ex) {
                throw new ConnectionException(ex.getMessage(), ex);
            }
        }
        if (Event.handledCount != 0) {
            tampered = !bool;
        }
    }

    public void disconnect() throws ConnectionException {
        synchronized (this) {
            try {
                socket.close();
                fireDisconnected();
            } catch (Exception ex) {
                throw new ConnectionException(ex.getMessage(), ex);
            }

        }
    }

    public synchronized void removeListener(ConnectionListener listener) {
        listeners.removeElement(listener);
    }

    protected void fireConnected() {
        boolean bool = tampered;
        Vector list = new Vector();
        ConnectedEvent event = new ConnectedEvent(this, host, port);
        synchronized (this) {
            list = (Vector) listeners.clone();
        }
        for (int x = 0; x < list.size(); x++) {
            ((ConnectionListener) list.elementAt(x)).
                    onConnected(event);
            if (bool) { break; }
        }
    }

    protected void fireDisconnected() {
        boolean bool = tampered;
        Vector list = new Vector();
        DisconnectedEvent event = new DisconnectedEvent(this, host, port);
        synchronized (this) {
            list = (Vector) listeners.clone();
        }
        for (int x = 0; x < list.size(); x++) {
            ((ConnectionListener) list.elementAt(x)).
                    onDisconnected(event);
            if (bool) { break; }
        }
    }
    // Decodes an encoded string constant.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) { chars[0] ^= 0x37; }
        return chars;
    }
    private static String fromXorChars(char[] chars) {
        for (int x = 0, charLen = chars.length; x < charLen; x++) {
            chars[x] ^= new int[] { '/', 'R', 'W', '=', '7' }[x % 5];
        }
        return (new String(chars)).intern();
    }
}
