/*
 * Keeps a stored failover configuration and, while that configuration is enabled, runs one
 * ServerEventListener built from it. The constructor loads the configuration from the data file,
 * or uses a built-in default when the file is unavailable. It then starts the listener and binds
 * itself to two event classes on the event context; destroy reverses both steps. Client sessions
 * get the get, set and sync message handlers and assemblers bound when a session event arrives.
 * The set handler persists a new configuration and restarts the listener only on change, while the
 * sync handler starts a throwaway listener to check a requested configuration.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.FailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.FailoverServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetFailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetFailoverServiceConfigurationMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetFailoverServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetFailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetFailoverServiceConfigurationMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetFailoverServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SyncServerStateMsg;
import com.elrorio.inet.mft.management.messages.SyncServerStateMsg$Handler;
import com.elrorio.inet.mft.management.messages.SyncServerStateMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.application.ApplicationDestroyedEvent;
import com.elrorio.util.application.ApplicationDestroyedEvent$Handler;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.logging.Level;

/**
 * Handler of the failover service.
 * This handler manages the server event listener according to the stored
 * failover configuration.
 */
public class FailoverServiceHandler extends ManagerRequestHandler implements Destroyable,
                                                                             ApplicationDestroyedEvent$Handler,
                                                                             SessionEventHandler,
                                                                             GetFailoverServiceConfigurationMsg$Handler,
                                                                             SetFailoverServiceConfigurationMsg$Handler,
                                                                             SyncServerStateMsg$Handler {

  /**
   * One static array shared by all instances and registered on every client session in
   * handle(ContextEvent2), so each client can assemble the four failover message types.
   */
  private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
    new GetFailoverServiceConfigurationMsg$Assembler(),
    new FailoverServiceConfigurationMsg$Assembler(),
    new SetFailoverServiceConfigurationMsg$Assembler(),
    new SyncServerStateMsg$Assembler()
  };

  /**
   * Returned by loadConfiguration whenever the config file is not available, so the handler always
   * has a non-null configuration to compare and start from.
   */
  private static final FailoverServiceConfiguration defaultConfiguration =
      new FailoverServiceConfiguration(
          new ManagerConfiguration(decodeString(decodeChars("")), 10880, "", 10000L, false), null, false);

  /**
   * Written only through the set handler, after the new configuration has been stored.
   */
  private final DataFile                 configFile;
  private final String                   hostName;
  private final String                   localAddress;
  /**
   * Replaced as a whole reference by the set handler and read by the get, sync and start paths.
   */
  private       FailoverServiceConfiguration  configuration;
  /**
   * Non-null only between a successful start in startServer and the next stopServer call.
   */
  private       ServerEventListener      activeServer;

  /**
   * Caches filled lazily by loadClass on first use. They are shared by all instances and are not
   * synchronized, so a race only repeats the lookup.
   */
  static Class getConfigMsgClass;
  static Class syncStateMsgClass;
  static Class setConfigMsgClass;
  static Class serverEventClass;
  static Class destroyEventClass;
  
  /**
     * Constructor, creating a failover service handler.
     * @param context      the event context to use in the future.
     * @param dataFile     file to use to store the failover configuration.
     * @param hostName     the host name passed to the server event listener.
     * @param localAddress the local address passed to the server event listener.
     */
  public FailoverServiceHandler(EventContext context, DataFile dataFile, String hostName, String localAddress) throws Exception {
    // Order matters here: the configuration, host name and local address must be set before
    // startServer reads them. Listeners are bound last, so no event reaches a half-built handler.
    // If startServer throws, the constructor fails before anything is bound.
    super(context);
    Assert.notNull(dataFile);
    configFile = dataFile;
    configuration = loadConfiguration();

    Assert.notNull(hostName);
    this.hostName = hostName;
    Assert.notNull(localAddress);
    this.localAddress = localAddress;
    startServer();
    logger.log(Level.INFO, messages[8]);
    registerListeners();
  }

  /**
   * Unbinds first so no new events arrive, then stops the listener. It is synchronized with the
   * set and sync handlers so it cannot interleave with a restart.
   */
  public synchronized void destroy() {
    unregisterListeners();
    stopServer();
  }
  
  /**
   * Destroys this handler.
   *
   * @param event the destroy event.
   */
  public synchronized void handle(ApplicationDestroyedEvent event) {
    destroy();
  }

  /**
   * Binds the failover message handlers and assemblers to the client session context
   * of the given event.
   *
   * @param context  the handled session context event.
   */
  public void handle(ContextEvent2 context) {
    int count = Event.handledCount;
    SessionContext session = context.getClient();
    // Each of the three message classes is resolved once from the messages table and bound to this
    // client's session, so that session's requests of those types reach this handler.
    session.bind(getConfigMsgClass == null ? (getConfigMsgClass = loadClass(messages[7])) : getConfigMsgClass, this);
    session.bind(syncStateMsgClass == null ? (syncStateMsgClass = loadClass(messages[5])) : syncStateMsgClass, this);
    session.bind(setConfigMsgClass == null ? (setConfigMsgClass = loadClass(messages[6])) : setConfigMsgClass, this);
    registerAssemblers(session, assemblers);
    if (Event.handledCount != 0) {
      count++;
      Event.handledCount = count;
    }
  }

  /**
   * Replies with the current configuration under the request's transaction id, letting the client
   * match the reply to its request.
   */
  public void handle(GetFailoverServiceConfigurationMsg configurationMsg) {
    SessionContext session = configurationMsg.getSession();
    long transactionId = configurationMsg.getId();
    FailoverServiceConfigurationMsg replyMsg =
        new FailoverServiceConfigurationMsg(session, transactionId, configuration);
    replyMsg.send();
    configurationMsg.setHandled();
  }

  public synchronized void handle(SetFailoverServiceConfigurationMsg configurationMsg) {
    try {
      FailoverServiceConfiguration newConfig = configurationMsg.getConfiguration();
      FailoverServiceConfiguration oldConfig = configuration;
      // The file is written before the field is replaced, so a failed write leaves both the
      // in-memory configuration and the running listener untouched and the client receives an
      // error.
      configFile.write(newConfig);
      configuration = newConfig;
      // Saving an equal configuration keeps the listener running. A changed but disabled
      // configuration stops the listener without restarting it. If startServer throws, the new
      // configuration is already stored and no listener runs, and the client gets the error reply.
      if (!oldConfig.equals(newConfig)) {
        stopServer();
        if (configuration.isEnabled())
          startServer();
      }
      sendOk(configurationMsg);
    }
    catch(Throwable e) {
      logger.log(Level.WARNING, messages[9], e);
      sendError(configurationMsg, messages[10], e.toString());
    }
    finally {
      // Runs on success and failure alike, so the request is always marked handled.
      configurationMsg.setHandled();
    }
  }

  public synchronized void handle(SyncServerStateMsg msg) {
    ServerEventListener serverEventListener = null;
    try {
      // Rejects the check when the running listener already uses the same binding as the requested
      // configuration. The resulting ServiceException2 is answered with the messages[2] error.
      checkBindingConflict(msg.getManagerConfiguration());
      String  hostName     = this.hostName;
      String  localAddress = this.localAddress;
      ManagerConfiguration config = msg.getManagerConfiguration();
      String substitution = msg.getSubstitution();
      // A temporary listener is started and destroyed at once, so only whether start succeeds
      // decides between the ok and error replies.
      serverEventListener = new ServerEventListener(eventContext, hostName, localAddress, config, substitution);
      serverEventListener.start(true, false);
      serverEventListener.destroy();
      sendOk(msg);
    }
    catch (ServiceException2 e) {
      sendError(msg, messages[2], "");
    }
    catch (Exception e) {
      logger.log(Level.WARNING, messages[3], e);
      sendError(msg, messages[4], e);
    }
    finally {
      // Covers the case where start threw before the listener could be destroyed above.
      if (serverEventListener != null) {
        serverEventListener.destroy();
      }
      msg.setHandled();
    }
  }

  private FailoverServiceConfiguration loadConfiguration() throws IOException {
    // An IOException from the read propagates out of the constructor. A file holding another type
    // fails at the cast.
    return !configFile.isAvailable() ? defaultConfiguration : (FailoverServiceConfiguration)configFile.read();
  }

  private void registerListeners() {
    eventContext.bind((serverEventClass == null ? (serverEventClass = loadClass(messages[1])) : serverEventClass), this);
    eventContext.bind((destroyEventClass == null ? (destroyEventClass = loadClass(messages[0])) : destroyEventClass), this);
  }

  private void unregisterListeners() {
    eventContext.unbind((serverEventClass == null ? (serverEventClass = loadClass(messages[1])) : serverEventClass), this);
    eventContext.unbind((destroyEventClass == null ? (destroyEventClass = loadClass(messages[0])) : destroyEventClass), this);
  }

 private void startServer() throws Exception 
 {
   // A disabled configuration leaves activeServer null, so no listener runs and
   // checkBindingConflict never reports a conflict.
   if (!configuration.isEnabled())
     return;
   try 
   {
     activeServer = new ServerEventListener(eventContext, hostName, localAddress, configuration.getManagerConfiguration(), configuration.getSubstitution());
     activeServer.start(false, true);
     activeServer.registerListeners();
   }
   catch (Exception e) 
   {
     // Tears down the partly started listener so activeServer is null again, then rethrows so the
     // constructor or set handler sees the failure.
     stopServer();
     logger.log(Level.WARNING, messages[11], e);
     throw e;
   }
 }

  /**
   * Safe to call repeatedly: a second call finds activeServer null and does nothing.
   */
  private void stopServer() {
    if (activeServer != null) {
      activeServer.destroy();
      activeServer = null;
    }
  }

  private void checkBindingConflict(ManagerConfiguration request) throws ServiceException2 
  {
    if(activeServer != null && configuration.getManagerConfiguration().isSameBinding(request))
      throw new ServiceException2((String) null);
  }

  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps it as the
   * cause, so the lazy lookups inside expressions need no try block.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    }
    catch(ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * Looked up by position throughout the class, so the order of these entries must be kept.
   */
  private static final String[] messages = new String[] {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))
  };

  /**
   * A one-character input has that character XORed with a fixed value; longer inputs are returned
   * as they are.
   */
  private static char[] decodeChars(String s) {
    char[] cs = s.toCharArray();
    if(cs.length == 1)
      cs[0] = (char)(cs[0] ^ 0x4a);
    return cs;
  }

  /**
   * XORs each character in place with a key picked by its index modulo 5, then interns the result.
   */
  private static String decodeString(char[] cs) {
    for(int a0=0; a0<cs.length; a0++)
      cs[a0] = (char)(cs[a0] ^ (a0%5==0 ? 'k' : a0%5==1 ? 'J' : a0%5==2 ? '\u0014' : a0%5==3 ? '.' : 'J'));
    return new String(cs).intern();
  }

}
