package com.elrorio.inet.http;

import com.elrorio.inet.util.TimedSocket;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.LineReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Sends HTTP requests and receives HTTP responses from a resource identified by a URI.
 *
 */
public class HttpClient
        implements Serializable {
    protected transient Socket socket;
    protected HttpRequest currentRequest;
    protected transient Vector listeners = new Vector();
    protected transient InputStream input;
    protected transient OutputStream output;
    protected boolean verbose;
    protected int timeout;
    private transient PrintStream logStream = System.out;
    private int writeChunkSize = 1024;
    private int readBufferSize = 1024;

    private String proxyHost = null;
    private int proxyPort = 1080;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType = defaultProxyType;

    private static final int defaultProxyPort = 1080;
    private static final String defaultProxyType = unscrambleString(scrambleChars(""));
    private static final String[] strings = new String[] {
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
    };

    /**
     * Creates an <CODE>HttpClient</CODE> instance with default values.
     */
    public HttpClient() {
        LicenseChecker checker = new LicenseChecker();
        if (!checker.checkLicense()) {
            throw new RuntimeException(checker.getMessage());
        }
    }

    /**
     * Connects to the URI identified by the current request.
     *
     * @throws IOException if there is a problem
     */
    protected void connect()
            throws IOException {
        synchronized (this) {
            URLParser url = new URLParser(currentRequest.getUrl());
            String host = url.getHost();
            int port = url.getPort();

            if (port == -1)
                port = 80;

            if (currentRequest.getProxyHost() == null) {
                if (proxyHost == null) {
                    socket = TimedSocket.getSocket(host, port, timeout);
                }
                else {
                    socket = TimedSocket.getSocket(host, port, timeout, proxyHost, proxyPort, proxyUser,
                                                   proxyPassword, proxyType);
                }

                if (timeout > 0) {
                    socket.setSoTimeout(timeout);
                }

                output = socket.getOutputStream();
                input = socket.getInputStream();
            }
            else {
                if (proxyHost == null) {
                    socket = TimedSocket.getSocket(currentRequest.getProxyHost(), currentRequest.getTimeout(),
                                                   timeout);
                }
                else {
                    socket = TimedSocket.getSocket(currentRequest.getProxyHost(), currentRequest.getTimeout(),
                                                   timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
                }

                if (timeout > 0) {
                    socket.setSoTimeout(timeout);
                }

                output = socket.getOutputStream();
                input = socket.getInputStream();
            }

            fireStatusEvent(currentRequest.getUrl());
        }
    }

    /**
     * Disconnects from the URI identified by the current request.
     */
    protected void disconnect() {
        synchronized (this) {
            try {
                socket.close();
            }
            catch (Exception e) {
                socket = null;
            }
            finally {
                fireInfoEvent(currentRequest.getUrl());
            }
        }
    }

    /**
     * Adds the given listener object to the list of objects that will
     * receive HTTP events from this client.
     *
     * @param listener the listener object to be added to the list
     */
    public synchronized void addListener(HttpListener listener) {
        listeners.addElement(listener);
    }

    /**
     * Removes the given listener object from the list of objects that will
     * receive HTTP events from this client.
     *
     * @param listener the listener object to be removed from the list
     */
    public synchronized void removeListener(HttpListener listener) {
        listeners.removeElement(listener);
    }

    protected void fireStatusEvent(String url) {
        Vector listenersCopy = new Vector();
        FileEvent event = new FileEvent(this, url);
        synchronized (this) {
            listenersCopy = (Vector) listeners.clone();
        }

        for (int i = 0; i < listenersCopy.size(); i++) {
            HttpListener listener = (HttpListener) listenersCopy.elementAt(i);

            listener.onRequest(event);
        }
    }

    protected void fireProgressEvent(String url, long bytesTransferred, int status) {
        Vector listenersCopy = new Vector();

        TransferEvent event = new TransferEvent(this, url, bytesTransferred, status);

        synchronized (this) {
            listenersCopy = (Vector) listeners.clone();
        }

        for (int i = 0; i < listenersCopy.size(); i++) {
            HttpListener listener = (HttpListener) listenersCopy.elementAt(i);

            listener.onError(event);
        }
    }

    protected void fireInfoEvent(String s) {
        Vector listenersCopy = new Vector();

        ErrorEvent2 event = new ErrorEvent2(this, s);

        synchronized (this) {
            listenersCopy = (Vector) listeners.clone();
        }

        for (int i = 0; i < listenersCopy.size(); i++) {
            HttpListener listener = (HttpListener) listenersCopy.elementAt(i);

            listener.onResponse(event);
        }
    }

    /**
     * Posts a message to the server identified by the HTTP request.
     *
     * @param req the HTTP request
     * @return the response that contains the HTTP response
     *         in the form of a message part
     */
    protected MessagePart post(HttpRequest req)
            throws HttpException {
        MessagePart response = null;
        try {
            connect();

            // send header and post parameters
            String request = req.buildGetUrl() + strings[0];

            output.write(request.getBytes());
            byte buffer[] = req.toBytes();

            int i = 0;

            int bufferSize = buffer.length;

            while (i < bufferSize) {
                if (bufferSize - i >= writeChunkSize) {
                    output.write(buffer, i, writeChunkSize);

                    i += writeChunkSize;

                    fireProgressEvent(req.getUrl(), i, 1);

                    continue;
                }

                output.write(buffer, (int) i, (int) (bufferSize - i));

                i += bufferSize - i;

                fireProgressEvent(req.getUrl(), i, 1);
            }

            output.flush();

            // receive the response
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            LineReader reader = new LineReader(input);

            String line = reader.readLine();

            logLine(strings[4]);
            logLine(line);

            byte inLine[] = new byte[readBufferSize];
            long totalBytesTransferred = 0L;
            int bytesRead = 0;

            while ((bytesRead = input.read(inLine)) != -1) {
                bos.write(inLine, 0, bytesRead);

                totalBytesTransferred += bytesRead;

                fireProgressEvent(req.getUrl(), totalBytesTransferred, 0);
            }


            byte[] content = bos.toByteArray();
            logLine(strings[2]);
            logLine(new String(content));

            response = new MessagePart(content);

            logLine(strings[1]);

            int code = parseStatusCode(line);

            response.setSize(code);

            logLine(strings[3]);

            String label = parseStatusText(line);

            response.setLabel(label);

            logLine(strings[5]);
        }
        catch (Exception e) {
            throw new HttpException(e.getMessage(), e);
        }
        finally {
            disconnect();
        }

        return response;
    }

    /**
     * Retrieves a file from the server identified by the HTTP request.
     *
     * @param req the HTTP request
     * @return the response that contains the HTTP response
     *         in the form of a message part
     */
    protected MessagePart get(HttpRequest req)
            throws HttpException {
        MessagePart response = null;
        try {
            connect();

            // send header and post parameters
            String request = req.buildGetUrl();
            logLine(request);

            output.write(request.getBytes());
            output.write(strings[0].getBytes());
            output.write(req.toBytes());
            output.flush();

            // receive the response
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            LineReader reader = new LineReader(input);
            String line = reader.readLine();

            byte inLine[] = new byte[readBufferSize];
            long totalBytesTransferred = 0L;
            int bytesRead = 0;

            while ((bytesRead = input.read(inLine)) != -1) {
                bos.write(inLine, 0, bytesRead);

                totalBytesTransferred += bytesRead;

                fireProgressEvent(req.getUrl(), totalBytesTransferred, 0);
            }


            response = new MessagePart(bos.toByteArray());
            int code = parseStatusCode(line);

            response.setSize(code);

            String label = parseStatusText(line);

            response.setLabel(label);
        }
        catch (Exception e) {
            throw new HttpException(e.getMessage(), e);
        }
        finally {
            disconnect();
        }

        return response;
    }

    private static int parseStatusCode(String code) {
        int result = -1;
        if (code != null) {
            StringTokenizer st = new StringTokenizer(code, " ");

            st.nextToken();
            result = Integer.parseInt(st.nextToken());
        }

        return result;
    }

    private static String parseStatusText(String msg) {
        String result = null;
        try {
            if (msg != null) {
                StringTokenizer st = new StringTokenizer(msg, " ");

                result = st.nextToken();

                StringTokenizer lbl = new StringTokenizer(result, "");

                lbl.nextToken();

                result = lbl.nextToken();
            }
        }
        catch (Exception e) {
        }

        return result;
    }

    /**
     * Executes the given HTTP request.
     *
     * @param req an HTTP request
     */
    public MessagePart execute(HttpRequest req)
            throws HttpException {
        MessagePart response = null;
        synchronized (this) {
            currentRequest = req;

            if (req.getMethod().equals(strings[6])) {
                response = get(req);
            }
            else if (req.getMethod().equals(strings[7])) {
                response = post(req);
            }
            else {
                response = get(req);
            }
        }

        return response;
    }

    /**
     * Downloads the file identified by the request to the specified file.
     *
     * @param req an HTTP request
     * @param f   the file to write to
     */
    public MessagePart downloadTo(HttpRequest req, File f)
            throws HttpException {
        MessagePart response = null;

        synchronized (this) {
            try {
                response = execute(req);

                FileOutputStream fos = new FileOutputStream(f);

                fos.write(response.getDecodedData());
                fos.close();
            }
            catch (Exception e) {
                throw new HttpException(e.getMessage(), e);
            }
        }

        return response;
    }

    private void logLine(String s) {
        if (verbose) {
            logStream.println(s);
        }
    }

    /**
     * Gets the log stream.
     * The log stream is used to output debug and error log information.
     *
     * @return a <CODE>PrintStream</CODE> instance
     */
    public PrintStream getLogStream() {
        return logStream;
    }

    /**
     * Sets the log stream.
     * The log stream is used to output debug and error log information.
     *
     * @param ps a <CODE>PrintStream</CODE> instance
     * @see #getLogStream
     */
    public void setLogStream(PrintStream ps) {
        logStream = ps;
    }

    /**
     * Sets the verbose flag for this HTTP client.
     * In verbose mode, debugging statements are printed to the log stream.
     * The log stream can be specifed programmatically with
     * {@link #setLogStream(PrintStream)} or defaults to <CODE>System.out</CODE>.
     *
     * @param verbose a verbose flag, <code>true</code> or <code>false</code>
     */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /**
     * Gets the verbose flag for this HTTP client.
     * In verbose mode, debugging statements are printed to the log stream.
     * The log stream can be specifed programmatically via {@link #setLogStream(PrintStream)}
     * or defaults to <CODE>System.out</CODE>.
     *
     * @return a verbose flag, <code>true</code> or <code>false</code>
     */
    public boolean isVerbose() {
        return verbose;
    }

    /**
     * Sets the socket timeout for this HTTP client.
     * The socket timeout is used to cancel the connection
     * if any read operation takes longer than the timeout allowed.
     *
     * @param timeout the timeout in milliseconds, where 0 generally means "no timeout".
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Gets the socket timeout for this HTTP client.
     * The socket timeout is used to cancel the connection
     * if any read operation takes longer than the timeout allowed.
     *
     * @return the timeout in milliseconds, where 0 generally means "no timeout".
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Returns the size of the chunks that data is sent in when writing out
     * request data.
     *
     * @return the size
     */
    public int getWriteChunkSize() {
        return writeChunkSize;
    }

    /**
     * Sets the size of the chunks that data is sent in when writing out
     * request data.
     *
     * @param size the new size in bytes for a chunk
     */
    public void setWriteChunkSize(int size) {
        writeChunkSize = size;
    }

    /**
     * Gets the size of the buffer that data is stored in when reading
     * response data.
     *
     * @return the size of the buffer in bytes
     */
    public int getReadBufferSize() {
        return readBufferSize;
    }

    /**
     * Sets the size of the buffer that data is stored in when reading
     * response data.  The readBufferSize is in bytes (default 1024).
     *
     * @param size the size of the buffer in bytes
     */
    public void setReadBufferSize(int size) {
        readBufferSize = size;
    }

    /**
     * Sets the user name and password for the proxy server, if required.
     *
     * @param user     the user name on the proxy server
     * @param password the password of the proxy user
     */
    public void setProxyCredentials(String user, String password) {
        proxyUser = user;
        proxyPassword = password;
    }

    /**
     * Sets the host and port for a proxy server, if required.
     * <P>The default port for a proxy server is 1080.
     *
     * @param host the host name or IP address of the proxy host
     * @param port the port on the proxy server
     */
    public void setProxy(String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }

    /**
     * Sets the proxy type for a proxy server, if required.
     *
     * @param proxyType the proxy type
     */
    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    /**
     * Resets proxy settings back to defaults.
     */
    public void reset() {
        setProxyCredentials(null, null);
        setProxy(null, defaultProxyPort);
        setProxyType(defaultProxyType);
    }

    private static char[] scrambleChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1)
            a[0] ^= 0x65;
        return a;
    }

    private static String unscrambleString(char[] a) {
        for (int i = 0, n = a.length; i < n; ++i) {
            char c = a[i];
            switch (i % 5) {
                case 0:
                    c ^= 0x78;
                    break;
                case 1:
                    c ^= 0x7e;
                    break;
                case 2:
                    c ^= 0x31;
                    break;
                case 3:
                    c ^= 0x5b;
                    break;
                default:
                    c ^= 0x65;
            }
            a[i] = c;
        }
        return new String(a).intern();
    }

}
