/*
 * Connects to a mail server over a direct or proxied socket, logs in, and exchanges tagged text
 * commands, returning either the raw response text or values parsed from it, such as mailbox
 * names, message counts, ids and whole messages. Most commands go through sendCommand, which
 * writes a numbered tag plus the command and reads lines until one begins with that tag and the
 * completion marker; fetching, appending and CRAM-MD5 login run their own variants of that
 * exchange. The open streams are the connection state, so connect must succeed before any command,
 * and disconnect or a failed login clears them. Most operations lock on the instance, and
 * listeners registered with addListener are told of sent commands, responses, progress and fetched
 * messages. Every command word, marker and error text comes from static string arrays built when
 * the class loads.
 */
package com.elrorio.inet.event;

import com.elrorio.inet.MailMessage;
import com.elrorio.inet.mime.ParameterizedHeader;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.LicenseChecker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * IMAP client.
 */
public class ImapClient implements Serializable {
    /**
     * Null means not connected: isConnected tests only this field, connect sets it together with
     * outputStream, and disconnect or a failed login clears both.
     */
    protected transient BufferedInputStream inputStream;
    protected transient BufferedOutputStream outputStream;
    /**
     * Not serialized; the constructor creates it empty, and the fire methods copy it under the
     * lock before notifying anyone.
     */
    protected transient Vector listeners;
    /**
     * Mailbox used by getMessageCount; connect sets it after login, and selectMailbox sets it only
     * after the server accepts the selection.
     */
    protected String selectedMailbox;
    protected String host;
    protected String password;
    protected String username;
    /**
     * Read once per connect to choose between authenticateCramMd5 and login.
     */
    protected int authMethod;
    /**
     * Milliseconds allowed to open the socket, passed to TimedSocket; changing it affects only
     * later calls to connect.
     */
    protected int timeout;
    protected int port;
    /**
     * Read timeout in milliseconds applied to the socket in connect; zero or negative leaves the
     * socket's default.
     */
    protected int soTimeout;
    /**
     * Holds only the last value given to setTimeouts; the individual setters can change timeout
     * and soTimeout afterwards without updating it.
     */
    protected int timeouts;
    private transient PrintStream logStream;
    private transient Socket socket;
    private boolean debug;
    private boolean deleteOnFetch;
    /**
     * Source of command tags 0, 1, 2 and so on; each command takes the next number, and its
     * response lines are matched by that tag prefix.
     */
    private int commandCounter;
    /**
     * Proxy type handed to TimedSocket when none has been set, and restored by resetProxy.
     */
    private static final String DEFAULT_PROXY_TYPE = fromXorChars(toXorChars(""));
    private static final int DEFAULT_PROXY_PORT = 1080;
    private String proxyHost;
    private int proxyPort;
    private String proxyUser;
    private String proxyPassword;
    private String proxyType;
    /**
     * readLine drops every CR byte and ends a line at LF.
     */
    private static final byte CR = 0x0d;
    private static final byte LF = 0x0a;
    /**
     * Values accepted by setAuthMethod; any other value is stored as AUTH_PLAIN.
     */
    public static final int AUTH_PLAIN = 0;
    public static final int AUTH_CRAM_MD5 = 1;
    /**
     * Indexes into FLAG_SETS, chosen by the fs argument of storeFlags.
     */
    public static final int FLAGS_REPLACE = 0;
    public static final int FLAGS_ADD = 1;
    public static final int FLAGS_REMOVE = 2;
    /**
     * Looked up by storeFlags; an index outside the array becomes a WrappedException naming the
     * bad value.
     */
    private static final String[] FLAG_SETS = new String[] {
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars(""))
    };
    /**
     * Indexes into FETCH_ITEMS, chosen by the fm argument of storeFlags; deleteMessage and
     * deleteMessages use ITEM_3.
     */
    public static final int ITEM_0 = 0;
    public static final int ITEM_1 = 1;
    public static final int ITEM_2 = 2;
    public static final int ITEM_3 = 3;
    public static final int ITEM_4 = 4;
    public static final int ITEM_5 = 5;
    private static final String[] FETCH_ITEMS = new String[] {
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars(""))
    };
    /**
     * Appended to every command written, used as the delimiter set when splitting responses into
     * lines, and used to join the lines that sendCommand returns.
     */
    private static final String LINE_TERMINATOR = fromXorChars(toXorChars(""));
    /**
     * Command words, response markers and error texts, looked up by index throughout the class.
     */
    private static final String[] MESSAGES = new String[] {
        fromXorChars(toXorChars("")),   // 0
        fromXorChars(toXorChars("")),   // 1
        fromXorChars(toXorChars("")),   // 2
        fromXorChars(toXorChars("")),   // 3
        fromXorChars(toXorChars("")),   // 4
        fromXorChars(toXorChars("")),   // 5
        fromXorChars(toXorChars("")),   // 6
        fromXorChars(toXorChars("")),   // 7
        fromXorChars(toXorChars("")),   // 8
        fromXorChars(toXorChars("")),   // 9
        fromXorChars(toXorChars("")),   //10
        fromXorChars(toXorChars("")),   //11
        fromXorChars(toXorChars("")),   //12
        fromXorChars(toXorChars("")),   //13
        fromXorChars(toXorChars("")),   //14
        fromXorChars(toXorChars("")),   //15
        fromXorChars(toXorChars("")),   //16
        fromXorChars(toXorChars("")),   //17
        fromXorChars(toXorChars("")),   //18
        fromXorChars(toXorChars("")),   //19
        fromXorChars(toXorChars("")),   //20
        fromXorChars(toXorChars("")),   //21
        fromXorChars(toXorChars("")),   //22
        fromXorChars(toXorChars("")),   //23
        fromXorChars(toXorChars("")),   //24
        fromXorChars(toXorChars("")),   //25
        fromXorChars(toXorChars("")),   //26
        fromXorChars(toXorChars("")),   //27
        fromXorChars(toXorChars("")),   //28
        fromXorChars(toXorChars("")),   //29
        fromXorChars(toXorChars("")),   //30
        fromXorChars(toXorChars("")),   //31
        fromXorChars(toXorChars("")),   //32
        fromXorChars(toXorChars("")),   //33
        fromXorChars(toXorChars("")),   //34
        fromXorChars(toXorChars("")),   //35
        fromXorChars(toXorChars("")),   //36
        fromXorChars(toXorChars("")),   //37
        fromXorChars(toXorChars("")),   //38
        fromXorChars(toXorChars("")),   //39
        fromXorChars(toXorChars("")),   //40
        fromXorChars(toXorChars("")),   //41
        fromXorChars(toXorChars("")),   //42
        fromXorChars(toXorChars("")),   //43
        fromXorChars(toXorChars("")),   //44
        fromXorChars(toXorChars("")),   //45
        fromXorChars(toXorChars("")),   //46
        fromXorChars(toXorChars("")),   //47
        fromXorChars(toXorChars(""))    //48
    };

    // ---------------------------------------------------------------------------

    public ImapClient() {
        // Defaults: port 143, 30 000 ms for every timeout, plain login, logging to standard
        // output, no proxy host.
        listeners = new Vector();
        selectedMailbox = "";
        host = "";
        password = "";
        username = "";
        authMethod = AUTH_PLAIN;
        timeout = 30 * 1000;
        port = 143;
        soTimeout = 30 * 1000;
        timeouts = 30 * 1000;
        logStream = System.out;
        proxyPort = DEFAULT_PROXY_PORT;
        proxyType = DEFAULT_PROXY_TYPE;

        // Runs on every construction, including through the three-argument constructor; if the
        // check fails, a RuntimeException carrying the checker's message is thrown and no instance
        // is produced.
        LicenseChecker checker = new LicenseChecker();
        if (!checker.checkLicense()) {
            throw new RuntimeException(checker.getMessage());
        }
    }

    public ImapClient(String host, String user, String pass) {
        // Runs the defaults and the license check first, then overrides host and credentials.
        this();
        this.host = host;
        this.username = user;
        setPassword(pass);
    }

    /**
     * Set the authentication method.  See AUTH_PLAIN, and AUTH_CRAM_MD5.
     */
    public void setAuthMethod(int method) {
        // Unknown values fall back silently instead of throwing; for example setAuthMethod(5)
        // leaves AUTH_PLAIN in place.
        switch (method) {
            case AUTH_PLAIN:
            case AUTH_CRAM_MD5:
                authMethod = method;
                break;
            default:
                authMethod = AUTH_PLAIN;
        }
    }

    /**
     * Get the authentication method.
     */
    public int getAuthMethod() {
        return authMethod;
    }

    /**
     * Set the time out used when connecting to the server.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isConnected() {
        return (inputStream != null);
    }

    /**
     * Whether to log debug information.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Logging information is output to this stream.
     */
    public void setLogStream(PrintStream stream) {
        logStream = stream;
    }

    public PrintStream getLogStream() {
        return logStream;
    }

    public void setDeleteOnFetch(boolean delete) {
        // When true, fetchMessage marks each message deleted through deleteMessage once its fetch
        // has completed.
        deleteOnFetch = delete;
    }

    public boolean isDeleteOnFetch() {
        return deleteOnFetch;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    // ---------------------------------------------------------------------------


    /**
     * Get an Enumeration of the mailbox names reported by the server.
     */
    public Enumeration listMailboxNames() throws WrappedException {
        Vector mailboxNames = new Vector();
        // Sends MESSAGES[11], then keeps each response line's text after its first ten characters;
        // a 14-character line yields its last 4, and lines of ten characters or fewer are dropped.
        String output = sendCommand(MESSAGES[11]);

        // Every character of LINE_TERMINATOR acts as a delimiter and runs of them collapse, so no
        // empty lines reach the loop.
        StringTokenizer st = new StringTokenizer(output, LINE_TERMINATOR);

        String line;
        while (st.hasMoreTokens()) {
            line = st.nextToken();
            if (line != null && line.length() > 10) {
                mailboxNames.addElement(line.substring(10));
            }
        }

        return mailboxNames.elements();
    }

    public Enumeration listAllMailboxes() throws WrappedException {
        // Both nulls are replaced inside listMailboxes, with MESSAGES[32] as the reference and an
        // empty mailbox pattern.
        return listMailboxes(null, null);
    }

    /**
     * List of mailbox.
     */
    public Enumeration listMailboxes(String reference, String mailbox) throws WrappedException {
        Vector mailboxNames = new Vector();

        if ((reference == null) || (reference.length() == 0)) {
            reference = MESSAGES[32];
        }

        if ((mailbox == null) || (mailbox.length() == 0)) {
            mailbox = "";
        }

        // Reference and pattern are joined by one space; with an empty pattern the command ends in
        // that space.
        String output = sendCommand(MESSAGES[33] + reference + " " + mailbox);

        StringTokenizer st = new StringTokenizer(output, LINE_TERMINATOR);

        String line;
        while (st.hasMoreElements()) {
            line = st.nextToken();
            if (line.endsWith("")) {
                char[] c = line.toCharArray();
                // Scans backwards from the second-last character for a double quote; for the line
                // x "ab" (length 6) it starts at index 4, finds the quote at index 2, and
                // substring(3, 5) gives ab.
                int pos = c.length - 2;
                int quotePos = -1;

                // The loop stops at index 1, so a quote at index 0 is never found; quotePos then
                // stays -1 and the name starts at the first character.
                for (int i = pos; i > 0; i--) {
                    if (c[i] == '"') {
                        quotePos = i;
                        break;
                    }
                }

                line = line.substring(quotePos + 1, line.length() - 1);
            } else {
                // Otherwise the name is the text after the last space, trimmed.
                line = line.substring(line.lastIndexOf(" ")).trim();
            }
            // When the extracted name both starts and ends with the marker, the first character is
            // dropped and the text is cut at the marker's last occurrence.
            if (line.startsWith("") && line.endsWith("")) {
                line = line.substring(1, line.lastIndexOf(""));
            }
            mailboxNames.addElement(line);
        }

        return mailboxNames.elements();
    }

    /**
     * Fetches a message at the specified index.
     */
    public MailMessage fetchMessage(int index) throws WrappedException {
        // Runs its own exchange instead of sendCommand because the message arrives as a literal of
        // a declared byte count that must be read as raw bytes, not as lines.
        MailMessage mailMessage = null;
        String cmd = null;
        String cmdId = null;

        // The tag, the request and the whole response are handled under one lock, so no other
        // command's lines can interleave with the literal.
        synchronized (this) {
            cmdId = "" + (commandCounter++);
            cmd = cmdId + " " + MESSAGES[22] + index + MESSAGES[30];

            try {

                if (!isConnected()) {
                    // Thrown inside the try, so the catch at the end wraps it again in a
                    // WrappedException with the same message.
                    throw new WrappedException(MESSAGES[28]);
                }

                outputStream.write((cmd + LINE_TERMINATOR).getBytes());
                outputStream.flush();
                fireCommandSent(cmd);
                log(MESSAGES[26] + cmd);

                String line = readLine(inputStream);
                log(MESSAGES[5] + line);

                // A first line starting with this tag plus MESSAGES[31] or MESSAGES[24] means the
                // server refused the command outright.
                if (line.startsWith(cmdId + MESSAGES[31]) || line.startsWith(cmdId + MESSAGES[24])) {
                    throw new WrappedException(line);
                }

                // Skips untagged lines until the one that announces the literal; if the stream
                // ends first, readLine's EOFException is wrapped by the catch.
                while (!line.startsWith(MESSAGES[25] + index + MESSAGES[27])) {
                    line = readLine(inputStream);
                    log(MESSAGES[5] + line);
                }

                // The size is the number between the first '{' and the next '}', so a line ending
                // in {2048} gives 2048; a line without it makes parsing throw, and the catch wraps
                // that.
                int open = line.indexOf('{');
                int close = line.indexOf('}', open);
                int size = Integer.parseInt(line.substring(open + 1, close));

                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                int b;

                // Reads exactly size bytes; an end of stream before that aborts the fetch.
                for (int index2 = 0; index2 < size; index2++) {
                    b = inputStream.read();
                    if (b == -1) {
                        throw new EOFException("Unexpected end of stream");
                    }
                    bout.write(b);
                    // Reports progress at every multiple of 1024 past the first byte; a 3000-byte
                    // message reports at 1024 and 2048, then once more at 3000 below.
                    if ((index2 != 0) && ((index2 % 1024) == 0)) {
                        fireProgress(index, index2, size);
                    }
                }
                // Sent even for an empty literal, as (index, 0, 0).
                fireProgress(index, size, size);

                // The message is built and given to listeners before the closing tagged line is
                // read, so they see it even if that later read fails.
                mailMessage = new MailMessage(bout.toByteArray());
                fireMessageReceived(mailMessage);

                // Drains the rest of the response up to this tag's completion line; the lines
                // skipped here are not logged.
                do {
                    line = readLine(inputStream);
                } while (!line.startsWith(cmdId + MESSAGES[29]));
                log(MESSAGES[5] + line);
                fireResponse(line);

                // Runs after the fetch response is consumed and while the lock is still held; the
                // lock is reentrant, so the nested sendCommand does not block, and a failure here
                // means the fetched message is not returned.
                if (deleteOnFetch) {
                    deleteMessage(index);
                }
            } catch (Exception ex) {
                // Every failure, including the WrappedExceptions thrown above, leaves as a new
                // WrappedException carrying the original as its cause.
                throw new WrappedException(ex.getMessage(), ex);
            }
        }

        return mailMessage;
    }

    /**
     * Returns the number of messages in the current mailbox.
     */
    public int getMessageCount() throws WrappedException {
        // Stays -1 when the response does not contain the query text or has no parenthesized part.
        int messageCount = -1;

        String query = MESSAGES[34];
        // The selected mailbox is quoted when it contains a space, then followed by the
        // MESSAGES[35] suffix.
        String flags = quoteIfSpaced(selectedMailbox) + MESSAGES[35];

        synchronized (this) {
            String in = sendCommand(query + " " + flags);

            in = extractParenthesized(query, in);
            if (in != null) {
                // Parses the text after the first space inside the parentheses, so X 12 gives 12;
                // with no space, indexOf returns -1 and the whole text is parsed.
                messageCount = Integer.parseInt(in.substring(in.indexOf(' ') + 1));
            }
        }

        return messageCount;
    }

    /**
     * Returns the part of the specified message whose name matches the given
     * name, ignoring case, or null if there is none.
     */
    public ParameterizedHeader findPart(int index, String partName) throws WrappedException {
        ParameterizedHeader pheader = null;

        // A null name is refused with a message that ends in null; otherwise both names are
        // lowercased, so matching ignores case.
        if (partName == null) {
            throw new WrappedException(MESSAGES[6] + partName);
        }

        partName = partName.toLowerCase();

        // Fetches the whole message on every call; the first part whose name matches wins, and
        // null is returned when none does.
        Enumeration attachments = fetchMessageParts(index);

        while (attachments.hasMoreElements()) {
            ParameterizedHeader part = (ParameterizedHeader) attachments.nextElement();
            if (part.getName().toLowerCase().equals(partName)) {
                pheader = part;
                break;
            }
        }

        return pheader;
    }

    /**
     * Fetches the parts of the specified message.
     */
    public Enumeration fetchMessageParts(int messageID) throws WrappedException {
        // Same literal-reading exchange as fetchMessage, but it fires no progress or
        // message-received events and ignores deleteOnFetch.
        MailMessage result = null;

        synchronized (this) {
            String cmdId = "" + (commandCounter++);
            // The tag and MESSAGES[39] are joined with no separator of their own.
            String cmd = cmdId + MESSAGES[39] + messageID + MESSAGES[38];

            try {

                if (!isConnected()) {
                    throw new WrappedException(MESSAGES[28]);
                }

                outputStream.write((cmd + LINE_TERMINATOR).getBytes());
                outputStream.flush();
                fireCommandSent(cmd);
                log(MESSAGES[26] + cmd);

                String line = readLine(inputStream);
                log(MESSAGES[5] + line);

                if (line.startsWith(cmdId + MESSAGES[31]) || line.startsWith(cmdId + MESSAGES[24])) {
                    throw new WrappedException(line);
                }

                while (!line.startsWith(MESSAGES[25] + messageID + MESSAGES[27])) {
                    line = readLine(inputStream);
                    log(MESSAGES[5] + line);
                }

                int open = line.indexOf('{');
                int close = line.indexOf('}', open);
                int size = Integer.parseInt(line.substring(open + 1, close));

                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                int b;

                for (int index2 = 0; index2 < size; index2++) {
                    b = inputStream.read();
                    if (b == -1) {
                        throw new EOFException("Unexpected end of stream");
                    }
                    bout.write(b);
                }

                result = new MailMessage(bout.toByteArray());

                do {
                    line = readLine(inputStream);
                } while (!line.startsWith(cmdId + MESSAGES[29]));
                log(MESSAGES[5] + line);
                fireResponse(line);

            } catch (Exception ex) {
                throw new WrappedException(ex.getMessage(), ex);
            }

            // Reached only after a complete exchange, since every failure above throws, so result
            // is set here.
            return result.getParts();
        }
    }

    /**
     * Returns an array of message IDs matching the specified query.
     */
    public int[] searchMessageIds(String query) throws WrappedException {
        // Returns null, not an empty array, when the search finds nothing.
        int[] result = null;
        String out = null;

        Vector v = new Vector();

        synchronized (this) {

            out = sendCommand(MESSAGES[8] + query);

            // Takes the response from the MESSAGES[9] marker up to the next line terminator and
            // splits that segment on whitespace.
            int sr = out.indexOf(MESSAGES[9]);
            int er = out.indexOf(LINE_TERMINATOR, sr);

            StringTokenizer st = new StringTokenizer(out.substring(sr, er));

            // Drops the marker token; each remaining token is parsed as an int, so the segment X 3
            // 7 9 yields {3, 7, 9}.
            st.nextToken();

            while (st.hasMoreTokens()) {
                v.add(new Integer(st.nextToken()));
            }

            if (v.size() != 0) {
                result = new int[v.size()];
            }

            // Runs only when v has elements, so a null result is never indexed.
            for (int x = 0; x < v.size(); x++) {
                result[x] = ((Integer) v.elementAt(x)).intValue();
            }
        }

        return result;
    }

    /**
     * Fetches a message at the specified index and returns it as a
     * BannerMatcher object.
     */
    public BannerMatcher getMessage(int index) throws WrappedException {
        // Two round trips: the raw response text of the MESSAGES[22] and MESSAGES[21] command goes
        // to BannerMatcher, then the full message is fetched separately.
        String bytes = sendCommand(MESSAGES[22] + index + MESSAGES[21]);
        MailMessage msg = fetchMessage(index);

        BannerMatcher bm = new BannerMatcher(msg, index, bytes);

        return bm;
    }

    /**
     * Fetches messages at the specified indexes.
     * Returns an Enumeration of MailMessage objects.
     */
    public Enumeration fetchMessages(int[] indexes) throws WrappedException {
        // A null array gives an empty enumeration; messages come back in the order of the indexes,
        // duplicates are fetched twice, and the first failure discards everything fetched so far.
        Vector v = new Vector();

        synchronized (this) {
            if (indexes != null) {
                for (int x = 0; x < indexes.length; x++) {
                    v.add(fetchMessage(indexes[x]));
                }
            }
        }

        return v.elements();
    }

    /**
     * Searches and fetches all messages matching the specified query.
     * Returns an Enumeration of MailMessage objects.
     */
    public Enumeration searchAndGetMessages(String query) throws WrappedException {
        // When the search finds nothing, searchMessageIds returns null, which fetchMessages turns
        // into an empty enumeration.
        return fetchMessages(searchMessageIds(query));
    }

    /**
     * Fetches all messages in the selected mailbox.
     * Returns an Enumeration of MailMessage objects.
     */
    public Enumeration fetchAllMessages() throws WrappedException {
        Vector msgs = new Vector();

        synchronized (this) {
            // Message numbers run from 1 to count; a count of -1 from getMessageCount skips the
            // loop and returns an empty enumeration.
            int count = getMessageCount();
            for (int i = 1; i <= count; i++) {
                msgs.addElement(fetchMessage(i));
            }
        }

        return msgs.elements();
    }


    /**
     * Get messages at the specified ordinal positions from a result set.
     */
    public Enumeration getMessages(int[] indexes) throws WrappedException {
        // Same pattern as fetchMessages, but each element is the BannerMatcher built by
        // getMessage.
        Vector v = new Vector();

        synchronized (this) {
            if (indexes != null) {
                for (int x = 0; x < indexes.length; x++) {
                    v.add(getMessage(indexes[x]));
                }
            }
        }

        return v.elements();
    }

    /**
     * Search and get messages matching a query. Returns an Enumeration of BannerMatcher
     * objects.
     */
    public Enumeration searchAndGetMatches(String query)
            throws WrappedException {
        return getMessages(searchMessageIds(query));
    }

    /**
     * Fetch all messages in the selected mailbox. Returns an Enumeration of BannerMatcher
     * objects.
     */
    public Enumeration getAllMessages() throws WrappedException {
        Vector msgs = new Vector();

        synchronized (this) {
            int count = getMessageCount();
            for (int i = 1; i <= count; i++) {
                msgs.addElement(getMessage(i));
            }
        }

        return msgs.elements();
    }

    /**
     * Runs a predefined search and returns an array of the matching message IDs.
     */
    public int[] searchAllIds() throws WrappedException {
        // Searches with the fixed query MESSAGES[48].
        return searchMessageIds(MESSAGES[48]);
    }

    /**
     * Fetches all message matches of the predefined search and returns an Enumeration of
     * MailMessage objects.
     */
    public Enumeration fetchAllMatches() throws WrappedException {
        return fetchMessages(searchAllIds());
    }

    /**
     * Fetches all message matches of the predefined search and returns
     * an Enumeration of BannerMatcher objects.
     */
    public Enumeration getAllMatches() throws WrappedException {
        return getMessages(searchAllIds());
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    /**
     * Set the so-timeout.
     * This is the amount of time allowed to pass in an operation without and response from the server.
     */
    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    public int getSoTimeout() {
        return soTimeout;
    }

    /**
     * Sets both the general timeout and the SO-timeout to the specified value.
     */
    public void setTimeouts(int timeouts) {
        // Overwrites both timeouts at once; either can still be changed separately afterwards.
        this.timeouts = timeouts;
        setTimeout(timeouts);
        setSoTimeout(timeouts);
    }

    public int getTimeouts() {
        return timeouts;
    }

    /**
     * Get the size of the specified message, in octets (bytes).
     */
    public int getMessageSize(int index) throws WrappedException {
        String out;
        StringTokenizer st;

        try {
            // The size is taken as the third whitespace token of the whole response text, so a
            // text starting a b 512 gives 512; missing tokens or a non-number are wrapped.
            out = sendCommand(MESSAGES[10] + index);
            st = new StringTokenizer(out);
            st.nextToken();
            st.nextToken();
            return Integer.parseInt(st.nextToken());
        } catch (Exception ex) {
            throw new WrappedException(ex.getMessage(), ex);
        }
    }

    /**
     * Get an array of message uids.
     */
    public int[] getMessageUids(int startIndex, int endIndex) throws WrappedException {
        String out;
        StringTokenizer st;

        try {
            // Sends the start index and the end index after the MESSAGES[10] command word.
            out = sendCommand(MESSAGES[10] + startIndex + "" + endIndex);
            st = new StringTokenizer(out);
            Vector v = new Vector();
            int[] uids = null;

            // Skips two tokens and parses every token after them; one non-numeric token fails the
            // whole call, and no tokens give an empty array, not null.
            st.nextToken();
            st.nextToken();

            while (st.hasMoreElements()) {
                v.addElement(new Integer(st.nextToken()));
            }

            uids = new int[v.size()];
            for (int index = 0; index < v.size(); index++) {
                uids[index] = ((Integer) v.elementAt(index)).intValue();
            }

            return uids;
        } catch (Exception ex) {
            throw new WrappedException(ex.getMessage(), ex);
        }
    }

    public void setUsername(String user) {
        this.username = user;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Register an InetEventListener object to be notified of various events.
     */
    synchronized public void addListener(InetEventListener l) {
        // Synchronized like the fire methods' copy of the list, so a listener added during a
        // dispatch is not seen by that dispatch.
        listeners.addElement(l);
    }

    /**
     * Set proxy credentials.
     */
    public void setProxyCredentials(String proxyUser, String proxyPassword) {
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
    }

    /**
     * Set proxy host and port.
     */
    public void setProxy(String host, int port) {
        this.proxyHost = host;
        this.proxyPort = port;
    }

    /**
     * Set proxy type.
     */
    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    /**
     * Reset the proxy configuration.
     */
    public void resetProxy() {
        setProxyCredentials(null, null);
        // A null proxy host makes connect open a direct socket.
        setProxy(null, DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }

    // ---------------------------------------------------------------------------

    /**
     * Appends multiple messages to a mailbox.
     * You may for example specify an Enumeration of MailMessage objects
     * as an argument for this method.
     */
    public void appendMessages(String mailboxName, Enumeration messages)
            throws WrappedException {
        // The lock covers the whole batch; each element must be a MailMessage, and a failure stops
        // the batch with the earlier messages already appended.
        synchronized (this) {
            while (messages.hasMoreElements()) {
                appendMessage(mailboxName, (MailMessage) messages.nextElement());
            }
        }
    }

    /**
     * Appends a single message to the specified mailbox.
     */
    public void appendMessage(String mailboxName, MailMessage msg)
            throws WrappedException {
        // The exchange runs without a connection check and without taking the lock itself;
        // appendMessages holds the lock around it.
        String cmdId = "" + (commandCounter++);
        StringBuffer responses = new StringBuffer();
        mailboxName = quoteIfSpaced(mailboxName);
        try {
            byte[] bytes = msg.toBytes();
            // The command declares the message's byte length, which must match the bytes written
            // after the server's first reply.
            String cmd = cmdId + " " + MESSAGES[37] + mailboxName + MESSAGES[36] + bytes.length + "";

            outputStream.write((cmd + LINE_TERMINATOR).getBytes());
            outputStream.flush();
            log(MESSAGES[26] + cmd);
            fireCommandSent(cmd);

            // Waits for one reply before writing the message; a tagged refusal aborts before any
            // message bytes are sent.
            String line = readLine(inputStream);
            responses.append(line + LINE_TERMINATOR);
            if (line.startsWith(cmdId + MESSAGES[31]) || line.startsWith(cmdId + MESSAGES[24])) {
                throw new WrappedException(line);
            }
            log(MESSAGES[5] + line);

            // send data
            outputStream.write(bytes);
            outputStream.write(LINE_TERMINATOR.getBytes());
            outputStream.flush();

            // After the data only one line is read and checked for a tagged refusal.
            line = readLine(inputStream);
            responses.append(line + LINE_TERMINATOR);
            if (line.startsWith(cmdId + MESSAGES[31]) || line.startsWith(cmdId + MESSAGES[24])) {
                throw new WrappedException(line);
            }
            log(MESSAGES[5] + line);

            // Listeners get both reply lines together as a single response.
            fireResponse(responses.toString());
        } catch (Exception ex) {
            throw new WrappedException(ex.getMessage(), ex);
        }
    }

    /**
     * Connects to this.host using this.port, using this.username and this.password.
     * All exceptions are encapsulated in WrappedException objects, with the original
     * exception (if any) attached.
     */
    public void connect() throws WrappedException {
        synchronized (this) {
            if (isConnected()) {
                // A second connect on an open connection is refused, with host and port in the
                // message.
                throw new WrappedException(MESSAGES[1] + host + "" + port);
            }
            try {
                if (proxyHost == null) {
                    socket = TimedSocket.getSocket(host, port, timeout);
                } else {
                    socket = TimedSocket.getSocket(host, port, timeout,
                            proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
                }
                // Zero or negative keeps the socket's default read timeout.
                if (soTimeout > 0) {
                    socket.setSoTimeout(soTimeout);
                }
                inputStream = new BufferedInputStream(socket.getInputStream());
                outputStream = new BufferedOutputStream(socket.getOutputStream());
                // Listeners are notified once the streams exist, before the greeting is read or
                // login is attempted.
                fireConnected(host);
            } catch (UnknownHostException uhe) {
                throw new WrappedException(MESSAGES[4] + host, uhe);
            } catch (IOException ioe) {
                throw new WrappedException(ioe.toString(), ioe);
            }
            try {
                // The greeting line is only read and logged; its content is not checked.
                String response = readLine(inputStream);
                log(MESSAGES[5] + response);

                if (authMethod == AUTH_CRAM_MD5) {
                    authenticateCramMd5();
                } else {
                    login();
                }
                // After login, MESSAGES[2] is sent and MESSAGES[3] becomes the selected mailbox,
                // so getMessageCount has a mailbox to query.
                sendCommand(MESSAGES[2]);
                selectedMailbox = MESSAGES[3];
            } catch (IOException ioex) {
                throw new WrappedException(ioex.getMessage(), ioex);
            } catch (WrappedException ex) {
                // On a refused login or command the socket is closed and every connection field is
                // cleared, so isConnected is false and connect can be retried; errors from close
                // are ignored.
                try {
                    socket.close();
                } catch (IOException e) {
                }
                inputStream = null;
                outputStream = null;
                socket = null;
                throw ex;
            }
        }
    }

    /**
     * Delete a mailbox (folder).
     */
    public void deleteMailbox(String mailboxName)
            throws WrappedException {
        sendCommand(MESSAGES[20] + quoteIfSpaced(mailboxName));
    }

    /**
     * Create a new mailbox (folder).
     */
    public void createMailbox(String mailboxName)
            throws WrappedException {
        sendCommand(MESSAGES[7] + quoteIfSpaced(mailboxName));
    }

    /**
     * Mark a message as deleted.
     */
    public void deleteMessage(int index) throws WrappedException {
        // Only adds the flag picked by ITEM_3 to this message through FLAGS_ADD.
        setMessageFlags(index, FLAGS_ADD, ITEM_3);
    }

    /**
     * Mark a set of messages as deleted.
     */
    public void deleteMessages(int messageNumber1, int messageNumber2)
            throws WrappedException {
        // Covers the range from messageNumber1 to messageNumber2; storeFlags rejects a first
        // number greater than the second.
        storeFlags(messageNumber1, messageNumber2, FLAGS_ADD, ITEM_3);
    }

    /**
     * Close the connection.
     */
    public void disconnect() throws WrappedException {
        // Does nothing when not connected.
        if (isConnected()) {
            try {
                sendCommand(MESSAGES[19]);
                sendCommand(MESSAGES[18]);
                // The catch covers only IOException; a WrappedException from either command still
                // propagates, but the finally block first clears the connection fields and
                // notifies listeners.
                socket.close();
            } catch (IOException e) {
            } finally {
                inputStream = null;
                outputStream = null;
                socket = null;
                fireDisconnected(host);
            }
        }
    }

    public void noop() throws WrappedException {
        sendCommand(MESSAGES[0]);
    }

    /**
     * Send a low-level command to the server.
     */
    public String sendCommand(String command)
            throws WrappedException {
        // Returns every response line, each followed by LINE_TERMINATOR; the completion line is
        // left out unless it is the very first line.
        StringBuffer responses = new StringBuffer();

        String s = null;
        String err = null;

        // The tag is taken before the lock is acquired.
        String cmdId = "" + (commandCounter++);
        command = cmdId + " " + command;

        synchronized (this) {
            if (!isConnected()) {
                throw new WrappedException(MESSAGES[28]);
            }
            try {
                outputStream.write((command + LINE_TERMINATOR).getBytes());
                outputStream.flush();
            } catch (IOException ioe) {
                throw new WrappedException(ioe.getMessage(), ioe);
            }

            fireCommandSent(command);
            log(MESSAGES[26] + command);

            try {
                s = readLine(inputStream);
                // The refusal is recorded here but thrown only after the line is logged, so
                // listeners get no response event for a refused command.
                if (s.startsWith(cmdId + MESSAGES[31]) || s.startsWith(cmdId + MESSAGES[24])) {
                    err = s;
                }
                responses.append(s);
                responses.append(LINE_TERMINATOR);

                log(MESSAGES[5] + s);
            } catch (IOException ioe) {
                throw new WrappedException(ioe.getMessage(), ioe);
            }

            if (err != null) {
                throw new WrappedException(err);
            }

            while (true) {
                // Reading ends at this tag's completion line or at a blank or whitespace-only
                // line; on the first pass the test applies to the first line.
                if (s.startsWith(cmdId + MESSAGES[29])
                        || s.trim().equals("")//empty line
                        ) {
                    break;
                }

                try {
                    s = readLine(inputStream);
                    log(MESSAGES[5] + s);
                    // A blank line that ends the loop is not a completion line, so it is still
                    // added to the returned text.
                    if (!s.startsWith(cmdId + MESSAGES[29])) {
                        responses.append(s);
                        responses.append(LINE_TERMINATOR);
                    }
                } catch (IOException ioe) {
                    // Only the exception's text is kept in the message; it is not attached as the
                    // cause.
                    throw new WrappedException(MESSAGES[45] + ioe.toString());
                }
            }

            // Listeners receive exactly the text that is returned.
            fireResponse(responses.toString());

            return responses.toString();
        }
    }

    /**
     * Unregister an InetEventListener object.
     */
    synchronized public void removeListener(InetEventListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Rename a mailbox (folder).
     */
    public void renameMailbox(String oldMailboxName, String newMailboxName)
            throws WrappedException {
        sendCommand(MESSAGES[23] + quoteIfSpaced(oldMailboxName) + " " + quoteIfSpaced(newMailboxName));
    }

    /**
     * Open a mailbox (folder).
     */
    public void selectMailbox(String mailboxName)
            throws WrappedException {
        synchronized (this) {
            // sendCommand throws on a refusal, so selectedMailbox changes only when the server
            // accepts the selection.
            sendCommand(MESSAGES[43] + quoteIfSpaced(mailboxName));
            selectedMailbox = mailboxName;
        }
    }

    /**
     * Set flags for a message.
     */
    public void setMessageFlags(int messageNumber, int fs, int fm)
            throws WrappedException {
        storeFlags(messageNumber, messageNumber, fs, fm);
    }

    /**
     * Set flags for a contiguous set of messages.
     *
     * @param messageNumber1 The first message number in the contiguous set.
     * @param messageNumber2 The last message number in the contiguous set.
     * @param fs   Methods of setting flags.
     *             FLAGS_REPLACE - replace the existing flags.
     *             FLAGS_ADD     - add new flags to the existing flags.
     *             FLAGS_REMOVE  - remove the specified flags from the existing flags.
     * @param fm   Flag for the messages, one of the ITEM_ constants.
     */
    public void storeFlags(int messageNumber1, int messageNumber2, int fs, int fm)
            throws WrappedException {
        // For storeFlags(3, 3, FLAGS_ADD, ITEM_3) the command is MESSAGES[13] followed by 3, a
        // space, FLAG_SETS[1], MESSAGES[17] and FETCH_ITEMS[3].
        StringBuffer cmd = new StringBuffer();

        // A reversed range is refused before anything is sent; equal numbers name a single
        // message.
        if (messageNumber1 > messageNumber2) {
            throw new WrappedException(MESSAGES[12]);
        } else if (messageNumber1 == messageNumber2) {
            cmd.append(MESSAGES[13] + messageNumber1);
        } else {
            cmd.append(MESSAGES[13] + messageNumber1 + "" + messageNumber2);
        }

        try {
            // Negative or too-large values of fs and fm raise ArrayIndexOutOfBoundsException,
            // which is turned into a WrappedException that names the value.
            cmd.append(" " + FLAG_SETS[fs]);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new WrappedException(MESSAGES[14] + fs + MESSAGES[16]);
        }

        try {
            cmd.append(MESSAGES[17] + FETCH_ITEMS[fm] + "");
        } catch (ArrayIndexOutOfBoundsException ex) {
            throw new WrappedException(MESSAGES[15] + fm + MESSAGES[16]);
        }

        sendCommand(cmd.toString());
    }

    // ---------------------------------------------------------------------------

    /**
     * Logs debug messages. Matching five-token lines are logged without their last token.
     */
    protected void log(String string) {
        if (debug) {
            // Only a line that starts with MESSAGES[40], contains MESSAGES[41] and has exactly
            // five whitespace tokens is altered; a b c d e is printed as a b c d followed by
            // MESSAGES[42].
            if (string.indexOf(MESSAGES[41]) != -1 && string.startsWith(MESSAGES[40])) {
                StringTokenizer st = new StringTokenizer(string);
                if (st.countTokens() == 5) {
                    String token1 = st.nextToken();
                    String token2 = st.nextToken();
                    String token3 = st.nextToken();
                    String token4 = st.nextToken();
                    logStream.println(token1 + " " + token2 + " " + token3 + " " + token4 + MESSAGES[42]);
                } else {
                    logStream.println(string);
                }
            } else {
                logStream.println(string);
            }
        }
    }

    /**
     * Sends a StatusEvent2 to all registered InetEventListener objects.
     */
    protected void fireCommandSent(String command) {
        Vector v = new Vector();
        StatusEvent2 event = new StatusEvent2(this, command);

        // The list is copied under the lock, so listeners may add or remove themselves while being
        // notified without changing the current loop; a listener's exception goes back to the
        // caller.
        synchronized (this) {
            v = (Vector) listeners.clone();
        }

        for (int i = 0; i < v.size(); i++) {
            ((InetEventListener) v.elementAt(i)).onStatus(event);
        }
    }

    /**
     * Sends an ErrorEvent2 to all registered InetEventListener objects.
     */
    protected void fireConnected(String host) {
        Vector v = new Vector();
        // Listeners are told of the connection through onError, with an ErrorEvent2 carrying the
        // host.
        ErrorEvent2 event = new ErrorEvent2(this, host);

        synchronized (this) {
            v = (Vector) listeners.clone();
        }

        for (int i = 0; i < v.size(); i++) {
            ((InetEventListener) v.elementAt(i)).onError(event);
        }
    }

    /**
     * Sends a MessageEvent to all registered InetEventListener objects.
     */
    protected void fireDisconnected(String host) {
        Vector v = new Vector();

        // Listeners are told of the disconnection through onMessage, with a MessageEvent carrying
        // the host.
        MessageEvent event = new MessageEvent(this, host);

        synchronized (this) {
            v = (Vector) listeners.clone();
        }

        for (int i = 0; i < v.size(); i++) {
            ((InetEventListener) v.elementAt(i)).onMessage(event);
        }
    }

    /**
     * Sends a ProgressEvent to all registered InetEventListener objects.
     */
    protected void fireProgress(int x, long y, long z) {
        Vector v = new Vector();

        // Carries the message index, the bytes read so far and the total size.
        ProgressEvent event = new ProgressEvent(this, x, y, z);

        synchronized (this) {
            v = (Vector) listeners.clone();
        }

        for (int i = 0; i < v.size(); i++) {
            ((InetEventListener) v.elementAt(i)).onProgress(event);
        }
    }


    /**
     * Sends a CertificateEvent to all registered InetEventListener objects.
     */
    protected void fireMessageReceived(MailMessage msg) {
        Vector v = new Vector();

        // Listeners receive the fetched message through onCertificate, wrapped in a
        // CertificateEvent.
        CertificateEvent event = new CertificateEvent(this, msg);

        synchronized (this) {
            v = (Vector) listeners.clone();
        }

        for (int i = 0; i < v.size(); i++) {
            ((InetEventListener) v.elementAt(i)).onCertificate(event);
        }
    }

    /**
     * Sends a ResponseEvent to all registered InetEventListener objects.
     */
    protected void fireResponse(String response) {
        Vector v = new Vector();

        ResponseEvent event = new ResponseEvent(this, response);

        synchronized (this) {
            v = (Vector) listeners.clone();
        }

        for (int i = 0; i < v.size(); i++) {
            ((InetEventListener) v.elementAt(i)).onResponse(event);
        }
    }

    // ---------------------------------------------------------------------------

    /**
     * Authenticates using the CRAM-MD5 authentication method.
     */
    protected void authenticateCramMd5() throws WrappedException {
        // The server's first reply carries a Base64 challenge; the answer is the Base64 encoding
        // of the username, a space and the hash that the MD5 helper builds from the challenge text
        // and the password.
        StringBuffer responses = new StringBuffer();

        String s = null;
        String err = null;

        String cmdId = "" + (commandCounter++);
        String command = cmdId + " " + MESSAGES[46];

        synchronized (this) {
            if (!isConnected()) {
                throw new WrappedException(MESSAGES[28]);
            }
            try {
                outputStream.write((command + LINE_TERMINATOR).getBytes());
                outputStream.flush();
            } catch (IOException ioe) {
                throw new WrappedException(ioe.getMessage(), ioe);
            }

            fireCommandSent(command);
            log(MESSAGES[26] + command);

            try {
                s = readLine(inputStream);
                // A refusal on the first line is remembered, but the challenge is still parsed and
                // answered; the refusal is thrown after that exchange.
                if (s.startsWith(cmdId + MESSAGES[31]) || s.startsWith(cmdId + MESSAGES[24])) {
                    err = s;
                }

                log(MESSAGES[5] + s);

                // the second token of the server line is the challenge
                StringTokenizer st = new StringTokenizer(s);
                // Drops the first token so that the second one is taken as the challenge.
                st.nextToken();
                s = st.nextToken();

                Base64 base64 = new Base64();

                byte[] challengeData = base64.decode(s.toCharArray());
                MD5 digest = new MD5(new String(challengeData), password);

                s = username + " " + digest.getHash();

                char[] response = base64.encode(s.getBytes());

                s = new String(response);

                log(MESSAGES[26] + s);

                outputStream.write((s + LINE_TERMINATOR).getBytes());
                outputStream.flush();

                s = readLine(inputStream);

                // Logged without the usual prefix.
                log(s);

                if (s.startsWith(cmdId + MESSAGES[31]) || s.startsWith(cmdId + MESSAGES[24])) {
                    err = s;
                }
            } catch (IOException ioe) {
                // Any read or write failure during the exchange is reported with the fixed
                // MESSAGES[47] text, with the IOException attached.
                throw new WrappedException(MESSAGES[47], ioe);
            }

            if (err != null) {
                throw new WrappedException(err);
            }

            while (true) {
                // Unlike sendCommand, a blank line does not stop the loop, and the completion line
                // is added to the response; if the line read after the answer is already the
                // completion line, listeners get an empty response.
                if (s.startsWith(cmdId + MESSAGES[29])) {
                    break;
                }

                try {
                    s = readLine(inputStream);
                    log(MESSAGES[5] + s);
                    responses.append(s);
                    responses.append(LINE_TERMINATOR);
                } catch (IOException ioe) {
                    throw new WrappedException(MESSAGES[45] + ioe.toString());
                }
            }

            fireResponse(responses.toString());
        }
    }

    /**
     * Authenticates using the PLAIN authentication method.
     */
    protected void login() throws WrappedException {
        // Username and password follow MESSAGES[44], separated by one space, and neither is
        // quoted.
        sendCommand(MESSAGES[44] + username + " " + password);
    }

    /**
     * Returns a line of data from the input stream; fails when the stream has ended before the line.
     */
    protected static String readLine(InputStream in) throws IOException {
        // Reads one byte at a time up to LF and drops every CR byte; CR LF alone gives an empty
        // string, and bytes are decoded with the platform default charset.
        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        int b;

        while (true) {
            b = in.read();
            // End of stream before any byte of the line throws, while end of stream after at least
            // one byte returns the partial line.
            if (b == -1 && bout.size() == 0) {
                throw new EOFException("Unexpected end of stream");
            }
            if (b == LF || b == -1) {
                break;
            } else if (b == CR) {
                continue;
            }
            bout.write((byte) b);
        }

        return bout.toString();
    }

    /**
     * @param line body of response
     */
    private static String extractParenthesized(String query, String line) {
        String res = null;
        // The query may appear anywhere in the line; the result is the text between the first '('
        // and the next ')', so q (a b) with query q gives a b, and null is returned otherwise.
        if (line.indexOf(query) != -1) {
            int start = line.indexOf('(');
            int end = line.indexOf(')', start + 1);
            if (start != -1 && end > start) {
                res = line.substring(start + 1, end);
            }
        }
        return res;
    }

    private static String quoteIfSpaced(String mailboxName) {
        // Only names that contain a space get the marker on both sides; other names pass through
        // unchanged, and a null name throws NullPointerException.
        if (mailboxName.indexOf(" ") != -1) {
            mailboxName = "" + mailboxName + "";
        }
        return mailboxName;
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character string is changed, by an XOR with '5'; any other length comes back
        // as its characters unchanged.
        if (chars.length == 1) {
            chars[0] ^= '5';
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        // XORs each character in place with a key chosen by its position modulo 5; position 7
        // gives 7 % 5 = 2 and uses '.'.
        for (int i = 0, length = chars.length; i < length; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = '\u0010';
                    break;
                case 1:
                    key = 'i';
                    break;
                case 2:
                    key = '.';
                    break;
                case 3:
                    key = '.';
                    break;
                default:
                    key = '5';
            }
            chars[i] ^= key;
        }
        // Interned, so equal results share one String instance.
        return new String(chars).intern();
    }
}
