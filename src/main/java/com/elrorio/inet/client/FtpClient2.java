package com.elrorio.inet.client;

import com.elrorio.inet.ftp.CommandSentEvent;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.ResponseEvent2;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;
import com.elrorio.util.StringTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.StringTokenizer;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * <code>FtpClient2</code> manages the control connection of an FTP
 * session and sets up its data connections.
 */
public class FtpClient2
{
    /**
     * The default port for FTP control connections.
     */
    public static final int DEFAULT_PORT  = 21;

    /**
     * Indicates no security on data connection
     */
    public static final int    NONE             = 0;
    /**
     * Defines data connection protection level
     */
    public static final char PROT_CLEAR         = 'C';
    /**
     * Defines data connection protection level
     */
    public static final char PROT_SAFE          = 'S';
    /**
     * Defines data connection protection level
     */
    public static final char PROT_CONFIDENTIAL = 'E';
    /**
     * Defines data connection protection level
     */
    public static final char PROT_PRIVATE       = 'P';

    public static final String lineTerminator = decodeXor(toXorChars(""));
    
    private Logger          logger           = null;
    private SSLContext      sslContext          = null;
    private Socket          socket           = null;
    private Socket          plainSocket      = null;
    private boolean         dataProtected    = false;
    private DataListener    dataConnection   = null;
    private ServerReply     lastReply        = null;
    private String          externalHost     = null;
    private FtpClient       session          = null; 
    private boolean         passiveMode      = false;
    protected String        alternateHost    = null; 
    protected boolean       closeSslSocket   = true;
    private String[] cipherSuites = null;

    private String reportedAddress = null;
    private boolean ipv6Mode = false;
    
    // validator for the TLS session negotiated on the control connection
    private SecureSessionListener sessionValidator = null;
    private String proxyHost = null;
    private int proxyPort = 1080;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType = messages[9];

    private int connectTimeout = -1;
    private int bufferSize = -1;
    
    public static FtpClient2 connect(
        FtpClient session, ConnectionParameters parameters, SSLContext sslContext, String[] cipherSuites, Logger logger) throws FtpException
    {
        return new FtpClient2(session, parameters, sslContext, cipherSuites, logger, false);
    }

    public static FtpClient2 connectImplicit(
        FtpClient session, ConnectionParameters parameters, SSLContext sslContext, String[] cipherSuites, Logger logger) throws FtpException
    {
        return new FtpClient2(session, parameters, sslContext, cipherSuites, logger, true);
    }

    /**
     * Constructor.
     * 
     * @throws FtpException
     *         Thrown if the control connection cannot be
     *         established or set up.
     */
    protected FtpClient2(
        FtpClient session, ConnectionParameters p, SSLContext k, String[] cipherSuites, Logger log, boolean implicit) throws FtpException
    {
        // null invalid args
        Assert.notNull(p);
        Assert.notNull(k);
        Assert.notNull(log);
        
        // set values
        this.session = session;
        this.logger = log;
        this.sslContext = k;
        this.cipherSuites = cipherSuites;

        // check the address format; the result is not used
        isValidAddress(session.getProxyHostName());

        try
        {
            // make initial control connection (must precede SSL)
            this.socket = p.createSocket();

            if(implicit)
                this.socket = upgradeToSsl(this.socket, true);

            // store any proxy info
            loadProxySettings(p);

            // setup data connections (secure or plain)
            if (this.alternateHost != null)
            {
                this.dataConnection = 
                    new SocketConnector(this, this, session.getServerHost(), p.getHost()
                    , 0                                 // any port
                    , session.getTimeoutMs()
                    , implicit                   // use SSL?
                    , this.passiveMode           // use PASV?
                    );
            }
            else
            {
                // connect to any addr
                this.dataConnection = 
                    new SocketConnector(this, this, p.getHost(), session.getServerHost()
                    , 0                                 // any port
                    , session.getTimeoutMs()
                    , implicit                   // use SSL?
                    , this.passiveMode           // use PASV?
                    );
            }

            this.dataProtected = implicit;

            applyTimeout(this.socket);
            readReply();
        }
        catch (Exception e)
        {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public void close()
    {
        closeQuietly(socket);
        closeQuietly(plainSocket);

        if (dataConnection != null)
        {
            dataConnection.close();
        }

        socket = null;
        plainSocket = null;
        dataConnection = null;
    }

    private void closeQuietly(Socket s)
    {
        try
        {
            s.close();
        }
        catch(Exception ignored)
        {
            // swallow
        }
    }

    public boolean isClosed()
    {
        return this.socket == null;
    }

    private void checkOpen()
    {
        if(isClosed())
            throw new IllegalStateException(messages[17]);
    }

    /**
     * Checks whether the passed address splits into four tokens.
     * @param address String value passed to the method
     * @return boolean value
     */
    private boolean isValidAddress(String address)
    {
        // declare return
        boolean returnBool = false;

        // count the number of tokens
        StringTokenizer st = new StringTokenizer(address.substring(0, address.length()), "");

        // a valid address has four tokens
        if(st.countTokens() == 4)
            returnBool = true;

        //return
        return returnBool;
    }
    
    /** Assign proxy information. */
    private void loadProxySettings(ConnectionParameters p)
    {
        this.proxyHost = p.getProxyHost();
        this.proxyPort = p.getProxyPort();
        this.proxyUser = p.getProxyUserId();
        this.proxyPassword = p.getProxyPassword();
        this.proxyType  = p.getProxyType();
    }

    /**
     * Get the value of the external host used to negotiate
     * data connections.
     * 
     * @return Value of the external host used to negotiate
     *         data connections.
     */
    public String getExternalHost()
    {
        return this.externalHost;
    }

    /**
     * Set the host to be used to negotiate data connections. 
     * Default is to use the interface to which the control
     * connection socket was bound.
     * 
     * @param e
     *          Value for the host used to negotiate
     *          data connections.
     */
    public void setExternalHost(String e)
    {
        this.externalHost = e;
    }

    /**
     * Set which end of the data connection will initiate
     * the connection. Passive mode is when the server opens
     * a port for connection; active mode the client does.
     * 
     * @param b
     *          <code>true</code> for passive connections;
     *          otherwise <code>false</code>.
     */
    public synchronized void setPassiveMode(boolean b)
    {
        this.passiveMode = b;

        // pass along to data connection
        if (this.dataConnection != null
            && this.dataConnection instanceof SocketConnector)
            ((SocketConnector)this.dataConnection).setDeferred(b);
    }

    /**
     * Set the address used in place of the one reported by the
     * server when entering passive mode.
     * 
     * @param ip
     *          Value for the address.
     * 
     * @throws FtpException
     *          Thrown if the address is not valid.
     */
    public void setReportedAddress(String ip) throws FtpException
    {
        if(isValidAddress(ip))
            this.reportedAddress = ip;
        else
            throw new FtpException(messages[27]);
    }

    /**
     * Get the current status of passive mode.
     * 
     * @return Current status of passive mode.
     */
    public synchronized boolean getPassiveMode()
    {
        return passiveMode;
    }

    /**
     * Send the specified command to the server and read back the reply
     * from the server.
     * 
     * @param command
     *      Command to transmit to the server.
     * 
     * @throws FtpException
     *      Socket timeout, communication error or negative server
     *      reply.
     */
    synchronized public ServerReply execute(String command) throws FtpException
    {
        checkOpen();

        // send the command
        writeCommand(command);

        // read the result and return
        return readReply();
    }

    /**
     * Get the last server reply read.
     * 
     * @return The last server reply read or <code>null</code> if
     *         no reply has been read.
     */
    synchronized public ServerReply getLastReply()
    {
        return this.lastReply;
    }

    /**
     * Send an FTP protocol command to the server.
     * 
     * @param command
     *      The command to send.
     * 
     * @throws FtpException
     *      Thrown if an error occurs communicating with the server.
     */
    public synchronized void writeCommand(String command) throws FtpException
    {
        // null invalid args
        Assert.notNull(command);

        try
        {
            // check for alternate encodings
            OutputStream out = this.socket.getOutputStream();

            if (session.getEncodingName() != null)
                out.write((command + lineTerminator).getBytes(session.getEncodingName()));
            else
                out.write((command + lineTerminator).getBytes());

            out.flush();

            // fire event
            session.fireEvent(new CommandSentEvent(session, command));
            
            // log it
            if (command != null
                && command.startsWith(messages[14]))
                logger.info(messages[15]);
            else
                logger.info(command);
        }
        catch (IOException e)
        {
            logger.error(e);
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Read a reply from the command channel.
     * 
     * @return The server reply read.
     * 
     * @throws FtpException
     *      Thrown if an error occurs communicating with the server.
     */
    public synchronized ServerReply readReply() throws FtpException
    {
        try
        {
            // wrap the socket input stream
            BufferedReader r = null;

            if (session.getEncodingName() != null)
                r = new BufferedReader(new InputStreamReader(this.socket.getInputStream(), session.getEncodingName()));
            else
                r = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));

            // read in the response - some servers send
            // multiple preliminary replies before the
            // final response, so we need to read till
            // we get the final response
            ServerReply returnReply = ServerReply.read(r);

            while (returnReply.isPreliminary())
            {
                logger.info(returnReply.toString());
                returnReply = ServerReply.read(r);
            }

            // fire event
            session.fireEvent(new ResponseEvent2(session, returnReply.toString()));

            // log the reply
            logger.info(returnReply.toString());

            // remember the last reply
            this.lastReply = returnReply;

            // check the reply and throw an exception if it represents an error
            checkReply(returnReply);

            // return the reply
            return returnReply;
        }
        catch (IOException e)
        {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Checks a server reply for error return codes
     * 
     * @param reply
     *      Reply to check.
     * @throws FtpException
     *      Thrown if the server reply is a negative response.
     */
    private static void checkReply(ServerReply reply) throws FtpException
    {
        // first check for negative responses
        if (reply.isError())
            throw new FtpException(reply.toString());
    }

    /**
     * Getter method to determine whether or not the secured control
     * socket will be closed on quit.
     *
     * @return boolean value
     */
    public boolean getCloseSslSocket()
    {
        return this.closeSslSocket;
    }

    /**
     * Setter method to determine whether or not the secured control
     * socket will be closed on quit.
     *
     * @param b
     *          <code>true</code> to close the secured socket on quit.
     */
    public void setCloseSslSocket(boolean b)
    {
        this.closeSslSocket = b;
    }

    /**
     * Sets whether data connections are protected.
     */
    public synchronized void setSecureData(boolean b)
    {
        this.dataProtected = b;
    }

    /**
     * Method to set the value of the ipv6Mode flag
     * @param b boolean value to indicate whether the session is in IPv6 mode
     */
    synchronized public void setIpv6Mode(boolean b)
    {
        this.ipv6Mode = b;
    }

    /**
     * Method to get the current value of the ipv6Mode flag
     * @return boolean value of the ipv6Mode flag
     */
    synchronized public boolean getIpv6Mode()
    {
        return this.ipv6Mode;
    }

    public ServerReply changeDirectory(String s) throws FtpException
    {
        Assert.notNull(s);
        return execute(messages[40] + s);
    }

    public ServerReply sendUser(String s) throws FtpException
    {
        Assert.notNull(s);
        return execute(messages[8] + s);
    }

    public void sendAccount(String s) throws FtpException
    {
        execute(messages[42] + s);
    }

    public void deleteFile(String s) throws FtpException
    {
        Assert.notNull(s);
        execute(messages[47] + s);
    }

    public void noop() throws FtpException
    {
        execute(messages[6]);
    }

    public void removeDirectory(String s) throws FtpException
    {
        Assert.notNull(s);
        execute(messages[7] + s);
    }

    public void logout() throws FtpException
    {
        execute(messages[41]);
    }

    public void disconnectQuietly() throws FtpException
    {
        try
        {
            execute(messages[33]);
        }
        catch(FtpException ignored)
        {
            // swallow, quietly
        }
    }

    public synchronized void portCommand(int minPort, int maxPort) throws FtpException
    {
        // close any existing connection manager in use
        dataConnection.close();

        // initialize the new connection manager
        dataConnection = new ActiveDataListener(this, minPort, maxPort, dataProtected, sslContext);
        String localAddress = formatHostPort(((ActiveDataListener)dataConnection).getLocalPort());

        execute(messages[4] + localAddress);
    }

    /**
     * Format the local address and the given port for transmission to
     * the server. The result is of the form: <i>ip</i>,<i>hi</i>,<i>lo</i>
     * where <i>ip</i> is the IP address (with commas instead of
     * periods as separators) and <i>hi</i> and <i>lo</i> are the
     * high and low octets of the port number, respectively.
     * 
     * @param port
     *          Port to format.
     * 
     * @return A string representation of the IP address and port.
     * 
     * @throws FtpException
     *          Thrown if the local address cannot be retrieved.
     */
    private String formatHostPort(int port) throws FtpException
    {
        try
        {
            // retrieve the canonical host part of the address
            String address =
                this.externalHost == null ? socket.getLocalAddress().getHostAddress().replace('.', ',') :
                this.externalHost.replace('.', ',');

            // return the formatted result
            return address + ',' + (port / 256) + ','
                + (port % 256);
        }
        catch (Exception e)
        {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Request passive mode from the server and set up the data
     * connection for the address and port the server replies with.
     * 
     * @param passiveMode
     *          Not used.
     * 
     * @throws FtpException
     *          Error communicating with the specified FTP server. 
     */
    public synchronized void enterPassiveMode(boolean passiveMode) throws FtpException
    {
        ServerReply reply = null;
        
        if (!this.ipv6Mode)  // IPv4 mode.
            reply = execute(messages[38]);
        else  // IPv6 mode
            reply = execute(messages[36]);

        // announce the intent to enter passive mode,
        // retrieve the address/port from the reply
        String address = reply.getText();

        String host = "";
        int port;

        if (!this.ipv6Mode)
        {
            if (address.indexOf('(') == -1)
            {
                if ((new StringTokenizer(address, "")).countTokens() != 6)
                    throw new FtpException(messages[37]);
            }
            else
            {
                address = address.substring(address.indexOf('(') + 1, address.indexOf(')'));
            }

            // initialize the host address and port fields
            if(StringTools.isValidString(this.reportedAddress))
            {
                if(isValidAddress(this.reportedAddress))
                {
                    host = this.reportedAddress;
                    for(int i=0;i<4;i++)
                        address = address.substring(address.indexOf(',') + 1, address.length());
                }
                else
                    throw new FtpException(messages[27]);
            }
            else
            {
                for (int i = 0; i < 4; i++)
                {
                    host += address.substring(0, address.indexOf(','));
                    address = address.substring(address.indexOf(',') + 1, address.length());
                    if (i != 3)
                        host += "";
                }
            }

            port = 256 * Integer.parseInt(address.substring(0, address.indexOf(','))) + Integer.parseInt(address
                .substring(address.indexOf(',') + 1, address.length()));
        }
        else // IPv6 Mode
        {
            host = this.socket.getInetAddress().getHostAddress();

            port = Integer.parseInt(parseEpsvPort(address));
        }

        // setup data connection (secure or plain)
        if (this.alternateHost != null)
        {
            // an alternate host is available
            // if passive, used the specified
            // host for the initial contact
            if (this.proxyHost == null)
            {
                this.dataConnection = new SocketConnector(this, this, session.getServerHost(), host, port,
                    session.getTimeoutMs(), this.dataProtected, this.passiveMode);
            }
            else
            {
                this.dataConnection =
                new SocketConnector(this, this, session.getServerHost(), host, port, session.getTimeoutMs(),
                    this.dataProtected, this.passiveMode, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
            }
        }
        else if (this.proxyHost == null)
        {
            this.dataConnection =
            new SocketConnector(this, this, host, session.getServerHost(), port, session.getTimeoutMs(),
                this.dataProtected, this.passiveMode);
        }
        else
        {
            // Socks proxy passive.
            this.dataConnection =
            new SocketConnector(this, this, host, session.getServerHost(), port, session.getTimeoutMs(),
                this.dataProtected, this.passiveMode, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
        }
    }

    /**
     * Executes a site specific command on the server.
     * 
     * @param command
     *      The command to execute on the server.
     * 
     * @throws com.elrorio.inet.ftp.FtpException
     *          Thrown if the command could not be executed
     *          on the server.
     */
    public void sendSiteCommand(String command) throws FtpException
    {
        Assert.notNull(command);
        execute(messages[48] + command);
    }

    /**
     * Set the transfer mode used for file transfers.
     * 
     * @param mode
     *          Value for the new transfer mode.
     * 
     * @throws FtpException
     *      Thrown if a communication error occurs or the server
     *      returns an error to the request.
     */
    public void sendMode(String mode) throws FtpException
    {
        Assert.notNull(mode);
        execute(messages[29] + mode);
    }

    /**
     * Request an alternative transfer type supported by the server.
     * Note that no checking takes place to ensure the server supports
     * the specified type - if the server doesn't support the type
     * it will respond using a negative return code and this method
     * will throw an exception.
     * 
     * @param type
     *          The new transfer type.
     * 
     * @throws FtpException
     *      The specified type is not supported, or a communication
     *      error occurred.
     */
    public void setTransferType(char type) throws FtpException
    {
        execute(messages[31] + type);
    }

    /**
     * Allocates space for the next file the client sends to the server.
     * 
     * @param size
     *     The size the server should allocate.
     * 
     * @throws FtpException
     *      Thrown if the command could not be executed on the server.
     */
    public void allocate(int size) throws FtpException
    {
        execute(messages[19] + size);
    }

    /**
     * Allocates space for the next file the client sends to the server.
     * 
     * @param size, recordSize
     *     The size the server should allocate; the size of the records.
     * 
     * @throws FtpException
     *      Thrown if the command could not be executed on the server.
     */
    public void setRecordSize(int size, int recordSize) throws FtpException
    {
        execute(messages[19] + size + messages[20] + recordSize);
    }

    /**
     * Restarts a file transfer at the specified mark.
     * 
     * @param mark
     *          The mark at which to restart the transfer.
     * 
     * @throws FtpException
     *          Marker is invalid or a communications error has occurred.
     */
    public void sendRestart(String mark) throws FtpException
    {
        execute(messages[30] + mark);
    }

    /**
     * <p>Open a data connection to transmit a binary or ASCII file stream to
     * the remote site.</p>
     * 
     * @param file
     *          The name of the file to be sent.
     * 
     * @return A connected <code>java.net.Socket</code> instance.
     * 
     * @throws FtpException
     *          Unable to connect to the remote site, the remote site
     *          does not accept uploads or a communication error occurred.
     */
    public synchronized Socket openUpload(String file) throws FtpException
    {
        // ensure an entry was passed in
        Assert.notNull(file, messages[45]);

        // retrieve a connected data socket
        return this.dataConnection.acceptConnection(messages[44] + file);
    }

    /**
     * <p>Open a data connection to store or create a file at the current
     * working directory and prepare that file for the appending data.</p>
     * 
     * @param file
     *          The name of the file to be send.
     * 
     * @return A connected <code>java.net.Socket</code> instance.
     * 
     * @throws FtpException
     *          Unable to connect to the remote site, the remote site
     *          does not accept uploads or a communication error occurred.
     */
    public synchronized Socket openAppend(String file) throws FtpException
    {
        // ensure an entry was passed in
        Assert.notNull(file, messages[45]);

        // retrieve a connected data socket
        return this.dataConnection.acceptConnection(messages[49] + file);
    }

    /**
     * Open a directory listing on the specified path.
     * 
     * @param path
     *          The directory to list or <code>null</code>.
     * 
     * @return A connected socket for data transfer.
     * 
     * @throws FtpException
     *          Thrown if a communications error occurs or an error
     *          occurs while retrieving the listing.
     */
    public synchronized Socket openList(String path) throws FtpException
    {
        if (path != null)
            return dataConnection.acceptConnection(messages[25] + path);
        else
            return dataConnection.acceptConnection(messages[26]);
    }

    /**
     * Open a name listing on the specified path.
     * 
     * @param path
     *          The directory to list.
     * 
     * @return A connected socket for data transfer.
     * 
     * @throws FtpException
     *          Thrown if a communications error occurs or an error
     *          occurs while retrieving the listing.
     */
    public synchronized Socket openNameList(String path) throws FtpException
    {
        return dataConnection.acceptConnection(messages[16] + path);
    }

    /**
     * Rename a file or directory on the remote server.
     * 
     * @param oldName
     *          The name of the file or directory to rename.
     * @param newName
     *          The new name of the file or directory.
     * 
     * @throws FtpException
     *          Either the file or directory representing
     *          the source does not exist, or a directory
     *          already exists with the same name as this
     *          instance, or a communications error occurs.
     */
    public synchronized void rename(String oldName, String newName) throws FtpException
    {
        // null check the arguments
        Assert.notNull(oldName);
        Assert.notNull(newName);
        execute(messages[11] + oldName);
        execute(messages[12] + newName);
    }

    /**
     * Request status from the server regarding the current session.
     * 
     * @throws FtpException
     *          Thrown if the request is denied or an error occurs
     *          communicating with the server.
     */
    public void sendStatus() throws FtpException
    {
        execute(messages[5]);
    }

    /**
     * Create a subdirectory below the current working directory.
     * 
     * @param dir
     *          Name of the directory to create.
     * 
     * @throws FtpException
     *          Thrown if an error occurs executing the command
     *          on the server or due to a communication error.
     */
    public void sendMkdir(String dir) throws FtpException
    {
        Assert.notNull(dir);
        execute(messages[39] + dir);
    }

    /**
     * Remove a subdirectory below the current working directory.
     * 
     * @param dir
     *          Name of the directory to remove.
     * 
     * @throws FtpException
     *          Thrown if an error occurs executing the command
     *          on the server or due to a communication error.
     */
    public void sendRmdir(String dir) throws FtpException
    {
        Assert.notNull(dir);
        execute(messages[22] + dir);
    }

    /**
     * Send a command with the given value to the server.
     * 
     * @param value
     *          The value sent with the command. 
     * 
     * @throws FtpException
     *          Thrown if an error occurs executing the command
     *          on the server or due to a communication error.
     */
    public void sendSite(String value) throws FtpException
    {
        Assert.notNull(value);
        execute(messages[35] + value);
    }

    /**
     * Retrieve the system type of the FTP server.
     * 
     * @return The system type of the connected server.
     * 
     * @throws FtpException
     *          Thrown if the request is denied or an error occurs
     *          communicating with the server.
     */
    public String getSystemType() throws FtpException
    {
        return execute(messages[3]).getText();
    }

    /**
     * Open a data connection for retrieving a file listing suitable
     * for program input.
     * 
     * @param path
     *          Name of the directory to list; must not be
     *          <code>null</code>. If empty, no argument is sent.
     * 
     * @return A connected <code>java.net.Socket</code> instance.
     * 
     * @throws FtpException
     *          Thrown if the request is denied or an error occurs
     *          communicating with the server.
     */
    public synchronized Socket openDirectoryListing(String path) throws FtpException
    {
        Assert.notNull(path);
        String newCommand = messages[13];
        newCommand = newCommand
            + (path != null && path.length() > 0 ? " " + path : "");
        return dataConnection.acceptConnection(newCommand);
    }

    /**
     * Method to acquire a pointer to a detailed listing.
     * @param path String identifying the directory to list
     * @return Detailed Socket listing
     * @throws FtpException 
     */
    public synchronized Socket openDetailedListing(String path) throws FtpException
    {
        // null check the argument
        Assert.notNull(path);

        // declare a command string
        String newCommand = messages[10];

        // alter the command sent to the server based on the passed param
        newCommand += (path.length() > 0 ? " " + path : "");
        
        // return a pointer to the socket
        return dataConnection.acceptConnection(newCommand);
    }
    
    /**
     * Retrieve the current working directory. This directory is
     * the starting point for handling all file operations.
     * 
     * @return The current working directory.
     * 
     * @throws FtpException
     *          Thrown if the request is denied or an error occurs
     *          communicating with the server.
     */
    public String getCurrentDirectory() throws FtpException
    {
        return execute(messages[43]).getText();
    }

    /**
     * Retrieve the server type text reported by the FTP server.
     * 
     * @return The server type of the connected server.
     * 
     * @throws FtpException
     *          Thrown if the request is denied or an error occurs
     *          communicating with the server.
     */
    public String getServerType() throws FtpException
    {
        return execute(messages[2]).getText();
    }

    /**
     * Retrieve the size of a file on the remote system.
     * 
     * @param file
     *         The name of the remote file.
     * 
     * @return The size of the remote file.
     * 
     * @throws FtpException
     *         Thrown if a communication error occurs.
     */
    public String getFileSize(String file) throws FtpException
    {
        return execute(messages[34] + file).getText();
    }

    /**
     * Retrieve the modification time of a file on the remote system.
     * 
     * @param file
     *     The name of the remote file.
     * 
     * @return The modification time of the remote file.
     * 
     * @throws FtpException
     *         Thrown if a communication error occurs.
     */
    public String getFileModTime(String file) throws FtpException
    {
        return execute(messages[32] + file).getText();
    }

    /**
     * Retrieve help from the server.
     * 
     * @return The result of the help command.
     * 
     * @throws FtpException
     *          An error occurred while retrieving the server
     *          help information.
     */
    public ServerReply getHelp() throws FtpException
    {
        return execute(messages[21]);
    }

    /**
     * Upgrade this connection to be SSL secured
     * 
     * @throws FtpException
     */
    public synchronized void startTls(String errorMssg) throws FtpException
    {
        execute(messages[28] + errorMssg);

        this.plainSocket = this.socket;
        this.socket = upgradeToSsl(this.socket, false);
    }

    /**
     * Parse the port from the reply to an IPv6 passive mode
     * request. Returned as the string representation of the
     * integer value for the port.
     * 
     * @param response
     *      Reply text to parse.
     * 
     * @return the string representation of the integer
     *      value for the port.
     * 
     * @throws FtpException
     *      Response does not contain a valid port.
     */
    private String parseEpsvPort(String response) throws FtpException
    {
        int begin = 0;
        int end = 0;

        if(response.indexOf("") != -1)
        {
            begin = response.indexOf("");
            end = response.indexOf("");
        }
        else if(response.indexOf("") != -1)
        {
            begin = response.indexOf("");
            end = response.length();
        }
        else
            throw new FtpException(messages[1]);

        response = response.substring(begin + 1, end);
        StringTokenizer st = new StringTokenizer(response.substring(0, response.length()), "");

        return st.nextToken();
    }

    /**
     * Sets up a secure SSL socket from a plain socket.
     * 
     * @param s the plain socket to set up SSL on.
     * 
     * @throws FtpException if a security error occurs.
     */
    private Socket upgradeToSsl(Socket s, boolean autoClose) throws FtpException
    {
        // connect to the socket factory
        SSLSocketFactory factory = this.sslContext.getSocketFactory();

        // enable ssl on the socket
        String hostname = s.getInetAddress().getHostName();
        int port = s.getPort();

        try
        {
            SSLSocket secureSocket = (SSLSocket)factory.createSocket(s, hostname, port, autoClose);
            secureSocket.setUseClientMode(true);

            // with no validator, the control connection checks that the certificate names the host
            if(this.sessionValidator == null && s == this.socket && this.session.getProxyHostName() == null)
            {
                SSLParameters parameters = secureSocket.getSSLParameters();
                parameters.setEndpointIdentificationAlgorithm("HTTPS");
                secureSocket.setSSLParameters(parameters);
            }

            if(this.sessionValidator != null && this.sessionValidator.isSecure() == false)
                this.sessionValidator.setSession(secureSocket.getSession());

            // add any preferred cipher suites
            if(this.cipherSuites != null)
                secureSocket.setEnabledCipherSuites(this.cipherSuites);

            return secureSocket;
        }
        catch (IOException e)
        {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Closes an active session with this server.
     * 
     * @throws FtpException
     *          Thrown if there is a problem communicate with the
     *          server or if a negative reply was generated.
     */
    public void quit() throws FtpException
    {
        // attempt to close the session
        execute(messages[18]);

        // if enabled, close the secured control socket
        closeSocket();
    }

    /**
     * If enabled will close the secured control socket. Also
     * resets the socket reference to the plain socket if there
     * is one.
     */
    private void closeSocket() throws FtpException
    {
        if (this.closeSslSocket && this.socket instanceof SSLSocket)
        {
            try
            {
                this.socket.close();
            }
            catch(Exception e)
            {
                throw new FtpException(e.getMessage());
            }
        }

        if (this.plainSocket != null)
            try
            {
                this.socket = this.plainSocket;
            }
            catch(Exception e)
            {
                throw new FtpException(e.getMessage(), e);
            }
    }

    /**
     * Request the FTP server abort a file transfer. Errors whose
     * message starts with a known prefix are ignored.
     * 
     * @throws FtpException
     *          Thrown if there is a problem communicating with
     *          the server.
     */
    public void cancelTransfer() throws FtpException
    {
        try
        {
            execute(messages[23]);
        }
        catch (FtpException e)
        {
            if (!e.getMessage().startsWith(messages[24]))
                throw e;
        }
    }

    /**
     * Set the protection level on the data connection.
     * 
     * @param level
     *      Value for the new security level.
     * 
     * @throws FtpException
     *      Level is invalid or does not apply.
     */
    public synchronized void setProtectionLevel(char level) throws FtpException
    {
        execute(messages[0] + level);
        this.dataProtected = level == PROT_PRIVATE;
    }

    /**
     * Setup a socket configured to the client's default timeout
     * setting.
     * 
     * @param s
     *      Socket to configure.
     * 
     * @throws FtpException
     *      Error configuring the socket timeout.
     */
    private void applyTimeout(Socket s) throws FtpException
    {
        try
        {
            s.setSoTimeout(session.getTimeoutMs());
        }
        catch (Exception e)
        {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * @param v the connect timeout
     */
    public void setConnectTimeout(int v)
    {
        this.connectTimeout = v;
    }

    /**
     * @param size the buffer size
     */
    public void setBufferSize(int size)
    {
        this.bufferSize = size;
    }

    public Socket sendOpts(String parameters) throws FtpException
    {
        String newCommand = messages[46];

        // add optional parameter
        newCommand += (parameters.length() > 0 ? " " + parameters : "");
        
        return dataConnection.acceptConnection(newCommand);
    }

    /**
     * Method to get the session validator if there is one 
     * @return SecureSessionListener the session validator
     */
    public SecureSessionListener getSessionValidator()
    {
        return sessionValidator;
    }

    /**
     * Method to set the session validator
     * @param sessionValidator SecureSessionListener the validator to set
     */
    public void setSessionValidator(SecureSessionListener sessionValidator)
    {
        this.sessionValidator = sessionValidator;
    }

    static Socket upgradeSocket(FtpClient2 conn, Socket first, boolean autoClose) throws FtpException
    {
        return conn.upgradeToSsl(first,autoClose);
    }

    static void applySocketTimeout(FtpClient2 conn, Socket socket) throws FtpException
    {
        conn.applyTimeout(socket);
    }

    static int getConnectTimeout(FtpClient2 conn)
    {
        return conn.connectTimeout;
    }

    static int getBufferSize(FtpClient2 conn)
    {
        return conn.bufferSize;
    }
    
    static Logger getLogger(FtpClient2 conn)
    {
        return conn.logger;
    }

    static FtpClient getSession(FtpClient2 conn)
    {
        return conn.session;
    }

    private static final String[] messages = new String[50];
    static
    {
        messages[0] = decodeXor(toXorChars(""));
    
        messages[1] = decodeXor(toXorChars(""));
    
        messages[2] = decodeXor(toXorChars(""));
    
        messages[3] = decodeXor(toXorChars(""));
    
        messages[4] = decodeXor(toXorChars(""));
    
        messages[5] = decodeXor(toXorChars(""));
    
        messages[6] = decodeXor(toXorChars(""));
    
        messages[7] = decodeXor(toXorChars(""));
    
        messages[8] = decodeXor(toXorChars(""));
    
        messages[9] = decodeXor(toXorChars(""));
    
        messages[10] = decodeXor(toXorChars(""));
    
        messages[11] = decodeXor(toXorChars(""));
    
        messages[12] = decodeXor(toXorChars(""));
    
        messages[13] = decodeXor(toXorChars(""));
    
        messages[14] = decodeXor(toXorChars(""));
    
        messages[15] = decodeXor(toXorChars(""));
    
        messages[16] = decodeXor(toXorChars(""));
    
        messages[17] = decodeXor(toXorChars(""));
    
        messages[18] = decodeXor(toXorChars(""));
    
        messages[19] = decodeXor(toXorChars(""));
    
        messages[20] = decodeXor(toXorChars(""));
    
        messages[21] = decodeXor(toXorChars(""));
    
        messages[22] = decodeXor(toXorChars(""));
    
        messages[23] = decodeXor(toXorChars(""));
    
        messages[24] = decodeXor(toXorChars(""));
    
        messages[25] = decodeXor(toXorChars(""));
    
        messages[26] = decodeXor(toXorChars(""));
    
        messages[27] = decodeXor(toXorChars(""));
    
        messages[28] = decodeXor(toXorChars(""));
    
        messages[29] = decodeXor(toXorChars(""));
    
        messages[30] = decodeXor(toXorChars(""));
    
        messages[31] = decodeXor(toXorChars(""));
    
        messages[32] = decodeXor(toXorChars(""));
    
        messages[33] = decodeXor(toXorChars(""));
    
        messages[34] = decodeXor(toXorChars(""));
    
        messages[35] = decodeXor(toXorChars(""));
    
        messages[36] = decodeXor(toXorChars(""));
    
        messages[37] = decodeXor(toXorChars(""));
    
        messages[38] = decodeXor(toXorChars(""));
    
        messages[39] = decodeXor(toXorChars(""));
    
        messages[40] = decodeXor(toXorChars(""));
    
        messages[41] = decodeXor(toXorChars(""));
    
        messages[42] = decodeXor(toXorChars(""));
    
        messages[43] = decodeXor(toXorChars(""));
    
        messages[44] = decodeXor(toXorChars(""));
    
        messages[45] = decodeXor(toXorChars(""));
    
        messages[46] = decodeXor(toXorChars(""));
    
        messages[47] = decodeXor(toXorChars(""));
    
        messages[48] = decodeXor(toXorChars(""));
    
        messages[49] = decodeXor(toXorChars(""));
    
    }
    
    private static char[] toXorChars(String msg)
    {    
        char[] chars = msg.toCharArray();
    
        if ( chars.length == 1 )
        {
            chars[0] = (char)(chars[0] ^ 83);
        }
    
        return chars;
    }
    
    private static String decodeXor(char[] chars)
    {
        char[] cloned = chars;
    
        for ( int i=0, j=cloned.length; i<j; i++ )
        {
            switch ( i%5 )
            {
                case 0:
                    cloned[i] = (char)(cloned[i] ^ 103);
                    break;
    
                case 1:
                    cloned[i] = (char)(cloned[i] ^ 122);
                    break;
    
                case 2:
                    cloned[i] = (char)(cloned[i] ^ 9);
                    break;
    
                case 3:
                    cloned[i] = (char)(cloned[i] ^ 55);
                    break;
    
    // this is the default case
                default:
                    cloned[i] = (char)(cloned[i] ^ 83);
                    break;
            }
        }
    
        return new String(cloned).intern();
    }
    
}
