package com.elrorio.inet.pop3;

import com.elrorio.inet.MailMessage;
import com.elrorio.inet.mime.HeaderException;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.event.Event;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.Socket;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This is the main POP3 client class, it can be used
 * both for single thread random access to the mail server
 * or to retrieve all messages on the server.
 *
 * To use, first create a Pop3Client object and populate it
 * with a server, user name and password.  Set any optional
 * parameters, then simply call the connect() method
 * and call the retrieveMessage(n) or getMessages() to retrieve
 * messages.  When finished call the disconnect() method.
 *
 * Pop3Client client;
 * MailMessage message;
 *
 * client = new Pop3Client(host, user, password);
 * client.connect();
 *
 * for (int i = 1; i <= client.getMessageCount(); i++) {
 *   message = client.retrieveMessage(i);
 *     ...
 *
 * }
 *
 * client.disconnect();
 *
 */
public class Pop3Client implements Serializable {

  /** The connected socket */
  private Socket socket;

  /** The input stream from the POP server */
  protected BufferedInputStream input;

  /** The output stream to the POP server */
  protected PrintWriter writer;

  protected String host;
  protected int connectTimeout  = 30000;
  protected int port            = 110;
  protected int readTimeout     = 30000;
  protected int timeout         = 30000;

  /** The listeners of client events */
  private transient Vector listeners    = new Vector();
  /** The log output stream, System.out by default */
  private transient PrintStream log     = System.out;
  /** whether or not to debug commands */
  private boolean debug         = false;
  private boolean apop          = false;

  protected int mode            = MODE_PLAIN;
  private String password;
  private String user;

  /**
   * Defines the PLAIN mode for this client, this is the default.
   * In this mode user and password are sent to the server
   * exactly as is.
   */
  public static final int MODE_PLAIN    = 0;

  /**
   * The default mode for the client, plain text.
   */
  public static final int MODE_DEFAULT  = 0;

  /**
   * Defines the APOP mode for this client.  By default
   * the mode is PLAIN meaning user and password are sent
   * as is to the server.  In the APOP mode, an MD5 digest
   * of the server greeting and the password is sent instead
   * of the password.
   */
  public static final int MODE_APOP     = 1;

  /**
   * Default do nothing constructor, if this constructor is used
   * also one must call setHost(host), setUser(user), and
   * setPassword(password) before the connect method can
   * be invoked.
   */
  public Pop3Client() {

    LicenseChecker lc = new LicenseChecker();
    if (!lc.checkLicense())
      throw new RuntimeException(lc.getMessage());
  }

  /**
   * Creates a client given a host and a user ID and password
   * to use in connecting.
   *
   * @param host the POP3 server host
   * @param user The virtual account name
   * @param password the account password
   */
  public Pop3Client(String host, String user, String password) {

    this();
    this.host = host;
    this.user = user;
    this.password = password;
  }

  /**
   * Sets the mode to be used when authenticating the
   * connection with the server.
   */
  public void setMode(int mode) {

    boolean flag = Pop3Exception.flag;
    switch (mode) {

      case MODE_APOP:
        this.mode = mode;
        if (!flag)
          break;
      case MODE_PLAIN:
        this.mode = mode;
        if (!flag)
          break;
      default:

        this.mode = MODE_PLAIN;
        break;
    }
  }


  /**
   * returns the authentication mode used by this client.
   */
  public int getMode() {

    return mode;
  }


  public void setConnectTimeout(int connectTimeout) {

    this.connectTimeout = connectTimeout;
  }


  public int getConnectTimeout() {

    return connectTimeout;
  }


  /**
   * returns true if this client is connected POP server.
   */
  public boolean isConnected() {

    return writer != null;
  }


  /**
   * Makes this object log the commands and responses
   * exchanged with the POP server.
   */
  public void setDebug(boolean value) {

    debug = value;
  }


  /**
   * Returns true if verbosity is on.
   */
  public boolean isDebug() {

    return debug;
  }


  /**
   * Sets the output stream to be used for
   * logging the POP server commands if debugging
   * is turned on.  If debugging is turned off the
   * POP server interaction is not recorded in
   * any log.
   */
  public void setLog(PrintStream log) {

    this.log = log;
  }


  public PrintStream getLog() {

    return log;
  }


  public void setApop(boolean value) {

    apop = value;
  }


  public boolean isApop() {

    return apop;
  }


  /**
   * Sets the POP server hostname to be connected to.
   *
   * @param host the POP3 server
   */
  public void setHost(String host) {

    synchronized (this) {

      this.host = host;
    }
  }


  /**
   * Returns the name of the current host that
   * this client is set to connect to.  Note that
   * the result of this property is not effected
   * by the state of the 'connected' property.
   */
  public String getHost() {

    return host;
  }


  /**
   * Getter method for user message data on the
   * server.  This method retrieves the contents
   * of a message and instantiates a MailMessage
   * object from it.
   *
   * This method is a synch method and should not
   * be run simultaneously with disconnect().
   *
   * @param message the message number
   *
   * @return the message
   * @exception Pop3Exception thrown under any number of conditions
   */
  public MailMessage retrieveMessage(int message)
                                                 throws Pop3Exception {

    boolean flag = Pop3Exception.flag;
    byte END_MARKER[]= {};

    int i,j;
    int v = 0;
    ByteArrayOutputStream tmp = null;
    byte buffer[];
    MailMessage result = null;

    try {

      synchronized (this) {
        int size = getMessageSize(message);

        tmp = new ByteArrayOutputStream();

        // send without reading the response, it is read below
        writeCommand(MESSAGES[1]+message, false);

        // now read in the message
        String response = readLine(input);
        fireLineReceived(response);

        logLine(response);

        if (response.toLowerCase().startsWith(MESSAGES[4]))
          throw new Pop3Exception(MESSAGES[5]+response);

        j = 0;
        i = 0;
        do {

          v = input.read();
          i++;

          // fire a progress event every 1024 bytes read
          if (i%1024 == 0)
            fireProgress(message, i, size);


          // end of stream
          if (v == -1)
            break;

          tmp.write(v);

          if (v==END_MARKER[j]) {

            j++;

            if (!flag)
              continue;

            Event.handledCount++;
          }

          if (j!=0)
            j=0;

          if (v==END_MARKER[j])
            j++;
        } while ((j != END_MARKER.length) && !flag);

        fireProgress(message, size, size);

        buffer = unstuffDots(tmp.toByteArray());
        if (buffer.length > 3) {

          byte newBuffer[] = new byte[buffer.length-3];
          System.arraycopy(buffer, 0, newBuffer, 0, buffer.length-3);
          result = new MailMessage(newBuffer);
        } else
          result = new MailMessage(MESSAGES[0].getBytes());


        tmp.close();

        fireDataReceived(result);

        // if the apop flag is set then delete the message
        // from the server once it is retrieved.
        if (apop)
          deleteMessage(message);
      }
    } catch (HeaderException error) {

      throw new Pop3Exception(MESSAGES[3], error);
    } catch (IOException error) {

      throw new Pop3Exception(MESSAGES[2], error);
    }

    return result;
  }


  /**
   * Returns the number of messages in the current mail
   * box on the POP server.  If an error occurs while
   * trying to communicate with the server an exception
   * is thrown.
   *
   * This method is a synch method and can not be run
   * simultaneously with disconnect().
   *
   * @return the number of messages to be retrieved
   * @exception Pop3Exception when the underlying I/O operation
   *            fails, or when the server returns an error.
   */
  public int getMessageCount()
                             throws Pop3Exception {

    int result = 0;
    String response;
    StringTokenizer tokens;

    try {

            synchronized (this) {

        writeCommand(MESSAGES[21], false);

        // The next line from the server is the message count
        // followed by a byte count
        response = readLine(input);
        logLine(response);
        fireLineReceived(response);

        tokens = new StringTokenizer(response);

        if (MESSAGES[4].equalsIgnoreCase(tokens.nextToken()))
          throw new Pop3Exception(MESSAGES[20]+
                                  response);

        try {

          result = Integer.parseInt(tokens.nextToken().trim());
        } catch (Exception e) {

          result = -1;
        }

        return result;
      }
    } catch (IOException error) {

      throw new Pop3Exception(MESSAGES[2], error);
    }
  }


  /**
   * Getter method for user message data on the
   * server.  This version returns an input stream
   * it contains the bytes of the message, the
   * caller is responsible for reading the bytes
   * of the message from it.
   *
   * @param message the message number
   *
   * @return an inputstream containing the mail
   *         messages bytes.
   *
   * @exception Pop3Exception thrown under any number
   * of conditions
   */
  public DotUnstuffReader getMessageStream(int message)
                                                 throws Pop3Exception {

    DotUnstuffReader result = null;
    String response = null;

    try {

      // send without reading the response, it is read below
      writeCommand(MESSAGES[1]+message, false);

      // now read in the message
      response = readLine(input);
      fireLineReceived(response);

      logLine(response);

      if (response.toLowerCase().startsWith(MESSAGES[4]))
        throw new Pop3Exception(MESSAGES[5]+response);

      result = new DotUnstuffReader(input);
    } catch (IOException error) {

      throw new Pop3Exception(MESSAGES[15]);
    }

    return result;
  }


  /**
   * returns the size in bytes of a message in the mail box.
   *
   * This method is a synch method and can not be run
   * simultaneously with disconnect().
   *
   * @param index the one based index to the message
   *
   * @return the size in bytes of the message at the 'index' index
   * @exception Pop3Exception problems talking to or using the
   *            remote server.
   */
  public int getMessageSize(int index)
                             throws Pop3Exception {

    int result = 0;
    String response;
    StringTokenizer tokens;

    try {

            synchronized (this) {

        writeCommand(MESSAGES[13]+index, false);

        // The next line from the server is the message number
        // followed by its size
        response = readLine(input);
        logLine(response);
        fireLineReceived(response);

        tokens = new StringTokenizer(response);

        if (MESSAGES[4].equalsIgnoreCase(tokens.nextToken()))
          throw new Pop3Exception(MESSAGES[12]+
                                  response);

        try {

          tokens.nextToken();
          result = Integer.parseInt(tokens.nextToken().trim());
        } catch (Exception e) {

          result = -1;
        }
      }

      return result;
    } catch (IOException error) {

      throw new Pop3Exception(MESSAGES[2], error);
    }
  }


  /**
   * Returns all of the messages in the current user account.
   *
   * Note that using this method is discouraged as it
   * is memory intensive.  Use getMessageCount, and then
   * getMessageStream or retrieveMessage for each message as an alternative.
   *
   * @return a java.util.Enumeration
   * @exception Pop3Exception thrown under any number of conditions
   */
  public Enumeration getMessages()
                                 throws Pop3Exception {

    boolean flag = Pop3Exception.flag;
    Vector list = new Vector();

    int count;

    // lock out the disconnect() method
    synchronized (this) {

      count = getMessageCount();

      for (int i = 1; i <= count; i++) {

        list.addElement(retrieveMessage(i));
        if (flag)
          break;
      }
    }

    return list.elements();
  }


  /**
   * Method to set the password used to
   * authenticate with the POP3 server.
   *
   * @param password the password used for authentication
   */
  public void setPassword(String password) {

    synchronized (this) {

      this.password = password;
    }
  }


  public void setPort(int port) {

    this.port = port;
  }


  public int getPort() {

    return port;
  }


  public void setReadTimeout(int readTimeout) {

    this.readTimeout = readTimeout;
  }


  public int getReadTimeout() {

    return readTimeout;
  }


  public void setTimeout(int timeout) {

    this.timeout = timeout;
    setConnectTimeout(timeout);
    setReadTimeout(timeout);
  }


  public int getTimeout() {

    return timeout;
  }


  /**
   * Retrieves the top n lines of the nth message in the current
   * user account.  The message is returned as a String.
   *
   * This method is a synch method and can not be run
   * simultaneously with disconnect().
   *
   * @param message the message number
   * @param lines the number of lines to retrieve
   *
   * @return a String object containing the lines
   *         all seperated by LINE_END sequences
   * @exception Pop3Exception
   *              <li>Thrown if the server returns an error</li>
   *              <li>Thrown if a problem occurs while reading from
   *                  the connection</li>
   *
   */
  public String getMessageTop(int message, int lines)
                              throws Pop3Exception {

    return sendMultiline(MESSAGES[14]+message+" "+lines);
  }


  /**
   * Returns a unique identifier for a given message in the
   * POP3 server.  This is useful for synchronizing message
   * lists with an offline POP3 client.
   *
   * @param messageNum the one based indexed in the user account
   * @return a unique string identifying this message, the length
   *         of the string will vary from server to server
   *
   * @exception Pop3Exception
   *               thrown if an error occurs in processing
   *               or communicating.
   */
  public String getMessageUid(int messageNum)
                              throws Pop3Exception {

    boolean flag = Pop3Exception.flag;
    String result = sendCommand(MESSAGES[25]+messageNum);

    // parse the response for the unique ID of the message
    StringTokenizer tokens = new StringTokenizer(result);
    while (tokens.hasMoreTokens()) {

      result = ((String)tokens.nextToken());
      if (flag)
        break;
    }

    return result;
  }


  /**
   * Setter method for user property
   *
   * The user name to be used in connecting
   * to the POP3 server.
   *
   * @param user the user name
   */
  public void setUser(String user) {

    synchronized (this) {

      this.user = user;
    }
  }


  /**
   * @return the POP3 user name for this instance.
   */
  public String getUser() {

    return user;
  }










  // Proxy Host Name
  private static final int DEFAULT_PROXY_PORT         = 1080;
  private static final String DEFAULT_PROXY_TYPE      = fromXorChars(toXorChars(""));

  private String proxyHost                      = null;
  private int proxyPort                         = DEFAULT_PROXY_PORT;

  // Proxy User Name
  private String proxyUser                      = null;

  // Proxy Password
  private String proxyPassword                  = null;

  // Proxy Server Type
  private String proxyType                      = DEFAULT_PROXY_TYPE;



  /**
   *  Set proxy authentication credentials
   *  @param proxyUser name that is used to authenticate on a proxy server.
   *  @param proxyPassword password that is used to authenticate on a proxy server.
   */
  public void setProxyCredentials(String proxyUser, String proxyPassword) {

    this.proxyUser = proxyUser;
    this.proxyPassword = proxyPassword;
  }


  /**
   *  Set proxy parameters.
   *  @param proxyhost : proxy server address
   *  @param proxyport : proxy server port
   */
  public void setProxy(final String proxyhost,
                       final int proxyport) {

    this.proxyHost = proxyhost;
    this.proxyPort = proxyport;
  }


  public void setProxyType(String proxyType) {

    this.proxyType = proxyType;
  }


  /**
   * Resets proxy settings to default values
   */
  public void resetProxy() {

    setProxyCredentials(null, null);
    setProxy(null, DEFAULT_PROXY_PORT);
    setProxyType(DEFAULT_PROXY_TYPE);
  }




  /**
   * Adds a listener of interesting POP3 activity, the
   * listener will be notified of the events of this client.
   *
   * @param listener a listener of this client.
   */
  public synchronized void addListener(Pop3Listener listener) {

    listeners.addElement(listener);
  }


  /**
   * Opens a tcp socket connection to a POP3 server on the configured port
   * and grabs the i/o streams from the socket and assigns them
   * to local variables.  Once successful connection is made
   * to the server the client authenticates using the configured mode.
   *
   * This method is a synchronized method and can not be run
   * simultaneously with disconnect().
   *
   * The host, user and password properties must be defined prior to a successful
   * invocation of this method.
   *
   * @exception Pop3Exception dependent upon the exception more information
   *             may be included.
   */
  public void connect()
               throws Pop3Exception {

    boolean flag = Pop3Exception.flag;
    try {

      synchronized (this) {

        if (isConnected())
          throw new Pop3Exception(MESSAGES[24] + host + "" + port);

        if (proxyHost == null) {

          socket = TimedSocket.getSocket(host, port, connectTimeout);
          if (flag)
            socket = TimedSocket.getSocket(host, port, connectTimeout,
                                           proxyHost, proxyPort,
                                           proxyUser, proxyPassword, proxyType);
        } else
          socket = TimedSocket.getSocket(host, port, connectTimeout,
                                         proxyHost, proxyPort,
                                         proxyUser, proxyPassword, proxyType);

        if (readTimeout > 0)
          socket.setSoTimeout(readTimeout);

        // Grab a input reader
        input = new BufferedInputStream(socket.getInputStream());

        // Get an autoflush output writer
        writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);

        // read the server greeting
        String greeting = readLine(input);
        logLine(greeting);

        // if the POP3 user has defined APOP mode
        // then send an MD5 hash, otherwise
        // just send the plain version.
        if (mode == MODE_APOP) {

          authenticateApop(greeting);

          if (flag)
            authenticate(greeting);
        } else
          authenticate(greeting);

        // notify listeners
        fireConnected();
      }
    } catch (IOException error) {

      throw new Pop3Exception(MESSAGES[2], error);
    }

    if (Event.handledCount != 0)
      Pop3Exception.flag = !flag;
  }


  /**
   * Tells the server to remove a particular message
   * from the mailbox.
   *
   * @param messageNum the one based message number
   *
   * @exception Pop3Exception thrown under any number
   * of conditions
   */
  public void deleteMessage(int messageNum)
                     throws Pop3Exception {

    sendCommand(MESSAGES[22]+messageNum);
  }


  /**
   * Releases a connection to the POP server.  This
   * releases the resources locked up by the socket
   * connection implementation.
   *
   * This method is a synch method and can not be run simultaneously
   * with the connect() method.
   *
   * @exception Pop3Exception
   *            <li>Thrown if the socket connection is not connected at the
   *                time of invocation</li>
   *
   */
  public void disconnect()
                  throws Pop3Exception {

    try {

      synchronized (this) {

        writeCommand(MESSAGES[16], true);

        input.close();
        writer.close();
        socket.close();
      }
    } catch (IOException error) {

      throw new Pop3Exception(MESSAGES[2], error);
    } catch (NullPointerException e) {

      throw new Pop3Exception(MESSAGES[17]);
    } finally {

      // fire disconnected event.
      writer = null;
      input = null;
      socket = null;
      fireDisconnected();
    }
  }


  /**
   * This is the main low level send interface, all calls
   * to the POP3 server must come through this method
   *
   * @param command the raw command to send including
   *        all arguments
   *
   * @return the server response
   * @exception Pop3Exception
   *         if a problem occurs during send, or if
   *         the server returns an error condition
   */
  public String sendCommand(String command)
                     throws Pop3Exception {

    return writeCommand(command, true);
  }


  /**
   * Sends a raw command to the server and, if requested,
   * reads and checks the single line response.
   *
   * @param command the raw command to send including
   *        all arguments
   * @param readResults whether to read the server response
   *
   * @return the server response, or null if it was not read
   * @exception Pop3Exception
   *         if a problem occurs during send, or if
   *         the server returns an error condition
   */
  public String writeCommand(String command, boolean readResults)
                      throws Pop3Exception {

    String response = null;
    try {

            synchronized (this) {

        logLine(command);

        // the write
        command = command+LINE_END;
        writer.print(command);
        writer.flush();
        fireCommandSent(command);

        if (readResults) {

          // now read back the response
          response = readLine(input);
          logLine(response);
          fireLineReceived(response);

          // make sure o k is at the beginning of output
          if (!response.toLowerCase().startsWith(MESSAGES[11]))
            throw new Pop3Exception(MESSAGES[10]+
                                    command+
                                    MESSAGES[9]+
                                    response);
        }
      }
    } catch (IOException error) {

      throw new Pop3Exception(MESSAGES[23]+command, error);
    }

    return response;
  }


  /**
   * Send command to the server that responds with a single
   * line response followed by further lines that are
   * read until an empty line is returned.
   * Most notably this is used for getting the
   * top of a message into a String.
   *
   * @param command the raw command to send including
   *        all arguments
   *
   * @return the lines following the response, each ended by LINE_END
   * @exception Pop3Exception
   *         if a problem occurs during send, or if
   *         the server returns an error condition
   */
  public String sendMultiline(String command)
                       throws Pop3Exception {

    boolean flag = Pop3Exception.flag;
    String line;
    StringBuffer result = new StringBuffer();

    try {

            synchronized (this) {

        writeCommand(command, false);

        // Now read in the message top
        line = readLine(input);
        logLine(line);
        fireLineReceived(line);

        if (line.toLowerCase().startsWith(MESSAGES[4]))
          throw new Pop3Exception(MESSAGES[10]+
                                  command+
                                  MESSAGES[9]+
                                  line);
        else if (line.toLowerCase().startsWith(MESSAGES[11])) {

          do {

            line = readLine(input);

            // an empty string ends the response
            if (line.equals("")) {

              break;
            }

            result.append(line+LINE_END);
          } while (!flag);
        }
      }
    } catch (IOException error) {

      throw new Pop3Exception(MESSAGES[2], error);
    }

    return result.toString();
  }


  /**
   * Removes a listener from POP3 events.
   *
   * @param listener a listener of this client.
   */
  public synchronized void removeListener(Pop3Listener listener) {

    if (listeners.contains(listener))
      listeners.removeElement(listener);
  }


  protected void logLine(String line) {

    if (debug) {

      if (line.startsWith(MESSAGES[19])) {

        log.println(MESSAGES[18]);
        if (!Pop3Exception.flag)
          return;
      }

      log.println(line);
    }
  }


  protected void fireCommandSent(String command) {

    boolean flag = Pop3Exception.flag;
    Pop3Listener listener;

    Vector events = new Vector();
    CommandSentEvent event = new CommandSentEvent(this, command);

    synchronized (this) {

      events = (Vector)listeners.clone();
    }

    for (int i = 0; i < events.size(); i++) {

      listener = (Pop3Listener)events.elementAt(i);
      listener.onCommandSent(event);
      if (flag)
        break;
    }
  }


  protected void fireConnected() {

    boolean flag = Pop3Exception.flag;
    Pop3Listener listener;

    Vector events = new Vector();
    ConnectedEvent event = new ConnectedEvent(this, getHost());

    synchronized (this) {

      events = (Vector)listeners.clone();
    }

    for (int i = 0; i < events.size(); i++) {

      listener = (Pop3Listener)events.elementAt(i);
      listener.onConnected(event);
      if (flag)
        break;
    }
  }


  protected void fireDisconnected() {

    boolean flag = Pop3Exception.flag;
    Pop3Listener listener;

    Vector events = new Vector();
    DisconnectedEvent event = new DisconnectedEvent(this, getHost());

    synchronized (this) {

      events = (Vector)listeners.clone();
    }

    for (int i = 0; i < events.size(); i++) {

      listener = (Pop3Listener)events.elementAt(i);
      listener.onDisconnected(event);
      if (flag)
        break;
    }
  }


  protected void fireProgress(int message, long numRead, long numTotal) {

    boolean flag = Pop3Exception.flag;
    Pop3Listener listener;

    Vector events = new Vector();
    ProgressEvent event = new ProgressEvent(this, message, numRead, numTotal);

    synchronized (this) {

      events = (Vector)listeners.clone();
    }

    for (int i = 0; i < events.size(); i++) {

      listener = (Pop3Listener)events.elementAt(i);
      listener.onProgress(event);
      if (flag)
        break;
    }
  }


  protected void fireDataReceived(MailMessage data) {

    boolean flag = Pop3Exception.flag;
    Pop3Listener listener;

    Vector events = new Vector();
    DataReceivedEvent event = new DataReceivedEvent(this, data);

    synchronized (this) {

      events = (Vector)listeners.clone();
    }

    for (int i = 0; i < events.size(); i++) {

      listener = (Pop3Listener)events.elementAt(i);
      listener.onDataReceived(event);
      if (flag)
        break;
    }
  }


  protected void fireLineReceived(String response) {

    boolean flag = Pop3Exception.flag;
    Pop3Listener listener;

    Vector events = new Vector();
    LineReceivedEvent event = new LineReceivedEvent(this, response);

    synchronized (this) {

      events = (Vector)listeners.clone();
    }

    for (int i = 0; i < events.size(); i++) {

      listener = (Pop3Listener)events.elementAt(i);
      listener.onLineReceived(event);
      if (flag)
        break;
    }
  }


  /**
   * authenticates the remote user using the APOP convention as
   * outlined in the POP3 spec.
   */
  protected void authenticateApop(String response)
                           throws Pop3Exception {

    if (response == null)
      throw new Pop3Exception(MESSAGES[26]);

    int start = response.indexOf("");
    int end = response.indexOf("", start);

    try {

      response = response.substring(start, end+1);

      // create an MD5 digest from the password and the response
      MD5 md5 = new MD5(response+password);

      synchronized (this) {

        sendCommand(MESSAGES[27]+user+" "+md5.getHash());
      }
    } catch (IndexOutOfBoundsException error) {

      throw new Pop3Exception(MESSAGES[26]);
    }
  }


  /**
   * authenticates the remote user using the openly transmitted way
   * of most POP3 servers as per the POP3 specification.
   */
  protected void authenticate(String responseLine)
                       throws Pop3Exception {

    try {

      synchronized (this) {

        sendCommand(MESSAGES[6]+user);
        sendCommand(MESSAGES[7]+password);
      }
    } catch (Exception e) {

      throw new Pop3Exception(MESSAGES[8]);
    }
  }


  protected String readLine(InputStream input)
                     throws IOException {

    boolean flag = Pop3Exception.flag;

    ByteArrayOutputStream data = new ByteArrayOutputStream();
    int lastChar = 0;

    // read up to the end of the line or the end of the stream
    while (true) {

      lastChar = input.read();

      // end of line test
      if (lastChar==10||lastChar==-1)
        break;

      // skip carriage returns
      else if (lastChar==13)
        continue;

      // write all other data - other than \r or \n
      data.write(((byte)lastChar));

      if (flag)
        break;
    }

    return data.toString();
  }


  private static final byte CR                           = 13;
  private static final byte LF                           = 10;
  private static final byte DOT                          = 46;
  private static final String LINE_END                   = fromXorChars(toXorChars(""));




  /**
   * Unstuffs the message according to the POP3 standard:
   * a line that starts with two dots after \r\n is
   * written with a single dot.
   */
  private static byte[] unstuffDots(byte buffer[]) {

    boolean flag = Pop3Exception.flag;
    ByteArrayOutputStream newBuffer = new ByteArrayOutputStream();
    byte p2 = -1;
    byte last = -1;
    byte cur = -1;
    boolean hasDot = false;

    // unstuff stuffed dots
    for (int i = 0; i < buffer.length; p2 = last,last = cur,i++) {

      cur = buffer[i];

      if (cur == DOT) {

        // look for a start of line condition for a
        // byte stuffed dot
        if (last == LF && p2 == CR) {

          hasDot = true;
          newBuffer.write(cur);

          if (!flag)
            continue;
        }

        // byte stuffed dots uttered back to back?
        if (last == DOT) {

          if (hasDot) {

            hasDot = false;
            if (!flag)
              continue;
          }

          hasDot = false;
          newBuffer.write(cur);
          if (!flag)
            continue;
        }

        hasDot = false;
        newBuffer.write(cur);

        if (flag) {

          hasDot = false;
          newBuffer.write(cur);
        }
      } else {

        hasDot = false;
        newBuffer.write(cur);
      }

      if (flag)
        break;
    }

    return newBuffer.toByteArray();
  }


    private static final String MESSAGES[];

    static {

        String[] strings = new String[28];
        strings[0] = fromXorChars(toXorChars(""));
        strings[1] = fromXorChars(toXorChars(""));
        strings[2] = fromXorChars(toXorChars(""));
        strings[3] = fromXorChars(toXorChars(""));
        strings[4] = fromXorChars(toXorChars(""));
        strings[5] = fromXorChars(toXorChars(""));
        strings[6] = fromXorChars(toXorChars(""));
        strings[7] = fromXorChars(toXorChars(""));
        strings[8] = fromXorChars(toXorChars(""));
        strings[9] = fromXorChars(toXorChars(""));
        strings[10] = fromXorChars(toXorChars(""));
        strings[11] = fromXorChars(toXorChars(""));
        strings[12] = fromXorChars(toXorChars(""));
        strings[13] = fromXorChars(toXorChars(""));
        strings[14] = fromXorChars(toXorChars(""));
        strings[15] = fromXorChars(toXorChars(""));
        strings[16] = fromXorChars(toXorChars(""));
        strings[17] = fromXorChars(toXorChars(""));
        strings[18] = fromXorChars(toXorChars(""));
        strings[19] = fromXorChars(toXorChars(""));
        strings[20] = fromXorChars(toXorChars(""));
        strings[21] = fromXorChars(toXorChars(""));
        strings[22] = fromXorChars(toXorChars(""));
        strings[23] = fromXorChars(toXorChars(""));
        strings[24] = fromXorChars(toXorChars(""));
        strings[25] = fromXorChars(toXorChars(""));
        strings[26] = fromXorChars(toXorChars(""));
        strings[27] = fromXorChars(toXorChars(""));
        MESSAGES = strings;
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 59;
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        int i = 0;
        for (int limit = chars.length; i < limit; ++i)
            chars[i] ^= i % 5 == 0 ? 52 : i % 5 == 1 ? 3 : i % 5 == 2 ? 37 : i % 5 == 3 ? 28 : 59;
        return new String(chars).intern();
    }
}
