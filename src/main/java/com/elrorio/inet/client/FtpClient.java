package com.elrorio.inet.client;

import com.elrorio.inet.ftp.DefaultListingParser;
import com.elrorio.inet.ftp.ChangeDirEvent;
import com.elrorio.inet.ftp.ChecksumCalculator;
import com.elrorio.inet.ftp.CommandSentEvent;
import com.elrorio.inet.ftp.CompactListingParser;
import com.elrorio.inet.ftp.ConnectedEvent;
import com.elrorio.inet.ftp.ConnectionLostEvent;
import com.elrorio.inet.ftp.CreateDirEvent;
import com.elrorio.inet.ftp.DeleteDirEvent;
import com.elrorio.inet.ftp.DeleteFileEvent;
import com.elrorio.inet.ftp.DisconnectedEvent;
import com.elrorio.inet.ftp.DownloadEvent;
import com.elrorio.inet.ftp.EntryListing;
import com.elrorio.inet.ftp.FtpEvent;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.inet.ftp.FtpListener;
import com.elrorio.inet.ftp.ListingEvent;
import com.elrorio.inet.ftp.ListingParser;
import com.elrorio.inet.ftp.MailListParser;
import com.elrorio.inet.ftp.ParsedLines;
import com.elrorio.inet.ftp.RenameEvent;
import com.elrorio.inet.ftp.UnixListingParser;
import com.elrorio.inet.ftp.UnixListingParser2;
import com.elrorio.inet.ftp.UploadEvent;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.DiskIterator;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.Logger;
import com.elrorio.util.StringTools;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;
import com.elrorio.util.regex.RegexFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.net.Socket;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.activation.MimeType;
import javax.activation.MimetypesFileTypeMap;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

/**
 * Client for FTP servers. It keeps the connection settings, performs
 * directory, listing and transfer operations on the server and notifies
 * the registered listeners about them.
 */
public class FtpClient
{

    /**
     * Regular expression factory.
     */
    private static final RegexFactory REGEX_FACTORY;

    /**
     * SSL configuration
     */
    protected SslConfig sslConfig = new SslConfig();

    protected String host = null;

    /**
     * Charset used to read listings; the platform default is used when empty.
     */
    protected String encoding = null;

    protected String clientId = null;

    private SessionFactory defaultSessionFactory = FtpClient.EXPLICIT_SESSION_FACTORY;

    private File localDir = null;

    private ListingParser lastResponse = null;

    private FtpClient2 session = null;

    private LinkedList listeners = new LinkedList();

    protected SecureSessionListener transferListener = null;

    private Logger logger = new Logger(Logger.Level.OFF,
            System.out);

    private SSLContext sslContext = null;

    private String timeoutSetting = FtpClient.MESSAGES[20];

    private String serverHost = null;

    private String proxyHost = null;

    private String keyAlias = null;

    private String currentDirectory;

    private String userName = null;

    private StreamTransfer mode = new PlainCopyTransfer(this);

    private String[] hostKeys;

    private volatile boolean aborted = false;

    private boolean passiveFlag = true;

    private boolean secureFlag = true;

    private int bufferSize = DEFAULT_BUFFER_SIZE;

    private int bytesSent = 0;

    private int bytesReceived = 0;

    private int minBlockSize = 0;

    private int maxBlockSize = 0;

    private int connectionState;

    private int port = 21;

    private int timeout = 30000;

    private boolean dataProtected = false;

    private boolean autoLogin = false;

    private boolean loggedIn = false;

    private DeflaterOutputStream deflater = null;

    private InflaterInputStream inflater = null;

    /**
     * Default port of the proxy server.
     */
    private static final int DEFAULT_PROXY_PORT = 1080;
    /**
     * Default proxy type.
     */
    private static final String DEFAULT_PROXY_TYPE;

    protected String proxyUser = null;
    protected String proxyPassword = null;
    protected String proxyServer = null;
    protected int proxyPort = DEFAULT_PROXY_PORT;
    protected String proxyType = FtpClient.DEFAULT_PROXY_TYPE;

    /**
     * Data port number.
     */
    private int dataPort = -1;

    /**
     * Control port number.
     */
    private int controlPort = -1;

    public static final int MODE_ASCII = 0;

    public static final int MODE_BINARY = 1;

    public static final int MODE_AUTO = 2;

    /**
     * An empty string.
     */
    public static final String EMPTY_STRING = "";

    /**
     * A string representation of current directory.
     */
    public static final String CURRENT_DIR;

    /**
     * Predefined session factories.
     */
    public static final SessionFactory SECURE_TRANSFER_FACTORY;

    public static final SessionFactory EXPLICIT_SESSION_FACTORY;

    public static final SessionFactory SECURE_SESSION_FACTORY;

    /**
     * Default buffer size constant.
     */
    private static final int DEFAULT_BUFFER_SIZE = 8192;

    /**
     * Listing parser used by listWithPattern.
     */
    private static final ListingParser DEFAULT_PARSER;

    private static final String[] MESSAGES;

    static
    {
        String[] temp = new String[32];
        CURRENT_DIR = xorDecode(toXorChars(""));
        DEFAULT_PROXY_TYPE = xorDecode(toXorChars(""));
        temp[0] = xorDecode(toXorChars(""));
        temp[1] = xorDecode(toXorChars(""));
        temp[2] = xorDecode(toXorChars(""));
        temp[3] = xorDecode(toXorChars(""));
        temp[4] = xorDecode(toXorChars(""));
        temp[5] = xorDecode(toXorChars(""));
        temp[6] = xorDecode(toXorChars(""));
        temp[7] = xorDecode(toXorChars(""));
        temp[8] = xorDecode(toXorChars(""));
        temp[9] = xorDecode(toXorChars(""));
        temp[10] = xorDecode(toXorChars(""));
        temp[11] = xorDecode(toXorChars(""));
        temp[12] = xorDecode(toXorChars(""));
        temp[13] = xorDecode(toXorChars(""));
        temp[14] = xorDecode(toXorChars(""));
        temp[15] = xorDecode(toXorChars(""));
        temp[16] = xorDecode(toXorChars(""));
        temp[17] = xorDecode(toXorChars(""));
        temp[18] = xorDecode(toXorChars(""));
        temp[19] = xorDecode(toXorChars(""));
        temp[20] = xorDecode(toXorChars(""));
        temp[21] = xorDecode(toXorChars(""));
        temp[22] = xorDecode(toXorChars(""));
        temp[23] = xorDecode(toXorChars(""));
        temp[24] = xorDecode(toXorChars(""));
        temp[25] = xorDecode(toXorChars(""));
        temp[26] = xorDecode(toXorChars(""));
        temp[27] = xorDecode(toXorChars(""));
        temp[28] = xorDecode(toXorChars(""));
        temp[29] = xorDecode(toXorChars(""));
        temp[30] = xorDecode(toXorChars(""));
        temp[31] = xorDecode(toXorChars(""));
        MESSAGES = temp;
        REGEX_FACTORY = new Perl5RegexFactory();
        SECURE_TRANSFER_FACTORY = new SecureTransferFactory(null);
        EXPLICIT_SESSION_FACTORY = new ExplicitSessionFactory(null);
        SECURE_SESSION_FACTORY = new SecureSessionFactory(null);
        DEFAULT_PARSER = new MailListParser();
    }


    /**
     * Creates a client with empty host, user and password.
     */
    public FtpClient()
    {
        this("", "", "");
    }

    /**
     * Creates a client for the given host on port 21.
     * @param ftpHost the host where the ftp server is running
     * @param user the account name.
     * @param pass the password associated with the user's account.
     */
    public FtpClient(String ftpHost, String user, String pass)
    {
        this(ftpHost, user, pass, 21);
    }

    /**
     * Creates a client for the given host on port 21 and sets the session id.
     * @param ftpHost the host where the ftp server is running
     * @param user the account name.
     * @param pass the password associated with the user's account.
     * @param sessionId the session id
     */
    public FtpClient(String ftpHost, String user, String pass, String sessionId)
    {
        this(ftpHost, user, pass, 21);
        setSessionId(sessionId);
    }

    /**
     * Creates a client for the given host and port.
     * @param ftpHost the host where the ftp server is running
     * @param ftpPort the port number were the ftp server listens.
     * @param user the account name.
     * @param pass the password associated with the user's account.
     */
    public FtpClient(String ftpHost, String user, String pass, int ftpPort)
    {
        this(ftpHost, ftpPort, user, pass,
                new File(""));
    }

    /**
     * Creates a client for the given host on port 21 with the given local
     * working directory.
     * @param ftpHost the host where the ftp server is running
     * @param user the account name.
     * @param pass the password associated with the user's account.
     * @param dir a directory instance used as the working directory
     */
    public FtpClient(String ftpHost, String user, String pass,
                     File dir)
    {
        this(ftpHost, 21, user, pass, dir);
    }

    private FtpClient(String clr, int ftpPort, String clientName,
                      String password, File workingDir)
    {
        LicenseChecker licenseChecker = new LicenseChecker();
        if(!licenseChecker.checkLicense())
        {
            throw new RuntimeException(licenseChecker.getMessage());
        }

        this.serverHost = clr;
        this.port = ftpPort;
        this.userName = clientName;
        this.proxyHost = password;
        this.localDir = workingDir;

        //logger settings
        logger.setShowTimestamp(false);
        logger.setShowLevel(false);
    }

    /**
     * Sets the user name and password used to authenticate on the proxy.
     *
     * @param newProxyUser the proxy's username
     * @param newProxyPassword the proxy's password
     */
    public void setAuthPair(String newProxyUser, String newProxyPassword)
    {
        this.proxyUser = newProxyUser;
        this.proxyPassword = newProxyPassword;
    }

    /**
     * Sets the proxy host and its port. A proxy is used when the host is not
     * <code>null</code>.
     *
     * @param newProxyServer a proxy name
     * @param newProxyPort a proxy port
     */
    public void setProxy(String newProxyServer, int newProxyPort)
    {
        this.proxyServer = newProxyServer;
        this.proxyPort = newProxyPort;
    }

    /**
     * Sets the proxy server type.
     *
     * @param type a remote proxy server type
     * @see #setProxy(String, int)
     */
    public void setProxyType(String type)
    {
        this.proxyType = type;
    }

    /**
     * Resets the proxy settings to their default values.
     *
     * @see #setProxy(String, int)
     * @see #setAuthPair(String, String)
     */
    public void resetProxySettings()
    {
        setAuthPair(null, null);
        setProxy(null, DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }

    /**
     * Switches the data mode and uses the delimiter replacing transfer.
     * @throws FtpException if the server rejects the mode change
     */
    public synchronized void enableSsl() throws FtpException
    {
        setDataMode(MODE_BINARY);
        this.mode = new DelimiterReplaceTransfer(this);
    }

    /**
     * Turns the MIME type based transfer on or off.
     *
     * @param flag <code>true</code> to choose the data mode from each file's MIME type
     * @throws FtpException if an error occurs
     */
    public synchronized void setCompressed(boolean flag) throws FtpException
    {
        if(flag)
        {
            this.mode = new MimeAwareTransfer(this);
        }
        else
        {
            disableSsl();
        }
    }

    /**
     * Switches the data mode back and uses the plain copy transfer.
     * @throws FtpException if the server rejects the mode change
     */
    public synchronized void disableSsl() throws FtpException
    {
        setDataMode(MODE_AUTO);
        this.mode = new PlainCopyTransfer(this);
    }

    /**
     * Sets the size of the buffer used when copying transferred data.
     * @param newSize the size of the buffer in bytes, greater than zero
     */
    public synchronized void setBufferSize(int newSize)
    {
        Assert.greater(newSize, 0L,
                MESSAGES[14] + newSize);
        bufferSize = newSize;
    }

    /**
     * @return the current size of the transfer buffer.
     */
    public synchronized int getBufferSize()
    {
        return bufferSize;
    }

    /**
     * Sets the value returned by {@link #getCharset()}.
     *
     * @param name the value to store
     */
    public synchronized void setUserName(String name)
    {
        this.timeoutSetting = name;
    }

    /**
     * @return the value set by {@link #setUserName(String)}
     */
    public synchronized String getCharset()
    {
        return timeoutSetting;
    }

    /**
     * Sets the flag that, together with a successful feature negotiation
     * after connecting, turns on compressed data streams.
     *
     * @param flag a boolean value indicating if compression is wanted.
     */
    public synchronized void setDebug(boolean flag)
    {
        this.autoLogin = flag;
    }

    /**
     * @return the flag set by {@link #setDebug(boolean)}
     */
    public synchronized boolean isCompressed()
    {
        return autoLogin;
    }

    /**
     * Sets a keystore to be used in secure connection.
     *
     * @param keystore The keystore to set
     * @param pass the keystore's password
     * @throws FtpException if an error occurs or the password is incorrect
     */
    public void setKeyStore(KeyStore keystore, String pass) throws FtpException
    {
        sslConfig.initKeyManagers(keystore, pass);
        sslContext = null;
    }

    /**
     * Loads the keystore used in secure connection from a path.
     *
     * @param path the keystore's path
     * @param password its password
     */
    public void setKeyStorePath(String path, String password) throws FtpException
    {
        sslConfig.loadKeyManagers(path, password);
        sslContext = null;
    }

    /**
     * Sets the keystore type and then loads the keystore from a path.
     *
     * @param path a path to keystore
     * @param password a password used to verify keystore's integrity
     * @param type a keystore data type
     * @see #setKeyStorePath(String, String)
     */
    public void setKeyStoreAuth(String path, String password, String type) throws FtpException
    {
        sslConfig.setKeyStoreType(type);
        setKeyStorePath(path, password);
    }

    /**
     * Sets the secure flag of the current session.
     *
     * @param flag a boolean value indicating if the session is secure(true) or not.
     */
    public synchronized void setSessionFlag(boolean flag)
    {
        session.setCloseSslSocket(flag);
    }

    /**
     * @return the secure flag of the current session
     * @see FtpClient#setSessionFlag(boolean)
     */
    public synchronized boolean isSecure()
    {
        return session.getCloseSslSocket();
    }

    /**
     * Determines if the client is connected to the remote host.
     *
     * @return boolean
     */
    public synchronized boolean isConnected()
    {
        boolean connected = (session != null && !session.isClosed());

        // Ping the remote server to see if it's still available
        boolean ping = false;
        if(connected)
        {
            try
            {
                getServerBanner();
                ping = true;
            }
            catch(FtpException e)
            {
                if(e.getMessage().startsWith(EMPTY_STRING))
                {
                    ping = true;
                }
            }
        }

        if(connected && !ping)
        {
            fireEvent(new ConnectionLostEvent(this, serverHost));
        }

        return (connected && ping);
    }

    /**
     * Sets the factory used to open sessions.
     *
     * @param factory a session factory
     * @see SessionFactory
     */
    public synchronized void setSessionFactory(SessionFactory factory)
    {
        Assert.notNull(factory);
        this.defaultSessionFactory = factory;
    }

    /**
     * @return the factory used to open sessions
     * @see SessionFactory
     */
    public synchronized SessionFactory getSecurityHandler()
    {
        return defaultSessionFactory;
    }

    /**
     * Sets an SSL context to be used in secure connection.
     *
     * @param newContext a new SSL context object to be used in secure connection
     */
    public synchronized void setSslContext(SSLContext newContext)
    {
        ensureNotConnected();
        this.sslContext = newContext;
    }

    public synchronized void setPassword(String password)
    {
        sslConfig.setKeyStoreProvider(password);
    }

    public synchronized void setSslProvider(String factory)
    {
        sslConfig.setSslProvider(factory);
    }

    public synchronized void setAccount(String factory)
    {
        sslConfig.setKeyManagerProvider(factory);
    }

    public synchronized String getLocalCharset()
    {
        return sslConfig.getKeyManagerProvider();
    }

    public synchronized String getProxyPassword()
    {
        return sslConfig.getKeyStoreProvider();
    }

    public synchronized String getProxyUser()
    {
        return sslConfig.getSslProvider();
    }

    public synchronized void setSystemType(String type)
    {
        sslConfig.setKeyAlgorithm(type);
    }

    public synchronized String getEncoding()
    {
        return sslConfig.getKeyAlgorithm();
    }

    public synchronized void setCharsetName(String secureName)
    {
        sslConfig.setProtocol(secureName);
    }

    public synchronized String getUserName()
    {
        return sslConfig.getProtocol();
    }

    /**
     * Returns the SSL context object used during secure connection.
     *
     * @return the SSL context
     */
    public synchronized SSLContext getSslContext()
    {
        return this.sslContext;
    }

    /**
     * Sets the minimum and maximum block size to the same value.
     *
     * @param size the block size
     */
    public synchronized void setBlockSizes(int size)
    {
        minBlockSize = size;
        bytesReceived = size;
    }

    public synchronized int getMinBlockSize()
    {
        return bytesSent;
    }

    public synchronized int getMaxBlockSize()
    {
        return bytesReceived;
    }

    /**
     * Sets a range for block transfer mode.
     *
     * @param minSize minimum block size
     * @param maxSize maximum block size
     * @throws IllegalArgumentException if a range is incorrect
     */
    public synchronized void setBlockRange(int minSize, int maxSize)
    {
        setMinBlockSize(maxSize);
        setMaxBlockSize(minSize);
    }

    public synchronized int getBytesReceived()
    {
        return minBlockSize;
    }

    /**
     * Turns debug logging on or off.
     *
     * @param flag <code>true</code> to log to the debug stream
     */
    public synchronized void setDebugLogging(boolean flag)
    {
        logger.setLevel(flag ? Logger.Level.FINE : Logger.Level.OFF);
    }

    /**
     * Checks whether the debug mode is enabled
     *
     * @return a boolean value indicating if the debug mode is set(true) or not.
     */
    public synchronized boolean isDebug()
    {
        return logger.getLevel() != Logger.Level.OFF;
    }

    /**
     * Sets the stream debug output is written to. The default is System.out.
     * @param out the stream for debug output
     * @see #isDebug
     * @see #getDebugStream
     */
    public synchronized void setDebugStream(PrintStream out)
    {
        Assert.notNull(out);
        ensureNotConnected();
        Logger.Level level = logger.getLevel();
        this.logger = new Logger(level, out);
        logger.setShowLevel(false);
        logger.setShowTimestamp(false);
    }

    /**
     * @return the stream debug output is written to.
     * @see #isDebug
     * @see #setDebugStream(PrintStream out)
     */
    public synchronized PrintStream getDebugStream()
    {
        return logger.getStream();
    }

    /**
     * Changes the current working dir on the ftp server to the given
     * <code>dir</code>.
     *
     * @param dir a relative or absolute path to the requested directory.
     *
     * @throws FtpException if the directory could not be changed
     */
    public synchronized void changeDir(String dir)
            throws FtpException
    {
        Assert.notNull(dir);
        ensureConnected();
        session.changeDirectory(dir);
        currentDirectory = parsePwd();
        fireEvent(new ChangeDirEvent(this, currentDirectory));
    }

    /**
     * Parses the response to PWD.
     */
    public synchronized String parsePwd()
            throws FtpException
    {
        ensureConnected();
        String pwd = session.getCurrentDirectory();
        try
        {
            return pwd.substring(pwd.indexOf(EMPTY_STRING) + 1,
                    pwd.lastIndexOf(EMPTY_STRING));
        }
        catch(Exception ex)
        {
            throw new FtpException(MESSAGES[6], ex);
        }
    }

    /**
     * Lists the contents of <CODE>dir</CODE> on the server, parsed by the
     * protocol handler.
     *
     * @param dir the directory to list.
     *
     * @return  an <CODE>Enumeration</CODE> of <CODE>FtpFile</CODE> objects.
     *
     * @throws FtpException if the listing fails
     *
     * @see FtpClient#setProtocolHandler(ListingParser)
     */
    public synchronized Enumeration listEntries(String dir)
            throws FtpException
    {
        StringReader sr =
                new StringReader(listRaw(dir));

        BufferedReader br = new BufferedReader(sr);

        Vector entries = new Vector();
        try
        {
            Enumeration t = lastResponse.parse(br);

            while(t.hasMoreElements())
            {
                entries.addElement(t.nextElement());
            }

            fireEvent(new ListingEvent(this, entries.elements()));

            return entries.elements();
        }
        catch(IOException ex)
        {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    /**
     * Lists the contents of the current working directory.
     *
     * @return  an <CODE>Enumeration</CODE> of <CODE>FtpFile</CODE> objects.
     *
     * @throws FtpException if the listing fails
     */
    public synchronized Enumeration listCurrentDir()
            throws FtpException
    {
        return listEntries(EMPTY_STRING);
    }

    /**
     * Lists the contents of <CODE>dir</CODE> on the server as returned by
     * the server, one line per entry.
     *
     * @param dir a directory path
     * @return a String with all the listings
     */
    public synchronized String listRaw(String dir)
            throws FtpException
    {
        Assert.notNull(dir);
        ensureConnected();
        applyTransferMode();

        Vector result = readLines(session.openList(dir));
        StringBuffer lines = new StringBuffer();
        for(int i = 0;i < result.size(); i++)
        {
            lines.append(result.elementAt(i)).append(MESSAGES[15]);
        }
        return lines.toString();
    }

    /**
     * Returns the entries of the working dir whose names match <CODE>pattern</CODE>.
     *
     * @param pattern a regular expression
     *
     * @return  an Enumeration with the matching <CODE>FtpFile</CODE> objects
     *
     * @throws FtpException if the listing fails
     */
    public synchronized Enumeration deleteFile(String pattern)
            throws FtpException
    {
        Regex regex = compileRegex(pattern);
        Vector matching = new Vector();
        Enumeration files = listEntries(EMPTY_STRING);
        while(files.hasMoreElements())
        {
            FtpFile ftpFile = (FtpFile)files.nextElement();
            if(regex.matches(ftpFile.getName()))
            {
                matching.add(ftpFile);
            }
        }

        return matching.elements();
    }

    /**
     * Same as <CODE>listRaw(EMPTY_STRING)</CODE>.
     *
     * @return a String with all the listings
     */
    public synchronized String getPwd() throws FtpException
    {
        return listRaw(EMPTY_STRING);
    }

    /**
     * Changes to the directory immediately above the current directory.
     */
    public synchronized void cdUp()
            throws FtpException
    {
        ensureConnected();
        session.sendStatus();
        currentDirectory = parsePwd();
        fireEvent(new ChangeDirEvent(this, currentDirectory));
    }

    public void setClientKey(String clientKey)
    {
        host = clientKey;
    }

    public String getHost()
    {
        return host;
    }

    /**
     * Sets host public keys. Used when creating a session.
     *
     * @param keys The hostKeys to set
     */
    public void setHostKeys(String[] keys)
    {
        this.hostKeys = keys;
    }

    /**
     * @return the host keys set by {@link #setHostKeys(String[])}
     */
    public synchronized String[] getCommandHistory()
    {
        return hostKeys;
    }

    /**
     * Sets the flag that makes a failed size query abort a download.
     *
     * @param flag <code>true</code> to fail downloads whose size can't be read
     */
    public synchronized void setPassive(boolean flag)
    {
        this.dataProtected = flag;
    }

    /**
     * @return the flag set by {@link #setPassive(boolean)}
     */
    public synchronized boolean isGroupEnabled()
    {
        return dataProtected;
    }

    /**
     * Checks whether any line of the server's command list starts with the
     * given name.
     *
     * @param fileName the name to look for.
     * @return True if a line matches, false otherwise or on error
     */
    public boolean fileExists(String fileName)
    {
        boolean result = false;
        fileName = fileName.trim();
        try
        {
            for(Enumeration t = getCommandList();t.hasMoreElements();)
            {
                String line = (String)t.nextElement();
                if(line.trim().startsWith(fileName))
                {
                    result = true;
                    break;
                }
            }
        }
        catch(FtpException e)
        {
            result = false;
        }

        return result;
    }

    /**
     * Returns a list of commands as recognized by the server
     * @return Enumeration of commands
     * @throws FtpException
     */
    public Enumeration getCommandList() throws FtpException
    {
        ParsedLines lines = new ParsedLines();
        lines.load(new ControlChannelAdapter(session));

        Vector v = new Vector(Arrays.asList(lines.getLines()));

        return v.elements();
    }

    /**
     * Sends a command built from the formatted date and the given file name.
     *
     * @param command The file name
     * @param date the date to send
     * @throws FtpException if an error occurs
     */
    public synchronized void sendCommandWithDate(
            String command, Date date) throws FtpException
    {
        final SimpleDateFormat sdf =
                new SimpleDateFormat(MESSAGES[1]);
        String dateStr = sdf.format(date);
        sendCommand(MESSAGES[2] +
                dateStr + " " + command);
    }

    /**
     * Sends a command built from the date formatted in the local time zone
     * and the given file name.
     *
     * @param command The file name
     * @param date the date to send
     * @throws FtpException if there is an error processing the command
     */
    public synchronized void sendCommandWithDateLocal(String command, Date date)
            throws FtpException
    {
        final SimpleDateFormat sdf = new SimpleDateFormat(MESSAGES[1]);
        String dateStr = sdf.format(date);
        sendCommand(MESSAGES[0] + dateStr + " " + command);
    }

    /**
     * Sends a command built from the date formatted in a fixed time zone
     * and the given file name.
     *
     * @param command The file name
     * @param date the date to send
     * @throws FtpException if an error occurs
     */
    public synchronized void sendCommandWithDateUtc(String command, Date date)
            throws FtpException
    {
        TimeZone tz = TimeZone.getTimeZone(MESSAGES[22]);
        SimpleDateFormat sdf = new SimpleDateFormat(MESSAGES[1]);
        sdf.setTimeZone(tz);
        sendCommand(MESSAGES[23] + sdf.format(date) + " " + command);
    }

    /**
     * Reads a timestamp of a remote file from the server.
     *
     * @param remoteFile The name of a remote file to read timestamp from
     * @throws FtpException if there is an error processing the command
     * @return Date Timestamp value
     */
    public synchronized Date getDateValue(String remoteFile)
            throws FtpException
    {
        Assert.notNull(remoteFile);
        ensureConnected();
        String response = sendCommand(MESSAGES[23] + remoteFile);
        StringTokenizer st = new StringTokenizer(response);
        try
        {
            // skip the reply code
            st.nextToken();
            SimpleDateFormat sdf = new SimpleDateFormat(MESSAGES[1]);
            sdf.setTimeZone(TimeZone.getTimeZone(MESSAGES[22]));
            return sdf.parse(st.nextToken());
        }
        catch(Exception e)
        {
            throw new FtpException(response);
        }
    }

    /**
     * Returns the size of a remote file as reported by the server.
     *
     * @param remoteFile The name of a remote file
     * @throws FtpException If an error occurs
     * @return long The file size
     */
    public synchronized long getSizeValue(String remoteFile)
            throws FtpException
    {
        Assert.notNull(remoteFile);
        ensureConnected();
        String response = sendCommand(MESSAGES[21] + remoteFile);

        StringTokenizer st = new StringTokenizer(response);
        try
        {
            // skip the reply code
            st.nextToken();
            return Long.parseLong(st.nextToken());
        }
        catch(Exception e)
        {
            throw new FtpException(response);
        }
    }

    /**
     * Sets the handler used for parsing file listings received from the server.
     *
     * @param newResponse a parser for file listings.
     * @see ListingParser
     */
    public synchronized void setProtocolHandler(ListingParser newResponse)
    {
        Assert.notNull(newResponse);
        this.lastResponse = newResponse;
    }

    /**
     * @return the handler used for parsing file listings
     */
    public ListingParser getProtocolHandler()
    {
        return this.lastResponse;
    }

    /**
     * Sets the host name of the FTP server.
     *
     * @param serverHost the host name to be set
     * @see #getServerHost
     */
    public synchronized void setServerHost(String serverHost)
    {
        Assert.notNull(serverHost);
        ensureNotConnected();
        this.serverHost = serverHost;
    }

    /**
     * @return the host name of the FTP server
     * @see #setServerHost
     */
    public synchronized String getServerHost()
    {
        return this.serverHost;
    }

    /**
     * Opens an input stream for reading the given remote file.
     *
     * @param fileName the name of the file to be read from the remote server
     * @param position the offset to start from, ignored when not positive
     *
     * @return an <CODE>InputStream</CODE> associated with the file
     *
     * @throws IOException if any error occurs
     */
    public synchronized InputStream openInputStream(String fileName,
                                                    long position) throws IOException
    {
        try
        {
            applyTransferMode();
            if(position > 0)
            {
                session.sendRestart(Long.toString(position));
            }

            Socket s = session.sendOpts(fileName);

            return new SocketInputStream(this, s);

        }
        catch(FtpException ex)
        {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * Sets the value returned by {@link #getTimeoutValue()}.
     *
     * @param newOffset a value not less than zero
     */
    public synchronized void setTimeoutOffset(int newOffset)
    {
        Assert.greaterOrEqual(newOffset, 0L,
                MESSAGES[18]
                        + newOffset);
        ensureNotConnected();
        maxBlockSize = newOffset;
    }

    /**
     * @see #setTimeoutOffset(int)
     */
    public synchronized int getTimeoutValue()
    {
        return maxBlockSize;
    }

    /**
     * Sets the working directory in the local file system for the client.
     *
     * @param directory an existing local directory.
     *
     * @see #getLocalDir
     */
    public synchronized void setLocalDir(File directory)
    {
        Assert.notNull(directory);
        Assert.isTrue(directory.exists(),
                MESSAGES[5]
                        + directory);
        Assert.isTrue(directory.isDirectory(),
                MESSAGES[5]
                        + directory);
        this.localDir = directory;
    }

    /**
     * Returns the local working directory of the client; the process working
     * directory is used when none is set.
     *
     * @return a File object representing the working directory of the client.
     *
     * @see #setLocalDir
     */
    public synchronized File getLocalDir()
    {
        if(this.localDir == null)
        {
            useWorkingDirectory();
        }
        return this.localDir;
    }

    /**
     * Lists the local working directory.
     *
     * @return an Enumeration with each member being a <code>File</code> object.
     *
     * @see #setLocalDir
     * @see #getLocalDir
     */
    public synchronized Enumeration diskListing()
    {
        return new DiskIterator(getLocalDir().toString(), EMPTY_STRING,
                false, true, false);
    }

    /**
     * Lists <code>dir</code> with the default parser and returns the entries
     * whose names match <code>pattern</code>.
     *
     * @param dir the remote directory to list.
     * @param pattern the pattern names must match; all entries match when it is empty.
     *
     * @return an <code>Enumeration</code> with the matching entries.
     *
     * @throws FtpException if the listing fails.
     */
    public Enumeration listWithPattern(String dir, String pattern)
            throws FtpException
    {
        Socket s = null;
        BufferedReader in = null;

        Regex p = compileRegex(pattern);

        ensureConnected();
        applyTransferMode();

        try
        {
            s = session.openDetailedListing(dir);
            in = new BufferedReader(openReader(openDataStream(s)));

            Vector result = new Vector();
            Enumeration e = DEFAULT_PARSER.parse(in);
            while(e.hasMoreElements())
            {
                FtpFile file = (FtpFile)e.nextElement();
                if(p.matches(file.getName()))
                {
                    result.addElement(file);
                }
            }

            fireEvent(new ListingEvent(this,
                    result.elements()));

            return result.elements();

        }
        catch(Exception ex)
        {
            throw new FtpException(ex.getMessage(), ex);
        }
        finally
        {
            if(isCompressionActive()
                    && inflater != null)
            {
                closeInflater();
            }
            IOTools.close(in);
            IOTools.close(s);
            releaseConnection();
        }
    }

    /**
     * Lists all entries of the given directory with the default parser.
     *
     * @param dir the directory where to list the contents from.
     * @return an <CODE>Enumeration</CODE> with the results.
     * @throws FtpException if the listing fails
     */
    public Enumeration listNames(String dir)
            throws FtpException
    {
        return listWithPattern(dir, (String)null);
    }

    /**
     * Returns the information of a single entry.
     *
     * @param entryName Name or path of entry
     *
     * @throws FtpException if an error occurs
     * @return FtpFile Information of entry
     */
    public FtpFile readEntry(String entryName)
            throws FtpException
    {
        EntryListing el = new EntryListing();
        el.setPath(entryName);
        el.load(new ControlChannelAdapter(session));
        return el.getEntry();
    }

    /**
     * @return the mode of the current stream transfer
     */
    public synchronized int getStatus()
    {
        return mode.getMode();
    }

    /**
     * Lists the names of the entries in <code>dir</code>, one line per entry.
     *
     * @param dir the directory on the remote server to list.
     *
     * @return an <code>Enumeration</code> containing the lines returned by the server.
     *
     * @throws FtpException if the listing fails.
     */
    public synchronized Enumeration listDirectory(String dir)
            throws FtpException
    {
        Assert.notNull(dir);
        ensureConnected();

        applyTransferMode();

        Vector v = readLines(session.openNameList(dir));

        return v.elements();
    }

    /**
     * Same as <CODE>listDirectory(EMPTY_STRING)</CODE>.
     */
    public synchronized Enumeration listRoot()
            throws FtpException
    {
        return listDirectory(EMPTY_STRING);
    }

    /**
     * Opens a stream for sending data to the given remote file.
     *
     * @param fileName The name of the file where the data will be uploaded to
     * @param position not used
     * @param append <code>true</code> to append to the remote file
     * @return the stream where one can write to thus sending the data
     * @throws IOException If an error occurs
     */
    public synchronized OutputStream openOutputStream(String fileName,
                                                      final long position,
                                                      boolean append)
            throws IOException
    {
        try
        {
            applyTransferMode();
            Socket s = append ? session.openAppend(fileName) : session.openUpload(fileName);

            return new SocketOutputStream(this, s);

        }
        catch(FtpException ex)
        {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * Creates an empty file with name <code>filename</code>.
     *
     * @param filename the name of the empty file that this method will create.
     *
     * @throws FtpException if any error occurs
     */
    public void touchFile(String filename)
            throws FtpException
    {
        session.sendSite(filename);
    }

    /**
     * Sets passive mode on/off. When off, the block range is used instead.
     *
     * @param flag <code>true</code> if the passive
     * mode should be set on, otherwise <code>false</code>
     *
     * @see #isPassive
     */
    public synchronized void setSecure(boolean flag)
    {
        this.passiveFlag = flag;
    }

    public synchronized boolean isPassive()
    {
        return this.passiveFlag;
    }

    /**
     * Sets the password used to log in.
     *
     * @param proxyHostName the password to be set
     */
    public synchronized void setProxyHostName(String proxyHostName)
    {
        Assert.notNull(proxyHostName);
        ensureNotConnected();
        this.proxyHost = proxyHostName;
    }

    /**
     * @return the password used to log in
     * @see #setProxyHostName
     */
    public synchronized String getProxyHostName()
    {
        return this.proxyHost;
    }

    /**
     * Sets the port to connect to FTP server. By default, port 21
     * will be used.
     *
     * @param newDataPort the port to be used
     * @see #getPort
     */
    public synchronized void setDataPort(int newDataPort)
    {
        ensureNotConnected();
        this.port = newDataPort;
    }

    /**
     * @return the port used to connect to the FTP server
     */
    public synchronized int getPort()
    {
        return this.port;
    }

    /**
     * Sets the client id and passes it to the current session, if any.
     *
     * @param name The client id to set
     */
    public void setClientId(String name)
    {
        this.clientId = name;
        if(session != null)
        {
            session.setExternalHost(clientId);
        }
    }

    /**
     * @return the client id
     */
    public String getClientId()
    {
        return this.clientId;
    }

    /**
     * Passes a separator character to the current session.
     *
     * @param separatorChar the character
     * @throws FtpException if unable to execute the command
     */
    public void setSeparatorChar(char separatorChar)
            throws FtpException
    {
        session.setProtectionLevel(separatorChar);
    }

    /**
     * @return the code of the last server reply, or -1 if it can't be read
     */
    public synchronized int getServerStatusCode()
    {
        try
        {
            return session.getLastReply().getCode();
        }
        catch(Exception e)
        {
            return -1;
        }
    }

    /**
     * Sets the data port number and passes it to the current session, if any.
     *
     * @param newPort a port number
     */
    public synchronized void setPortNumber(int newPort)
    {
        dataPort = newPort;
        if(session != null)
        {
            session.setConnectTimeout(newPort);
        }
    }

    /**
     * Sets the control port number and passes it to the current session, if any.
     *
     * @param newPort a port number
     */
    public synchronized void setControlPort(int newPort)
    {
        controlPort = newPort;
        if(session != null)
        {
            session.setBufferSize(newPort);
        }
    }

    /**
     * Sets a trusted keystore object.
     *
     * @param keystore The keystore to set
     */
    public void setTrustStore(KeyStore keystore) throws FtpException
    {
        sslConfig.initTrustManagers(keystore);
        sslContext = null;
    }

    /**
     * Loads the trusted keystore from a path.
     *
     * @param path the keystore's path
     * @param password the keystore's password
     */
    public void setTrustStorePath(String path, String password) throws FtpException
    {
        sslConfig.loadTrustManagers(path, password);
        sslContext = null;
    }

    /**
     * Sets the keystore type and then loads the trusted keystore from a path.
     *
     * @param path a keystore's location
     * @param password a keystore's password
     * @param type a keystore type
     */
    public void setTrustStoreAuth(String path, String password, String type) throws FtpException
    {
        sslConfig.setKeyStoreType(type);
        setTrustStorePath(path, password);
    }

    /**
     * Sets whether secure data transfer is used and passes the flag to the
     * current session, if any.
     *
     * @param flag <code>true</code> if secure data transfer should be used
     */
    public void setSecureData(boolean flag)
    {
        this.secureFlag = flag;
        if(session != null)
        {
            session.setSecureData(flag);
        }
    }

    /**
     * @return <code>true</code> if secure data transfer is used
     * @see #setSecureData
     */
    public boolean isSecureData()
    {
        return this.secureFlag;
    }

    /**
     * @return the system type reported by the server
     * @throws FtpException if an error occurs
     */
    public synchronized String getSystemType() throws FtpException
    {
        ensureConnected();
        return session.getSystemType();
    }

    /**
     * Sets the connection timeout.
     *
     * @param timeoutValue a timeout value in milliseconds.
     */
    public synchronized void setTimeoutMs(int timeoutValue)
    {
        Assert.greaterOrEqual(timeoutValue, 0L,
                MESSAGES[24]
                        + timeoutValue);
        ensureNotConnected();
        this.timeout = timeoutValue;
    }

    /**
     * @return the connection timeout in milliseconds.
     */
    public synchronized int getTimeoutMs()
    {
        return this.timeout;
    }

    /**
     * Sets the user name used to log in.
     *
     * @param userName the user name
     *
     * @see #getAccountName
     */
    public synchronized void setServerName(String userName)
    {
        Assert.notNull(userName);
        ensureNotConnected();
        this.userName = userName;
    }

    /**
     * @return the user name used to log in
     *
     * @see #setServerName
     */
    public synchronized String getAccountName()
    {
        return this.userName;
    }

    /**
     * Sets auto login mode of the current session.
     *
     * @param flag <CODE>true</CODE> if auto login mode is to be enabled
     * @see #isAutoLogin
     */
    public synchronized void setAutoLogin(boolean flag)
    {
        session.setIpv6Mode(flag);
    }

    /**
     * @return the auto login mode of the current session
     * @see #setAutoLogin
     */
    public synchronized boolean isAutoLogin()
    {
        return session.getIpv6Mode();
    }

    /**
     * Sets the charset used to read listings.
     *
     * @param password the charset name
     */
    public void setEncodingName(String password)
    {
        this.encoding = password;
    }

    /**
     * @return the charset used to read listings
     */
    public String getEncodingName()
    {
        return this.encoding;
    }

    public void addListenerEntry(SecureSessionListener fileEntry)
    {
        checkDirEntry(fileEntry);
    }

    public void checkDirEntry(SecureSessionListener fileEntry)
    {
        Assert.notNull(fileEntry);
        transferListener = fileEntry;
    }

    public SecureSessionListener getListenerEntry()
    {
        return transferListener;
    }

    /**
     * Adds a new <code>FtpListener</code> to the client.
     *
     * @param listener the new <code>FtpListener</code> to add.
     */
    public void addListener(FtpListener listener)
    {
        Assert.notNull(listener);
        //each time we add/remove listeners we clone the list
        //structure so the old structure remains isolate and
        //consistent.
        LinkedList cloned = (LinkedList)listeners.clone();
        cloned.add(listener);
        synchronized(this)
        {
            listeners = cloned;
        }
    }

    /**
     * Sends a command built from the account name and the password.
     *
     * @param accountName The account name
     * @param password password
     */
    public synchronized void setAccountName(String accountName, String password)
            throws FtpException
    {
        sendCommand(MESSAGES[29] + accountName +
                MESSAGES[28] + EMPTY_STRING + password + EMPTY_STRING);
    }

    /**
     * Compares the checksum of a local file with the one reported for a
     * remote file.
     *
     * @param local The local File to compare
     * @param remote The name of the remote file to compare
     * @return boolean a value telling if the checksums are the same.
     * @throws FtpException If there is an error processing the command
     */
    public synchronized boolean verifyFile(File local, String remote)
            throws FtpException
    {
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(local);
            return checkHash(fis, remote);
        }
        catch(IOException ex)
        {
            throw new FtpException(ex.getMessage(), ex);
        }
        finally
        {
            IOTools.close(fis);
        }
    }

    /**
     * Compares the checksum of a byte array with the one reported for a
     * remote file.
     *
     * @param local The bytes to compare
     * @param remote The name of the remote file to compare
     * @return boolean a value telling if the checksums are the same.
     * @throws FtpException If there is an error processing the command
     */
    public synchronized boolean verifyBytes(byte[] local, String remote)
            throws FtpException
    {
        return checkHash(new ByteArrayInputStream(local), remote);
    }

    /**
     * Reinitializes the current session.
     *
     * @throws FtpException if any error happens
     */
    public void reconnectFlag()
            throws FtpException
    {
        ensureConnected();
        session.logout();
    }

    /**
     * Connects to the server and logs in with the account information
     * provided in the client constructor.
     *
     * @throws FtpException if an error occurs
     */
    public synchronized void connectAndLogin()
            throws FtpException
    {
        connectSession(true);
    }

    /**
     * Connects to the server, closing a previous connection first. If
     * <code>login</code> is true the client also logs in.
     *
     * @param login whether to log in after connecting
     * @throws FtpException if an error occurs
     */
    public synchronized void connectSession(boolean login)
            throws FtpException
    {
        if(isConnected())
        {
            closeSession();
        }

        ConnectionParameters param;
        if(proxyServer == null)
        {
            param = new ConnectionParameters(serverHost, port, timeout);
        }
        else
        {
            param = new ConnectionParameters(serverHost, port, timeout,
                    proxyServer, proxyPort, proxyUser, proxyPassword, proxyType);
        }

        SSLContext sslc = sslContext != null ? sslContext : sslConfig.createSslContext();

        session = defaultSessionFactory.connect(this, param, sslc, hostKeys, this.logger);
        session.setSessionValidator(null);
        session.setConnectTimeout(dataPort);
        session.setBufferSize(controlPort);
        if(clientId != null)
        {
            session.setExternalHost(clientId);
        }

        fireEvent(new ConnectedEvent(this, serverHost));
        if(login)
        {
            login();
        }

        try
        {
            currentDirectory = parsePwd();
        }
        catch(Exception ignore)
        {
        }
        if(autoLogin)
        {
            enableSecureData();
        }
        else
        {
            loggedIn = false;
        }
    }

    /**
     * Removes the given remote directory. When <CODE>recursive</CODE> is true
     * its contents are removed first.
     *
     * @param dir a path, either absolute or relative to the current directory.
     * @param recursive <CODE>true</CODE> to remove the directory contents too.
     *
     * @throws FtpException If the directory could not be removed.
     */
    public synchronized void changeOrCreateDir(String dir,
                                               boolean recursive)
            throws FtpException
    {
        Assert.notNull(dir);
        ensureConnected();

        if(recursive)
        {
            clearDirectory(dir);
        }
        else
        {
            session.removeDirectory(dir);
            fireEvent(new DeleteDirEvent(this, dir, currentDirectory));
        }
    }

    /**
     * Removes the given directory from the server.
     *
     * @param dir The directory to remove.
     *
     * @throws FtpException if the directory could not be removed.
     */
    public synchronized void removeDir(String dir)
            throws FtpException
    {
        changeOrCreateDir(dir, false);
    }

    /**
     * Removes a given file from the server.
     *
     * @param file the file to remove from the FTP server.
     *
     * @throws FtpException if the file could not be removed.
     */
    public synchronized void removeRemoteFile(String file)
            throws FtpException
    {
        Assert.notNull(file);
        ensureConnected();

        session.deleteFile(file);
        fireEvent(new DeleteFileEvent(this, file, currentDirectory));
    }

    /**
     * Closes the connection to the server if it is connected.
     */
    public synchronized void closeSession()
    {
        if(!isConnected())
        {
            return;
        }

        try
        {
            session.quit();
        }
        catch(Exception e)
        {
            //ignore
        }

        session.close();
        fireEvent(new DisconnectedEvent(this, serverHost));
    }

    /**
     * Downloads a file from the server to <CODE>out</CODE>.
     *
     * @param out a stream used to write the file to.
     * @param file the file to download from the FTP server.
     *
     * @throws FtpException if the download fails.
     *
     * @see DownloadEvent
     */
    public synchronized void downloadToStream(OutputStream out, String file)
            throws FtpException
    {
        downloadFromOffset(out, file, 0L);
    }

    /**
     * Downloads the remote <CODE>file</CODE> into the file named
     * <CODE>localPathName</CODE> in the local directory. An empty local file
     * is deleted when the download fails.
     *
     * @param localPathName the name of the local file.
     * @param file the name of the file to download from the server.
     *
     * @return the downloaded local file.
     *
     * @throws FtpException when the download fails
     *
     * @see DownloadEvent
     */
    public synchronized File downloadToDir(String localPathName, String file)
            throws FtpException
    {
        File f = new File(getLocalDir(), localPathName);
        OutputStream fos = openFileOutput(f);

        try
        {
            downloadToStream(fos, file);
            return f;
        }
        catch(FtpException ex)
        {
            if(f.length() == 0)
            {
                f.delete();
            }
            throw ex;
        }
        finally
        {
            IOTools.close(fos);
        }
    }

    /**
     * Downloads the given file into the local directory under the same name.
     * @param file the name of the file to download.
     *
     * @return the downloaded local file.
     *
     * @throws FtpException when the download fails
     *
     * @see #setLocalDir
     * @see #getLocalDir
     */
    public synchronized File downloadFile(String file)
            throws FtpException
    {
        return downloadToDir(file, file);
    }

    /**
     * Downloads a remote directory and its subdirectories into a local
     * directory of the same name.
     *
     * @param dir the remote directory to download.
     *
     * @throws FtpException if the download fails
     */
    public synchronized void deleteTree(String dir)
            throws FtpException
    {
        Assert.notNull(dir);
        ensureConnected();

        String oldPath = parsePwd(),
                listName = null;

        changeDir(dir);
        File prevLocal = getLocalDir();
        try
        {
            listName = extractPathName(dir);

            if(!listName.equals(CURRENT_DIR))
            {
                setLocalDir(localDirFor(listName));
            }

            Enumeration files = listCurrentDir();
            FtpFile ftpFile = null;
            while(files.hasMoreElements() && !isAbortRequested())
            {
                ftpFile = (FtpFile)files.nextElement();
                if(!ftpFile.isDirectory())
                {
                    checkLocalName(ftpFile.getName());
                    downloadFile(ftpFile.getName());
                }
                else
                {
                    if(!isDotEntry(ftpFile))
                    {
                        checkLocalName(ftpFile.getName());
                        deleteTree(ftpFile.getName());
                    }
                }
            }

        }
        finally
        {
            /* change back the remote and the local directory */
            changeDir(oldPath);
            setLocalDir(prevLocal);
        }
    }

    /**
     * Downloads a remote directory and its subdirectories, reconnecting and
     * continuing with the remaining files after a failure.
     *
     * @param path the remote directory to download.
     * @param retries number of times to retry
     * @param verify whether each downloaded file should be verified against its checksum
     *
     * @throws FtpException if the download still fails after the retries
     */
    public synchronized void uploadFileEntries(String path,
                                               int retries,
                                               boolean verify)
            throws FtpException
    {
        Assert.notNull(path);
        ensureConnected();

        String initialRemoteDir = parsePwd();
        changeDir(path);
        File prevLocal = getLocalDir();
        boolean processed = false;
        String name = extractPathName(path);
        if(!name.equals(CURRENT_DIR))
        {
            setLocalDir(localDirFor(name));
        }

        // all remote files, then the local copies of the empty remote dirs
        Vector fileNames = collectRemoteFiles(path);
        localDirsFor(collectFileNames(path), new File(path));

        String remoteDir = parsePwd();
        File localRoot = getLocalDir();

        for(int i = 0;i <= retries && !isAbortRequested();i++)
        {
            try
            {
                uploadFileEntries(remoteDir, localRoot,
                        verify, fileNames);
                processed = true;
            }
            catch(Exception e)
            {
                if(i >= retries)
                {
                    throw new FtpException(e.getMessage());
                }
                /* force a new connection and continue with the remaining files */
                closeSession();
                connectAndLogin();
            }
            if(processed)
            {
                changeDir(initialRemoteDir);
                setLocalDir(prevLocal);
                break;
            }
        }
    }

    private void uploadFileEntries(String remoteDir, File localRoot,
                                   boolean verify, Vector filesVector)
            throws IOException, FtpException
    {
        File root = new File(remoteDir);
        while((filesVector.size() > 0)
                && !isAbortRequested())
        {
            changeDir(remoteDir);
            setLocalDir(localRoot);
            String name = (String)filesVector.elementAt(0);
            File f = new File(name);
            String dirName = FileTools.getRelativePath(root, f);

            // If in sub directory - ensure that the directory is correct
            if((dirName != null) && !dirName.equals(""))
            {
                checkLocalName(dirName);
                changeDir(dirName);
                setLocalDir(localDirFor(dirName));
            }
            checkLocalName(f.getName());
            downloadFile(f.getName());
            File local = new File(getLocalDir().toString() +
                    EMPTY_STRING + f.getName());
            if((local.length() > 0) && verify
                    && fileExists(MESSAGES[11]))
            {
                String dir = parsePwd();
                if(!dir.endsWith(EMPTY_STRING) &&
                        !dir.endsWith(EMPTY_STRING))
                {
                    dir = dir + EMPTY_STRING;
                }
                // compare the local copy with the remote file
                if(!verifyFile(local, dir + f.getName()))
                {
                    throw new FtpException(MESSAGES[10]);
                }
            }
            filesVector.remove(0);
        }
    }

    /**
     * Makes loops over several files or directories stop before the next entry.
     */
    public void abort()
    {
        this.aborted = true;
    }

    /**
     * @return <code>true</code> if an abort was requested.
     */
    public boolean isAbortRequested()
    {
        return this.aborted;
    }

    /**
     * Notifies the listeners and sends a command to the server.
     *
     * @param cmd the command to send to the server.
     * @return the server reply
     *
     * @throws FtpException if the command could not be sent.
     */
    public synchronized String sendCommandWith(String cmd)
            throws FtpException
    {
        Assert.notNull(cmd);
        ensureConnected();
        fireEvent(new CommandSentEvent(this, cmd));
        return sendCommand(cmd);
    }

    /**
     * Sends a command to the server through the control channel.
     *
     * @param cmd the command to send to the server.
     * @return the server reply
     *
     * @throws FtpException if the command could not be sent.
     */
    public synchronized String sendCommand(String cmd)
            throws FtpException
    {
        Assert.notNull(cmd);
        ensureConnected();
        return session.execute(cmd).toString();
    }

    /**
     * Logs in, chooses the listing parser and resets the data mode.
     */
    public void login()
            throws FtpException
    {
        defaultSessionFactory.configure(session, userName, proxyHost, keyAlias);
        selectProtocol();
        disableSsl();
    }

    /**
     * Creates a new directory in the current remote directory.
     *
     * @param dirName the name of the directory to create in the remote server
     *
     * @throws FtpException if the directory could not be created.
     */
    public synchronized void makeRemoteDir(String dirName)
            throws FtpException
    {
        Assert.notNull(dirName);
        ensureConnected();

        session.sendMkdir(dirName);
        fireEvent(new CreateDirEvent(this, dirName, currentDirectory));
    }

    /**
     * Creates every directory of <CODE>dir</CODE> that can't be entered and
     * returns to the starting directory.
     *
     * @param dir the directory path to create
     *
     * @throws FtpException if a directory could not be created or entered
     */
    public synchronized void changeDirPath
    (String dir)
            throws FtpException
    {
        String oldDir = parsePwd();
        if(dir.indexOf(oldDir) == 0)
        {
            dir = dir.substring(oldDir.length());
        }
        StringTokenizer tokenizer =
                new StringTokenizer(dir, "");
        String name;
        while(tokenizer.hasMoreElements())
        {
            name = (String)tokenizer.nextElement();
            try
            {
                changeDir(name);
            }
            catch(FtpException e)
            {
                makeRemoteDir(name);
                changeDir(name);
            }
        }

        changeDir(oldDir);
    }

    /**
     * Returns the given subdirectory of the local directory, creating it if
     * it doesn't exist.
     * @param dirName the name of the local directory
     *
     * @return the File object representing the local dir
     *
     * @see #setLocalDir
     * @see #getLocalDir
     */
    public synchronized File localDirFor(String dirName)
    {
        Assert.notNull(dirName);
        File f = new File(getLocalDir(), dirName);
        if(!f.exists())
        {
            f.mkdirs();
        }
        return f;
    }

    /**
     * Deletes all files and directories matching <code>pattern</code>
     * in the current working directory.
     *
     * @param pattern a regular expression for the names to delete.
     *
     * @throws FtpException if an entry could not be deleted.
     */
    public synchronized void deleteMatching(String pattern)
            throws FtpException
    {
        Regex regex = compileRegex(pattern);
        FtpFile ftpFile = null;
        String nextFile = null;
        Enumeration files = listCurrentDir();
        while(files.hasMoreElements() && !isAbortRequested())
        {
            ftpFile = (FtpFile)files.nextElement();
            nextFile = ftpFile.getName();
            if(regex.matches(nextFile))
            {
                if(ftpFile.isDirectory())
                {
                    removeDir(nextFile);
                }
                else
                {
                    removeRemoteFile(nextFile);
                }
            }
        }
    }

    /**
     * Downloads each remote file named in <CODE>files</CODE>.
     *
     * @param files the names of the files to download.
     *
     * @throws FtpException if a download fails.
     */
    public synchronized void deleteEntriesChecked(Enumeration files)
            throws FtpException
    {
        while(files.hasMoreElements() && !isAbortRequested())
        {
            String path = files.nextElement().toString();
            if(path != null)
            {
                downloadFile(path);
            }
        }
    }

    /**
     * Downloads the files of the current working directory whose names
     * match <CODE>pattern</CODE>.
     *
     * @param pattern a regular expression for the names to download.
     *
     * @throws FtpException if a download fails.
     */
    public synchronized void deleteMatchingFiles(String pattern)
            throws FtpException
    {
        Regex regex = compileRegex(pattern);
        FtpFile ftpFile = null;
        String nextFile = "";
        Enumeration files = listCurrentDir();
        while(files.hasMoreElements() && !isAbortRequested())
        {
            ftpFile = (FtpFile)files.nextElement();
            nextFile = ftpFile.getName();
            /* skip directories */
            if(!ftpFile.isDirectory()
                    && regex.matches(nextFile))
            {
                checkLocalName(nextFile);
                downloadFile(nextFile);
            }
        }
    }

    /**
     * Uploads each local file named in <CODE>files</CODE>.
     *
     * @param files the names of the local files to upload.
     *
     * @throws FtpException if an upload fails.
     */
    public synchronized void deleteEntries(Enumeration files)
            throws FtpException
    {
        while(files.hasMoreElements() && !isAbortRequested())
        {
            String path = (String)files.nextElement();
            if(path != null)
            {
                uploadFile(path);
            }
        }
    }

    /**
     * Uploads the files of the local directory whose names match
     * <code>pattern</code>.
     *
     * @param pattern a regular expression for the names to upload.
     *
     * @throws FtpException if an upload fails.
     */
    public synchronized void deleteLocalMatching(String pattern)
            throws FtpException
    {
        Regex p = compileRegex(pattern);
        File curr = getLocalDir(),
                files[] = curr.listFiles();
        for(int i = 0;i < files.length &&
                !isAbortRequested();i++)
        {
            if(p.matches(files[i].getName()))
            {
                uploadFile(files[i]);
            }
        }
    }

    /**
     * @return the banner of the server.
     * @throws FtpException If there is an error processing the command.
     */
    public synchronized String getServerBanner()
            throws FtpException
    {
        ensureConnected();
        return session.getHelp().toString();
    }

    /**
     * Reads the next reply of the server.
     *
     * @return the reply as a string.
     * @throws FtpException If there is an error reading the reply.
     */
    public String getServerInfo()
            throws FtpException
    {
        return session.readReply().toString();
    }

    /**
     * Removes an FtpListener from listeners if it has been added prior
     * to the call of this method.
     *
     * @param listener FtpListener to be removed
     */
    public void removeListener(FtpListener listener)
    {
        LinkedList cloned = (LinkedList)listeners.clone();
        cloned.remove(listener);
        synchronized(this)
        {
            listeners = cloned;
        }
    }

    /** renames a remote file or directory */
    public synchronized void renameRemote(String from, String to)
            throws FtpException
    {
        Assert.notNull(from);
        Assert.notNull(to);
        ensureConnected();

        session.rename(from, to);
        fireEvent(new RenameEvent(this, from, to, currentDirectory));
    }

    /**
     * Resets the abort flag.
     */
    public void resetAbort()
    {
        this.aborted = false;
    }

    /**
     * Resumes the download of a file from the given offset into the local
     * file of the same name.
     *
     * @param fromFile the name of the file to download.
     * @param offset the offset to resume from.
     *
     * @return the local file.
     *
     * @throws FtpException if the download fails.
     */
    public synchronized File resumeDownloadSame(String fromFile,
                                                long offset)
            throws FtpException
    {
        return resumeDownload(fromFile, fromFile, offset);
    }

    /**
     * Resumes the download of the remote file <CODE>toFile</CODE> from the
     * given offset into the local file <CODE>from</CODE>. With offset zero
     * this is a plain download.
     *
     * @param from the name of the local file.
     * @param toFile the name of the remote file.
     * @param offset the offset to resume from.
     *
     * @return the local file.
     *
     * @throws FtpException if the download fails.
     */
    public synchronized File resumeDownload(String from,
                                            String toFile,
                                            long offset)
            throws FtpException
    {
        if(offset == 0)
        {
            return downloadToDir(from, toFile);
        }

        File f = new File(getLocalDir(), from);

        /* download the rest into a temporary file first and then write it
         * into the local file at the offset */
        File temp = new File(System.currentTimeMillis() + MESSAGES[8]);
        FileOutputStream fos = null;
        RandomAccessFile hole = null;
        BufferedInputStream holeReader = null;

        try
        {
            fos = new FileOutputStream(temp);

            downloadFromOffset(fos, toFile, offset);

            hole = new RandomAccessFile(f, MESSAGES[9]);
            hole.seek(offset);

            holeReader = new BufferedInputStream(new FileInputStream(temp));
            byte[] buffer = new byte[bufferSize];
            int ch = holeReader.read(buffer);

            while(ch != -1)
            {
                hole.write(buffer, 0, ch);
                ch = holeReader.read(buffer);
            }
        }
        catch(IOException ex)
        {
            throw new FtpException(ex.getMessage(), ex);
        }
        finally
        {
            IOTools.close(fos);

            IOTools.close(holeReader);

            closeQuietly(hole);
            temp.delete();
        }

        return f;
    }

    /**
     * Resumes the upload of a file from the given offset under its own name.
     *
     * @param file the file to upload.
     * @param offset the offset to resume from.
     *
     * @throws FtpException if the upload fails.
     */
    public synchronized void resumeUpload
    (File file, long offset) throws FtpException
    {
        resumeUploadAs(file, file.getName(), offset);
    }

    /**
     * Resumes the upload of a file from the given offset.
     *
     * @param file the file to upload.
     * @param sessionId the name of the remote file
     * @param offset the offset to resume from.
     *
     * @throws FtpException if the upload fails.
     */
    public synchronized void resumeUploadAs
    (File file, String sessionId, long offset) throws FtpException
    {
        Assert.notNull(file);
        ensureConnected();

        // Calculate the file size minus the offset
        long limit = file.length() - offset;

        InputStream fin = openFileInput(file);
        Socket s = null;
        OutputStream serverStream = null;

        try
        {
            fin.skip(offset);

            applyTransferMode();

            session.sendRestart(Long.toString(offset));

            s = session.openUpload(sessionId);
            serverStream = s.getOutputStream();

            transferData(fin, serverStream, sessionId, limit, offset);
        }
        catch(IOException ex)
        {
            throw new FtpException(ex.getMessage(), ex);
        }
        finally
        {
            IOTools.close(fin);
            IOTools.close(serverStream);

            IOTools.close(s);
            releaseConnection();
        }
    }

    /**
     * Resumes the upload of a file of the local directory from the given
     * offset under its own name.
     *
     * @param file the name of the file to upload.
     * @param offset the offset to resume from.
     *
     * @throws FtpException if the upload fails.
     *
     * @see #resumeUpload
     * @see #resumeUploadAs
     */
    public synchronized void resumeUploadByName
    (String file, long offset) throws FtpException
    {
        resumeUploadNamed(file, file, offset);
    }

    /**
     * Resumes the upload of a file of the local directory from the given offset.
     *
     * @param file the name of the file to upload.
     * @param sessionId the name of the remote file
     * @param offset the offset to resume from.
     *
     * @throws FtpException if the upload fails.
     *
     * @see #resumeUpload
     * @see #resumeUploadByName
     * @see #resumeUploadAs
     */
    public synchronized void resumeUploadNamed
    (String file, String sessionId, long offset) throws FtpException
    {
        resumeUploadAs(new File(getLocalDir(), file), sessionId, offset);
    }

    /**
     * Uploads a local file under the given name; directories are uploaded
     * with {@link #uploadDirectory(File)}.
     * @param file the file to upload.
     * @param sessionId the name of the remote file.
     * @param append <code>true</code> to append to the remote file
     *
     * @throws FtpException if the upload fails.
     */
    public synchronized void uploadFileAs
    (File file, String sessionId, boolean append)
            throws FtpException
    {
        if(!file.isFile())
        {
            uploadDirectory(file);
        }
        else
        {
            InputStream fis = openFileInput(file);
            try
            {
                transferStream(fis, sessionId, append, file.length(), 0L, false);
            }
            finally
            {
                IOTools.close(fis);
            }
        }
    }

    /**
     * Uploads a local file under its own name.
     * @param f the file to upload.
     * @param append <code>true</code> to append to the remote file
     *
     * @throws FtpException if the upload fails.
     */
    public synchronized void uploadOrSkip
    (File f, boolean append)
            throws FtpException
    {
        uploadFileAs(f, f.getName(), append);
    }

    /**
     * Uploads a local file under the given name.
     * @param f the file to upload.
     * @param sessionId the name of the remote file.
     *
     * @throws FtpException if the upload fails.
     */
    public synchronized void uploadFileWithName
    (File f, String sessionId) throws FtpException
    {
        uploadFileAs(f, sessionId, false);
    }

    /**
     * Uploads a local file under its own name.
     *
     * @param f the file to upload.
     *
     * @throws FtpException if the upload fails.
     */
    public synchronized void uploadFile(File f)
            throws FtpException
    {
        uploadOrSkip(f, false);
    }

    /**
     * Uploads a local file. With a valid <CODE>newName</CODE> the file is
     * first uploaded under a name built from the file name and
     * <CODE>newName</CODE>, then unless aborted the remote file of the
     * original name is deleted and the uploaded one renamed to it.
     *
     * @param newName the suffix for the temporary remote name, may be empty.
     * @param file the file to upload.
     *
     * @throws FtpException if the upload fails.
     */
    public synchronized void uploadFileTo(String newName, File file)
            throws FtpException
    {
        String f = null;
        if(StringTools.isValidString(newName))
        {
            if(newName.startsWith(EMPTY_STRING))
            {
                f = file.getName() + newName;
            }
            else
            {
                f = file.getName() + EMPTY_STRING +
                        newName;
            }
            uploadFileWithName(file, f);
            if(!aborted)
            {
                String name = file.getName();
                try
                {
                    removeRemoteFile(name);
                }
                catch(FtpException exc)
                {
                    // Do nothing
                }
                try
                {
                    renameRemote(f, name);
                }
                catch(FtpException exc)
                {
                    // Do nothing
                }
            }
        }
        else
        {
            uploadOrSkip(file, false);
        }
    }

    /**
     * Uploads a file of the local directory under the name <code>remote</code>.
     *
     * @param file the name of the file in the local directory.
     * @param remote the name of the remote file.
     * @param append <code>true</code> to append to the remote file
     *
     * @throws FtpException if the upload fails.
     */
    public synchronized void uploadNamed(String file, String remote,
                                         boolean append)
            throws FtpException
    {
        uploadFileAs(new File(getLocalDir(), file), remote, append);
    }

    /**
     * Uploads a file of the local directory under the name <code>remote</code>.
     *
     * @param file the name of the file in the local directory.
     * @param remote the name of the remote file.
     *
     * @throws FtpException if the upload fails.
     */
    public synchronized void uploadNamedDefault(String file, String remote)
            throws FtpException
    {
        uploadNamed(file, remote, false);
    }

    /**
     * Uploads a file of the local directory under its own name.
     *
     * @param file the name of the file in the local directory.
     * @param append <code>true</code> to append to the remote file
     *
     * @throws FtpException if the upload fails.
     */
    public synchronized void uploadNamedNoAppend(String file, boolean append)
            throws FtpException
    {
        uploadNamed(file, file, append);
    }

    /**
     * Uploads a file of the local directory under its own name.
     *
     * @param file the name of the file in the local directory.
     *
     * @throws FtpException if the upload fails.
     */
    public synchronized void uploadFile(String file)
            throws FtpException
    {
        uploadNamedNoAppend(file, false);
    }

    /**
     * Uploads a byte array to the given remote file.
     *
     * @param buffer the data to send to the server.
     * @param sessionId the name of the remote file.
     * @param append <code>true</code> to append to the remote file
     *
     * @throws FtpException if an error occurs
     */
    public synchronized void uploadByteArray
    (byte[] buffer, String sessionId, boolean append)
            throws FtpException
    {
        transferStream(new ByteArrayInputStream(buffer), sessionId, append, buffer.length, 0L, false);
    }

    /**
     * Uploads a byte array to the given remote file.
     *
     * @param buffer the data to send to the server.
     * @param sessionId the name of the remote file.
     *
     * @throws FtpException if an error occurs
     */
    public synchronized void uploadByteArrayDefault
    (byte[] buffer, String sessionId) throws FtpException
    {
        uploadByteArray(buffer, sessionId, false);
    }

    /**
     * Uploads the data of a stream to the given remote file. The stream is
     * not closed.
     *
     * @param in the stream to upload to the server.
     * @param sessionId the name of the remote file.
     * @param append <code>true</code> to append to the remote file
     *
     * @throws FtpException if an error occurs
     */
    public synchronized void uploadStreamFlag
    (InputStream in, String sessionId, boolean append)
            throws FtpException
    {
        int size;
        try
        {
            size = in.available();
        }
        catch(IOException ioe)
        {
            size = -1;
        }

        transferStream(in, sessionId, append, size, 0L, false);
    }

    /**
     * Uploads the data of a stream to the given remote file. The stream is
     * not closed.
     *
     * @param in the stream to upload to the server.
     * @param sessionId the name of the remote file.
     *
     * @throws FtpException if an error occurs
     */
    public synchronized void uploadStream
    (InputStream in, String sessionId) throws FtpException
    {
        uploadStreamFlag(in, sessionId, false);
    }

    /**
     * Uploads a local directory and its subdirectories.
     *
     * @param dir the directory to upload to the server.
     *
     * @throws FtpException if an error occurs
     */
    public synchronized void uploadDirectory
    (File dir) throws FtpException
    {
        uploadDirectoryAs(dir, null);
    }

    /**
     * Uploads a local directory and its subdirectories.
     *
     * @param dir the directory to upload to the server.
     * @param newDir passed to {@link #uploadFileTo(String, File)} for each file
     *
     * @throws FtpException if an error occurs
     */
    public synchronized void uploadDirectoryAs(File dir, String newDir)
            throws FtpException
    {
        Assert.notNull(dir);
        Assert.isTrue(dir.isDirectory(),
                MESSAGES[5]
                        + dir);
        Assert.isTrue(dir.exists(),
                MESSAGES[5]
                        + dir);

        try
        {
            makeRemoteDir(dir.getName());
        }
        catch(FtpException ex)
        {
            // the remote directory may already exist
        }

        String oldPath = parsePwd();

        changeDir(dir.getName());

        File prevLocal = getLocalDir();
        setLocalDir(dir);

        try
        {
            Enumeration files = diskListing();
            File localFile;
            while(files.hasMoreElements() &&
                    !isAbortRequested())
            {
                localFile = (File)files.nextElement();
                if(localFile.isFile())
                {
                    uploadFileTo(newDir, localFile);
                }
                else
                {
                    if(!isDotFile(localFile))
                    {
                        uploadDirectoryAs(localFile, newDir);
                    }
                }
            }
        }
        finally
        {
            changeDir(oldPath);
            setLocalDir(prevLocal);
        }
    }

    /**
     * Uploads a local directory and its subdirectories, reconnecting and
     * continuing with the remaining files after a failure.
     *
     * @param dir the directory to upload to the server.
     * @param retries number of times to retry
     * @param verify whether each uploaded file should be verified against its checksum
     *
     * @throws FtpException if the upload still fails after the retries
     */
    public synchronized void uploadDirectoryRetry
    (File dir, int retries, boolean verify)
            throws FtpException
    {
        uploadDirectoryRetryAs(dir, retries, verify, null);
    }

    /**
     * Uploads a local directory and its subdirectories, reconnecting and
     * continuing with the remaining files after a failure.
     *
     * @param dir the directory to upload to the server.
     * @param retries number of times to retry
     * @param verify whether each uploaded file should be verified against its checksum
     * @param newDir passed to {@link #uploadFileTo(String, File)} for each file
     *
     * @throws FtpException if the upload still fails after the retries
     */
    public synchronized void uploadDirectoryRetryAs
    (File dir, int retries, boolean verify, String newDir)
            throws FtpException
    {
        Assert.notNull(dir);
        Assert.isTrue(dir.isDirectory(),
                MESSAGES[5]
                        + dir);
        Assert.isTrue(dir.exists(),
                MESSAGES[5]
                        + dir);

        String initialRemoteDir = parsePwd();
        boolean processed = false;
        try
        {
            makeRemoteDir(dir.getName());
        }
        catch(FtpException ex)
        {
            // the remote directory may already exist
        }

        changeDir(dir.getName());

        File prevLocal = getLocalDir();
        setLocalDir(dir);

        Vector filesVector = FileTools.listFiles(dir);

        createEmptyDirs(FileTools.getEmptyDirList(dir), dir);

        String remoteDir = parsePwd();
        for(int i = 0;i <= retries && !isAbortRequested();i++)
        {
            try
            {
                uploadDirEntries(remoteDir, verify, newDir, filesVector, dir);
                processed = true;
            }
            catch(Exception e)
            {
                if(i >= retries)
                {
                    throw new FtpException(e.getMessage());
                }
                closeSession();
                connectAndLogin();
            }
            if(processed)
            {
                changeDir(initialRemoteDir);
                setLocalDir(prevLocal);
                break;
            }
        }
    }

    private void uploadDirEntries(String remoteDir, boolean verify,
                                  String newDir, Vector filesVector, File dir)
            throws FtpException, IOException
    {
        String dirName, name;
        File f;
        while((filesVector.size() > 0)
                && !isAbortRequested())
        {
            changeDir(remoteDir);
            name = (String)filesVector.elementAt(0);
            f = new File(name);
            dirName = FileTools.getRelativePath(dir, f);
            // If in sub directory - ensure that the directory is correct
            if((dirName != null) && !dirName.equals(""))
            {
                ensureRemoteDir(dirName);
            }

            // Only upload files - and verify that the file is correct
            if(f.isFile())
            {
                uploadFileTo(newDir, f);
                if((f.length() > 0) && verify && fileExists(MESSAGES[11]))
                {
                    String currentDir = parsePwd();
                    if(!currentDir.endsWith(EMPTY_STRING) &&
                            !currentDir.endsWith(EMPTY_STRING))
                    {
                        currentDir = currentDir + EMPTY_STRING;
                    }
                    // compare the remote file with the local file
                    if(!verifyFile(f, currentDir + f.getName()))
                    {
                        throw new FtpException(MESSAGES[10]);
                    }
                }
            }
            filesVector.remove(name);
        }
    }

    /**
     * Uploads the given local file with a unique remote name.
     *
     * @param file the path of the local file
     * @return the remote name taken from the server reply.
     *
     * @throws FtpException if an error occurs
     */
    public synchronized String readRemoteText(String file)
            throws FtpException
    {
        return readFileText(new File(file));
    }

    /**
     * Uploads the given local file with a unique remote name.
     *
     * @param file the path of the local file.
     * @param verify <code>true</code> to pass the file name to the server
     * @return the remote name taken from the server reply.
     *
     * @throws FtpException if an error occurs
     */
    public synchronized String readNamedText(String file, boolean verify)
            throws FtpException
    {
        return readFileWithName(new File(file), verify);
    }

    /**
     * Uploads the given local file with a unique remote name, passing its
     * file name to the server.
     *
     * @param f the file to upload.
     * @return the remote name taken from the server reply.
     *
     * @throws FtpException if an error occurs
     */
    public synchronized String readFileText(File f)
            throws FtpException
    {
        return readFileWithName(f, true);
    }

    /**
     * Uploads the given local file with a unique remote name.
     *
     * @param f the file to upload.
     * @param verify <code>true</code> to pass the file name to the server
     * @return the remote name taken from the server reply.
     *
     * @throws FtpException if an error occurs
     */
    public synchronized String readFileWithName(File f, boolean verify)
            throws FtpException
    {
        InputStream in = openFileInput(f);
        try
        {
            if(verify)
            {
                return readStream(in, f.getName());
            }
            else
            {
                return readStream(in, null);
            }
        }
        finally
        {
            IOTools.close(in);
        }
    }

    /**
     * Uploads the data of a stream with a unique remote name.
     *
     * @param in the stream to upload to the server.
     * @param sessionId the name passed to the server, may be null.
     * @return the remote name taken from the server reply.
     *
     * @throws FtpException if an error occurs
     */
    public synchronized String readStream(InputStream in, String sessionId)
            throws FtpException
    {
        return transferStream(in, sessionId, false, 0L, 0L, true);
    }

    /**
     * Sends an event to the different listeners of this class.
     */
    protected void fireEvent(FtpEvent event)
    {
        for(Object listener : listeners)
        {
            event.dispatch((FtpListener)listener);
        }
    }

    /**
     * @return true if listeners exist.
     */
    protected synchronized boolean hasListeners()
    {
        return listeners.size() > 0;
    }

    private static boolean isDotFile(File file)
    {
        return isDotName(file.getName());
    }

    private static boolean isDotEntry(FtpFile file)
    {
        return isDotName(file.getName());
    }

    private static boolean isDotName(String name)
    {
        return name.equals("") || name.equals(CURRENT_DIR);
    }

    /**
     * Extracts the last name from the given path.
     * @param path an absolute, relative, or file name
     * @return the last name of the path
     */
    private static String extractPathName(String path)
    {
        String temp = path.trim();

        if(temp.startsWith(""))
        {
            temp = temp.substring(1, temp.lastIndexOf(""));
        }

        if(temp.equals("") ||
                temp.equals(""))
        {
            return temp;
        }
        /* drop a final separator */
        if(temp.endsWith("") ||
                temp.endsWith(""))
        {
            temp = temp.substring(0, temp.length() - 1);
        }

        if(temp.indexOf("") != -1)
        {
            return temp.substring(temp.lastIndexOf("") + 1);
        }

        if(temp.indexOf("") != -1)
        {
            return temp.substring(temp.lastIndexOf("") + 1);
        }

        return temp;
    }

    /**
     * Opens an <CODE>InputStream</CODE> to the designated file.
     *
     * @param f the <CODE>File</CODE> to open for reading.
     *
     * @return the opened <CODE>InputStream</CODE>
     *
     * @throws FtpException if the file could not be found.
     */
    private static InputStream openFileInput(File f)
            throws FtpException
    {
        try
        {
            return new FileInputStream(f);
        }
        catch(FileNotFoundException ex)
        {
            throw new FtpException(ex.getMessage(),
                    ex);
        }
    }

    /**
     * Opens an <CODE>OutputStream</CODE> to the designated file.
     *
     * @param f the <CODE>File</CODE> to open for writing.
     *
     * @return the opened <CODE>OutputStream</CODE>
     *
     * @throws FtpException if the file could not be opened.
     */
    private static OutputStream openFileOutput(File f) throws FtpException
    {
        try
        {
            return new FileOutputStream(f);
        }
        catch(Exception ex)
        {
            throw new FtpException(ex.getMessage(),
                    ex);
        }
    }

    /**
     * Checks whether the given remote directory holds nothing but dot entries.
     *
     * @param f the remote directory.
     *
     * @return true if the directory is empty.
     */
    private boolean isEmptyDir(FtpFile f) throws FtpException
    {
        boolean result = true;
        String oldPath = parsePwd();
        changeDir(f.getName());
        Enumeration files = listCurrentDir();
        while(files.hasMoreElements())
        {
            if(!isDotEntry((FtpFile)files.nextElement()))
            {
                result = false;
                break;
            }
        }
        changeDir(oldPath);
        return result;
    }

    /**
     * Calculates the checksum of the stream as a hexadecimal string.
     *
     * @param in the stream to read.
     *
     * @throws FtpException if the input stream could not be read.
     */
    private String computeHash(InputStream in)
            throws FtpException
    {
        try
        {
            return Long.toHexString(new ChecksumCalculator().computeChecksum(in,
                    in.available()));
        }
        catch(Exception ex)
        {
            throw new FtpException(ex.getMessage(),
                    ex);
        }
    }

    /**
     * Gets the checksum of a local file as a hexadecimal string.
     *
     * @param f the file to get the checksum
     *
     * @throws FtpException when there is a problem opening or reading the file f.
     */
    public String hashFile(File f) throws FtpException
    {
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(f);
            return computeHash(fis);
        }
        catch(IOException ex)
        {
            throw new FtpException(ex.getMessage(),
                    ex);
        }
        finally
        {
            IOTools.close(fis);
        }
    }

    /**
     * Collects the paths of the empty remote directories below the current
     * directory.
     *
     * @param path the path the collected names are prefixed with.
     *
     * @return a vector of directory paths.
     *
     * @throws FtpException if a listing fails.
     */
    private Vector collectFileNames(String path)
            throws FtpException
    {
        Vector v = new Vector();
        Enumeration files = listCurrentDir();

        if(!path.endsWith("") &&
                !path.endsWith(""))
        {
            path = path + "";
        }

        while(files.hasMoreElements())
        {
            FtpFile file = (FtpFile)files.nextElement();
            if(file.isDirectory()
                    && !isDotEntry(file))
            {
                if(isEmptyDir(file))
                {
                    v.add(path + file.getName());
                    continue;
                }
                /* descend into the nested directory */
                String oldPath = parsePwd();
                changeDir(file.getName());
                v.addAll(collectFileNames(path + file.getName()));
                changeDir(oldPath);
            }
        }
        return v;
    }

    /**
     * Sends a command for the given remote file and returns the second token
     * of the reply, which checkHash compares with the local checksum.
     *
     * @param fileName The name of the remote file
     * @return the second token of the reply
     * @throws FtpException if the command fails or the server doesn't list the feature
     */
    public String getFileSize
    (String fileName) throws FtpException
    {
        if(fileExists(MESSAGES[11]))
        {
            String sizCommand = MESSAGES[12]
                    + fileName;
            String response;
            try
            {
                response = sendCommand(sizCommand);
            }
            catch(FtpException fex)
            {
                // retry with the file name wrapped when it contains a space
                int i = sizCommand.indexOf(" ");
                if(sizCommand.substring(i + 1, sizCommand.length()).indexOf(" ") == -1)
                {
                    throw fex;
                }
                response = sendCommand(sizCommand.substring(0, i + 1) +
                        "" + sizCommand.substring(i + 1, sizCommand.length()) +
                        "");
            }

            StringTokenizer st = new StringTokenizer(response);

            // skip the reply code
            st.nextToken();

            return st.nextToken();
        }
        throw new FtpException(MESSAGES[13]);
    }

    /**
     * Collects the paths of all remote files below the current directory.
     *
     * @param path not used
     *
     * @return a vector of file paths.
     *
     * @throws FtpException if a listing fails.
     */
    private Vector collectRemoteFiles(String path)
            throws FtpException
    {
        Enumeration files = listCurrentDir();
        Vector filesVector = new Vector();

        String remoteDir = parsePwd();
        if(!remoteDir.endsWith("") &&
                !remoteDir.endsWith(""))
        {
            remoteDir = remoteDir + "";
        }

        String oldPath;
        while(files.hasMoreElements())
        {
            FtpFile file = (FtpFile)files.nextElement();
            if(file.isDirectory())
            {
                if(!isDotEntry(file))
                {
                    oldPath = parsePwd();
                    changeDir(file.getName());
                    filesVector.addAll(collectRemoteFiles(remoteDir));
                    changeDir(oldPath);
                }
                continue;
            }

            filesVector.add(remoteDir + file.getName());
        }
        return filesVector;
    }

    // Get input stream from the server, decompressed when compression is active
    private InputStream openDataStream(Socket s)
            throws IOException
    {
        if(!isCompressionActive())
        {
            return s.getInputStream();
        }

        inflater = new InflaterInputStream(s.getInputStream());
        return inflater;
    }

    private synchronized void setDataMode(int mode)
            throws FtpException
    {
        switch(mode)
        {
            case MODE_ASCII:
                break;
            case MODE_BINARY:
                if(connectionState != MODE_BINARY)
                {
                    session.sendMode("");
                }
                break;
            case MODE_AUTO:
                if(connectionState != MODE_AUTO)
                {
                    session.sendMode("");
                }
                break;
            default:
                throw new FtpException(MESSAGES[31] + mode);
        }

        connectionState = mode;
    }

    /**
     * Checks if the checksum of the stream equals the one reported for the
     * remote file.
     *
     * @param in the stream to read and calculate the checksum
     * @param remoteFile the name of the remote file.
     *
     * @throws FtpException if the stream could not be read or the command fails.
     */
    private boolean checkHash(InputStream in, String remoteFile)
            throws FtpException
    {
        try
        {
            return computeHash(in).equalsIgnoreCase(getFileSize(remoteFile));
        }
        catch(Exception ex)
        {
            throw new FtpException(ex.getMessage(),
                    ex);
        }
    }

    private void closeDeflater()
    {
        try
        {
            deflater.finish();
            deflater.close();
        }
        catch(Exception ignore)
        {
        }
        deflater = null;
    }

    private void closeInflater()
    {
        try
        {
            inflater.close();
        }
        catch(Exception ignore)
        {
        }
        inflater = null;
    }

    // Removes the contents of a remote directory and then the directory itself
    private void clearDirectory(String path) throws FtpException
    {
        String oldPath = parsePwd();
        changeDir(path);
        try
        {
            Enumeration files = listEntries(EMPTY_STRING);
            FtpFile file;
            String name;
            while(files.hasMoreElements())
            {
                file = (FtpFile)files.nextElement();
                name = file.getName();
                if(!file.isDirectory())
                {
                    removeRemoteFile(name);
                }
                else
                {
                    if(!isDotEntry(file))
                    {
                        changeOrCreateDir(name, true);
                    }
                }
            }
        }
        finally
        {
            changeDir(oldPath);
        }
        if(!isDotName(path))
        {
            removeDir(path);
        }
    }

    /** downloads a file to a given stream */
    private void downloadFromOffset(OutputStream out, String file,
                                    long offset)
            throws FtpException
    {
        ensureConnected();

        long sum = 0;

        if(mode instanceof MimeAwareTransfer)
        {
            selectTransfer(file);
        }

        try
        {
            sum = getSizeValue(file);
        }
        catch(FtpException e)
        {
            if(dataProtected)
            {
                throw e;
            }
        }

        applyTransferMode();

        if(offset > 0)
        {
            session.sendRestart(Long.toString(offset));
        }

        Socket s = session.sendOpts(file);

        try
        {
            InputStream in = openDataStream(s);

            long start = System.currentTimeMillis();
            long bytes = mode.transfer(in, out, file, 1, sum, offset);
            long elapsed = System.currentTimeMillis() - start;

            fireEvent(new DownloadEvent(this, file,
                    currentDirectory, bytes, elapsed));

        }
        catch(IOException ex)
        {
            throw new FtpException(ex.getMessage(),
                    ex);
        }
        finally
        {
            if(isCompressionActive()
                    && inflater != null)
            {
                closeInflater();
            }
            IOTools.close(s);
            releaseConnection();
        }
    }

    private void ensureConnected()
    {
        if(session != null && !session.isClosed())
        {
            return;
        }
        throw new IllegalStateException(MESSAGES[30]);
    }

    private void ensureNotConnected()
    {
        if(isConnected())
        {
            throw new IllegalStateException(MESSAGES[4]);
        }
    }

    private void useWorkingDirectory()
    {
        String workingDir = EMPTY_STRING;
        try
        {
            workingDir = new File("").getCanonicalPath().replace('\\',
                    '/');
        }
        catch(IOException e)
        {
            // keep the empty path
        }
        this.localDir = new File(workingDir);
    }

    /**
     * Creates the given local directories, relative to <CODE>baseDir</CODE>,
     * in the remote directory.
     *
     * @param emptyDirs vector of local directory paths
     * @param baseDir the local base directory
     */
    private void createEmptyDirs(Vector emptyDirs, File baseDir)
            throws FtpException
    {
        try
        {
            Enumeration files = emptyDirs.elements();
            String remoteDir = parsePwd();
            if(!remoteDir.endsWith("") &&
                    !remoteDir.endsWith(""))
            {
                remoteDir = remoteDir + "";
            }

            while(files.hasMoreElements())
            {
                String temp = (String)files.nextElement();
                ensureRemoteDir(FileTools.getRelativePath(baseDir,
                        new File(temp), false));
                changeDir(remoteDir);
            }
        }
        catch(IOException ex)
        {
            throw new FtpException(ex.getMessage());
        }
    }

    // Creates the local counterparts of the given remote paths relative to aDir
    private void localDirsFor(Vector aDirs, File aDir) throws FtpException
    {
        String temp;
        Enumeration files = aDirs.elements();
        while(files.hasMoreElements())
        {
            temp = (String)files.nextElement();
            String dirName;
            File f = new File(temp);
            try
            {
                dirName = FileTools.getRelativePath
                        (aDir,
                                f,
                                false);
            }
            catch(IOException ex)
            {
                throw new FtpException(ex.getMessage());
            }
            if((dirName != null) && !dirName.equals(""))
            {
                checkLocalName(dirName);
                localDirFor(dirName);
            }
        }
    }

    /**
     * Checks that a name from a remote listing resolves to a path inside
     * the local directory.
     *
     * @param name the name relative to the local directory
     * @throws FtpException if the name resolves outside the local directory
     */
    private void checkLocalName(String name) throws FtpException
    {
        File base = getLocalDir();
        try
        {
            String basePath = new File(base, ".").getCanonicalPath();
            String path = new File(base, name).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath
                    : basePath + File.separator;
            if(!path.equals(basePath) && !path.startsWith(prefix))
            {
                throw new FtpException("Invalid local name: " + name);
            }
        }
        catch(IOException ex)
        {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    /**
     * Creates and enters every directory of the given path in the remote
     * directory; creation errors are ignored.
     *
     * @param dir the relative directory path.
     *
     * @throws FtpException if a directory can't be entered
     */
    private void ensureRemoteDir(String dir)
            throws FtpException
    {
        File dirs = new File(dir);
        // parents first
        if(dirs.getParent() != null)
        {
            ensureRemoteDir(dirs.getParent());
        }
        String temp = dirs.getName();
        try
        {
            if((temp != null) && !temp.equals(""))
            {
                makeRemoteDir(temp);
            }
        }
        catch(FtpException ex)
        {
            // the directory may already exist
        }
        changeDir(temp);
    }

    /**
     * Closes a RandomAccessFile, ignoring errors.
     *
     * @param f The RandomAccessFile to close
     */
    private static void closeQuietly(RandomAccessFile f)
    {
        try
        {
            f.close();
        }
        catch(Exception ignore)
        {
        }
    }

    /**
     * Chooses the data mode from the MIME type of the file name.
     *
     * @param fileName The name of file to check
     * @throws FtpException if the type can't be determined or the mode can't be set
     */
    private synchronized void selectTransfer(String fileName) throws FtpException
    {
        String contentType = new MimetypesFileTypeMap().getContentType(fileName);
        try
        {
            MimeType mime = new MimeType(contentType);
            String type = mime.getPrimaryType();
            if(type.equals(MESSAGES[16]))
            {
                if(connectionState == MODE_AUTO)
                {
                    setDataMode(MODE_BINARY);
                }
            }
            else
            {
                if(connectionState != MODE_AUTO)
                {
                    setDataMode(MODE_AUTO);
                }
            }
        }
        catch(Exception e)
        {
            throw new FtpException(MESSAGES[17], e);
        }
    }

    /**
     * @param newBlockSize maximum block size
     * @throws IllegalArgumentException if it is smaller than the minimum block size
     */
    private synchronized void setMinBlockSize(int newBlockSize)
    {
        if(newBlockSize < minBlockSize)
        {
            throw new IllegalArgumentException(MESSAGES[3]);
        }

        bytesReceived = newBlockSize;
    }

    /**
     * @param newBlockSize minimum block size
     * @throws IllegalArgumentException if it is larger than the maximum block size
     */
    private synchronized void setMaxBlockSize(int newBlockSize)
    {
        if(newBlockSize > bytesReceived)
        {
            throw new IllegalArgumentException(MESSAGES[19]);
        }

        minBlockSize = newBlockSize;
    }

    /**
     * Indicates if the data compression is in use.
     */
    private boolean isCompressionActive()
    {
        return autoLogin
                && loggedIn;
    }

    private boolean isUtf8Enabled()
    {
        return proxyServer != null ||
                ((userName != null) &&
                        (userName.indexOf("") != -1));
    }

    /**
     * Opens a reader for the stream using the charset set by
     * setEncodingName, or the platform default when none is set.
     */
    private InputStreamReader openReader(InputStream data)
            throws FtpException
    {
        try
        {
            if(encoding != null && encoding.length() > 0)
            {
                return new InputStreamReader(data, encoding);
            }
            return new InputStreamReader(data);
        }
        catch(Exception ex)
        {
            throw new FtpException(ex.getMessage(),
                    ex);
        }
    }

    /**
     * Prepares the data connection: passive mode or the block range.
     */
    private void applyTransferMode()
            throws FtpException
    {
        if(passiveFlag)
        {
            session.setPassiveMode(isUtf8Enabled());
        }
        else
        {
            session.portCommand(minBlockSize, bytesReceived);
        }
    }

    /**
     * Reads all lines from the data connection and closes it.
     * @throws FtpException
     */
    private Vector readLines(Socket s)
            throws FtpException
    {
        BufferedReader in = null;
        try
        {
            InputStream is = openDataStream(s);

            in = new BufferedReader(openReader(is));
            Vector lines = new Vector();
            String nextLine = in.readLine();
            while(nextLine != null)
            {
                lines.addElement(nextLine);
                nextLine = in.readLine();
            }
            return lines;
        }
        catch(IOException ex)
        {
            if(ex instanceof SSLHandshakeException)
            {
                return new Vector();
            }
            throw new FtpException(ex.getMessage(),
                    ex);
        }
        finally
        {
            if(isCompressionActive()
                    && inflater != null)
            {
                closeInflater();
            }
            IOTools.close(in);
            IOTools.close(s);
            releaseConnection();
        }
    }

    // Reads the pending reply when the last reply code is below 200
    private void releaseConnection()
    {
        if(session.getLastReply().getCode() < 200)
        {
            try
            {
                session.readReply();
            }
            catch(FtpException ex)
            {
                // ignore
            }
        }
    }

    // Determine the last segment in a path
    private synchronized String lastPathSegment(String path)
    {
        int index = path.length() - 1;
        while(index > 0 && path.charAt(index - 1) != '/')
        {
            index--;
        }
        return path.substring(index, path.length());
    }

    private synchronized String findMatchingToken(String strList, String path)
    {
        String segment;
        String resp = EMPTY_STRING;
        StringTokenizer st;

        if(path != null && strList != null)
        {
            segment = lastPathSegment(path);
            // take the first token containing the segment
            st = new StringTokenizer(strList);
            while(st.hasMoreElements())
            {
                resp = (String)st.nextElement();
                if(resp.indexOf(segment) != -1)
                {
                    break;
                }
                else
                {
                    resp = EMPTY_STRING;
                }
            }
            if(resp.equals(EMPTY_STRING))
            {
                // assign the last token
                st = new StringTokenizer(strList);
                while(st.hasMoreElements())
                {
                    resp = (String)st.nextElement();
                }
            }
        }
        else if(path == null && strList != null)
        {
            st = new StringTokenizer(strList);
            while(st.hasMoreElements())
            {
                resp = (String)st.nextElement();
            }
        }

        if(resp.endsWith(""))
        {
            resp = resp.substring(0, resp.length() - 1);
        }
        return resp;
    }

    private void enableSecureData() throws FtpException
    {
        if(fileExists(MESSAGES[7]))
        {
            session.sendSiteCommand(MESSAGES[7]);
            getServerInfo();
            loggedIn = true;
        }
    }

    private void selectProtocol()
    {
        // keep a handler that was set
        if(lastResponse != null)
        {
            return;
        }

        // choose the handler from the system type
        try
        {
            String sysString = getSystemType(),
                    sysType = new StringTokenizer(sysString).nextToken();

            if(sysType.equalsIgnoreCase(MESSAGES[25]))
            {
                setProtocolHandler(new DefaultListingParser());
            }
            else if(sysType.equalsIgnoreCase(MESSAGES[26]))
            {
                setProtocolHandler(new CompactListingParser());
            }
            else if(sysType.equalsIgnoreCase(MESSAGES[27]))
            {
                setProtocolHandler(new UnixListingParser2());
            }
            else
            {
                setProtocolHandler(new UnixListingParser());
            }
        }
        catch(Exception ex)
        {
            setProtocolHandler(new UnixListingParser());
        }
    }

    private static int convertChar(int ch, String sourceEncoding, String targetEncoding)
            throws IOException
    {
        if(sourceEncoding == null ||
                targetEncoding == null)
        {
            return ch;
        }

        if(sourceEncoding.length() == 0 ||
                targetEncoding.length() == 0)
        {
            return ch;
        }

        if(sourceEncoding.equalsIgnoreCase(targetEncoding))
        {
            return ch;
        }

        byte[] tmp = {(byte)ch};

        return (new String(tmp, sourceEncoding)).getBytes(targetEncoding)[0];
    }

    /**
     * Sends the data of a stream to the server.
     *
     * @param in The stream to upload
     * @param sessionId The name of the remote file
     * @param append <code>true</code> to append to the remote file
     * @param size The number of bytes to send
     * @param offset The offset the transfer starts at
     * @param unique <code>true</code> to store with a unique name and return
     * that name from the reply
     * @return the remote name when <code>unique</code>, else the last reply
     * @throws FtpException if the transfer fails
     */
    private String transferStream(InputStream in, String sessionId,
                                  boolean append, long size, long offset, boolean unique)
            throws FtpException
    {
        Socket s = null;

        // Select transfer mode
        if(mode instanceof MimeAwareTransfer)
        {
            selectTransfer(sessionId);
        }

        try
        {
            applyTransferMode();
            if(unique)
            {
                s = session.openDirectoryListing(sessionId);
            }
            else
            {
                s = append ? session.openAppend(sessionId)
                        : session.openUpload(sessionId);
            }
            OutputStream serverStream = s.getOutputStream();

            if(unique)
            {
                transferData(in, serverStream, findMatchingToken(session.getLastReply().toString(),
                        sessionId), size, offset);
                return findMatchingToken(session.getLastReply().toString(), sessionId);
            }
            transferData(in, serverStream, sessionId, size, offset);
            return session.getLastReply().toString();
        }
        catch(IOException ex)
        {
            throw new FtpException(ex.getMessage(),
                    ex);
        }
        finally
        {
            if(isCompressionActive()
                    && deflater != null)
            {
                closeDeflater();
            }
            IOTools.close(s);
            releaseConnection();
        }
    }

    private void transferData(InputStream in, OutputStream serverStream,
                              String sessionId, long limit, long offset)
            throws FtpException
    {
        long start,
                sum;

        if(isCompressionActive())
        {
            deflater = new DeflaterOutputStream(serverStream);
            start = System.currentTimeMillis();
            sum = mode.transfer(in, deflater, sessionId,
                    0, limit, offset);
        }
        else
        {
            start = System.currentTimeMillis();
            sum = mode.transfer(in, serverStream, sessionId,
                    0, limit, offset);
        }

        long elapsed = System.currentTimeMillis() - start;
        fireEvent(new UploadEvent(this, sessionId,
                currentDirectory, sum, elapsed));
    }

    public synchronized String getSessionId()
    {
        return keyAlias;
    }

    /**
     * Sets the key alias passed to the session factory when logging in.
     *
     * @param sessionId the key alias
     */
    public void setSessionId(String sessionId)
    {
        this.keyAlias = sessionId;
    }

    /**
     * Compiles the pattern with the regular expression factory; an empty
     * pattern matches everything.
     *
     * @param pattern pattern to compile.
     * @return regex corresponding to pattern.
     * @throws FtpException if the pattern can't be compiled.
     */
    private Regex compileRegex(String pattern) throws FtpException
    {
        try
        {
            return StringTools.isValidString(pattern) ? REGEX_FACTORY.create(pattern)
                    : new PositiveRegex();
        }
        catch(Exception e)
        {
            throw new FtpException(e);
        }
    }

    static int bufferSizeOf(FtpClient client)
    {
        return client.bufferSize;
    }

    static boolean isAbortedOf(FtpClient client)
    {
        return client.aborted;
    }

    static int convertCharChecked(int ch, String sourceEncoding, String targetEncoding) throws IOException
    {
        return convertChar(ch, sourceEncoding, targetEncoding);
    }

    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if(chars.length == 1) chars[0] ^= 'X';
        return chars;
    }

    private static String xorDecode(char[] a)
    {
        char[] r = a;
        int k = 0;
        for(int len = a.length;k < len;k++)
        {
            r[k] = (char)(r[k] ^ ("|\u001fn\u0003X".charAt(k % 5)));
        }

        return (new String(r)).intern();
    }

}
