package com.elrorio.inet.ssl;

import com.elrorio.inet.BinaryMessageCodec;
import com.elrorio.inet.IntegerCodec;
import com.elrorio.inet.ResponseSerializer;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.TransferModeEvent;
import com.elrorio.inet.ResultEvent5;
import com.elrorio.inet.ResultHandler4;
import com.elrorio.inet.ResultObject;
import com.elrorio.inet.NameCodec;
import com.elrorio.inet.NamedIntCommand;
import com.elrorio.inet.ParameterizedCommand;
import com.elrorio.inet.PermissionDeniedException;
import com.elrorio.inet.PermissionDeniedException2;
import com.elrorio.inet.PortBoundConnector;
import com.elrorio.inet.Connector2;
import com.elrorio.inet.KeyStoreEvent;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.ShellEvent;
import com.elrorio.inet.StatusListener;
import com.elrorio.inet.StringParameter;
import com.elrorio.inet.TransferEventHandler;
import com.elrorio.inet.ResponseEventHandler8;
import com.elrorio.inet.ftp2.CommandCodec;
import com.elrorio.inet.ftp2.TransferMode;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.util.ssl.SSLContextTools;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Intersection;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.List;
import java.util.logging.Level;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SslSessionHandler
  extends AbstractCommandHandler
  implements ResultHandler4, ResponseEventHandler8, StatusListener, TransferEventHandler
{
  protected static final String bufferSizeOption = xorToString(toXorChars(""));
  protected static final String protectionOption = xorToString(toXorChars(""));
  protected static final CommandCodec[] extensions = {
    new ResponseSerializer(), new IntegerCodec(), new NameCodec(), new BinaryMessageCodec()
  };
  protected final PrivateKey privateKey;
  protected final Certificate[] certificateChain;
  protected final boolean shutdownSsl;
  protected final boolean implicitClientAuth;
  protected final boolean clientAuthRequired;
  protected final String[] cipherSuites;
  // handler classes, loaded by name on first bind
  static Class sslClass;
  static Class connectionClass;
  static Class dataClass;
  static Class sessionClass;
  
  public SslSessionHandler(SslSettings settings)
  {
    super(settings);
    privateKey = settings.getPrivateKey();
    Assert.notNull(privateKey);
    certificateChain = settings.getCertificateChain();
    Assert.notNull(certificateChain);
    shutdownSsl = settings.isShutdownSsl();
    implicitClientAuth = settings.isImplicitClientAuth();
    clientAuthRequired = settings.isClientAuthRequired();
    cipherSuites = settings.getCipherSuites();
    Assert.greaterOrEqual(cipherSuites.length, 1L, messages[0]);
  }
  
  public void handleAuth(Connector2 event)
  {
    SessionContext context = event.getSession();
    try
    {
      checkPermission(context);
      
      context.setConnection(
        startSsl(context, context.getConnection(), false, 
        
        implicitClientAuth, false));
      
      context.getConnection().setTimeout(timeout);
      
      sendWelcome(context);
    }
    catch (PermissionDeniedException2 e)
    {
      sendMessage(context, 421, getLocalizedString((EventContext) context, messages[3]));
      context.close();
    }
    catch (PermissionDeniedException e)
    {
      sendMessage(context, 421, getLocalizedString((EventContext) context, messages[5]));
      context.close();
    }
    catch (Throwable e)
    {
      logger.log(Level.INFO, messages[4], e);
      sendLocalizedMessage(context, 421); context.close();
    }
    finally
    {
      event.setHandled(); }
  }
  
  public void handle(ShellEvent event) {
    SessionContext context = event.getSession();
    Connection connection = context.getConnection();
    
    if ((connection instanceof SSLSocketConnection)) {
      sendLocalizedMessage(context, 200);
      SSLSocketConnection sslSocketConnection = (SSLSocketConnection)connection;
      sslSocketConnection.setShutdownSSL(shutdownSsl);
      context.setConnection(sslSocketConnection.toSocketConnection());
      sslSocketConnection.close();
    } else {
      sendLocalizedMessage(context, 534);
    }
    event.setHandled();
  }
  
  public void handle(NamedIntCommand event) {
    SessionContext context = event.getSession();
    
    int bufferSize = event.getValue();
    if (bufferSize == 0) {
      context.setOption(bufferSizeOption, new Long(bufferSize));
      sendLocalizedMessage(context, 200);
    } else {
      sendMessage(context, 200, messages[10]);
    }
    event.setHandled();
  }
  
  public void onEvent(ParameterizedCommand event) {
    SessionContext context = event.getSession();
    
    String protectionLevel = event.getParameter();
    if ("".equalsIgnoreCase(protectionLevel)) {
      context.setOption(messages[11], Boolean.TRUE);
      sendLocalizedMessage(context, 200);
    } else if ("".equalsIgnoreCase(protectionLevel)) {
      context.removeOption(messages[11]);
      sendLocalizedMessage(context, 200);
    } else {
      sendLocalizedMessage(context, 536);
    }
    event.setHandled();
  }
  
  public void handleTransfer(StringParameter event)
  {
    SessionContext context = event.getSession();
    
    String mode = event.getValue();
    if (messages[14].equalsIgnoreCase(mode)) {
      context.setOption(protectionOption, Boolean.TRUE);
      sendMessage(context, 200, messages[13]);
    }
    else if (messages[15].equalsIgnoreCase(mode)) {
      context.removeOption(protectionOption);
      sendMessage(context, 200, messages[12]);
    } else {
      sendMessage(context, 200, context.getOption(protectionOption) != null ? messages[13] : messages[12]);
    }
    
    event.setHandled();
  }
  
  protected void registerCommands(SessionContext context) {
    super.registerCommands(context);
    addListeners(context, extensions);
  }
  
  protected void bindServices(SessionContext context) {
    super.bindServices(context);
    context.bind(sslClass == null ? (sslClass = loadClass(messages[8])) : sslClass, this);
    context.bind(connectionClass == null ? (connectionClass = loadClass(messages[6])) : connectionClass, this);
    context.bind(dataClass == null ? (dataClass = loadClass(messages[9])) : dataClass, this);
    context.bind(sessionClass == null ? (sessionClass = loadClass(messages[7])) : sessionClass, this);
  }
  
  protected Connection startSsl(SessionContext context, Connection connection, boolean useClientMode, boolean needClientAuth, boolean shutdownSsl)
    throws IOException, HandleException
  {
    SSLSocketConnection sslConnection = new SSLSocketConnection((SocketConnection)connection, createSocketFactory(context));
    sslConnection.setOwner(true);
    sslConnection.getSocket().setUseClientMode(useClientMode);
    sslConnection.getSocket().setNeedClientAuth(needClientAuth);
    applyCipherSuites(sslConnection.getSocket());
    sslConnection.setShutdownSSL(shutdownSsl);
    sslConnection.getSocket().startHandshake();
    return sslConnection;
  }
  
  protected void applyCipherSuites(SSLSocket socket) {
    String[] supportedSuites = socket.getSupportedCipherSuites();
    List suites = new Intersection(new CaseInsensitiveCriterion(this)).find(supportedSuites, cipherSuites);
    socket.setEnabledCipherSuites((String[])(String[])suites.toArray(new String[suites.size()]));
  }
  
  protected ResultObject createDataConnection(ResultEvent event) {
    SessionContext context = (SessionContext)event.getContext();
    Connection dataConnection = null;
    try {
      ResultEvent5 dataChannelEvent = new ResultEvent5(context);
      PortBoundConnector portConnector = dataChannelEvent.dispatch().getResult();
      if (portConnector.isPassive()) {
        sendMessage(
          context, 150, 
          Integer.toString(portConnector.getPort()));
      } else {
        sendLocalizedMessage(context, 150);
      }
      dataConnection = portConnector.openConnection();
      verifyConnection(context, dataConnection, portConnector.isPassive());
      if (context.getOption(messages[11]) != null) {
        dataConnection = startSsl(context, dataConnection, (context.getOption(protectionOption) != null) && (!event.getFlag()), clientAuthRequired, false);
      }
      
      TransferModeEvent transferModeEvent = new TransferModeEvent(context);
      TransferMode transferMode = transferModeEvent.fire().getResult();
      ResultObject result = new ResultObject(context, dataConnection, transferMode);
      context.setOption(messages[16], result);
      return result;
    } catch (Throwable e) {
      if (dataConnection != null) {
        dataConnection.close();
      }
      sendLocalizedMessage(context, 425);
    }
    return null;
  }
  
  protected void closeSession(SessionContext context)
  {
    Connection connection = context.getConnection();
    if ((connection instanceof SSLSocketConnection)) {
      ((SSLSocketConnection)connection).setOwner(true);
      ((SSLSocketConnection)connection).setShutdownSSL(false);
    }
    super.closeSession(context);
  }
  
  protected SSLSocketFactory createSocketFactory(SessionContext context) throws HandleException
  {
    KeyStoreEvent keyStoreEvent = new KeyStoreEvent(context);
    Certificate[] requestedCAs = keyStoreEvent.fire().getCertificates();
    try {
      return SSLContextTools.create(messages[2], privateKey, certificateChain, requestedCAs, "")
        .getSocketFactory();
    }
    catch (Throwable e) {}
    throw new RuntimeException(messages[1]);
  }
  
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
  
  private static final String[] messages;
  
  private static char[] toXorChars(String s) { char[] cArr = s.toCharArray();
    if (cArr.length == 1) {
      cArr[0] = ((char)(cArr[0] ^ 0x6));
    }
    return cArr;
  }
  
  // decodes a string by XOR with a repeating five-character key
  private static String xorToString(char[] cArr) {
    for (int i = 0; i < cArr.length; i++) {
      cArr[i] ^= 
        (char)("\u0014jc\u000c\u0006".charAt(i % 5));
    }
    return new String(cArr).intern();
  }
  
  static
  {
    String[] strings = new String[17];
    strings[0] = xorToString(toXorChars(""));
    strings[1] = xorToString(toXorChars(""));
    strings[2] = xorToString(toXorChars(""));
    strings[3] = xorToString(toXorChars(""));
    strings[4] = xorToString(toXorChars(""));
    strings[5] = xorToString(toXorChars(""));
    strings[6] = xorToString(toXorChars(""));
    strings[7] = xorToString(toXorChars(""));
    strings[8] = xorToString(toXorChars(""));
    strings[9] = xorToString(toXorChars(""));
    strings[10] = xorToString(toXorChars(""));
    strings[11] = xorToString(toXorChars(""));
    strings[12] = xorToString(toXorChars(""));
    strings[13] = xorToString(toXorChars(""));
    strings[14] = xorToString(toXorChars(""));
    strings[15] = xorToString(toXorChars(""));
    strings[16] = xorToString(toXorChars(""));
    messages = strings;
  }
}
