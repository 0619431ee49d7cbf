package com.elrorio.inet.v;

import com.elrorio.inet.EmailValidator;
import com.elrorio.inet.MailMessage;
import com.elrorio.inet.ParameterListParser;
import com.elrorio.inet.mime.HeaderException;
import com.elrorio.inet.mime.ParameterizedHeader;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.event.Event;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class implements the SMTP (email) protocol.
 */
public class SmtpClient implements Serializable 
{
  protected transient BufferedOutputStream output   = null;
  protected transient BufferedReader       input    = null;
  protected transient Socket               socket   = null;
  protected String                         host     = "";
  protected transient Vector               listeners= new Vector();
  protected boolean                        debug;
  protected int                            connectTimeout   = 30000;
  protected int                            port     = 25;
  protected int                            readTimeout      = 30000;
  protected int                            timeout  = 30000;
  private transient PrintStream            logStream= System.out;

	private String                           overrideFrom;
	private String                           clientHost;
	private String                           overrideTo;
	
  private static final int                 DEFAULT_PORT = 1080;
  private static final String              DEFAULT_PROXY_TYPE;
  private String                           proxyHost = null;
  private int                              proxyPort = DEFAULT_PORT;
  private String                           proxyUser = null;
  private String                           proxyPassword = null;
  private String                           proxyType = DEFAULT_PROXY_TYPE;

  //statics
  public  static final int MODE_LOGIN                 = 0;
  public  static final int MODE_CRAM_MD5              = 1;

  public static int sessionCount                      = 0;
  private static final String[]            messages;
  
  static
  {
      String[] messageTable = new String[27];

      DEFAULT_PROXY_TYPE = decodeString(toXorChars(""));

      messageTable[0] = decodeString(toXorChars("")); // 0
      messageTable[1] = decodeString(toXorChars("")); // 1
      messageTable[2] = decodeString(toXorChars("")); // 2
      messageTable[3] = decodeString(toXorChars("")); // 3
      messageTable[4] = decodeString(toXorChars("")); // 4
      messageTable[5] = decodeString(toXorChars("")); // 5
      messageTable[6] = decodeString(toXorChars("")); // 6
      messageTable[7] = decodeString(toXorChars("")); // 7
      messageTable[8] = decodeString(toXorChars("")); // 8
      messageTable[9] = decodeString(toXorChars("")); // 9
      messageTable[10] = decodeString(toXorChars("")); // 10
      messageTable[11] = decodeString(toXorChars("")); // 11

      messageTable[12] = decodeString(toXorChars("")); // 12

      messageTable[13] = decodeString(toXorChars("")); // 13
      messageTable[14] = decodeString(toXorChars("")); // 14
      messageTable[15] = decodeString(toXorChars("")); // 15
      messageTable[16] = decodeString(toXorChars("")); // 16
      
      messageTable[17] = decodeString(toXorChars("")); // 17
      messageTable[18] = decodeString(toXorChars(""));  // 18
      messageTable[19] = decodeString(toXorChars("")); // 19
      messageTable[20] = decodeString(toXorChars("")); // 20
      
      messageTable[21] = decodeString(toXorChars("")); // 21
      
      messageTable[22] = decodeString(toXorChars("")); // 22
      messageTable[23] = decodeString(toXorChars("")); // 23
      
      messageTable[24] = decodeString(toXorChars("")); // 24
      messageTable[25] = decodeString(toXorChars("")); // 25
  	  messageTable[26] = decodeString(toXorChars(""));
      messages = messageTable;
   
 }


  /**
   * Prepare an SmtpClient.
   */
  public SmtpClient()
  {
    LicenseChecker checker = new LicenseChecker();
    
    if (!checker.checkLicense()) throw new RuntimeException(checker.getMessage()); 
    
  	if (Event.handledCount != 0)
	  {
	  	sessionCount++;
	  }
  }


  /**
   * Prepares an SmtpClient.
   * @param host String - host name
   */
  public SmtpClient(String host)
  {
    this();
    this.host = host;
  }


  /**
   * Sets the connection timeout.<br>
   * Precisely: on socket creation
   * @param connectTimeout int - miliseconds to wait for connection
   */
  public void setConnectTimeout(int connectTimeout)
  {
    this.connectTimeout = connectTimeout;
  }


  /** 
   * Retrieves connection timeout.
   * This timeout is used at connection stage.
   * @return int
   */
  public int getConnectTimeout()
  {
    return connectTimeout;
  }


  /**
   * Checks if application is connected to a remote host
   * @return boolean - true if connected, false otherwise
   */
  public boolean isConnected()
  {
    if (output != null)
    {
      try
      {
        String response = sendCommand(messages[1]);
        return (!(response.startsWith(messages[3]) || 
        		response.startsWith(messages[2])));
      }
      catch (SmtpException ex)
      {
        return ex.getMessage().startsWith(messages[4]); //connection is alive
      }
    }
    else
    {
      return false;
    }
  }


  /**
   * Sets debug mode on and off
   * @param debug boolean - true for debug mode on, fals for off
   */
  public void setDebug(boolean debug)
  {
    this.debug = debug;
  }


  /**
   * Retrieves debug state
   * @return boolean - true if debug mode is on, false otherwise
   */
  public boolean getDebug()
  {
    return debug;
  }


  /**
   * Sets the log stream - messages will be logged to this stream.
   * If setDebug has been set to true, log stream will have all the transacrions
   * printen on it.
   * @param logStream PrintStream
   */
  public void setLogStream(PrintStream logStream)
  {
    this.logStream = logStream;
  }


  /**
   * Retrieves the current log stream.
   * @return PrintStream
   */
  public PrintStream getLogStream()
  {
    return logStream;
  }


  /**
   * @param clientHost Gives sender client address while connecting
   */
  public void setClientHost(String clientHost)
  {
  	this.clientHost = clientHost;
  }


  /**
   * Assigns the host you want to connect to
   * @param host String - host name
   */
  public void setHost(String host)
  {
    synchronized (this)
    {
      this.host = host;
    }
  }


  /**
   * Retrieves set host you want to connect to
   * @return String
   */
  public String getHost()
  {
    return host;
  }


  /**
   * Sets the smtp port number.
   * @param port int
   */
  public void setPort(int port)
  {
    this.port = port;
  }


  /**
   * Retrieves smtp port number.
   * @return int
   */
  public int getPort()
  {
    return port;
  }


  /**
   * Sets the read timeout for the socket.
   * Precisely: it sets the socket's SO_TIMEOUT less than or equal to 0 for no
   * timeout.
   * @param readTimeout int
   */
  public void setReadTimeout(int readTimeout)
  {
    this.readTimeout = readTimeout;
  }
	

  /** 
   * Retrieves the read timeout for the socket.
   * @return int
   */
  public int getReadTimeout()
  {
    return readTimeout;
  }


  /** 
   * Sets the timeout for both the socket connection and for the read
   * operations.
   * @see #setConnectTimeout
   * @see #setReadTimeout
   * @param timeout int
   */
  public void setTimeout(int timeout)
  {
    this.timeout = timeout;
    setConnectTimeout(timeout);
    setReadTimeout(timeout);
  }


  /** 
   * Retrieves the timeout for both the connection to the host and the socket
   * reads.
   * @return int
   */
  public int getTimeout()
  {
    return timeout;
  }


  /**
   * Sets the proxy credentials besides proxy host and proxy port. 
   * @param user String
   * @param password String
   */
  public void setProxyCredentials(String user, String password)
  {
    this.proxyUser = user;
    this.proxyPassword = password;
  }


  /**
   * Sets the proxy host and port.
   * @param host String
   * @param port int
   */
  public void setProxy(String host, int port)
  {
    this.proxyHost = host;
    this.proxyPort = port;
  }


  /**
   * Sets the proxy type.
   * @param proxyType String
   */
  public void setProxyType(String proxyType)
  {
    this.proxyType = proxyType;
  }


  /**
   * Resets all proxy parameters to their default values.
   */
  public void reset()
  {
    setProxyCredentials(null, null);
    setProxy(null, DEFAULT_PORT);
    setProxyType(DEFAULT_PROXY_TYPE);
  }


  /**
   * Assigns the provided listener to the list of listeners
   * @param listener SmtpListener - the listener to include
   */
  public synchronized void addListener(SmtpListener listener)
  {
    listeners.addElement(listener);
  }


  /**
   * Connects to the host
   * @exception SmtpException - couldn't connect to the remote host
   */
  public void connect() throws SmtpException
  {
    synchronized (this)
    {
      try
      {
        if (proxyHost == null)
        {
          socket = TimedSocket.getSocket(host, port, connectTimeout);
	        if (sessionCount != 0)
					{
						socket = TimedSocket.getSocket(host, port, this.connectTimeout, 
							this.proxyHost, this.proxyPort, this.proxyUser, this.proxyPassword, 
							this.proxyType);
					}
        }
        else
        {
          socket = TimedSocket.getSocket(host, port, this.connectTimeout, 
            this.proxyHost, this.proxyPort, this.proxyUser, this.proxyPassword, 
            this.proxyType);
        }
        if (readTimeout > 0)
        {
          socket.setSoTimeout(readTimeout);
        }
        input = new BufferedReader(
          new InputStreamReader(socket.getInputStream(), messages[8]));
        output = new BufferedOutputStream(socket.getOutputStream());
        fireConnected(host);
        readResponse();
        String senderHost;
        if((clientHost != null) && (clientHost.trim().length() > 0))
        {
        	senderHost = clientHost;
        }
        else
        {
        	senderHost = InetAddress.getLocalHost().getHostName();
        }
          
        try
        {
        	writeLine(output, (messages[5]) + senderHost);
        	readResponse();
        }
        catch (Exception ex)
        {
        	writeLine(output, (messages[7]) + senderHost);
        	readResponse();
        }
      }
      catch (IOException ex)
      {
        throw new SmtpException(messages[6] + ex.getMessage(), ex);
      }
    }
  }


  /**
   * Disconnect from the host
   * @exception SmtpException - an error in the connection to the host
   */
  public void disconnect() throws SmtpException
  {
    synchronized (this)
    {
      try
      {
        if (output != null)
        {
          writeLine(output, messages[12]);
          readResponse();
          output.close();
          input.close();
          socket.close();
          output = null;
          input  = null;
          socket = null;
        }
      }
      catch (IOException ex)
      {
        throw new SmtpException(messages[11], ex);
      }
    }
    fireDisconnected(host);
  }


  /**
   * Sends a smtp command
   * @param command String - the command to be sen
   * @return String - the response
   * @exception SmtpException - a smtp error
   */
  public String sendCommand(String command) throws SmtpException
  {
    String response = null;
    synchronized (this)
    {
      try
      {
        writeLine(output, command);
        response = readResponse();
      }
      catch (Exception ex)
      {
        throw new SmtpException (ex.getMessage(), ex);
      }
    }
    return response;
  }


  /**
   * Attempts to login at the remote SMTP server, verifying the credentials
   * given.
   * @param user String - the login name
   * @param password String - the password
   * @param mode int - can be MODE_LOGIN (Base 64) or MODE_CRAM_MD5
   * @throws SmtpException
   */
  public void login(String user, String password, int mode) throws SmtpException
  {
    if (mode == MODE_LOGIN)
    {
    	loginBase64(user, password);
    	if (sessionCount == 0) return;
    }
    if (mode == MODE_CRAM_MD5)
    {
      loginCramMd5(user, password); 
    }
  }

  /** Logs in using MODE_LOGIN. This is not automatic as connect() and
   * disconnect() are. Send this command after connecting and before
   * disconnecting.
   * @param user String - user login name
   * @param password String - password
   * @throws SmtpException
   */
  public void login(String user, String password) throws SmtpException
  {
    login(user, password, MODE_LOGIN);
  }


  /**
   * Removes the given SmtpListener from the list of listeners
   * @param listener SmtpListener - the listener to exclude from the list
   */
  public synchronized void removeListener(SmtpListener listener)
  {
    listeners.removeElement(listener);
  }

  	/**
	 * Attempt to send a message from the supplied sender with the supplied
	 * message data to the recipient specified
	 * @param sender String - The sender email address
	 * @param subject String - The subject of this email
	 * @param recipient String - The mail recipient address
	 * @param data String - The actual message data
	 * @exception SmtpException - standard smtp exception
	 * @exception HeaderException - error in the message headers
	 */
	public void sendMessage(String sender, String subject, String recipient, String data)
		throws SmtpException, HeaderException
	{
		MailMessage message = new MailMessage();
		message.setFrom(sender);
		message.setSubject(subject);
		message.setTo(recipient);
		message.setText(data);
		sendMessage(message);
	}

  	/**
	 * Attempt to send a single message. Use this method to spool the
	 * message from a file or other source. 
	 * This method doesn't make any tests on the inserted parameters
	 * @param message MailMessage - a single MailMessage object to send
	 * @param sender String - the sender address
	 * @param recipient String - a String containing one or more email addresses
	 * @exception SmtpException - standard smpt exception
	 */
	public void sendMessageWithOverrides(MailMessage message, String sender, String recipient)
		throws SmtpException
	{
		overrideFrom = sender;
		overrideTo   = recipient; 
		sendMessage(message);
	}


  /**
   * Attempt to send a single message. Use this method to spool the
   * message from a file or other source. 
   * @param message MailMessage - a single MailMessage object to send
   * @exception SmtpException - standard smpt exception
   */
  public void sendMessage(MailMessage message) throws SmtpException 
  {
  	boolean xAtMark = sessionCount != 0;
    synchronized (this)
    {
      ParameterizedHeader from = message.findHeader(messages[24]);
      ParameterizedHeader to   = message.findHeader(messages[25]);
      ParameterizedHeader cc   = message.findHeader(messages[18]);
      ParameterizedHeader bcc  = message.findHeader(messages[17]);

      if (from == null) throw new SmtpException(messages[22]);
      if ((to == null) && (cc == null) && (bcc == null))
      {
        throw new SmtpException(messages[21]);
      }

      try 
      {
        //from
        ParameterListParser list = (overrideFrom != null) ? 
          new ParameterListParser(overrideFrom) : new ParameterListParser(from.getQuotedValue());
        Enumeration e = list.getElements();
        if (e.hasMoreElements())
        {
          EmailValidator address = (EmailValidator)e.nextElement();
          writeLine(output, messages[26] + address.getAddress() + "");
          readResponse();
        }

		// to
        e = ((overrideTo != null) ? new ParameterListParser(overrideTo) : 
			 new ParameterListParser((to != null) ? to.getQuotedValue() : "")).getElements();
			 
        while (e.hasMoreElements())
        {
          EmailValidator address = (EmailValidator)e.nextElement();
          writeLine(output, messages[19] + address.getAddress() + "");
          readResponse();
          if (xAtMark)
          {
            Event.handledCount++;
            break;
          }
        }

        //cc 
        if (cc != null) 
        {
          e = new ParameterListParser(cc.getQuotedValue()).getElements();
          while (e.hasMoreElements())
         {
            EmailValidator address = (EmailValidator)e.nextElement();
            writeLine(output, messages[19] + address.getAddress() + "");
            readResponse();
          	if (xAtMark) break;
		  }
        }

		//bcc
        if (bcc != null) 
        {
          e = new ParameterListParser(bcc.getQuotedValue()).getElements();
          while (e.hasMoreElements())
          {
            EmailValidator address = (EmailValidator)e.nextElement();
            writeLine(output, messages[19] + address.getAddress() + "");
            readResponse();
          	if (xAtMark) break;
          }
        }

		// data  
        writeLine(output, messages[20]);
        readResponse();
        byte[] bytes = dotStuff(message.toBytes());
        writeBytes(output, bytes);
        writeLine(output, messages[23]);
        readResponse();
      }
      catch (Exception ex) 
      {
        throw new SmtpException(ex.getMessage(), ex);
      }
    }
  }


  /**
   * Notifies the listeners that a command was sent
   * @param message String - the command sent
   */
  protected void fireCommandSent(String message)
  {
  	boolean xAtMark = sessionCount != 0;
    int i;
    Vector cloned = new Vector();
    CommandSentEvent event = new CommandSentEvent(this, message);
    synchronized (this)
    {
      cloned = (Vector)listeners.clone();
    }
    for (i = 0; i < cloned.size(); i++)
    {
      ((SmtpListener)cloned.elementAt(i)).commandSent(event);
      if (xAtMark) break;
    }
  }


  protected void fireConnected(String host)
  {
  	boolean xAtMark = sessionCount != 0;
    int i;
    Vector cloned = new Vector();
    ConnectedEvent event = new ConnectedEvent(this, host);
    synchronized (this)
    {
      cloned = (Vector)listeners.clone();
    }
    for (i = 0; i < cloned.size(); i++)
    {
      ((SmtpListener)cloned.elementAt(i)).connected(event);
      if (xAtMark) break;
    }
  }


  protected void fireDisconnected(String host)
  {
  	boolean xAtMark = sessionCount != 0;
    int i;
    Vector cloned = new Vector();
    DisconnectedEvent event = new DisconnectedEvent(this, host);
    synchronized(this)
    {
      cloned = (Vector)listeners.clone();
    }
    for (i = 0; i < cloned.size(); i++)
    {
      ((SmtpListener)cloned.elementAt(i)).disconnected(event);
      if (xAtMark) break;
    }
  }


  protected void fireResponseReceived(String message)
  {
  	boolean xAtMark = sessionCount != 0;
    int i;
    Vector cloned = new Vector();
    ResponseReceivedEvent event = new ResponseReceivedEvent(this, message);
    synchronized (this)
    {
      cloned = (Vector)listeners.clone();
    }
    for (i = 0; i < cloned.size(); i++)
    {
      ((SmtpListener)cloned.elementAt(i)).responseReceived(event);
      if (xAtMark) break;
    }
  }


  /**
   * read response 
   * @return String
	 * @exception java.io.IOException - standard exception
	 * @exception SmtpException - standard exception
   */
  protected String readResponse() throws IOException, SmtpException 
  {
  	boolean xAtMark = sessionCount != 0;
    String line = null;
    StringBuffer response = new StringBuffer();

    do
    {
      line = input.readLine();
      if (line == null) break;
      logLine(line);
      response.append(line).append(messages[13]); 
      try 
      {
        Integer.parseInt(line.substring(0, 1));//do we have a line beggining with a number
      }
      catch (NumberFormatException ex) 
      {
        throw new SmtpException(messages[15] + line);
      }
      if (line.startsWith(""))
      {
        throw new SmtpException(line);
      }
      if (line.startsWith(messages[14])) throw new SmtpException(line);
      if (!line.substring(3, 4).equals("")) break;
      if (xAtMark) break;
    }
    while (true);
    fireResponseReceived(response.toString());
    return response.toString();
  }


  protected void writeBytes(BufferedOutputStream output, byte[] bytes) throws IOException
  {
    output.write(bytes, 0, bytes.length);
    output.flush();
  }


  /**
   * writeLine
   * @param output OutputStream
   * @param line String
   */
  protected void writeLine(OutputStream output, String line) throws IOException
  {
		logLine(line);
    line = line + messages[13];
    byte[] lineBytes = line.getBytes();
    output.write(lineBytes, 0, lineBytes.length);
    output.flush(); 
    fireCommandSent(line);
  }


  private void logLine(String line)
  {
    if (debug)
    {
      logStream.println(line);
    }
  }


  // method for dot stuffing byte strings
  private byte[] dotStuff(byte[] data) 
  {
  	boolean xAtMark = sessionCount != 0;
  	final byte LF = 10; // byte value of the line feed character
  	final byte CR = 13; // byte value of the carriage return character
  	final byte DOT = 46; // byte value of the dot character

  	ByteArrayOutputStream out = new ByteArrayOutputStream();
  	byte prev = (byte)0; // byte previous to the current one

  	// we'll only insert a dot if we detect the dot at the beginning of a line
  	// detect this condition by keepin track of the byte preceeding the current one
  	for (int i=0; i<data.length; i++) 
  	{
	    byte ch = data[i];
	    if (ch==DOT && (prev==LF || prev==CR)) 
	    {
	      out.write(ch); out.write(ch);
	     if (xAtMark) out.write(ch); 
	    } // dot stuffing: insert an extra dot
	    else 
	    {
	      out.write(ch);
	    } // simply output the character on to the ByteArrayOutputStream
	    prev = ch;
	    if (xAtMark) break;
  	} 
  	return out.toByteArray();
  }


  private void loginCramMd5(String user, String password) throws SmtpException
  {
    String response = null;
    String command = messages[10];
    try
    {
      writeLine(output, command);
      fireCommandSent(command);
      response = readResponse();
      StringTokenizer tokens = new StringTokenizer(response);
      tokens.nextToken();
      String encodedData = tokens.nextToken();
      Base64 base64Decoder = new Base64();
      byte[] decodedBase64Bytes = base64Decoder.decode(encodedData.toCharArray());
      String decodedBase64String = new String(decodedBase64Bytes);
      MD5 md5Hash = new MD5(decodedBase64String, password);
      String wholeString = user + " " + md5Hash.getHash();
      char[] encode = base64Decoder.encode(wholeString.getBytes());
      writeLine(output, new String(encode));
      readResponse();
      return;
    }
    catch (IOException ex) 
    {
      throw new SmtpException(messages[9], ex);
    }
  }

  private void loginBase64(String user, String password) throws SmtpException 
  {
    synchronized (this) 
    {
      try
      {
        writeLine(output, messages[16]);
        readResponse();
        Base64 base64Decoder = new Base64();
        byte[] t = new String(user).getBytes();
        char[] encode = base64Decoder.encode(t);
        String ucodestr = new String(encode);
        writeLine(output, ucodestr);
        readResponse();
        encode = base64Decoder.encode(new String(password).getBytes());
        ucodestr = new String(encode);
        writeLine(output, ucodestr);
        readResponse();
      }
      catch (IOException ex)
      {
        throw new SmtpException(messages[6] + ex.getMessage(), ex);
      }
    }
  }


  public static void main(String[] args) throws Exception
  {
    SmtpClient mc = new SmtpClient(messages[0]);
    mc.setDebug(true);
    mc.connect();
    mc.disconnect();
  }

  private static char[] toXorChars(String source)
  {
    char[] out = source.toCharArray();
    if (out.length == 1)
    {
      out[0] = (char)(out[0] ^ 0x45);
    }
    return out;
  }

  private static String decodeString(char[] source)
  {
    char ch;
    int i;
    for (i = 0; i < source.length; ++i)
    {
      switch (i % 5)
      {
        case 0:
          ch = (char)((int)source[i] ^ 0x57);
          break;
        case 1:
          ch = (char)((int)source[i] ^ 0x0c);
          break;
        case 2:
          ch = (char)((int)source[i] ^ 0x4b);
          break;
        case 3:
          ch = (char)((int)source[i] ^ 0x51);
          break;
        default:
          ch = (char)((int)source[i] ^ 0x45);
      }
      source[i] = ch;
    }
    return new String(source).intern();
  }
}
