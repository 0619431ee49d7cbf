package com.elrorio.inet.connection;

import com.elrorio.inet.hostkey.ConnectionSettings;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/*
 * A CommandClient encapsulates the commands sent to ConnectionManager
 * through an established connection.
 */

public class CommandClient {
    /*
     * Current logical name of the directory on the remote host
     */
    private String remoteDirectory = "";
    private String lineTerminator = "\n";
    private ConnectionManager connection;
    private ExchangeChain commandQueue;
    private ConnectionSettings parameters;
    private boolean binaryMode = false;
    private int pollInterval = 100;
    private int maxRetries = 20;
    private String encoding = null;
    private boolean cancelled = false;

    private static final String KEY_1 = xorDecode(toKeyChars(""));
    private static final String KEY_2 = xorDecode(toKeyChars(""));

    /** Initializes a new instance of the CommandClient object. */
    public CommandClient(ConnectionSettings settings) throws TransferException {
        this.parameters = new ConnectionSettings(settings);
        this.connection = new ConnectionManager(settings);
        this.commandQueue = new ExchangeChain(this.connection);
    }

    /** Initializes a new instance of the CommandClient object. */
    public CommandClient(String host, int port,
            String username, String password) throws TransferException {
        this(new ConnectionSettings(host, port, username, password));
    }

    /** Initializes a new instance of the CommandClient object. */
    public CommandClient(String host,
            String username, String password) throws TransferException {
        this(host, 22, username, password);
    }

    /** Runs the client's command and waits until it completes, fails or is cancelled. */
    public synchronized void executeCommand(int timeout) throws TransferException {
        int stateFlag = DataWriter.stateFlag;
        Exchange item = new Exchange(KEY_1, this.remoteDirectory,
                null, this.remoteDirectory);

        item.setLineSeparator(this.lineTerminator);
        item.setStartPatternEnabled(this.binaryMode);
        item.setEndPatternEnabled(this.binaryMode);
        item.setMaxBufferSize(this.maxRetries);
        item.setEncoding(this.encoding);

        if (timeout > 0) {
            item.setIdleTimeout(timeout);
            item.setConfiguredTimeout(timeout);
        }

        item.setDebug(this.connection.isLogging());
        item.setOutput(this.connection.getLogStream());
        this.commandQueue.enqueue(item);
        item.setState(2);

        if (timeout > 0) {
            this.connection.setReadTimeout(timeout);
        }

        this.connection.connect();

        Exchange current = this.commandQueue.tail;

        if (current != null) {
            while ((current != null) && !current.isComplete() && !this.cancelled) {
                try {
                    Thread.sleep(500);    // check for exchange completion every 500ms
                } catch (Exception e) {
                    if (stateFlag != 0) {
                        break;
                    }
                }
            }

            if (this.cancelled) {
                if (current != null) {
                    current.close();
                }

                this.cancelled = false;
            }

            if ((current != null) && current.isInitialized()) {
                throw new SessionException(current);
            }
        }

        this.commandQueue.clear();
    }

    public synchronized ConnectionManager getConnection() {
        return this.connection;
    }

    /**
     * Runs the client's command without a timeout.
     *
     * @exception TransferException Thrown if the command fails.
     */
    public synchronized void awaitCompletion() throws TransferException {
        executeCommand(-1);
    }

    /** Returns whether the client is currently connected to the server. */
    public synchronized boolean isConnected() {
        return this.connection.isConnected();
    }

    /** Sets whether debugging is enabled. */
    public synchronized void setDebug(boolean debug) {
        this.connection.setLogging(debug);
    }

    /** Sets whether the connection is secure. */
    public synchronized void setSecure(boolean secure) {
        this.connection.setCompression(secure);
    }

    /** Sends the requested command to the server. */
    public synchronized String sendCommand(String cmd)
            throws TransferException {
        return sendCommandWithTimeout(cmd, -1);
    }

    /** Sends the requested command to the server. */
    public synchronized String sendCommandWithTimeout(String cmd, long timeout)
            throws TransferException {
        int stateFlag = DataWriter.stateFlag;
        Exchange item = new Exchange(null, cmd, this.remoteDirectory);

        item.setLineSeparator(this.lineTerminator);
        item.setEndPatternEnabled(this.binaryMode);
        item.setMaxBufferSize(this.maxRetries);
        item.setEncoding(this.encoding);

        if (timeout > 0) {
            item.setTimeout(timeout);
        }

        item.setDebug(this.connection.isLogging());
        item.setOutput(this.connection.getLogStream());
        this.commandQueue.enqueue(item);

        while (!item.isComplete() && !this.cancelled) {
            try {
                Thread.sleep(this.pollInterval);
            } catch (InterruptedException e) {
                if (stateFlag != 0) {
                    break;
                }
            }
        }

        if (this.cancelled) {
            item.close();
            this.cancelled = false;
        }

        if (item.isInitialized()) {
            throw new SessionException(item);
        }

        String resp = item.getResponse();
        this.commandQueue.clear();

        return resp;
    }

    /** Sends the requested command to the server. */
    public synchronized String sendWithArgument(String cmd, String dir)
            throws TransferException {
        return requestWithArgument(cmd, dir);
    }

    public synchronized String sendWithArgumentTimeout(String cmd, String dir, long timeout)
            throws TransferException {
        return sendWithOptions(cmd, dir, false, timeout);
    }

    /** Sends the requested command to the server. */
    public synchronized String sendWithFlag(String cmd, String dir, boolean endPattern)
            throws TransferException {
        return sendWithOptions(cmd, dir, endPattern, -1);
    }

    /** Sends the requested command to the server. */
    public synchronized String sendWithOptions(String cmd, String dir, boolean endPattern, long timeout)
            throws TransferException {
        int stateFlag = DataWriter.stateFlag;
        Exchange item = new Exchange(null, cmd, dir);

        item.setLineSeparator(this.lineTerminator);
        item.setEndPatternEnabled(endPattern);
        item.setMaxBufferSize(this.maxRetries);
        item.setEncoding(this.encoding);

        if (timeout > 0) {
            item.setTimeout(timeout);
        }

        this.commandQueue.enqueue(item);

        while (!item.isComplete() && !this.cancelled) {
            try {
                Thread.sleep(this.pollInterval);
            } catch (InterruptedException e) {
                if (stateFlag != 0) {
                    break;
                }
            }
        }

        if (this.cancelled) {
            item.close();
            this.cancelled = false;
        }

        if (item.isInitialized()) {
            throw new SessionException(item);
        }

        String resp = item.getResponse();
        this.commandQueue.clear();

        return resp;
    }

    /** Cancels the pending command. */
    public void abort() throws TransferException {
        this.cancelled = true;
        writeCommand(KEY_2);
    }

    /** Sends the requested command with an argument and no timeout. */
    public synchronized String requestWithArgument(String cmd, String dir)
            throws TransferException {
        return sendWithOptions(cmd, dir, false, -1);
    }

    /* * Writes a line of text (plus a line terminator string) to the server stream. */
    public synchronized void writeLine(String text) throws IOException {
        OutputStream oStream = this.connection.getOutputStream();
        oStream.write((new StringBuffer().append(text).append(this.lineTerminator)).toString().getBytes());
        oStream.flush();
    }

    /* * Writes raw bytes to the server stream. */
    public synchronized void writeRaw(String text) throws IOException {
        OutputStream oStream = this.connection.getOutputStream();
        oStream.write(text.getBytes());
        oStream.flush();
    }

    /**
     * Flushes any buffered I/O to the host.
     */
    public synchronized void flush() throws TransferException {
        this.connection.flushChannel();
    }

    /** Writes a command line to the server stream. */
    public synchronized void writeCommand(String command) throws TransferException {
        this.connection.sendText(command);
    }

    /** Returns whether the stream is ready for interaction. */
    public synchronized boolean isReady() {
        return this.connection.isLogging();
    }

    /** Sets the name of the remote directory on the server (if any). */
    public synchronized void setRemoteDirectory(String newDirectory) {
        setRemoteDirectoryAndMode(newDirectory, false);
    }

    /** Sets the name of the remote directory on the server (if any). */
    public synchronized void setRemoteDirectoryAndMode(String newDirectory,
            boolean checkMode) {
        this.remoteDirectory = newDirectory;
        this.binaryMode = checkMode;
    }

    /** Returns the current logical remote directory (if any). */
    public synchronized String getRemoteDirectory() {
        return this.remoteDirectory;
    }

    /** Sets the print stream where events and logging messages should be written. */
    public synchronized void setLogStream(PrintStream printStream) {
        this.connection.setLogStream(printStream);
    }

    /** Returns the print stream where events and logging messages should be written. */
    public synchronized PrintStream getLogStream() {
        return this.connection.getLogStream();
    }

    /** Returns the line terminator sequence used in protocol transactions. */
    public synchronized String getLineTerminator() {
        return this.lineTerminator;
    }

    /** Sets the line terminator sequence used between commands. */
    public synchronized void setLineTerminator(String value) {
        this.lineTerminator = value;
    }

    /** Sleeps the current thread for the specified number of milliseconds. */
    public synchronized void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }
    }

    /** Adds a listener to receive exchange notifications. */
    public void addListener(ExchangeHandler listener) {
        synchronized (this.connection) {
            this.connection.addListener(listener);
        }
    }

    /** Removes a listener from the list. */
    public void removeListener(ExchangeHandler listener) {
        synchronized (this.connection) {
            this.connection.removeListener(listener);
        }
    }

    /** Sets the polling interval for command completion. */
    public synchronized void setPollInterval(int value) {
        this.pollInterval = value;
    }

    /** Gets the polling interval for command completion. */
    public synchronized int getPollInterval() {
        return this.pollInterval;
    }

    /** Sets the maximum retry count passed to each exchange. */
    public synchronized void setMaxRetries(int value) {
        this.maxRetries = value;
    }

    /** Returns the maximum retry count passed to each exchange. */
    public synchronized int getMaxRetries() {
        return this.maxRetries;
    }

    /** Sets the encoding passed to each exchange. */
    public synchronized void setEncoding(String value) {
        this.encoding = value;
    }

    /** Returns the encoding passed to each exchange. */
    public synchronized String getEncoding() {
        return this.encoding;
    }

    private static char[] toKeyChars(String codeStr) {
        char[] chars = codeStr.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= new Byte("59").byteValue();
        }

        return chars;
    }

    /**
     * Return the decoded XOR string
     *
     * @param key
     * @return String
     */
    private static String xorDecode(char[] key) {
        for (int i = 0, l = key.length; i < l; i++) {
            int k;

            switch (i % 5) {
                case 0:
                    k = 0x57;
                    break;

                case 1:
                    k = (byte) 2;
                    break;

                case 2:
                    k = 0x49;
                    break;

                case 3:
                    k = 0x45;
                    break;

                default:
                    k = 0x3b;
                    break;
            }

            key[i] = (char) (key[i] ^ k);
        }

        return (new String(key)).intern();
    }
}
