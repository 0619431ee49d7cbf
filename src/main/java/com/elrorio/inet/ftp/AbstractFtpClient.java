package com.elrorio.inet.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * <code>AbstractFtpClient</code> defines the operations of an FTP client.
 * Subclasses provide implementations for the abstract methods.
 */
public abstract class AbstractFtpClient {
	//---<Constants>------------------------------------------------------------
    protected static final int DEFAULT_TIMEOUT = 30000;
    protected static final int DEFAULT_PORT   = 21;
    protected static final int SFTP_PORT = 22;

	//---<Overrideable Interface>-----------------------------------------------
    /**
     * Establishes the connection with the FTP server.
     * 
     * @throws FtpException if the connection fails.
     */
    public abstract void connect() throws FtpException;

	/**
	 * Switches the transfer of data between ASCII and binary mode.
	 *
	 * @param isAsciiMode <code>true</code> if transfer is to be in ASCII mode.
	 */
   	public abstract void setAsciiMode(boolean isAsciiMode);

	/**
	 * Sets the state of Passive Mode for the data connection.
	 *
	 * @param isPassiveMode passive mode state.
	 */
	public abstract void setPassiveMode(boolean isPassiveMode) throws FtpException;

	/**
	 * Causes immediate termination of connection to the server.
	 */
	public abstract void disconnectNow() throws FtpException;

	/**
	 * Renames a file defined by the original path to the new name.
	 */
 	public abstract void rename(String originalPath, String newName)
 								throws FtpException;

    /**
     * Closes this connection to the FTP server.
     */
 	public abstract void quit();

	
	/**
     * Checks whether the connection is open.
	 */
 
	public abstract boolean isOpen();

	/**
	 * Reads the contents of a remote file.
	 */
	 public abstract String readFile(String filePath) throws FtpException;
	
	 /**
	  * Reads the contents of a remote file.
	  */
	public abstract String readText(String filePath) throws FtpException;

	/**
	 * Checks if a remote file exists on the remote server.
	 */
	public abstract boolean exists(String remotePath);

	/**
	 * Writes the specified data stream to a remote file.
	 *
	 * @throws FtpException if the transfer fails.
	 */
	public abstract String uploadStream(InputStream inputStream,
	                           			  String filePath, boolean isBinaryMode,
	                           			  long fileSize, long offset, boolean isAppending)
	                                       throws FtpException;

	/**
	 * Saves the contents of a remote file to the given stream.
	 *
	 * @throws FtpException if the transfer fails.
	 */
	public abstract void downloadStream(OutputStream outputStream,
										String filePath, long offset)
										throws FtpException;

	/**
     * Provides an <code>InputStream</code> for reading data from the specified
     * file starting at the specified offset.
     *
     * @param filePath the remote path to be read.
     * @param offset the offset of the file to read data from.
     *
     * @return the <code>InputStream</code> for reading data from the specified file.
     *
     * @throws FtpException if error occurs.
     */
    public abstract InputStream openInputStream(String filePath, long offset) throws FtpException;

    /**
     * Provides an <code>OutputStream</code> for writing data to the specified
     * file starting at the specified offset.
     *
     * @param filePath the remote path to be written.
     * @param append specifies whether data is to be appended (<code>true</code>)
     * to the file or override the file (<code>false</code>).
     * @param offset the offset of the file to write data to.
     * 
     * @return the <code>OutputStream</code> for writing data to the specified file.
     *
     * @throws FtpException if error occurs.
     */
    public abstract OutputStream openOutputStream(String filePath,
    		boolean append, long offset) throws FtpException;

    /**
     * Reads text from the given stream for the specified remote path.
     * 
     * @param inputStream the stream to read from.
     * @param remotePath the path of the remote file.
     * 
     * @return the text read as a <code>String</code>.
     * 
     * @throws FtpException if error occurs.
     */
    public abstract String readTextStream(InputStream inputStream,
    		String remotePath) throws FtpException;

	/**
	 * Retrieves the modification time of a remote file as a <B>long</B> integer.
	 *
	 * @param file a path to a remote file as a <code>String</code>.
	 *
	 * @return the modification time.
	 */
	public abstract long getModifiedTime(String file) throws FtpException;

	/**
	 * Retrieves the modification datetime of a remote file as a standard Java <code>Date
	 * </code> object.
	 *
	 * @param file a path to a remote file as a <code>String</code>.
	 *
	 * @return the <code>Date</code> object containing modification date and time.
	 */
	public abstract Date getModifiedDate(String file) throws FtpException;
    
   /**
    * Sets the last modified time of the specified remote file to the specified date. 
    * 
    * @param file a path to a remote file to have its last modified time set.
    * @param d the new last modified time of the specified file.
    * 
    * @throws FtpException if any errors occur.
    */
    public abstract void setModifiedDate(String file, Date d)
    			throws FtpException;

    /**
     * Sets the last accessed time of the specified file on the remote server
     * to the one specified.
     * 
     * @param file a path to a remote file.
     * @param d the new last access time of the specified file.
     * 
     * @throws FtpException if any errors occur.
     */
     public abstract void setAccessDate(String file, Date d)
     			throws FtpException;

     /**
      * Sets the creation time of the specified remote file to the specified 
      * date/time.
      * 
      * @param file a path to a remote file.
      * @param d the new creation time of the specified file.
      * 
      * @throws FtpException if errors occur.
      */
    public abstract void setCreationDate(String file, Date d)
    			throws FtpException;

    /**
     * Removes the specified file on a remote machine.
     */
    public abstract void removeFile(String file) throws FtpException;

    /**
     * Copies a file from one location to another.
     */
    public abstract void copyFile(String sourcePath, String targetPath)
    							  throws FtpException;

    /**
     * Retrieves the names of files and directories in a remote directory path as a
     * <code>java.util.Vector</code>.
     *
     * @param remotePath the path to a remote directory.
     *
     * @return the names of files and directories in the specified path.
     */
	public abstract Vector listNames(String remotePath) throws FtpException;

    /**
     * Retrieves file entries in a remote directory path as a <code>java.util.Vector</code>.
     *
     * @param remotePath the path to a remote directory.
     *
     * @return the file entries in the remote directory path.
     */
    public abstract Vector listEntries(String remotePath) throws FtpException;

	//---< Working-directory methods >--------------------------------------------
    /**
     * Retrieves the FTP server's current working directory.
     */
    public abstract String getWorkingDirectory() throws FtpException;

    /**
     * Sets the working directory on the FTP server.
     */
    public abstract void setWorkingDirectory(String remotePath) throws FtpException;

    /**
     * Refreshes the current directory.
     */
    public abstract void refresh() throws FtpException;

    /**
     * Creates a remote directory.
     */
    public abstract void makeDirectory(String remotePath) throws FtpException;

    /**
     * Removes a remote directory.
     */
    public abstract void removeDirectory(String remotePath, boolean recursive)
    					   throws FtpException;
    
    /**
     * Retrieves the names in a remote directory path as a delimited string.
     */
    public synchronized String listToString(String remotePath)
    						     throws FtpException {
    	StringBuffer stringBuffer = new StringBuffer();
    	Vector entries = listNames(remotePath);

    	for (int i = 0; i < entries.size(); i++) {
    		stringBuffer.append(entries.elementAt(i).toString()).append(messages[1]);
    	}
    	return stringBuffer.toString();
    }

    /**
     * Retrieves the file entry of the specified file.
     */
    public abstract FtpFile getFileInfo(String remotePath) throws FtpException;

    /**
     * Retrieves the directories and files in a remote directory path as a
     * <code>Vector</code>.
     */
    public abstract Vector listFiles(String remotePath) throws FtpException;

    /**
     * Retrieves entries in a remote directory path that match the
     * <code>pattern</code> as a <code>java.util.Vector</code>.
     */
    public abstract Vector listFilesMatching(String remotePath, String pattern)
    					   throws FtpException;

    /**
     * Retrieves a directory listing of the current working directory.
     */
    public abstract Vector getListing() throws FtpException;

    /**
     * Retrieves the current path on the remote system in a String.
     */
    public abstract String getCurrentDirectory() throws FtpException;

  
    /**
     * The method retrieves type of the remote system.
     * 
     * @return the <code>String</code> containing type of the remote system.
     * 
     * @throws FtpException if a protocol exception occurs.
     */
    public abstract String getSystemType() throws FtpException;

    /**
     * The method retrieves the free space on the remote side.
     * 
     * @return the free space available on the remote side.
     */
    public abstract int getFreeSpace(); 

    /**
     * The method sets the window size parameter.
     * 
     * @param sz value specifying window size.
     * 
     * @throws FtpException if an error occurs.
     */
    public abstract void setWindowSize(int sz) throws FtpException;

    /**
     * The method checks whether files are transferred in binary mode.
     * 
     * @return <code>true</code> whether the transfer is in the binary mode, 
     * otherwise <code>false</code>.
     */
    public abstract boolean isBinary();

    /**
     * The method sets the binary mode of the transfer.
     * 
     * @param b value specifying the binary mode of the transfer operations.
     */
    public abstract void setBinaryMode(boolean b); 

    /**
     * The method changes the current directory.
     * 
     * @param file the path to change to.  
     * 
     * @throws FtpException if the command fails.
     */
    public abstract void changeDirectory(String file) throws FtpException;    

    /**
     * The method sets the security mode of the file transfer.
     * 
     * @param b value specifying the security mode of the transfer operations.
     */
    public abstract void setSecureMode(boolean b);
    
    /**
     * The method checks the security mode of the file transfer.
     * 
     * @return <code>true</code> whether the transfer is in the secure mode, 
     * otherwise <code>false</code>.
     */
    public abstract boolean isSecure();
    
    /**
     * Retrieves the current transfer mode.
     */
    public abstract int getTransferMode();

    //---<Getters/Setters>----------------------------------------------------
 	public synchronized void setConnection(CommandChannel connection) {
        if (connection == null) {
  	       throw new NullPointerException();
		} else {
	       this.connection = connection;
		}
    }

    /**
     * Retrieves the user string being used by this client for authentication.
     */
	public synchronized String getUser() {
		return user;
	}

	/**
	 * Retrieves the password string being used by this client for
	 * authentication.
	 */
	public synchronized String getPassword() {
		return password;
	}

    /**
     * Sets the passive flag. Default state of this switch is <code>false</code>.
     */
	public synchronized void setPassive(boolean passive) {
		this.passive = passive;
	}

    /**
     * Sets the user string used for authentication.
     */
	public synchronized void setUser(String user){
        this.user = user;
	}

    /**
     * Sets the password string used for authentication.
     */
	public synchronized void setPassword(String password){
        this.password = password;
    }

    /**
     * Retrieves the remote port being used by this client.
     */
	public synchronized int getPort() {
		return port;
	}

    /**
     * Sets the remote port number.
     */
	public synchronized void setPort( int port ) {
	    this.port = port;
    }

	/**
	 * Sets the state of keep-alive.
	 *
	 * @param isKeepAlive state of keep-alive.
	 */
	public abstract void setKeepAlive(boolean isKeepAlive);

	/**
	 * Retrieves the state of keep-alive.
	 */
	public abstract boolean isKeepAlive();

	/**
     * Retrieves the stored directory.
     */
	public synchronized String getDirectory() {
	    return directory;
	}

    /**
     * Sets the stored directory.
     */
	public synchronized void setDirectory(String newDirectory) {
		directory = newDirectory;
	}

    /**
     * Retrieves the account string.
     */
	public synchronized String getAccount() {
		return account;
	}

    /**
     * Sets the account string for authentication.
     */
	public synchronized void setAccount(String account){
		this.account = account;
	}

    /**
     * Retrieves the time-out.
     */
	public synchronized int getTimeout() {
		return timeout;
	}

    /**
     * Sets the time-out; negative values are stored as zero.
     */
	public synchronized void setTimeout(int timeout) {
		this.timeout = timeout > 0 ? timeout : 0;
	}

	/**
	 * Sets the limit value.
	 *
	 * @param limit the new limit
	 */
    public synchronized void setLimit( int limit ) {
        this.limit = limit;
    }

	/**
	 * Retrieves the current limit in effect.
	 */
    public synchronized int getLimit() {
        return limit;
    }

	/**
	 * Will retrieve the response from the last command.
	 */
    public synchronized String getResponseText2() {
        return getResponseText();
    }

    public synchronized void setResponseText( String s ) {
        setResponseTextValue( s );
    }

    /**
     * Sets the state of the verbose flag.
     */
	public abstract void setVerbose(boolean active);

	/**
     * Checks whether the client is authenticated.
     */
	public abstract boolean isAuthenticated();

    /**
     * Retrieves connection status.
     *
     * @return <code>true</code> if this client is connected to the server,
     *         <code>false</code> otherwise.
     */
	public boolean isConnected() {
		return connected;
	}

    /**
     * Marks that this client is currently connected to the server.
     */
	public void markConnected() {
		connected = true;
	}

    /**
     * Marks that this client is currently disconnected from the server.
     */
	public void markDisconnected() {
		connected = false;
	}

	/**
	 * Sets the data port.
	 */
	public abstract void setDataPort(int dataPort);

	/**
	 * Retrieves the data port.
	 */
	public abstract int getDataPort();

	/**
	 * Checks if this FTP client is ready to run commands and perform file transfer.
	 *
	 * @return <code>true</code> if the FTP client is ready.
	 */
	public abstract boolean isReady();

	/**
	 * Returns the number of files in the last listing.
	 */
	public abstract int getFileCount();

    /**
     * Returns the number of directories in the last listing.
     */
	public abstract int getDirectoryCount();

	/**
	 * Sets the mode for the transfer.
	 */
	public abstract void setMode(int mode);

	/**
	 * Retrieves the buffer size used to write to an output stream.
	 */
	public synchronized int getBufferSize() {
		return bufferSize;
	}

	/**
	 * Sets the packet size to be received within one read call from the
	 * FTP server.
	 *
	 * @param newPacketSize the new packet size.
	 */
	public abstract void setPacketSize(int newPacketSize);

    /**
      * Sets the buffer size used by the client during its file transfer operations.
      * The default value is 8 kb.
      *
      * @throws IllegalArgumentException if the size is not positive.
      */
	public synchronized void setBufferSize(int bufferSize) {
		if (bufferSize <= 0){
			throw new IllegalArgumentException(new StringBuffer().
						append(messages[2]).append(bufferSize).toString());
		}
		this.bufferSize = bufferSize;
	}

    /**
     * Retrieves the flag specifying whether any command sent to (and response
     * received from) the server is displayed.
     */
	public synchronized boolean isLogging() {
	     return logging;
    }

    /**
     * Setting this flag to <code>true</code> allows any command sent to (and response
     * received from) the server to be displayed.
     */
	public synchronized void setLogging(boolean logging) {
		this.logging = logging;
	}

	/**
	 * Retrieves the PrintStream to which log information is written.
 	 */
	public synchronized PrintStream getLogStream() {
		return logStream;
	}

	/**
	 * Sets the PrintStream to which log information is to be written.
	 */
	public synchronized void setLogStream(PrintStream logStream) {
		this.logStream = logStream;
	}

	/**
	 * Adds a specified <code>FtpListener</code> to the client.
	 */
	public void addListener(FtpListener listener) {
		Vector l = (Vector) listeners.clone();
		l.addElement(listener);
		synchronized (this) {
			listeners = l;
		}
	}

	/**
	 * Removes a specified <code>FtpListener</code> from the client.
	 */
	public void removeListener(FtpListener listener) {
		Vector l = (Vector) listeners.clone();
		l.removeElement(listener);
		synchronized (this) {
			listeners = l;
		}
	}

    /**
     * Sets the prefix <code>String</code> for debugging purposes.
     */
	public synchronized void setDebugPrefix(String prefix) {
		debugPrefix = prefix;
	}

    /**
     * Sets the suffix <code>String</code> for debugging purposes.
     */
	public synchronized void setDebugSuffix(String suffix) {
		debugSuffix = suffix;
	}

	//---<Utility Methods for Subclasses>--------------------------------------
    /**
     * Dispatches an event to this client's listeners.
     */
	protected synchronized void fireEvent(FtpEvent event) {
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
            FtpListener listener = (FtpListener) iterator.next();
            event.dispatch(listener);
        }
    }

	//---< Utility method used by FtpClient internal methods >---------------
    /**
     * Checks if this client has any registered listeners.
     */
    protected synchronized boolean hasListeners() {
		return listeners.size() > 0;
    }

	/**
	 * Creates an <code>InputStreamReader</code> given an <code>InputStream</code>.
	 * If encoding is specified it will be used to create the reader.
	 *
	 * @param is <code>InputStream</CODE> to convert to <code>InputStreamReader</code>.
	 *
	 * @throws FtpException if the reader cannot be created.
	 */
	 protected synchronized InputStreamReader createReader(InputStream is)
   	 		 throws FtpException{
		try {
			return (encoding != null && encoding.length() > 0)?
				   new InputStreamReader(is, encoding) : new InputStreamReader(is);
		} catch( Exception e ) {
		    throw new FtpException( e.getMessage(), e );
		}
   	}

	/**
	 * Creates an <code>OutputStreamWriter</code> given an <code>OutputStream</code>.
	 * If encoding is specified it will be used to create the writer.
	 *
	 * @param os <code>OutputStream</code> to convert to <code>OutputStreamWriter</code>.
	 *
	 * @throws FtpException if an <code>UnsupportedEncodingException</CODE> occurs.
	 */
	protected synchronized OutputStreamWriter createWriter(OutputStream os) throws FtpException{
	    try {
		    return (encoding != null && encoding.length() > 0)?
				    new OutputStreamWriter(os, encoding) : new OutputStreamWriter(os);
		} catch ( UnsupportedEncodingException e ) {
			throw new FtpException(e.getMessage(), e);
		}
	}

	/**
	 *	Logs a non-blank message to the log stream when logging is enabled; messages
	 *	starting with a particular prefix are replaced by a fixed text.
	 */
	protected synchronized void logMessage(String msg) {
		if (logging && msg != null && msg.trim().length() != 0) {
			if (msg.startsWith(messages[3])) {
					logStream.println(messages[4]);
			} else {
					logStream.println(msg);
			}
		}
	}

	/**
	  * Skips over the desired number of bytes.
	  */
	protected void skipStream(InputStream is, long offset) throws FtpException{
		try {
			is.skip(offset);
		} catch (IOException e) {
			throw new FtpException(e.getMessage(), e);
		}
	}


    /**
     * Removes the files and subdirectories of the given remote directory and
     * then the directory itself.
     */
	protected synchronized void refreshDirectory(String remotePath) throws FtpException{
		String currentDir = getWorkingDirectory();
		setWorkingDirectory(remotePath);
		Vector dirlist = listNames("");
		for (int i = 0; i < dirlist.size(); i++){
			FtpFile fe = (FtpFile) dirlist.elementAt(i);
			String filename = fe.getName();
			if (!fe.isDirectory()){
				removeFile(filename);
			} else if (!filename.equals("") && !filename.equals(messages[0])){
				removeDirectory(filename, true);
			}
		}
		setWorkingDirectory(currentDir);
		if (!remotePath.equals("") && !remotePath.equals(messages[0])){
			removeDirectory(remotePath, false);
		}
	}


	/**
     * Will retrieve the response from the last command.
     */
    public String getResponseText() {
		return response;
	}
    
    /**
     * Sets the responseText.
     */
    public void setResponseTextValue(String responseText) {
    	this.response = responseText;
    }

    /**
     * Retrieves the encoding being used by this client.  If null is returned,
     * then encoding is not being used.
     */
    public String getEncoding() {
  	     return encoding;
    }

    /**
     * Sets the encoding used for readers and writers. If the encoding is null
     * or "", the default encoding is used.
     *
     * @param encoding the encoding that is to be used for this particular FTP
     * client.
     */
    public void setEncoding(String encoding) {
	   this.encoding = encoding;
    }

    /**
     * Retrieves the proxy host of this client.
     *
     * @return the proxy host of this client; may be <code>null</code>.
     */
	public String getProxyHost() {
		return proxyHost;
	}

    /**
     * Sets the proxy host.
     */
	public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
	}

	/**
	 * Sets the proxy username and password.
	 */
	public void setProxyCredentials(String username, String password) {
		this.proxyUser = username;
		this.proxyPassword = password;
	}

	  /**
     * Sets the SOCKS host and port.
     */
	public void setProxy(String host, int port) {
		this.socksHost = host;
		this.socksPort = port;
	}

	/**
	 * Sets the remote server encoding.
	 */
	public void setRemoteEncoding(String encoding) {
    	remoteEncoding = encoding;
	}

	/**
	 * Resets the proxy settings and the remote encoding.
	 */
	public void resetSettings() {
		setProxyCredentials(null, null);
		setProxy((String) null, DEFAULT_PROXY_PORT);
		setRemoteEncoding(DEFAULT_REMOTE_ENCODING);
	}    
    
	/**
	 * Authenticates the currently configured username / password, etc.
	 */
	public abstract void authenticate()throws FtpException;
	
	/**
	 * Sets the keep-alive interval.
	 */
	public abstract void setKeepAliveInterval(int seconds);
	
	/**
	 * Sets the retry count.
	 */
	public abstract void setRetryCount(int retry);

    //---<Fields>---------------------------------------------------------------
    private static final int BUFFER_SIZE = 8192;
	private static final int UNSET	   = -1;
	private	static final int DEFAULT_PROXY_PORT = 1080;

	private Vector listeners = new Vector();
    protected CommandChannel connection = null;
    protected int timeout =  DEFAULT_TIMEOUT;
    protected int limit = -1;
    protected int bufferSize = BUFFER_SIZE;
    protected String user = null;
    protected String proxyHost = null;
    protected int port = 0;
    protected String directory = null;
    protected String account = null;
    protected String password = null;
	private static final String DEFAULT_REMOTE_ENCODING = decode(toChars(""));
    protected String hostName = null;
	protected volatile boolean connected = false;
	protected String debugPrefix = null;
	protected String debugSuffix = null;
	protected boolean logging = false;
	protected PrintStream logStream = System.out;
	protected boolean passive = false;
	protected String encoding = null;
	protected String response = null;
	protected String proxyUser = null;
	protected String proxyPassword = null;
	protected String socksHost = null;
	protected int socksPort = DEFAULT_PROXY_PORT;
	protected String remoteEncoding = DEFAULT_REMOTE_ENCODING;
	
    private static final String messages[] = new String[] {
                                 decode(toChars("")),
                                 decode(toChars("")),
                                 decode(toChars("")),
                                        decode(toChars("")),
                                        decode(toChars("")),

                                 };
	
    private static String decode(char[] chars) {
        int length = chars.length;
        
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            char key = (char) 0;
            
            switch (i % 5) {
            case 0: {
                key = (char) 100;
                break;
            }
            case 1: {
                key = (char) 26;
                break;
            }
            case 2: {
                key = (char) 85;
                break;
            }
            case 3: {
                key = (char) 88;
                break;
            }
            case 4: {
                key = (char) 67;
                break;
            }
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'C');
        }
        return chars;
    }

}
