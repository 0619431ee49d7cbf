/*
 * Holds the security configuration, meaning IP access rules and authentication limits. It is read
 * from a DataFile, or taken from built-in defaults when no file is available, and turned into a
 * live IPLoginBlocker and IPAccessController. Management clients read it with
 * GetSecurityServiceConfigurationMsg and replace it with SetSecurityServiceConfigurationMsg. Every
 * session context announced by a ContextEvent2 gets two bindings and the three message assemblers.
 * Rule updates from the access layer are written back to the file. The application-destroyed event
 * removes the four context bindings.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.inet.mft.management.messages.GetSecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetSecurityServiceConfigurationMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetSecurityServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SecurityServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetSecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetSecurityServiceConfigurationMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetSecurityServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.inet.mft.security.IPAccessController;
import com.elrorio.inet.mft.security.IPLoginBlocker;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedListener;
import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.application.ApplicationDestroyedEvent;
import com.elrorio.util.application.ApplicationDestroyedEvent$Handler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.logging.Level;

public class SecurityServiceManager extends ManagerRequestHandler
  implements Destroyable, ApplicationDestroyedEvent$Handler,
  SessionEventHandler,
  GetSecurityServiceConfigurationMsg$Handler,
  SetSecurityServiceConfigurationMsg$Handler,
  ConfigChangeListener, IPAccessRulesUpdatedListener
{

  /**
   * Shared by all instances and registered on each session context in handle(ContextEvent2).
   */
  private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[]{
    new GetSecurityServiceConfigurationMsg$Assembler(),
    new SecurityServiceConfigurationMsg$Assembler(),
    new SetSecurityServiceConfigurationMsg$Assembler()
  };

  private final DataFile dataFile;
  /**
   * Replaced as a whole by a successful Set message, or changed in place by rule updates. It is
   * guarded by the instance lock.
   */
  private SecurityServiceConfiguration configuration;

  /**
   * Rebuilt by applyConfiguration. It stays null when no maximum attempt count is configured.
   */
  private IPLoginBlocker authenticationLimiter;
  private IPAccessController ruleFilter;

  /**
   * Used only when no data file is available. It is not written to the file until a rule update or
   * a Set message arrives.
   */
  private static final SecurityServiceConfiguration defaultConfiguration =
    new SecurityServiceConfiguration(new IPAccessRule[] {
      new IPAccessRule(decodeString(decodeChars("")), decodeString(decodeChars("")), true),
      new IPAccessRule(decodeString(decodeChars("")), decodeString(decodeChars("")), true)
    }, new Long(10000L), new Integer(3), new Long(60000L));

  /**
   * The configuration is loaded and applied before events are bound, so no event finds the filters
   * missing. A read failure throws IOException, and nothing is bound.
   */
  public SecurityServiceManager(EventContext eventContext, DataFile dataFile) throws IOException {
    super(eventContext);

    Assert.notNull(dataFile);
    this.dataFile = dataFile;
    configuration = loadConfiguration();
    applyConfiguration();
    logger.log(Level.INFO, encodedStrings[4]);
    bindEvents();
  }

  public synchronized void destroy() {
    unbindEvents();
  }

  public synchronized void handle(ApplicationDestroyedEvent applicationDestroyedEvent) {
    destroy();
  }

  /**
   * Not synchronized, since it touches only the static class caches and the given session context.
   */
  public void handle(ContextEvent2 contextEvent2) {
    SessionContext sessionContext = contextEvent2.getClient();
    Class temporary1;
    sessionContext.bind(((temporary1 = sessionEventClass1) == null ?
      sessionEventClass1 = loadClass(encodedStrings[2]) : temporary1), this);
    Class temporary2;
    sessionContext.bind(((temporary2 = sessionEventClass2) == null ?
      sessionEventClass2 = loadClass(encodedStrings[3]) : temporary2), this);
    registerAssemblers(sessionContext, assemblers);
  }

  /**
   * Reports the configured authentication timeout, or 0 when none is set.
   */
  public synchronized void onEvent(ByteLimitEvent limitEvent) {
    limitEvent.setValue((configuration.getAuthenticationTimeout() != null) ?
      configuration.getAuthenticationTimeout().longValue() : 0L);
  }

  /**
   * The new rules are kept in the current configuration and then persisted. The access controller
   * is not rebuilt here, and a failed write is only logged while the rules stay updated in memory.
   */
  public synchronized void onIPAccessRulesUpdated(IPAccessRulesUpdatedEvent event) {
    configuration.setRules(event.getRules());
    try {
      dataFile.write(configuration);
    } catch (Exception e) {
      logger.log(Level.WARNING, encodedStrings[1], e);
    }
  }

  /**
   * Replies on the request's own connection, reusing its id so the client can match the answer,
   * then marks the request handled.
   */
  public synchronized void handle(GetSecurityServiceConfigurationMsg msg) {
    SecurityServiceConfigurationMsg response =
      new SecurityServiceConfigurationMsg(msg.getConnection(), msg.getId(), configuration);
    response.send();
    msg.setHandled();
  }

  /**
   * The file is written before the configuration is swapped, so a failed write leaves the running
   * settings unchanged and sends an error. In either case, finally marks the message handled.
   */
  public synchronized void handle(SetSecurityServiceConfigurationMsg msg) {
    try {
      SecurityServiceConfiguration conf = msg.getConfiguration();
      dataFile.write(conf);
      this.configuration = conf;
      applyConfiguration();
      sendOk(msg);
    } catch (Exception e) {
      logger.log(Level.WARNING, encodedStrings[1], e);
      sendError(msg, encodedStrings[0], e);
    } finally {
      msg.setHandled();
    }
  }

  /**
   * The stored object is cast to SecurityServiceConfiguration, so a file holding another type
   * throws ClassCastException.
   */
  private SecurityServiceConfiguration loadConfiguration() throws IOException {
    return (dataFile.isAvailable()) ? (SecurityServiceConfiguration) dataFile.read() : defaultConfiguration;
  }

  /**
   * Old instances are destroyed before new ones are built, so two limiters or two filters never
   * run at once. The access controller is always recreated, but the login blocker only when a
   * maximum attempt count is set.
   */
  private void applyConfiguration() {
    if (authenticationLimiter != null) {
      authenticationLimiter.destroy();
      authenticationLimiter = null;
    }
    if (configuration.getMaxAuthenticationAttempts() != null) {
      authenticationLimiter = new IPLoginBlocker(eventContext,
        configuration.getMaxAuthenticationAttempts(),
        configuration.getMaxAuthenticationTimeout());
    }
    if (ruleFilter != null) {
      ruleFilter.destroy();
      ruleFilter = null;
    }
    ruleFilter = new IPAccessController(eventContext, configuration.getRules());
  }

  /**
   * Binds four context event classes, resolved lazily and cached in static fields. unbindEvents
   * uses the same fields and string indexes, so each binding is removed with the class it was made
   * for.
   */
  private void bindEvents() {
    Class temporary3;
    eventContext.bind(((temporary3 = contextEventClass1) == null ?
      contextEventClass1 = loadClass(encodedStrings[8]) : temporary3), this);
    Class temporary4;
    eventContext.bind(((temporary4 = contextEventClass2) == null ?
      contextEventClass2 = loadClass(encodedStrings[6]) : temporary4), this);
    Class temporary5;
    eventContext.bind(((temporary5 = contextEventClass3) == null ?
      contextEventClass3 = loadClass(encodedStrings[7]) : temporary5), this);
    Class temporary6;
    eventContext.bind(((temporary6 = contextEventClass4) == null ?
      contextEventClass4 = loadClass(encodedStrings[5]) :
      temporary6), this);
  }

  private void unbindEvents() {
    Class temporary7;
    eventContext.unbind(((temporary7 = contextEventClass1) == null ?
      contextEventClass1 = loadClass(encodedStrings[8]) : temporary7), this);
    Class temporary8;
    eventContext.unbind(((temporary8 = contextEventClass2) == null ?
      contextEventClass2 = loadClass(encodedStrings[6]) : temporary8), this);
    Class temporary9;
    eventContext.unbind(((temporary9 = contextEventClass3) == null ?
      contextEventClass3 = loadClass(encodedStrings[7]) : temporary9), this);
    Class temporary10;
    eventContext.unbind(((temporary10 = contextEventClass4) == null ?
      contextEventClass4 = loadClass(encodedStrings[5]) :
      temporary10), this);
  }

  static Class sessionEventClass1;
  static Class sessionEventClass2;
  static Class contextEventClass1;
  static Class contextEventClass2;
  static Class contextEventClass3;
  static Class contextEventClass4;

  /**
   * Turns ClassNotFoundException into a NoClassDefFoundError that keeps the original as its cause.
   */
  static Class loadClass(String s)
  {
      try
    {
      return Class.forName(s);
    }
      catch(ClassNotFoundException _ex)
    {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(_ex);
    }
  }

  /**
   * Nine entries, indexes 0 to 8. They supply log messages, the error text and the bound class
   * names.
   */
  private static final String[] encodedStrings;

  // Undoes the XOR masking of the string constants.
  private static char[] decodeChars(String s) {
                // Only a one-character input has its char XORed with the extra value. Longer
                // inputs pass through unchanged.
                char ac[] = s.toCharArray();
                if(ac.length == 1) {
                        ac[0] ^=0x45;
                }
                return ac;

  }

  /**
   * XORs each char in place with a five-value key chosen by position modulo 5, overwriting the
   * passed array, then interns the result.
   */
  private static String decodeString(char decodedC[]) {
                int i = decodedC.length;
        int j = 0;
        char ac[] = decodedC;
        for(; i>j; j++) {
                ac[j]=(char)(ac[j]^ new int[]{26, 98, 19, 79, 69}[j%5]);
    }
    return (new String(ac)).intern();
  }


  static {
    // Built once at class initialization and shared by every instance.
    encodedStrings = (new String[] {
                          decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
    });
  }
}
