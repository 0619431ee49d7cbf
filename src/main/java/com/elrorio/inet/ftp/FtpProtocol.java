/*
 * Implements an FTP client session over two ClientConnection objects: a control connection that
 * carries text commands and replies, and a data connection opened for each transfer or listing.
 * Every command is written by send, and replies are read by authenticate, which gathers a
 * single-line or multi-line reply into response2; checkReply then turns an error reply into an
 * FtpException. Data operations call sendDataCommand, which opens the data channel either
 * passively, from the server's address reply, or actively, by sending a local port argument, and
 * then issues the command. The caller moves the bytes with transfer, disconnects the data
 * connection and reads the closing reply. A session must first be opened with connect or
 * setPassiveMode, because send refuses to write while the control connection is down, and all
 * command texts come from the static messages table filled in the static initializer.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;
import com.elrorio.util.regex.RegexFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.activation.MimeType;
import javax.activation.MimetypesFileTypeMap;

/**
 * Takes settings such as port, timeout, limit, proxy fields, credentials, encoding and bufferSize,
 * along with event firing, from AbstractFtpClient. Many operations are synchronized so that one
 * thread at a time drives the command-reply exchange on the shared reader, writer and response2.
 */
public class FtpProtocol extends AbstractFtpClient {

    private static final String blankPrefix = "";
    private static final String blankSuffix = "";
    private static final String blankDelimiter = "";
    private static final String blankSeparator = "";
    private static final String localHost = "";
    /**
     * Terminator appended to every command written by send and to each reply line stored in
     * response2; copyAscii treats it as the wire form of a line end.
     */
    private static final String lineSeparator;
    private static final int zeroValue = 0;
    /**
     * Parser shared by every instance and used only by listFilesMatching; listNames uses the
     * parser stored on the inherited connection object instead.
     */
    private static final ListingParser entryParser;
    /**
     * Builds the Regex that compileRegex returns for a non-empty pattern.
     */
    private static final RegexFactory regexFactory;
    /**
     * While true, sendDataCommand opens data channels passively; it is cleared for good once the
     * passive probe fails, and isBinary and setBinaryMode read and write it.
     */
    private boolean retryEnabled;
    /**
     * Full text of the last reply, each line ending with lineSeparator; authenticate resets it to
     * empty before reading, so it never holds a stale reply after a read fails.
     */
    private String response2;
    /**
     * Current data type: 2 selects copyBinary in transfer, while 1 and 0 select copyAscii;
     * setDataMode only updates it after the server accepts the change.
     */
    private int mode;
    private int timeout2;
    /**
     * rangeStart and rangeEnd are handed to dataConnection.setTimeouts in the active path; the
     * setters keep rangeStart no greater than rangeEnd.
     */
    private int rangeStart;
    private int rangeEnd;
    /**
     * Carries commands and replies; reader and writer wrap its streams once initStreams runs.
     */
    private ClientConnection controlConnection;
    /**
     * Reopened by sendDataCommand for each data command and disconnected by the caller once the
     * transfer ends.
     */
    private ClientConnection dataConnection;
    private BufferedReader reader;
    private BufferedWriter writer;
    /**
     * Host used instead of the address in the passive reply after that address once failed to
     * connect; setPassiveMode clears it for each new session.
     */
    private String overrideHost;
    /**
     * fileName and filePath are both set to the transfer path by storeFile and retrieve; fileName
     * drives the MIME lookup in updateTransferMode, and both go into ProgressEvents.
     */
    private String fileName;
    private String filePath;
    /**
     * Working directory last read from the server, refreshed on connect and after a directory
     * change, and passed into the operation events.
     */
    private String replyText;
    /**
     * When true, sendDataCommand connects the passive data socket first and sends the command
     * afterwards; when false, it sends the command before connecting.
     */
    private boolean sendBeforeData;
    /**
     * When set to a valid string, parsePasvReply builds the host fields from this format and takes
     * only the port fields from the reply.
     */
    private String hostFormat;
    /**
     * Selects the extended passive probe, parseEpsvReply and a port read from one field instead of
     * two.
     */
    private boolean ipv6;
    /**
     * When true, retrieve lets a failed getModifiedTime lookup abort the download instead of going
     * on with an unknown total.
     */
    private boolean strict;
    /**
     * When true, setPassiveMode calls negotiateOptions after login, which may switch the data
     * connection to passive.
     */
    private boolean autoResumeEnabled;
    /**
     * Table of 59 command prefixes and error texts, looked up by index throughout the class.
     */
    private static final String[] messages;

    /**
     * Defaults to port 21, data mode 2 and passive opening enabled, with a fresh SocketConnection2
     * for each channel; sendDataCommand, parseEpsvReply, buildPortArgument and getSocket rely on
     * that concrete type.
     */
    public FtpProtocol() {
        sendBeforeData = true;
        retryEnabled = true;
        hostFormat = null;
        response2 = "";
        ipv6 = false;
        mode = 2;
        timeout2 = zeroValue;
        rangeStart = zeroValue;
        rangeEnd = zeroValue;
        strict = false;
        autoResumeEnabled = false;
        port = 21;
        controlConnection = new SocketConnection2();
        dataConnection = new SocketConnection2();
    }

    /**
     * Same defaults as the no-argument constructor, but the caller supplies both channels; the
     * passive and active data paths cast the channels to SocketConnection2, so other types only
     * suit code that avoids those paths.
     */
    public FtpProtocol(ClientConnection controlconnection,
                       ClientConnection dataconnection) {
        sendBeforeData = true;
        retryEnabled = true;
        hostFormat = null;
        response2 = "";
        ipv6 = false;
        mode = 2;
        timeout2 = zeroValue;
        rangeStart = zeroValue;
        rangeEnd = zeroValue;
        strict = false;
        autoResumeEnabled = false;
        port = 21;
        controlConnection = controlconnection;
        dataConnection = dataconnection;
    }

    /**
     * Returns the raw text of the most recent reply, including line terminators.
     */
    public String getResponse() {
        return response2;
    }

    /**
     * Opens the control connection and logs in, by calling setPassiveMode with true.
     */
    public synchronized void connect() throws FtpException {
        setPassiveMode(true);
    }

    /**
     * Opens a new session, closing any live one first, and logs in only when login is true;
     * afterwards it records the working directory and settles the passive setting of the data
     * connection.
     */
    public synchronized void setPassiveMode(boolean login) throws FtpException {
        // Cleared so that a host fallback learned in an earlier session is not reused against a
        // new server.
        overrideHost = null;
        // isOpen sends a probe command, so a session that is still alive is closed through quit
        // before reconnecting.
        if (isOpen()) {
            quit();
        }
        // Connects directly when no SOCKS host is configured; otherwise it goes through the proxy
        // with its credentials.
        if (socksHost == null) {
            controlConnection.connect(user, port, timeout, limit);
        } else {
            controlConnection.connectProxy(user, port, timeout, limit,
                    socksHost, socksPort, proxyUser,
                    proxyPassword, null);
        }
        fireEvent(new ConnectedEvent(this, user));
        // Must run before the first reply is read, since authenticate reads through the reader it
        // creates.
        initStreams();
        // Reads the server greeting, and one more reply when isMultiLineReply holds for it; an
        // error greeting aborts with FtpException.
        checkReply();
        if (isMultiLineReply()) {
            checkReply();
        }
        // Login is done by disconnectNow, which sends the credentials and picks a listing parser.
        if (login) {
            disconnectNow();
        }
        // A failure to read the working directory is ignored, so the session still opens and
        // replyText keeps its earlier value.
        try {
            replyText = getWorkingDirectory();
        } catch (Exception exception) {
        }
        // Without negotiation the data connection is set to non-passive here.
        if (autoResumeEnabled) {
            negotiateOptions();
        } else {
            dataConnection.setPassive(false);
        }
    }

    /**
     * Logs in through sendCredentials and, when the connection has no listing parser yet, chooses
     * one from the second word of the reply to the messages[8] command, falling back to
     * UnixListingParser for unknown names. Any failure while choosing, including a reply with
     * fewer than two words, is swallowed and leaves the parser unset. It ends by sending the same
     * command that setDataMode(2) sends, without touching mode.
     */
    public synchronized void disconnectNow() throws FtpException {
        sendCredentials();
        if (connection.getListingParser() == null) {
            try {
                String reply = readText(messages[8]);
                StringTokenizer tokenizer = new StringTokenizer(reply);
                tokenizer.nextToken();
                String systemName = tokenizer.nextToken();
                if (systemName.equalsIgnoreCase(messages[50])) {
                    connection.setListingParser(new UnixListingParser());
                } else if (systemName.equalsIgnoreCase(messages[49])) {
                    connection.setListingParser(new DefaultListingParser());
                } else if (systemName.equalsIgnoreCase(messages[52])) {
                    connection.setListingParser(new CompactListingParser());
                } else if (systemName.equalsIgnoreCase(messages[51])) {
                    connection.setListingParser(new UnixListingParser2());
                } else {
                    connection.setListingParser(new UnixListingParser());
                }
            } catch (Exception ignored) {
            }
        }
        sendAndCheck(messages[33]);
    }

    /**
     * Closes the data channel first and then the control channel; DisconnectedEvent fires only
     * when the control connection was actually up.
     */
    public synchronized void quit() {
        if (dataConnection.isConnected()) {
            dataConnection.disconnect();
        }
        if (controlConnection.isConnected()) {
            disconnectQuietly();
            fireEvent(new DisconnectedEvent(this, user));
        }
    }

    /**
     * Counts the session as open only when the control socket is connected and a getSystemType
     * probe draws an answer. An FtpException still counts as an answer when its message passes the
     * startsWith test. A connected but silent session fires ConnectionLostEvent.
     */
    public synchronized boolean isOpen() {
        boolean open = controlConnection.isConnected();
        boolean responding = false;
        if (open) {
            try {
                getSystemType();
                responding = true;
            } catch (FtpException exception) {
                if (exception.getMessage().startsWith("")) {
                    responding = true;
                }
            }
        }
        if (open && !responding) {
            fireEvent(new ConnectionLostEvent(connection, user));
        }
        return open && responding;
    }

    /**
     * Sends a raw command and returns its reply text without checking for an error code, reading
     * one extra reply when isMultiLineReply holds; readText does the same but throws on an error
     * reply.
     */
    public synchronized String readFile(String command) throws FtpException {
        send(command);
        authenticate();
        if (isMultiLineReply()) {
            authenticate();
        }
        return response2;
    }

    public synchronized String readText(String command) throws FtpException {
        sendAndCheck(command);
        if (isMultiLineReply()) {
            checkReply();
        }
        return response2;
    }

    /**
     * Checks by prefix against the trimmed lines from getListing, so "abc" matches a line "
     * abcdef"; any FtpException during the listing yields false.
     */
    public boolean exists(String name) {
        boolean found = false;
        String prefix = name.trim();
        try {
            Vector vector = getListing();
            for (int i = 0; i < vector.size(); i++) {
                if (((String) vector.elementAt(i)).trim().startsWith(prefix)) {
                    return true;
                }
            }

        } catch (FtpException exception) {
            return false;
        }
        return found;
    }

    /**
     * Returns a stream that writes straight into the data connection, without reading the closing
     * reply here. With a positive offset, the messages[14] command carrying the offset is what
     * opens the data channel, and the store command follows on the control channel.
     */
    public synchronized OutputStream storeStream(String path, boolean append,
                                                 long offset) throws FtpException {
        Assert.notNull(path, messages[13]);
        if (offset <= 0L) {
            sendDataCommand((append ? messages[17] : messages[16]) + path);
        } else {
            sendDataCommand(messages[14] + offset);
            sendAndCheck(messages[16] + path);
        }
        return new SessionOutputStream(this, dataConnection);
    }

    /**
     * Stores the stream under a server-chosen unique name based on path and returns the name found
     * in the reply.
     */
    public synchronized String readTextStream(InputStream inputStream,
                                              String path) throws FtpException {
        return storeFile(inputStream, path, false, 0L, 0L, true);
    }

    /**
     * Returns the text after the last '/'; for "/a/b.txt" the loop stops at i = 3 and yields
     * "b.txt", a path without '/' comes back whole, and an empty path throws
     * StringIndexOutOfBoundsException from substring(-1, 0).
     */
    private synchronized String getFileName(String path) {
        int i;
        for (i = path.length() - 1; i > 0 && path.charAt(i - 1) != '/'; i--) {
        }
        return path.substring(i, path.length());
    }

    /**
     * Picks the reply word holding the stored name: the first whitespace-separated token that
     * contains the file part of path, or the last token when none does or when path is null; a
     * null reply leaves the result empty.
     */
    private synchronized String findEntry(String reply, String path) {
        String entry = "";
        if (path != null && reply != null) {
            String fileName = getFileName(path);
            StringTokenizer tokenizer = new StringTokenizer(reply);
            while (tokenizer.hasMoreElements()) {
                String token = (String) tokenizer.nextElement();
                if (token.indexOf(fileName) != -1) {
                    entry = token;
                    break;
                }
            }
            if (entry.equals("")) {
                StringTokenizer lastTokenizer = new StringTokenizer(reply);
                while (lastTokenizer.hasMoreElements()) {
                    entry = (String) lastTokenizer.nextElement();
                }
            }
        } else if (path == null && reply != null) {
            StringTokenizer tokenizer = new StringTokenizer(reply);
            while (tokenizer.hasMoreElements()) {
                entry = (String) tokenizer.nextElement();
            }
        }
        if (entry.endsWith("")) {
            entry = entry.substring(0, entry.length() - 1);
        }
        return entry;
    }

    /**
     * Uploads inputStream and returns the stored name when unique is true, or an empty string
     * otherwise. The first offset bytes of the input are skipped before the command is sent, so
     * the remote restart point and the local read position agree. The data connection is always
     * disconnected, and the closing reply read, even when the transfer fails.
     */
    public synchronized String storeFile(InputStream inputStream, String path,
                                         boolean append, long offset, long total, boolean unique)
            throws FtpException {
        String storedName = "";
        fileName = filePath = path;
        beginTransfer(inputStream, offset);
        // When the inherited passive flag is set, the data type is switched to fit the file's MIME
        // type before the command is sent.
        if (passive) {
            updateTransferMode();
        }
        try {
            if (unique) {
                if (path != null) {
                    sendDataCommand(messages[18] + path);
                } else {
                    sendDataCommand(messages[19]);
                }
                // By now response2 holds the reply to the unique-store command itself, because
                // sendDataCommand sends the command last or reads its reply after connecting.
                storedName = findEntry(response2, path);
            } else if (offset <= 0L) {
                sendDataCommand((append ? messages[17] : messages[16]) + path);
            } else {
                sendDataCommand(messages[14] + offset);
                sendAndCheck(messages[16] + path);
            }
            OutputStream outputStream = dataConnection.getOutputStream();
            long started = System.currentTimeMillis();
            // The reported count starts at offset, so resuming at 100 and sending 50 more bytes
            // reports 150.
            long transferred = transfer(inputStream, outputStream, 0, offset, total);
            long elapsed = System.currentTimeMillis() - started;
            // With a null path, the event carries the name parsed from the server's reply.
            if (path == null) {
                fireEvent(new UploadEvent(connection, storedName, replyText,
                        transferred, elapsed));
            } else {
                fireEvent(new UploadEvent(connection, path, replyText,
                        transferred, elapsed));
            }
        } finally {
            dataConnection.disconnect();
            if (isMultiLineReply()) {
                authenticate();
            }
        }
        return storedName;
    }

    /**
     * Returns a stream reading straight from the data connection; the closing reply is not read
     * here. A positive offset is sent with messages[14] before the retrieve command, as in
     * storeStream.
     */
    public synchronized InputStream retrieveStream(String path, long offset)
            throws FtpException {
        Assert.notNull(path, messages[13]);
        if (offset <= 0L) {
            sendDataCommand(messages[12] + path);
        } else {
            sendDataCommand(messages[14] + offset);
            sendAndCheck(messages[12] + path);
        }
        return new SessionInputStream(this, dataConnection);
    }

    /**
     * Downloads path into outputStream. The remote file is read from offset on, while outputStream
     * receives bytes from its current position.
     */
    public synchronized void retrieve(OutputStream outputStream, String path, long offset)
            throws FtpException {
        // The expected total for progress events comes from getModifiedTime; if that lookup fails
        // it stays -1, unless strict is set, in which case the failure propagates before any data
        // command is sent.
        long total = -1L;
        fileName = filePath = path;
        try {
            total = getModifiedTime(path);
        } catch (FtpException exception) {
            if (strict) {
                throw exception;
            }
        }
        if (passive) {
            updateTransferMode();
        }
        try {
            if (offset <= 0L) {
                sendDataCommand(messages[12] + path);
            } else {
                sendDataCommand(messages[14] + offset);
                sendAndCheck(messages[12] + path);
            }
            // Direction 1 marks a download, so copyAscii converts line ends from the wire form to
            // the local form.
            InputStream inputStream = dataConnection.getInputStream();
            long started = System.currentTimeMillis();
            long transferred = transfer(inputStream, outputStream, 1, offset, total);
            long elapsed = System.currentTimeMillis() - started;
            fireEvent(new DownloadEvent(connection, path, replyText,
                    transferred, elapsed));
        } finally {
            dataConnection.disconnect();
            if (isMultiLineReply()) {
                checkReply();
            }
        }
    }

    /**
     * Sends messages[58] with the path and parses the second word of the reply as a long, so a
     * reply "nnn 4096" yields 4096; a non-numeric word becomes FtpException, while a one-word
     * reply throws NoSuchElementException from the tokenizer.
     */
    public synchronized long getModifiedTime(String path) throws FtpException {
        sendAndCheck(messages[58] + path);
        StringTokenizer tokenizer = new StringTokenizer(response2);
        tokenizer.nextToken();
        String value = tokenizer.nextToken();
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException exception) {
            throw new FtpException(messages[57] + value);
        }
    }

    /**
     * Parses the second word of the reply with the date pattern messages[6], read in the time zone
     * named by messages[7]; an unparsable value becomes FtpException naming the value.
     */
    public synchronized Date getModifiedDate(String path) throws FtpException {
        sendAndCheck(messages[5] + path);
        StringTokenizer tokenizer = new StringTokenizer(response2);
        tokenizer.nextToken();
        String value = tokenizer.nextToken();
        SimpleDateFormat dateFormat = new SimpleDateFormat(messages[6]);
        dateFormat.setTimeZone(TimeZone.getTimeZone(messages[7]));
        try {
            return dateFormat.parse(value);
        } catch (ParseException exception) {
            throw new FtpException(messages[9] + value);
        }
    }

    /**
     * Formats the date with pattern messages[6] in the JVM default time zone, since no zone is set
     * on this formatter, and sends it before the path.
     */
    public synchronized void setModifiedDate(String path, Date date)
            throws FtpException {
        String formatted = (new SimpleDateFormat(messages[6])).format(date);
        sendAndCheck(messages[27] + formatted + " " + path);
    }

    /**
     * Same formatting as setModifiedDate, sent with the messages[44] prefix instead.
     */
    public synchronized void setModifiedDateUtc(String path, Date date)
            throws FtpException {
        String formatted = (new SimpleDateFormat(messages[6])).format(date);
        sendAndCheck(messages[44] + formatted + " " + path);
    }

    /**
     * Sends the date in the messages[7] time zone with the same prefix getModifiedDate uses; the
     * method returns nothing, so only an error reply, raised as FtpException, signals a result.
     */
    public synchronized void isModifiedSince(String path, Date date) throws FtpException {
        TimeZone timeZone = TimeZone.getTimeZone(messages[7]);
        SimpleDateFormat dateFormat = new SimpleDateFormat(messages[6]);
        dateFormat.setTimeZone(timeZone);
        sendAndCheck(messages[5] + dateFormat.format(date) + " " + path);
    }

    public synchronized void removeFile(String path) throws FtpException {
        sendAndCheck(messages[37] + path);
        fireEvent(new DeleteFileEvent(this, path, replyText));
    }

    /**
     * The two commands must go in this order; if the first is rejected, the second is never sent
     * and no event fires.
     */
    public synchronized void rename(String from, String to) throws FtpException {
        sendAndCheck(messages[29] + from);
        sendAndCheck(messages[30] + to);
        fireEvent(new RenameEvent(this, from, to, replyText));
    }

    /**
     * Sends the listing command messages[21], adding the path only when it is non-empty, and
     * returns every line of the data stream, each ending with lineSeparator, decoded by the
     * inherited createReader.
     */
    public synchronized String listToString(String path) throws FtpException {
        String command = messages[21];
        command = command + (path != null && path.length() > 0 ? " " + path : "");
        StringBuffer buffer = new StringBuffer();
        try {
            sendDataCommand(command);
            InputStreamReader streamReader = createReader(dataConnection.getInputStream());
            BufferedReader lineReader = new BufferedReader(streamReader);
            String line;
            while ((line = lineReader.readLine()) != null) {
                buffer.append(line).append(lineSeparator);
            }
            return buffer.toString();
        } catch (IOException ioException) {
            throw new FtpException(ioException.getMessage(), ioException);
        } finally {
            dataConnection.disconnect();
            if (isMultiLineReply()) {
                authenticate();
            }
        }
    }

    /**
     * Runs the same listing command as listToString but parses the lines with the parser that
     * login stored on the connection, then fires a ListingEvent over the results.
     */
    public synchronized Vector listNames(String path) throws FtpException {
        String command = messages[21];
        command = command + (path != null && path.length() > 0 ? " " + path : "");
        try {
            sendDataCommand(command);
            InputStreamReader streamReader = createReader(dataConnection.getInputStream());
            BufferedReader lineReader = new BufferedReader(streamReader);
            ListingParser listingParser = connection.getListingParser();
            Vector vector = new Vector();
            for (Enumeration enumeration = listingParser.parse(lineReader); enumeration.hasMoreElements(); ) {
                vector.addElement(enumeration.nextElement());
            }

            fireEvent(new ListingEvent(connection, vector.elements()));
            return vector;
        } catch (IOException ioException) {
            throw new FtpException(ioException.getMessage(), ioException);
        } finally {
            dataConnection.disconnect();
            if (isMultiLineReply()) {
                authenticate();
            }
        }
    }

    /**
     * Delegates to EntryListing, which works through this session by way of a SessionAdapter.
     */
    public FtpFile getFileInfo(String path) throws FtpException {
        EntryListing entryListing = new EntryListing();
        entryListing.setPath(path);
        entryListing.load(new SessionAdapter(this));
        return entryListing.getEntry();
    }

    /**
     * Lists path with messages[23], parses the lines with the shared entryParser and keeps the
     * entries whose name matches the pattern; unlike listToString, path is concatenated without a
     * null check, so a null path is sent as the text "null".
     */
    public Vector listFilesMatching(String path, String pattern) throws FtpException {
        // Compiled before any command is sent, so a bad pattern fails without opening a data
        // channel.
        Regex regex = compileRegex(pattern);
        try {
            sendDataCommand(messages[23] + path);
            InputStreamReader streamReader = createReader(dataConnection.getInputStream());
            BufferedReader lineReader = new BufferedReader(streamReader);
            Vector vector = new Vector();
            for (Enumeration enumeration = entryParser.parse(lineReader); enumeration.hasMoreElements(); ) {
                FtpFile ftpFile = (FtpFile) enumeration.nextElement();
                if (regex.matches(ftpFile.getName())) {
                    vector.addElement(ftpFile);
                }
            }

            fireEvent(new ListingEvent(connection, vector.elements()));
            return vector;
        } catch (IOException ioException) {
            throw new FtpException(ioException.getMessage(), ioException);
        } finally {
            dataConnection.disconnect();
            if (isMultiLineReply()) {
                authenticate();
            }
        }
    }

    /**
     * Passes a null pattern, for which compileRegex returns a PositiveRegex.
     */
    public Vector listFiles(String path) throws FtpException {
        return listFilesMatching(path, (String) null);
    }

    /**
     * Delegates the listing to ParsedLines through a SessionAdapter and copies its line array into
     * a new Vector.
     */
    public Vector getListing() throws FtpException {
        ParsedLines parsedLines = new ParsedLines();
        parsedLines.load(new SessionAdapter(this));
        return new Vector(Arrays.asList(parsedLines.getLines()));
    }

    /**
     * Sends messages[25], with the path added only when it is non-empty, and returns the raw data
     * lines unparsed.
     */
    public synchronized Vector listEntries(String path) throws FtpException {
        String command = messages[25];
        command = command + (path != null && path.length() > 0 ? " " + path : "");
        try {
            sendDataCommand(command);
            InputStreamReader streamReader = createReader(dataConnection.getInputStream());
            BufferedReader lineReader = new BufferedReader(streamReader);
            Vector vector = new Vector();
            String line;
            while ((line = lineReader.readLine()) != null) {
                vector.addElement(line);
            }

            return vector;
        } catch (IOException ioException) {
            throw new FtpException(ioException.getMessage(), ioException);
        } finally {
            dataConnection.disconnect();
            if (isMultiLineReply()) {
                authenticate();
            }
        }
    }

    /**
     * Sends messages[48] and returns the text between the first and last occurrence of a delimiter
     * in the reply; any failure, such as an index out of range, becomes FtpException with
     * messages[47].
     */
    public synchronized String getWorkingDirectory() throws FtpException {
        sendAndCheck(messages[48]);
        try {
            return response2.substring(response2.indexOf("") + 1, response2.lastIndexOf(""));
        } catch (Exception exception) {
            throw new FtpException(messages[47], exception);
        }
    }

    /**
     * After the change succeeds, replyText is refreshed from the server so the event reports the
     * directory the server actually chose.
     */
    public synchronized void changeDirectory2(String path) throws FtpException {
        sendAndCheck(messages[41] + path);
        replyText = getWorkingDirectory();
        fireEvent(new ChangeDirEvent(this, replyText));
    }

    /**
     * Sends messages[24] and then refreshes replyText and fires ChangeDirEvent, the same way
     * changeDirectory2 does.
     */
    public synchronized void getStatus() throws FtpException {
        sendAndCheck(messages[24]);
        replyText = getWorkingDirectory();
        fireEvent(new ChangeDirEvent(this, replyText));
    }

    /**
     * Sets the flag that decides whether retrieve aborts when the size lookup fails;
     * isAuthenticated returns that same flag.
     */
    public synchronized void setVerbose(boolean strict) {
        this.strict = strict;
    }

    public synchronized boolean isAuthenticated() {
        return strict;
    }

    public synchronized void makeDirectory(String path) throws FtpException {
        sendAndCheck(messages[34] + path);
        fireEvent(new CreateDirEvent(this, path, replyText));
    }

    /**
     * A recursive removal is handed to the inherited refreshDirectory and fires no event here;
     * otherwise messages[20] removes the single directory and DeleteDirEvent follows.
     */
    public synchronized void removeDirectory(String path, boolean recursive) throws FtpException {
        if (recursive) {
            refreshDirectory(path);
        } else {
            sendAndCheck(messages[20] + path);
            fireEvent(new DeleteDirEvent(this, path, replyText));
        }
    }

    /**
     * Returns the reply to messages[8] with everything before its first space removed and the rest
     * trimmed, so "abc def ghi" gives "def ghi".
     */
    public synchronized String getCurrentDirectory() throws FtpException {
        sendAndCheck(messages[8]);
        return response2.substring(response2.indexOf(" ")).trim();
    }

    /**
     * Also serves as the liveness probe in isOpen.
     */
    public synchronized String getSystemType() throws FtpException {
        sendAndCheck(messages[11]);
        return response2;
    }

    /**
     * Returns 0 while the inherited passive flag is set, and the current data mode otherwise.
     */
    public synchronized int getFreeSpace() {
        if (passive) {
            return 0;
        }
        return mode;
    }

    public synchronized void setIpv6(boolean ipv6) {
        this.ipv6 = ipv6;
    }

    public synchronized boolean isIpv6() {
        return ipv6;
    }

    /**
     * Mode 0 is accepted without any command, while 1 and 2 send their command only when the mode
     * actually changes; any other value throws and leaves mode as it was. For example, from mode
     * 2, setDataMode(1) sends messages[32], and a second setDataMode(1) sends nothing.
     */
    public synchronized void setDataMode(int newMode) throws FtpException {
        switch (newMode) {
            case 0:
                break;
            case 1:
                if (mode != 1) {
                    sendAndCheck(messages[32]);
                }
                break;
            case 2:
                if (mode != 2) {
                    sendAndCheck(messages[33]);
                }
                break;
            default:
                throw new FtpException(messages[31] + newMode);
        }
        mode = newMode;
    }

    /**
     * Picks the data type from the MIME type of fileName: a primary type equal to messages[54]
     * switches from 2 to 1, and any other type switches back to 2. Every failure, including an
     * FtpException from setDataMode, is rewrapped with messages[53].
     */
    private synchronized void updateTransferMode()
            throws FtpException {
        String contentType = new MimetypesFileTypeMap().getContentType(fileName);
        try {
            boolean matchesType = (new MimeType(contentType)).getPrimaryType().equals(messages[54]);
            if (matchesType && mode == 2) {
                setDataMode(1);
            } else if (!matchesType && mode != 2) {
                setDataMode(2);
            }
        } catch (Exception exception) {
            throw new FtpException(messages[53], exception);
        }
    }

    /**
     * This flag, not mode, is what decides whether sendDataCommand tries the passive path.
     */
    public synchronized boolean isBinary() {
        return retryEnabled;
    }

    public synchronized void setBinaryMode(boolean enabled) {
        retryEnabled = enabled;
    }

    /**
     * Forwards the value to the data connection's setMode.
     */
    public synchronized void setPacketSize(int type) {
        dataConnection.setMode(type);
    }

    /**
     * Forwards the value to the data connection's setType.
     */
    public synchronized void setKeepAliveInterval(int keepalive) {
        dataConnection.setType(keepalive);
    }

    /**
     * Stores the format read by parsePasvReply, or throws messages[15] when isValidHostFormat
     * rejects it.
     */
    public synchronized void setHostFormat(String format) throws FtpException {
        if (isValidHostFormat(format)) {
            hostFormat = format;
        } else {
            throw new FtpException(messages[15]);
        }
    }

    /**
     * Takes effect on the next connect, which then calls negotiateOptions.
     */
    public synchronized void setSecureMode(boolean enabled) {
        autoResumeEnabled = enabled;
    }

    public synchronized boolean isSecure() {
        return autoResumeEnabled;
    }

    /**
     * Reads the first three characters of the last reply as a number, so "230 ..." gives 230; a
     * reply that is too short or not numeric gives -1.
     */
    public synchronized int getTransferMode() {
        int code = -1;
        try {
            code = Integer.parseInt(response2.substring(0, 3));
        } catch (Exception ignored) {
        }
        return code;
    }

    /**
     * Returns the stored value, which this class itself does not otherwise use.
     */
    public synchronized int getReadTimeout() {
        return timeout2;
    }

    /**
     * Returns rangeStart, the lower bound handed to setTimeouts in active mode.
     */
    public synchronized int getFileCount() {
        return rangeStart;
    }

    /**
     * Returns rangeEnd, the upper bound handed to setTimeouts in active mode.
     */
    public synchronized int getDirectoryCount() {
        return rangeEnd;
    }

    public synchronized void setReadTimeout(int value) {
        timeout2 = value;
    }

    /**
     * Sets sendBeforeData, so it decides whether the passive data socket connects before the data
     * command is sent.
     */
    public synchronized void setKeepAlive(boolean enabled) {
        sendBeforeData = enabled;
    }

    public synchronized boolean isSendBeforeData() {
        return sendBeforeData;
    }

    /**
     * The new start may not exceed the current end; since both begin at 0, setRangeStart(5) throws
     * until something like setRangeEnd(10) has been called first.
     */
    public synchronized void setRangeStart(int start) {
        if (start > rangeEnd) {
            throw new IllegalArgumentException(messages[22]);
        }
        rangeStart = start;
    }

    /**
     * The new end may not fall below the current start, which keeps rangeStart no greater than
     * rangeEnd.
     */
    public synchronized void setRangeEnd(int end) {
        if (end < rangeStart) {
            throw new IllegalArgumentException(messages[4]);
        }
        rangeEnd = end;
    }

    /**
     * Sends messages[3] with the inherited directory field, then the account, but only when the
     * reply code is not 230 and an account is set, and then the password whenever one is set; each
     * step throws on an error reply.
     */
    private synchronized void sendCredentials() throws FtpException {
        sendAndCheck(messages[3] + directory);
        int code;
        try {
            code = getTransferMode();
        } catch (Exception exception) {
            throw new FtpException(messages[1] + response2);
        }
        if (code != 230 && account != null) {
            sendAndCheck(messages[2] + account);
        }
        if (password != null) {
            sendAndCheck(messages[0] + password);
        }
    }

    /**
     * Sends one command made of messages[55], the name, messages[56] and the value, and throws on
     * an error reply.
     */
    public synchronized void sendNamedCommand(String name, String value) throws FtpException {
        sendAndCheck(messages[55] + name + messages[56] +
                "" + value + "");
    }

    /**
     * A failure of the closing command is ignored so that the control socket is still
     * disconnected; the streams are dropped afterwards, and send refuses to run once the
     * connection is down.
     */
    private void disconnectQuietly() {
        try {
            sendAndCheck(messages[46]);
        } catch (Exception ignored) {
        }
        controlConnection.disconnect();
        reader = null;
        writer = null;
    }

    /**
     * Fires CommandSentEvent before writing, then flushes after every command so the server sees
     * it at once; an IOException is rethrown as ProtocolException.
     */
    public void send(String command) throws FtpException {
        ensureConnected();
        fireEvent(new CommandSentEvent(connection, command));
        try {
            writer.write(command + lineSeparator);
            writer.flush();
            logMessage(command);
        } catch (IOException ioException) {
            throw new ProtocolException(ioException.getMessage(), ioException);
        }
    }

    /**
     * Pairs every command with a reply read, which keeps the command-reply stream in step; an
     * error reply becomes FtpException.
     */
    private void sendAndCheck(String command) throws FtpException {
        send(command);
        checkReply();
    }

    /**
     * Uses exists on the listing to test for messages[35]; when it is found, it sends that
     * command, reads the reply without an error check and makes the data connection passive, and
     * otherwise makes it non-passive.
     */
    private void negotiateOptions() throws FtpException {
        if (exists(messages[35])) {
            send(messages[35]);
            authenticate();
            dataConnection.setPassive(true);
        } else {
            dataConnection.setPassive(false);
        }
    }

    /**
     * Reads one reply and throws FtpException carrying the reply text when isErrorReply holds for
     * it.
     */
    private void checkReply() throws FtpException {
        authenticate();
        if (isErrorReply()) {
            throw new FtpException(response2);
        } else {
            return;
        }
    }

    /**
     * Reads one complete reply into response2: blank lines before it are skipped, and when the
     * first line has '-' as its fourth character, readMultiline keeps reading up to the closing
     * line. If the stream has ended, response2 stays empty. ResponseEvent2 fires with the
     * collected text.
     */
    public void authenticate() throws FtpException {
        response2 = "";
        StringBuffer buffer = new StringBuffer();
        String line;
        try {
            line = reader.readLine();
            if (line != null && line.trim().equals("")) {
                do {
                    line = reader.readLine();
                } while (line.equals(""));
            }
            logMessage(line);
            if (line != null) {
                buffer.append(line).append(lineSeparator);
            }
            if (isMultiLineStart(line)) {
                readMultiline(buffer);
            }
        } catch (IOException ioException) {
            throw new ProtocolException(ioException.getMessage(), ioException);
        }
        response2 = buffer.toString();
        fireEvent(new ResponseEvent2(connection, response2));
    }

    /**
     * Uses the inherited encoding when it is set and the platform default otherwise; an unknown
     * encoding name becomes FtpException.
     */
    private void initStreams() throws FtpException {
        try {
            InputStream inputStream = controlConnection.getInputStream();
            OutputStream outputStream = controlConnection.getOutputStream();
            if (encoding != null) {
                reader = new BufferedReader(new InputStreamReader(inputStream, encoding));
                writer = new BufferedWriter(new OutputStreamWriter(outputStream, encoding));
            } else {
                reader = new BufferedReader(new InputStreamReader(inputStream));
                writer = new BufferedWriter(new OutputStreamWriter(outputStream));
            }
        } catch (UnsupportedEncodingException encodingException) {
            throw new FtpException(encodingException.getMessage(), encodingException);
        }
    }

    /**
     * Wraps both streams in buffers and copies raw bytes in mode 2 or converts line ends in any
     * other mode; an IOException becomes FtpException, and the returned count starts at offset.
     */
    private long transfer(InputStream inputStream, OutputStream outputStream, int direction, long offset, long total)
            throws FtpException {
        BufferedInputStream bufferedInput = new BufferedInputStream(inputStream);
        BufferedOutputStream bufferedOutput = new BufferedOutputStream(outputStream);
        try {
            return mode == 2 ? copyBinary(bufferedInput, bufferedOutput, direction, offset, total) : copyAscii(bufferedInput, bufferedOutput, direction, offset, total);
        } catch (IOException ioException) {
            throw new FtpException(ioException.getMessage(), ioException);
        }
    }

    /**
     * Copies in chunks of bufferSize, flushing after each one, until end of input or until the
     * inherited connected flag becomes true. Position starts at the resume offset, so with offset
     * 100 and two 512-byte reads it returns 1124.
     */
    private long copyBinary(BufferedInputStream input,
                            BufferedOutputStream output,
                            int direction, long position,
                            long total) throws IOException {
        byte[] data = new byte[bufferSize];
        int read;
        while ((read = input.read(data)) != -1 && !connected) {
            output.write(data, 0, read);
            output.flush();
            position += read;
            if (hasListeners()) {
                fireEvent(new ProgressEvent(connection, fileName, filePath, direction, position, total));
            }
        }
        return position;
    }

    /**
     * Rewrites line ends while copying. Direction 0, an upload, turns the local separator, read
     * from the system property named by messages[45], into lineSeparator, and direction 1 does the
     * reverse; other bytes may pass through convertByte.
     */
    private long copyAscii(BufferedInputStream input,
                           BufferedOutputStream output,
                           int direction, long position,
                           long total) throws IOException, FtpException {
        String systemLineSeparator = System.getProperties().getProperty(messages[45]);
        byte[] source;
        byte[] target;
        if (direction == 0) {
            source = systemLineSeparator.getBytes();
            target = lineSeparator.getBytes();
        } else {
            source = lineSeparator.getBytes();
            target = systemLineSeparator.getBytes();
        }
        // matched counts how many bytes of the source separator have been seen in a row, possibly
        // across chunk boundaries, and pending collects converted output between flushes.
        int matched = 0;
        long nextFlush = position + bufferSize;
        byte[] data = new byte[bufferSize];
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        int read;
        while ((read = input.read(data)) != -1 && !connected) {
            // Replace each complete source line separator with the target one
            for (int i = 0; i < read; i++) {
                if (data[i] == source[matched]) {
                    matched++;
                    if (matched == source.length) {
                        pending.write(target);
                        position += target.length;
                        matched = 0;
                    }
                } else {
                    // A broken partial match writes the bytes matched so far, and the current byte
                    // is then written without charset conversion; for a two-byte source AB, input
                    // AX becomes A followed by X.
                    if (matched > 0) {
                        pending.write(source, 0, matched);
                        position += matched;
                        matched = 0;
                    } else if (direction == 0) {
                        data[i] = (byte) convertByte(data[i], getResponseText(), getEncoding());
                    } else {
                        data[i] = (byte) convertByte(data[i], getEncoding(), getResponseText());
                    }

                    pending.write(data[i]);
                    position++;
                }
            }

            // Pending output is written once position passes the threshold; the threshold only
            // advances when listeners exist, so without listeners every later chunk is written as
            // soon as it is read.
            if (position >= nextFlush) {
                output.write(pending.toByteArray());
                output.flush();
                pending.reset();
                if (hasListeners()) {
                    fireEvent(new ProgressEvent(connection, fileName, filePath, direction, position, total));
                    nextFlush = position + bufferSize;
                }
            }
        }
        // A separator match still incomplete at end of input is written out as ordinary bytes.
        if (matched > 0) {
            pending.write(source, 0, matched);
            position += matched;
        }
        byte[] buffer = pending.toByteArray();
        if (buffer != null && buffer.length > 0) {
            output.write(buffer);
            pending.reset();
        }
        output.flush();
        // This final ProgressEvent fires whether or not listeners exist, and the returned position
        // counts the output bytes plus the starting offset.
        fireEvent(new ProgressEvent(connection, fileName, filePath, direction, position, total));
        return position;
    }

    /**
     * Gives direct access to the data connection's input stream.
     */
    public InputStream getDataStream() throws FtpException {
        return dataConnection.getInputStream();
    }

    /**
     * Opens a data channel and sends command on the control connection. In passive mode it probes
     * first, and if the probe fails it turns passive mode off for good and reruns itself in active
     * mode. Both paths leave response2 holding the command's reply.
     */
    public void sendDataCommand(String command) throws FtpException {
        if (retryEnabled) {
            try {
                sendPassiveProbe();
            } catch (FtpException exception) {
                retryEnabled = false;
                sendDataCommand(command);
            }
            if (retryEnabled) {
                // The first four fields are the host and the rest the port, as parsePort reads
                // them.
                String[] fields = parsePasvReply(response2);
                // Taken before connecting so that, if the advertised host cannot be reached, the
                // control host can be tried instead.
                String controlHost = ((SocketConnection2) controlConnection).getSocket().getInetAddress().getHostAddress();
                if (!sendBeforeData) {
                    sendAndCheck(command);
                }
                try {
                    if (socksHost == null) {
                        dataConnection.connect(overrideHost != null ? overrideHost : joinAddress(fields),
                                parsePort(fields), timeout, limit);
                    } else {
                        dataConnection.connectProxy(overrideHost != null ? overrideHost : joinAddress(fields),
                                parsePort(fields), timeout, limit, socksHost, socksPort,
                                proxyUser, proxyPassword, null);
                    }
                } catch (Exception exception) {
                    if (controlHost.equals(joinAddress(fields))) {
                        throw new FtpException(messages[40] + joinAddress(fields), exception);
                    }
                    overrideHost = controlHost;
                    logMessage(messages[40] + joinAddress(fields) + messages[39] +
                            controlHost);
                    dataConnection.connect(controlHost, parsePort(fields), timeout, limit);
                }
                if (sendBeforeData) {
                    // If the server rejects the command, the data connection just opened is closed
                    // before the error is rethrown.
                    try {
                        sendAndCheck(command);
                    } catch (FtpException exception) {
                        dataConnection.disconnect();
                        throw exception;
                    }
                }
            }
        } else {
            // The active path sets up the data connection with the port range and timeout,
            // announces its address with messages[38] and only then sends the command.
            dataConnection.setTimeouts(rangeStart, rangeEnd, timeout);
            sendAndCheck(messages[38] + buildPortArgument());
            sendAndCheck(command);
            dataConnection.setRange(timeout, limit);
        }
    }

    /**
     * true selects mode 1 and false selects mode 2.
     */
    public synchronized void setAsciiMode(boolean ascii) {
        setMode(ascii ? 1 : 2);
    }

    /**
     * Rethrows a rejected change as IllegalStateException, so callers need no checked exception.
     */
    public synchronized void setMode(int newMode) {
        try {
            setDataMode(newMode);
        } catch (FtpException exception) {
            throw new IllegalStateException(exception.getMessage());
        }
    }

    /**
     * Delegates to storeFile with unique set to false; note that total and offset appear in a
     * different order here than in storeFile.
     */
    public String uploadStream(InputStream inputStream, String path, boolean binary,
                               long total, long offset, boolean append) throws FtpException {
        return storeFile(inputStream, path, append, offset, total, false);
    }

    public void downloadStream(OutputStream outputStream, String path, long offset) throws FtpException {
        retrieve(outputStream, path, offset);
    }

    public InputStream openInputStream(String path, long offset) throws FtpException {
        return retrieveStream(path, offset);
    }

    public OutputStream openOutputStream(String path, boolean append, long offset) throws FtpException {
        return storeStream(path, append, offset);
    }

    public void setAccessDate(String path, Date date) throws FtpException {
        throw new FtpException(path);
    }

    public void setCreationDate(String path, Date date) throws FtpException {
        throw new FtpException(path);
    }

    public void copyFile(String sourcePath, String targetPath) throws FtpException {
        throw new FtpException(sourcePath);
    }

    /**
     * Delegates to changeDirectory2, as changeDirectory does.
     */
    public void setWorkingDirectory(String path) throws FtpException {
        changeDirectory2(path);
    }

    public void changeDirectory(String path) throws FtpException {
        changeDirectory2(path);
    }

    /**
     * Delegates to getStatus, which also refreshes replyText.
     */
    public void refresh() throws FtpException {
        getStatus();
    }

    /**
     * Sets bufferSize, which is both the chunk size of each copy and the ASCII flush threshold.
     */
    public synchronized void setWindowSize(int size) {
        bufferSize = size;
    }

    public synchronized boolean isKeepAlive() {
        return sendBeforeData;
    }

    /**
     * Pins both range bounds to one port; because they end up equal, the ordering rule kept by
     * setRangeStart and setRangeEnd still holds.
     */
    public synchronized void setDataPort(int dataPort) {
        rangeStart = dataPort;
        rangeEnd = dataPort;
    }

    public synchronized int getDataPort() {
        return rangeStart;
    }

    public synchronized boolean isReady() {
        return isOpen();
    }

    public synchronized void setRetryCount(int retry) {
    }

    /**
     * Returns null when the control channel is not a SocketConnection2.
     */
    public Socket getSocket() {
        return controlConnection instanceof SocketConnection2 ? ((SocketConnection2) controlConnection).getSocket() : null;
    }

    /**
     * Skips offset bytes of the input; skip may return fewer bytes than asked, so it loops, and a
     * result of zero or less ends the loop, leaving a short input silently at its end. For offset
     * 1000, skips of 600 and then 400 finish the loop.
     */
    private void beginTransfer(InputStream inputStream, long offset) throws FtpException {
        try {
            for (long skipped = 0; skipped < offset; ) {
                long count = inputStream.skip(offset - skipped);
                if (count <= 0) {
                    break;
                }
                skipped += count;
            }
        } catch (IOException ioException) {
            throw new FtpException(ioException.getMessage(), ioException);
        }
    }

    public void closeDataConnection() {
        dataConnection.disconnect();
    }

    /**
     * Builds the host string from the first four fields.
     */
    private String joinAddress(String[] fields) {
        return fields[0] + "" + fields[1] + "" + fields[2] + "" + fields[3];
    }

    /**
     * Copies every remaining token into an array sized by countTokens.
     */
    private String[] toArray(StringTokenizer tokenizer) {
        String[] tokens = new String[tokenizer.countTokens()];
        int i = 0;
        while (tokenizer.hasMoreTokens()) {
            tokens[i++] = tokenizer.nextToken();
        }
        return tokens;
    }

    private boolean isValidHostFormat(String format) {
        boolean valid = true;
        StringTokenizer tokenizer = new StringTokenizer(format.substring(0, format.length()), "");
        if (tokenizer.countTokens() == 4) {
            valid = true;
        }
        return valid;
    }

    /**
     * In IPv4 the port comes from two fields as high*256+low, so "19" and "136" give 5000; in IPv6
     * mode fields[4] holds the whole port.
     */
    private int parsePort(String[] fields) {
        if (!ipv6) {
            return Integer.parseInt(fields[4]) * 256 + Integer.parseInt(fields[5]);
        } else {
            return Integer.parseInt(fields[4]);
        }
    }

    /**
     * Splits the passive reply into host and port fields. Without a host format, the fields come
     * from between delimiters in the reply, or from the second word when no delimiter is found,
     * and at least six fields are required or messages[28] is thrown; with a host format,
     * parseCustomReply builds them.
     */
    private String[] parsePasvReply(String reply) throws FtpException {
        if (ipv6) {
            return parseEpsvReply(reply);
        } else {
            StringTokenizer tokenizer;
            if (!StringTools.isValidString(hostFormat)) {
                int start = reply.indexOf("");
                if (start == -1) {
                    String address = parseSimpleReply(reply);
                    tokenizer = new StringTokenizer(address, "");
                } else {
                    int end = reply.indexOf("", start);
                    tokenizer = new StringTokenizer(reply.substring(start + 1, end), "");
                }
                int count = tokenizer.countTokens();
                if (count < 6) {
                    throw new FtpException(messages[28]);
                }
                String[] fields = new String[count];
                for (int i = 0; i < fields.length; i++) {
                    fields[i] = tokenizer.nextToken();
                }

                return fields;
            } else {
                return parseCustomReply(reply);
            }
        }
    }

    /**
     * Takes the host fields from hostFormat and only the last two reply fields as the port, so a
     * format with four parts and a reply ending "19,136" gives those four parts followed by "19"
     * and "136".
     */
    private String[] parseCustomReply(String reply) throws FtpException {
        if (isValidHostFormat(hostFormat)) {
            StringTokenizer hostTokenizer = new StringTokenizer(hostFormat.substring(0, hostFormat.length()), "");
            int start = reply.indexOf("");
            int end = reply.indexOf("");
            StringTokenizer replyTokenizer = new StringTokenizer(reply.substring(start + 1, end), "");
            String[] replyFields = toArray(replyTokenizer);
            int count = hostTokenizer.countTokens();
            String[] fields = new String[count + 2];
            int i;
            for (i = 0; i < count; i++) {
                fields[i] = hostTokenizer.nextToken();
            }

            fields[i] = replyFields[replyFields.length - 2];
            fields[i + 1] = replyFields[replyFields.length - 1];
            return fields;
        } else {
            throw new FtpException(messages[15]);
        }
    }

    /**
     * Takes the port as the first token between delimiters in the extended reply, or runs to the
     * end of the reply when only the opening delimiter is present, and throws messages[26] when
     * neither is found. The host fields come from the control socket's remote address, with the
     * port placed last.
     */
    private String[] parseEpsvReply(String reply) throws FtpException {
        int start = 0;
        int end = 0;
        if (reply.indexOf("") != -1) {
            start = reply.indexOf("");
            end = reply.indexOf("");
        } else if (reply.indexOf("") != -1) {
            start = reply.indexOf("");
            end = reply.length();
        } else {
            throw new FtpException(messages[26]);
        }
        StringTokenizer tokenizer = new StringTokenizer(reply.substring(start + 1, end), "");
        String dataPort = tokenizer.nextToken();
        String controlHost = ((SocketConnection2) controlConnection).getSocket().getInetAddress().getHostAddress();
        tokenizer = new StringTokenizer(controlHost.substring(0, controlHost.length()), "");
        int count = tokenizer.countTokens();
        String[] fields = new String[count + 1];
        int i;
        for (i = 0; i < count; i++) {
            fields[i] = tokenizer.nextToken();
        }

        fields[i] = dataPort;
        return fields;
    }

    /**
     * Accepts only a reply of exactly two space-separated words and returns the second one; any
     * other shape throws messages[36].
     */
    private String parseSimpleReply(String reply) throws FtpException {
        StringTokenizer tokenizer = new StringTokenizer(reply, " ");
        if (tokenizer.countTokens() == 2) {
            tokenizer.nextToken();
            return tokenizer.nextToken();
        } else {
            throw new FtpException(messages[36]);
        }
    }

    /**
     * Builds the active-mode address argument from the proxy host's address when one is set, or
     * from the control socket's local address otherwise. Each byte is printed unsigned, so -64
     * becomes 192, and the data server socket's port follows as a high byte and a low byte, so
     * 5000 gives 19 and 136.
     */
    private String buildPortArgument() throws FtpException {
        byte[] address;
        try {
            if (getProxyHost() != null) {
                address = InetAddress.getByName(getProxyHost()).getAddress();
            } else {
                address = ((SocketConnection2) controlConnection).getSocket().getLocalAddress().getAddress();
            }
        } catch (Exception exception) {
            throw new FtpException(exception.getMessage(), exception);
        }
        String argument = "";
        for (int i = 0; i < address.length; i++) {
            argument = argument + (address[i] & 0xff) + "";
        }

        int localPort = ((SocketConnection2) dataConnection).getServerSocket().getLocalPort();
        argument = argument + Integer.toString(localPort >> 8 & 0xff) + "";
        argument = argument + Integer.toString(localPort & 0xff);
        return argument;
    }

    /**
     * Throws messages[10] when the control connection is down, before anything is written.
     */
    private void ensureConnected() throws FtpException {
        if (!controlConnection.isConnected()) {
            throw new FtpException(messages[10]);
        } else {
            return;
        }
    }

    /**
     * True for a line such as "220-Hello", whose fourth character is '-'; null and short lines
     * return false.
     */
    private boolean isMultiLineStart(String line) {
        return line != null && line.length() > 3 && line.charAt(3) == '-';
    }

    /**
     * Appends lines until one starts with the opening code followed by a space, so "220-a", "x"
     * and then "220 b" end the reply at "220 b"; end of stream also stops the loop.
     */
    private void readMultiline(StringBuffer buffer) throws IOException {
        String code = buffer.toString().substring(0, 3);
        String terminator = code + " ";
        String line;
        while ((line = reader.readLine()) != null) {
            if (line != null) {
                logMessage(line);
                buffer.append(line).append(lineSeparator);
                if (line.startsWith(terminator)) {
                    break;
                }
            }
        }
    }

    private boolean isMultiLineReply() {
        return response2.startsWith("");
    }

    /**
     * Sends messages[43] in IPv6 mode and messages[42] otherwise; an error reply throws, which
     * sendDataCommand treats as lack of passive support.
     */
    private void sendPassiveProbe() throws FtpException {
        if (!ipv6) {
            sendAndCheck(messages[42]);
        } else {
            sendAndCheck(messages[43]);
        }
    }

    private boolean isErrorReply() {
        return response2.startsWith("") ||
                response2.startsWith("");
    }

    /**
     * Re-encodes one byte by decoding it in fromCharset and returning the first byte of its
     * encoding in toCharset, so a character that needs several bytes keeps only its first one. A
     * missing, empty or equal charset returns the value unchanged, and an unknown charset throws
     * UnsupportedEncodingException, which transfer rewraps as FtpException.
     */
    private int convertByte(int value, String fromCharset,
                            String toCharset) throws IOException {
        int result = value;
        if (fromCharset != null && toCharset != null && fromCharset.length() != 0 && toCharset.length() != 0) {
            if (fromCharset.equalsIgnoreCase(toCharset)) {
                return result;
            }
            byte[] bytes = new byte[1];
            bytes[0] = (byte) value;
            String decoded = new String(bytes, fromCharset);
            bytes = decoded.getBytes(toCharset);
            return bytes[0];
        } else {
            return result;
        }
    }

    /**
     * A null or empty pattern yields a PositiveRegex; a pattern the factory cannot compile becomes
     * FtpException.
     */
    private Regex compileRegex(String pattern) throws FtpException {
        try {
            return StringTools.isValidString(pattern) ? regexFactory.create(pattern) : new PositiveRegex();
        } catch (Exception exception) {
            throw new FtpException(exception.getMessage(), exception);
        }
    }

    /**
     * Returns the characters as a new array, and a one-character value gets an extra XOR with a
     * fixed character before decode runs.
     */
    private static char[] decodeChars(String value) {
        char[] work = value.toCharArray();
        if (work.length == 1) {
            work[0] ^= 'i';
        }
        return work;
    }

    // Reverses the XOR encoding of the string constants
    private static String decode(char[] work) {
        for (int i = 0; i < work.length; i++) {
            work[i] ^= ((char) (i % 5)) == 0 ?
                    '(' : ((char) (i % 5)) == 1 ?
                    '<' : ((char) (i % 5)) == 2 ?
                    '2' : ((char) (i % 5)) == 3 ?
                    'r' : 'i';
        }

        return new String(work).intern();
    }

    static {
        // Builds the 59-entry messages table and lineSeparator before the shared parser and regex
        // factory, so every constant is ready before any instance exists.
        String[] strings = new String[59];
        lineSeparator = decode(decodeChars(""));
        strings[0] = decode(decodeChars(""));
        strings[1] = decode(decodeChars(""));
        strings[2] = decode(decodeChars(""));
        strings[3] = decode(decodeChars(""));
        strings[4] = decode(decodeChars(""));
        strings[5] = decode(decodeChars(""));
        strings[6] = decode(decodeChars(""));
        strings[7] = decode(decodeChars(""));
        strings[8] = decode(decodeChars(""));
        strings[9] = decode(decodeChars(""));
        strings[10] = decode(decodeChars(""));
        strings[11] = decode(decodeChars(""));
        strings[12] = decode(decodeChars(""));
        strings[13] = decode(decodeChars(""));
        strings[14] = decode(decodeChars(""));
        strings[15] = decode(decodeChars(""));
        strings[16] = decode(decodeChars(""));
        strings[17] = decode(decodeChars(""));
        strings[18] = decode(decodeChars(""));
        strings[19] = decode(decodeChars(""));
        strings[20] = decode(decodeChars(""));
        strings[21] = decode(decodeChars(""));
        strings[22] = decode(decodeChars(""));
        strings[23] = decode(decodeChars(""));
        strings[24] = decode(decodeChars(""));
        strings[25] = decode(decodeChars(""));
        strings[26] = decode(decodeChars(""));
        strings[27] = decode(decodeChars(""));
        strings[28] = decode(decodeChars(""));
        strings[29] = decode(decodeChars(""));
        strings[30] = decode(decodeChars(""));
        strings[31] = decode(decodeChars(""));
        strings[32] = decode(decodeChars(""));
        strings[33] = decode(decodeChars(""));
        strings[34] = decode(decodeChars(""));
        strings[35] = decode(decodeChars(""));
        strings[36] = decode(decodeChars(""));
        strings[37] = decode(decodeChars(""));
        strings[38] = decode(decodeChars(""));
        strings[39] = decode(decodeChars(""));
        strings[40] = decode(decodeChars(""));
        strings[41] = decode(decodeChars(""));
        strings[42] = decode(decodeChars(""));
        strings[43] = decode(decodeChars(""));
        strings[44] = decode(decodeChars(""));
        strings[45] = decode(decodeChars(""));
        strings[46] = decode(decodeChars(""));
        strings[47] = decode(decodeChars(""));
        strings[48] = decode(decodeChars(""));
        strings[49] = decode(decodeChars(""));
        strings[50] = decode(decodeChars(""));
        strings[51] = decode(decodeChars(""));
        strings[52] = decode(decodeChars(""));
        strings[53] = decode(decodeChars(""));
        strings[54] = decode(decodeChars(""));
        strings[55] = decode(decodeChars(""));
        strings[56] = decode(decodeChars(""));
        strings[57] = decode(decodeChars(""));
        strings[58] = decode(decodeChars(""));
        messages = strings;
        entryParser = new MailListParser();
        regexFactory = new Perl5RegexFactory();
    }
}
