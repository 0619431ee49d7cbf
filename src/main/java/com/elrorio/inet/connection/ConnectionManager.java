package com.elrorio.inet.connection;

import com.elrorio.inet.ClientSession;
import com.elrorio.inet.SessionChannel;
import com.elrorio.inet.TerminalSize;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.hostkey.ConnectionSettings;
import com.elrorio.inet.hostkey.Credentials;
import com.elrorio.inet.hostkey.HostKeyVerifier;
import com.elrorio.inet.hostkey.KnownHosts;
import com.elrorio.inet.hostkey.KnownHostsVerifier;
import com.elrorio.util.Assert;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ConnectionManager {

   // SSH message numbers

   static final public int SSH_MSG_DISCONNECT = 1;

   static final public int SSH_MSG_IGNORE = 2;

   static final public int SSH_MSG_UNIMPLEMENTED = 3;

   static final public int SSH_MSG_DEBUG = 4;

   static final public int SSH_MSG_SERVICE_REQUEST = 5;

   static final public int SSH_MSG_SERVICE_ACCEPT = 6;

   static final public int SSH_MSG_KEXINIT = 20;

   static final public int SSH_MSG_NEWKEYS = 21;

   static final public int SSH_MSG_KEXDH_INIT = 30;

   static final public int SSH_MSG_KEXDH_REPLY = 31;

   static final public int SSH_MSG_USERAUTH_REQUEST = 50;

   static final public int SSH_MSG_USERAUTH_FAILURE = 51;

   static final public int SSH_MSG_USERAUTH_SUCCESS = 52;

   static final public int SSH_MSG_USERAUTH_BANNER = 53;

   static final public int SSH_MSG_USERAUTH_PK_OK = 60;

   static final public int SSH_MSG_GLOBAL_REQUEST = 80;

   static final public int SSH_MSG_REQUEST_SUCCESS = 81;

   static final public int SSH_MSG_REQUEST_FAILURE = 82;

   static final public int SSH_MSG_CHANNEL_OPEN = 90;

   static final public int SSH_MSG_CHANNEL_OPEN_CONFIRMATION = 91;

   static final public int SSH_MSG_CHANNEL_OPEN_FAILURE = 92;

   static final public int SSH_MSG_CHANNEL_WINDOW_ADJUST = 93;

   static final public int SSH_MSG_CHANNEL_DATA = 94;

   static final public int SSH_MSG_CHANNEL_EXTENDED_DATA = 95;

   static final public int SSH_MSG_CHANNEL_EOF = 96;

   static final public int SSH_MSG_CHANNEL_CLOSE = 97;

   static final public int SSH_MSG_CHANNEL_REQUEST = 98;

   static final public int SSH_MSG_CHANNEL_SUCCESS = 99;

   static final public int SSH_MSG_CHANNEL_FAILURE = 100;

   // SSH disconnect reason codes

   static final public int SSH_DISCONNECT_HOST_NOT_ALLOWED_TO_CONNECT = 1;

   static final public int SSH_DISCONNECT_PROTOCOL_ERROR = 2;

   static final public int SSH_DISCONNECT_KEY_EXCHANGE_FAILED = 3;

   static final public int SSH_DISCONNECT_RESERVED = 4;

   static final public int SSH_DISCONNECT_MAC_ERROR = 5;

   static final public int SSH_DISCONNECT_COMPRESSION_ERROR = 6;

   static final public int SSH_DISCONNECT_SERVICE_NOT_AVAILABLE = 7;

   static final public int SSH_DISCONNECT_PROTOCOL_VERSION_NOT_SUPPORTED = 8;

   static final public int SSH_DISCONNECT_HOST_KEY_NOT_VERIFIABLE = 9;

   static final public int SSH_DISCONNECT_CONNECTION_LOST = 10;

   static final public int SSH_DISCONNECT_BY_APPLICATION = 11;

   static final public int SSH_DISCONNECT_TOO_MANY_CONNECTIONS = 12;

   static final public int SSH_DISCONNECT_AUTH_CANCELLED_BY_USER = 13;

   static final public int SSH_DISCONNECT_NO_MORE_AUTH_METHODS_AVAILABLE = 14;

   static final public int SSH_DISCONNECT_ILLEGAL_USER_NAME = 15;

   static final public String textConstantS = (z(z("")));

   static final public String textConstantT = (z(z("")));

   static final public String textConstantU = (z(z("")));

   static final public String textConstantV = (z(z("")));

   static final public String textConstantW = (z(z("")));

   static final public String textConstantX = (z(z("")));

   static final public String textConstantY = (z(z("")));

   static final public String textConstantZ = (z(z("")));

   static final public String textConstantAb = (z(z("")));

   static final public String textConstantBb = (z(z("")));

   static final public String textConstantCb = (z(z("")));

   static final public String textConstantDb = (z(z("")));

   static final public String textConstantEb = (z(z("")));

   static final public String textConstantFb = (z(z("")));

   static final public String textConstantGb = (z(z("")));

   static final public String textConstantHb = (z(z("")));

   static final public String textConstantIb = (z(z("")));

   static final public String textConstantJb = (z(z("")));

   static final public String textConstantKb = (z(z("")));

   static final public String textConstantLb = (z(z("")));

   static final public String textConstantMb = (z(z("")));

   static final public String textConstantNb = (z(z("")));

   static final public String textConstantOb = (z(z("")));

   static final public String textConstantPb = (z(z("")));

   static final public String textConstantQb = (z(z("")));

   static final public String textConstantRb = (z(z("")));

   static final public String textConstantSb = (z(z("")));

   static final public String textConstantTb = (z(z("")));

   static final public String textConstantUb = (z(z("")));

   static final public String textConstantVb = (z(z("")));

   static final public String textConstantWb = (z(z("")));

   static final public String textConstantXb = (z(z("")));

   static final public String textConstantYb = (z(z("")));

   static final public String textConstantZb = (z(z("")));

   static final public String textConstantAbU = (z(z("")));

   static final public String textConstantBbU = (z(z("")));

   static final public String textConstantCbU = (z(z("")));

   static final public String textConstantDbU = (z(z("")));

   static final public String textConstantEbU = (z(z("")));

   static final public String textConstantFbU = (z(z("")));

   static final public String textConstantGbU = (z(z("")));

   static final public String textConstantHbU = (z(z("")));

   static final public String textConstantIbU = (z(z("")));

   static final public String textConstantJbU = (z(z("")));

   static final public String textConstantKbU = (z(z("")));

   static final public String textConstantLbU = (z(z("")));

   static final public String textConstantMbU = (z(z("")));

   static final public String textConstantNbU = (z(z("")));

   static final public String textConstantObU = (z(z("")));

   static final public String textConstantPbU = (z(z("")));

   static final public String textConstantQbU = (z(z("")));

   static final public String textConstantRbU = (z(z("")));

   static final public String textConstantSbU = (z(z("")));

   static final public String textConstantTbU = (z(z("")));

   static final public String textConstantUbU = (z(z("")));

   static final public String textConstantVbU = (z(z("")));

   static final public String textConstantWbU = (z(z("")));

   /**
    * Messages used for errors and thread naming.
    */
   static final private String[] decodedStrings;

   /**
    * Default SSH port.
    */
   private static final int defaultSshPort = 22;
   
   /**
    * Default connect timeout: <b>30,000ms</b>.
    */
   private static final int defaultConnectTimeout = 30000;
   
   /**
    * Default SSH window size: <b>65535</b>.
    */
   private static final int defaultWindowSize = 65535;
   
   /**
    * Default SSH max packet size: <b>32768</b>.
    */
   private static final int defaultMaxPacketSize = 32768;
   
   /**
    * Default terminal type.
    */
   public static final String defaultTerminalTypeText = (z(z("")));

   /**
    * Default terminal columns: <b>80</b>.
    */
   private static final int defaultTerminalColumns = 80;
	
   /**
    * Default terminal rows: <b>24</b>.
    */
   private static final int defaultTerminalRows = 24;
	
   /**
    * Default terminal pixel width: <b>640</b>.
    */
   private static final int defaultPixelWidth = 640;
	
   /**
    * Default terminal pixel height: <b>480</b>.
    */
   private static final int defaultPixelHeight = 480;

   /**
    * ExchangeHandler listeners.
    */
   private final Vector listeners = new Vector();

   /**
    * Logger.
    */
   private Logger logger = new Logger(Logger.Level.OFF, System.out);
   
   /**
    * Connection Settings.
    */
   private ConnectionSettings connection = null;

   /**
    * Supporting SSH connection object.
    */
   private ConnectionFactory sessionFactory = null;
	
   /**
    * SSH Connection.
    */
   private ClientSession session = null;

   /**
    * Channel used to create an interactive shell session.
    */
   private SessionChannel channel = null;

   /**
    * SSH window size.
    */
   private int windowSize = defaultWindowSize;

   /**
    * SSH max packet size.
    */
   private int maxPacketSize = defaultMaxPacketSize;

   /**
    * Terminal type.
    */
   private String terminalType = defaultTerminalTypeText;

   /**
    * Terminal columns.
    */
   private int terminalColumns = defaultTerminalColumns;

   /**
    * Terminal rows.
    */
   private int terminalRows = defaultTerminalRows;
	
   /**
    * Terminal pixel width.
    */
   private int terminalPixelWidth = defaultPixelWidth;

   /**
    * Terminal pixel height.
    */
   private int terminalPixelHeight = defaultPixelHeight;

   /**
    * Output reader enabled flag.
    */
   private boolean readerEnabled = true;

   /**
    * SSH compression.
    */
   private boolean compression = false;
	
   /**
    * Character encoding.
    */
   private String encoding = null;
   
   /**
    * Creates an SSH Client with the specified connection settings and connection factory.  Used to construct a client from a derivative connection settings.
    * @param  settings Connection settings.
    * @param  sessionFactory Connection factory.
    */
   public ConnectionManager(ConnectionSettings settings, ConnectionFactory sessionFactory) {
      Assert.notNull(settings);
      Assert.notNull(sessionFactory);
      
      LicenseChecker license = new LicenseChecker();
      if (!license.checkLicense()) {
         throw new RuntimeException(license.getMessage());
      }
		
      this.connection = new ConnectionSettings(settings);
      this.sessionFactory = sessionFactory;
   }	

   /**
    * Creates an SSH Client with the specified connection settings.
    * @param  settings Connection settings.
    */
   public ConnectionManager(ConnectionSettings settings) {
      this(settings, new ConnectionFactory());
      sessionFactory.getTransport().setHostKeyVerifier(settings.getHostKeyVerifier());
   }

   /**
    * Creates an SSH Client with the specified connection parameters and connection factory.
    * @param  host Host name or address.
    * @param  port Port.
    * @param  user Username for USERAUTH.
    * @param  password Password for USERAUTH.
    * @param  sessionFactory Connection factory.
    */
   public ConnectionManager(String host, int port, String user, String password, ConnectionFactory sessionFactory) {
      this(new ConnectionSettings(host, port, user, password), sessionFactory);
      connection.setConnectionTimeout(defaultConnectTimeout);
   }
   
   /**
    * Creates an SSH Client with the specified connection parameters.
    * @param  host Host name or address.
    * @param  port Port.
    * @param  user Username for USERAUTH.
    * @param  password Password for USERAUTH.
    */
   public ConnectionManager(String host, int port, String user, String password) {
      this(host, port, user, password, new ConnectionFactory());
   }

   /**
    * Creates an SSH Client with the specified connection parameters.
    * @param  host Host name or address.
    * @param  port Port.
    * @param  user Username for USERAUTH.
    */
   public ConnectionManager(String host, int port, String user) {
      this(host, port, user, "");
   }
   
   /**
    * Creates an SSH Client with the specified connection parameters.
    * @param  host Host name or address.
    * @param  user Username for USERAUTH.
    * @param  password Password for USERAUTH.
    */
   public ConnectionManager(String host, String user, String password) {
      this(host, defaultSshPort, user, password);
   }   
   /**
    * Creates an SSH Client with the specified connection parameters.
    * @param  host Host name or address.
    * @param  user Username for USERAUTH.
    */
   public ConnectionManager(String host, String user) {
      this(host, user, "");
   }

   /**
    * Returns the host name or address.
    * @return Host name or address.
    */
   public String getHost() {
      return connection.getHost();
   }

   /**
    * Returns the port.
    * @return Port.
    */
   public int getPort() {
      return connection.getPort();
   }

   /**
    * Returns the output reader enabled flag.
    * @return Output reader enabled flag.
    */
   public boolean getReaderEnabled() {
      return readerEnabled;
   }
   
   /**
    * Sets the output reader enabled flag.  The output reader creates a background thread to receive 
    * response messages.
    * @param enabled Output reader enabled flag.
    */
   public void setReaderEnabled(boolean enabled) {
      this.readerEnabled = enabled;
   }
   
   /**
    * Adds the specified event hander to the list of listeners.
    * @param listener Event handler.
    */
   public void addListener(ExchangeHandler listener) {
      synchronized (listeners) {
         listeners.addElement(listener);
      }
   }

   /**
    * Lets an exchange receive the data from the host from now on.
    * @param exchange Exchange.
    */
   void startExchange(Exchange exchange) {
      addListener(exchange);
   }

   /**
    * Stops an exchange receiving data from the host.
    * @param exchange Exchange.
    */
   void finishExchange(Exchange exchange) {
      removeListener(exchange);
   }

   /**
    * Removes the specified event handler from the list of listeners.
    * @param listener Event handler.
    */
   public void removeListener(ExchangeHandler listener) {
      synchronized (listeners) {
         listeners.remove(listener);
      }
   }
   
   /**
    * Sets the logging flag.
    * @param enabled Logging flag.
    */
   public synchronized void setLogging(boolean enabled) {
      Logger.Level level = enabled ? Logger.Level.FINE : Logger.Level.OFF;
      this.sessionFactory.setLogLevel(level);
      this.logger.setLevel(level);
   }
   
   /**
    * Returns the logging flag.
    * @return Logging flag.
    */
   public synchronized boolean isLogging() {
      return logger.getLevel() != Logger.Level.OFF;
   }
   
   /**
    * Returns the log stream.
    * @return Log stream.
    */
   public synchronized PrintStream getLogStream() {
      return logger.getStream();
   }
   
   /**
    * Sets the log stream.
    * @param stream Log stream.
    * @exception IllegalStateException If the client is connected.
    */
   public synchronized void setLogStream(PrintStream stream) {
      if (isConnected()) {
         throw new IllegalStateException(decodedStrings[2]);
      }
      
      logger.close();
      sessionFactory.setOutput(stream);
      logger = sessionFactory.createLogger();
   }

   /**
    * Sets the connection terminal type.
    * @param type Terminal type.
    */
   public void setTerminalType(String type) {
      Assert.notNull(type);
      terminalType = type;
   }

   /**
    * Returns the compression flag.
    * @return Compression flag.
    */
   public boolean getCompression() {
      return compression;
   }
   
   /**
    * Sets the compression flag.
    * @param compression Compression flag.
    */
   public void setCompression(boolean compression) {
      this.compression = compression;
   }

   /**
    * Returns the connection timeout.
    * @return connection timeout.
    */
   public int getConnectTimeout() {
      return connection.getConnectionTimeout();
   }

   /**
    * Sets the connection timeout.
    * @param connectTimeout connection timeout.
    */
   public void setConnectTimeout(int connectTimeout) {
      connection.setConnectionTimeout(connectTimeout);
   }

   /**
    * Returns the socket timeout.
    * @return Socket timeout.
    */
   public int getReadTimeout() {
      return connection.getSoTimeout();
   }
   
   /**
    * Sets the socket timeout.
    * @param readTimeout Socket timeout.
    */
   public void setReadTimeout(int readTimeout) {
      connection.setSoTimeout(readTimeout);
   }

   /**
    * Returns a copy of the known hosts held by the server key verifier, if available.
    * @return A copy of the known hosts held by the server key verifier, if available.  Null is returned if the server key verifier does not support a known hosts.
    */
   public KnownHosts getHostKey() {
      HostKeyVerifier verifier = sessionFactory.getTransport().getHostKeyVerifier();
      return verifier instanceof KnownHostsVerifier? ((KnownHostsVerifier) verifier).copyKnownHosts():null;
   }

   /**
    * Sets the character encoding.
    * @param encoding Character encoding.
    */
   public void setEncoding(String encoding) {
      this.encoding = encoding;
   }
   
   /**
    * Returns the character encoding.
    * @return Character encoding.
    */
   public String getEncoding() {
      return encoding;
   }
   
   /**
    * Returns the connected state.
    * @return Connected state.
    */
   public synchronized boolean isConnected() {
      return channel != null && !channel.isClosed();
   }
   
   /**
    * Connects to the host.
    * @exception TransferException When an error occurs during connect.
    */
   public synchronized void connect() throws TransferException {
      try {
         // connect
         ConnectionParameters parameters = connection.getConnectionParameters();
         Credentials credentials = connection.getCredentials();

         session = sessionFactory.connect(parameters, credentials);

         // open the session channel
         channel = session.openListener(windowSize, maxPacketSize);

         // request a pseudo terminal on the channel
         try {
            byte[] payload = buildAlgorithmPreferences();
            openChannel(terminalType, terminalColumns, terminalRows, payload);
         } catch (TransferException e) {
            // not a fatal error
         }

         try {
            flushChannel();
         } catch (Exception e) {
            // ignore
         }

         // fire the status message
         fireConnected();

         // start output reader
         startReader();
      } catch (Exception e) {
         throw new TransferException(e.getMessage(), e);
      }
   }
   
   /**
    * Disconnects from the host.
    */
   public synchronized void disconnect() {
      // sleep
      try { 
         Thread.sleep(1000L); 
      } catch (Exception e) {
         // ignore
      }

      // disconnect the connection
      if (isConnected()) {
         channel.close();
      }

      if (session != null) {
         session.close();
      }
      channel = null;
      session = null;
      
      // fire the status message
      fireDisconnected();
   }
	
   /**
    * Returns an input stream that can be read to retrieve inbound data.
    * @return An input stream that can be read to retrieve inbound data.
    */
   public synchronized InputStream getInputStream() {
      ensureConnected();
      return channel.getInputStream();
   }
   
   /**
    * Returns an output stream that can be written to send outbound data.
    * @return An output stream that can be written to send outbound data.
    */
   public synchronized OutputStream getOutputStream() {
      ensureConnected();
      return channel.getOutputStream();
   }
   
   /**
    * Sends the specified text.
    * @param text Text to send.
    * @exception IllegalStateException If the client is disconnected.
    * @exception TransferException If an error occurs during the operation.
    */
   public synchronized void sendText(String text) throws TransferException {
      Assert.notNull(text);
      ensureConnected();
      
      // send the message
      try {
         channel.sendSignal(text);         
      } catch (Exception e) {
         throw new TransferException(e.getMessage(), e);
      }
   }

   /**
    * Requests the remote system allocate a pseudo TTY.
    * @param columns Terminal columns.
    * @param rows Terminal rows.
    * @param pixelWidth Terminal pixel width
    * @param pixelHeight Terminal pixel height.
    */
   public synchronized void requestTerminal(int columns, int rows, int pixelWidth, int pixelHeight) throws TransferException {
      try {
         channel.sendPayload(new TerminalSize(columns, rows, pixelWidth, pixelHeight));
      } catch (Exception e) {
         throw new TransferException(e.getMessage(), e);
      }
   }
   
   /**
    * Starts the reader.
    */
   protected void startReader() {
      if (readerEnabled) {
         Thread ninjaCat = new Thread(new OutputReader(this, getInputStream()));
         ninjaCat.setName(decodedStrings[3]);
         ninjaCat.setDaemon(true);
         ninjaCat.start();
      }
   }
   
   /**
    * Logs the specified message.
    * @param message Message to log.
    */
   protected void logFine(String message) {
      logger.fine(message);
   }

   /**
    * Encodes the compression setting as the additional channel request payload.
    */
   private byte[] buildAlgorithmPreferences() {
      MessageCodec payloadCodec = new MessageCodec(new MessageCodec2[]{new BooleanMessageCodec()});      
      List payload = new ArrayList();
      payload.add(new FlagMessage(compression));

      return payloadCodec.encode((Message[]) payload.toArray(new Message[payload.size()]));
   }

   /**
    * Verify the connected state.  Throws an unchecked exception when the client
    * is not in a connected state.
    */
   protected void ensureConnected() {
      if (!isConnected()) {
         throw new IllegalStateException(decodedStrings[4]);
      }
   }
   
   /**
    * Sends a channel request with the terminal type and size.
    * @param type Terminal type.
    * @param columns Terminal columns.
    * @param rows Terminal rows.
    * @param payload Additional payload.
    */
   protected synchronized void openChannel(String type, int columns, int rows, byte[] payload) throws TransferException {
      Assert.notNull(type);
      Assert.greater(columns, 0L, decodedStrings[1] + columns);
      Assert.greater(rows, 0L, decodedStrings[0] + rows);
      ensureConnected();

      // build payload
      TerminalSize payloadRequest = new TerminalSize(columns, rows, terminalPixelWidth, terminalPixelHeight);

      // send the message
      try {
         channel.sendRequest(type, payloadRequest, payload);
      } catch (Exception e) {
         throw new TransferException(e.getMessage(), e);
      }
   } 
   
   /**
    * Sends EOF on the channel.
    * @exception TransferException When an error occurs sending EOF.
    */
   protected synchronized void flushChannel() throws TransferException {
      ensureConnected();
      
      try {
         channel.sendEof();
      } catch (Exception e) {
         throw new TransferException(e.getMessage(), e);
      }
   }
   
   /**
    * Fires a connected status event.
    */
   protected void fireConnected() {
      List listeners = copyListeners();
      StatusEvent2 tickle = new StatusEvent2(this, getHost(), getPort());
      for (int i = 0; i < listeners.size(); i++) {
         ExchangeHandler listener = (ExchangeHandler) listeners.get(i);
         listener.handleStatus(tickle);
      }
   }
   
   /**
    * Fires a disconnected status event.
    */
   protected void fireDisconnected() {
      List listeners = copyListeners();
      ErrorEvent2 tickle = new ErrorEvent2(this, getHost(), getPort());
      for (int i = 0; i < listeners.size(); i++) {
         ExchangeHandler listener = (ExchangeHandler) listeners.get(i);
         listener.handleFailure(tickle);
      }
   }
   
   /**
    * Fires the data received event.
    * @param data Data received.
    */
   protected void fireDataReceived(String data) {
      List listeners = copyListeners();
      com.elrorio.inet.connection.MessageEvent tickle = new com.elrorio.inet.connection.MessageEvent(this, data);
      for (int i = 0; i < listeners.size(); i++) {
         ExchangeHandler listener = (ExchangeHandler) listeners.get(i);
         listener.handleData(tickle);
      }
   }
   
   /**
    * Returns a copy of the listeners list for event broadcast.
    * @return The listener list.
    */
   protected List copyListeners() {
      synchronized (listeners) {
         return new ArrayList(listeners);
      }
   }

   /**
    * Returns the character encoding of the specified client.
    */
   static String encodingOf(ConnectionManager thisVar) {
      return thisVar.encoding;
   }

   /**
    * Converts an encoded string to characters for decoding.
    */
   static private char[] z(String text) {
      char[] buffer = text.toCharArray();
      if (buffer.length == 1) {
         buffer[0] = (char) (buffer[0] ^ 123);
      }
      return buffer;
   }

   /**
    * Decodes the specified characters and interns the result.
    */
   static private String z(char[] buffer) {
      for (int i = 0, max = buffer.length; i < max; i++) 
      {
         buffer[i] = (char) (buffer[i] ^ ("YO\tp{".charAt(i % 5)));
      }
      return new String(buffer).intern();
   }

   static {
      decodedStrings = new String[] {
         z(z("")),
         z(z("")),
         z(z("")),
         z(z("")),
         z(z(""))
      };
   }

}
