/*
 * Holds the email service configuration and a Properties set, and uses them to send mail for
 * server events and server-state events, answer access requests, resolve property lookups and
 * serve get/set configuration messages. Both values are read from DataFiles at construction, and a
 * static default is used when a file is not available. They live in volatile fields that only the
 * synchronized set handler replaces, after it writes both files, and it then fires
 * EmailConfigurationEvent. Mail-sending handlers copy the configuration field to a local first, so
 * one call works with a single configuration instance. Event classes are resolved by name on first
 * use and cached in static fields.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.mft.AccessRequest;
import com.elrorio.inet.mft.AccessRequestHandler;
import com.elrorio.inet.mft.ServerEvent;
import com.elrorio.inet.mft.ServerEventHandler;
import com.elrorio.inet.mft.ServerStateEvent;
import com.elrorio.inet.mft.ServerStateHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.ApplicationXmlStore;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.EmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.EmailServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetEmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetEmailServiceConfigurationMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetEmailServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetEmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetEmailServiceConfigurationMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetEmailServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.workflow.actions.SendEmailAction;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;

public class EmailServiceManager extends ManagerRequestHandler implements ServerRequestHandler, AccessRequestHandler, ServerEventHandler,
        ServerStateHandler, com.elrorio.inet.mft.common.SessionEventHandler, SessionEventHandler, SecurityEventHandler,
        GetEmailServiceConfigurationMsg$Handler, SetEmailServiceConfigurationMsg$Handler {

    /**
     * Fallback used when the configuration file is not available: port 25, empty strings elsewhere
     * and both flags false.
     */
    private static final EmailServiceConfiguration defaultConfiguration =
            new EmailServiceConfiguration("", 25, "", "", "", "", "", "", "", false, false);

    /**
     * Fallback returned as-is by readProperties when the properties file is not available.
     */
    private static final Properties defaultProperties;
    private static final ManagerMsgAssembler[] messageAssemblers;

    static {
        defaultProperties = new Properties();
        defaultProperties.setProperty(decodeString(decodeChars("")), "");
        defaultProperties.setProperty(decodeString(decodeChars("")), "");
        defaultProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
        defaultProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
        defaultProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
        defaultProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
        defaultProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
        defaultProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));

        messageAssemblers = new ManagerMsgAssembler[] {
        new GetEmailServiceConfigurationMsg$Assembler(), new EmailServiceConfigurationMsg$Assembler(), new SetEmailServiceConfigurationMsg$Assembler()
        };
    }

    /**
     * Final DataFile handles that the constructor reads and the set handler overwrites.
     */
    private final DataFile configurationFile;
    private final DataFile propertiesFile;
    /**
     * Volatile, so a new value assigned in the set handler becomes visible to handlers running on
     * other threads.
     */
    private volatile EmailServiceConfiguration configuration;
    private volatile Properties properties;

    /**
     * The configuration is read before propertiesFile is assigned, and an IOException from either
     * read aborts construction. Event binding comes last, once both values are loaded.
     */
    public EmailServiceManager(EventContext eventContext, DataFile configurationFile, DataFile propertiesFile) throws IOException {
        super(eventContext);
        Assert.notNull(configurationFile);
        this.configurationFile = configurationFile;
        configuration = readConfiguration();
        Assert.notNull(propertiesFile);
        this.propertiesFile = propertiesFile;
        properties = readProperties();
        logger.log(Level.INFO, encryptedStrings[1]);

        bindEventClasses();
    }

    public void handle(PayloadEvent event) {
        Domain domain = event.getPayload();
        // Each payload domain gets four bindings to this manager, each class resolved once and
        // cached.
        domain.bind(ygBindClassA == null ? (ygBindClassA = loadClass(encryptedStrings[6])) : ygBindClassA, this);
        domain.bind(ygBindClassB == null ? (ygBindClassB = loadClass(encryptedStrings[4])) : ygBindClassB, this);
        domain.bind(ygBindClassC == null ? (ygBindClassC = loadClass(encryptedStrings[3])) : ygBindClassC, this);
        domain.bind(ygBindClassD == null ? (ygBindClassD = loadClass(encryptedStrings[5])) : ygBindClassD, this);
    }

    /**
     * The configured sender becomes the username, and access is granted only when ad hoc transfer
     * is enabled.
     */
    public void onAccessRequest(AccessRequest accessRequest) {
        EmailServiceConfiguration configuration = this.configuration;
        accessRequest.setUsername(configuration.getSender());
        accessRequest.setGranted(configuration.isEnableAdHocTransfer());
    }

    /**
     * Does nothing when the service is disabled. The event is marked handled only when the send
     * action reports no error, and exceptions are logged at WARNING and swallowed.
     */
    public void onServerEvent(ServerEvent event) {
        EmailServiceConfiguration configuration = this.configuration;
        if (!configuration.isEnabled()) {
            return;
        }

        try {
            SendEmailAction sendEmailAction = buildSendAction(event, configuration);
            sendEmailAction.run();
            if (sendEmailAction.getError() == null) {
                event.setHandled();
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, encryptedStrings[0], e);
        }
    }

    public void onServerState(ServerStateEvent event) {
        EmailServiceConfiguration configuration = this.configuration;
        // Server-state mail needs both the enabled flag and ad hoc transfer; if either is off, the
        // method returns at once.
        if (!configuration.isEnabled() || !configuration.isEnableAdHocTransfer()) {
            return;
        }

        try {
            SendEmailAction sendEmailAction = buildSendAction(event, configuration);
            sendEmailAction.run();
            if (sendEmailAction.getError() == null) {
                event.setHandled();
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, encryptedStrings[0], e);
        }
    }

    public void onSessionEvent(ApplicationXmlStore lookup) {
        // Returns null to the lookup when the named property is absent, as Properties.getProperty
        // does.
        lookup.setValue(properties.getProperty(lookup.getName()));
    }

    public void handle(ContextEvent2 event) {
        SessionContext sessionContext = event.getClient();
        // Two bindings per client session, followed by assembler registration so configuration
        // messages can be decoded.
        sessionContext.bind(o9BindClassA == null ? (o9BindClassA = loadClass(encryptedStrings[11])) : o9BindClassA, this);
        sessionContext.bind(o9BindClassB == null ? (o9BindClassB = loadClass(encryptedStrings[10])) : o9BindClassB, this);

        registerAssemblers(sessionContext, messageAssemblers);
    }

    public void onManagementEvent(EmailConfigurationEvent2 event) {
        // Hands over the current configuration and properties, each read from its own field.
        event.setConfigurationAndProperties(configuration, properties);
    }

    public void handle(GetEmailServiceConfigurationMsg msg) {
        // The reply reuses the request id and carries the current configuration and properties.
        new EmailServiceConfigurationMsg(msg.getConnection(), msg.getId(), configuration, properties).send();
        msg.setHandled();
    }

    /**
     * The configuration file is written before the properties file, and the fields change only
     * after both writes succeed, so a failed write leaves the in-memory values as they were. If
     * the properties write fails, the configuration file has already been rewritten. Any Throwable
     * is reported to the client with e.toString().
     */
    public synchronized void handle(SetEmailServiceConfigurationMsg msg) {
        try {
            EmailServiceConfiguration configuration = msg.getConfiguration();
            configurationFile.write(configuration);

            Properties properties = msg.getProperties();
            propertiesFile.write(properties);

            this.configuration = configuration;
            this.properties = properties;

            new EmailConfigurationEvent(eventContext, this.configuration, this.properties).fire();

            sendOk(msg.getConnection(), msg.getId());
        } catch (Throwable e) {
            sendError(msg.getConnection(), msg.getId(), encryptedStrings[2], e.toString());
        } finally {
            msg.setHandled();
        }
    }

    private EmailServiceConfiguration readConfiguration() throws IOException {
        // The stored object is cast, so a file holding another type fails with ClassCastException;
        // the default is used only when the file reports it is not available.
        return configurationFile.isAvailable() ? (EmailServiceConfiguration)configurationFile.read() : defaultConfiguration;
    }

    private Properties readProperties() throws IOException {
        return propertiesFile.isAvailable() ? (Properties)propertiesFile.read() : defaultProperties;
    }

    private void bindEventClasses() {
        eventContext.bind(startClass == null ? (startClass = loadClass(encryptedStrings[9])) : startClass, this);
        eventContext.bind(stopClass == null ? (stopClass = loadClass(encryptedStrings[8])) : stopClass, this);
        eventContext.bind(errorClass == null ? (errorClass = loadClass(encryptedStrings[7])) : errorClass, this);
    }

    /**
     * Copies connection, credential, key-alias and debug-file settings from the configuration. The
     * event's key is the sender when StringTools.isValidString accepts it, and the configured
     * sender otherwise; value, label and detail become recipient, subject and body.
     */
    private SendEmailAction buildSendAction(ServerEvent event, EmailServiceConfiguration configuration) {
        SendEmailAction action = new SendEmailAction();
        action.setDomain(new Domain("", ""));
        action.setHostname(configuration.getHost());
        action.setPort(configuration.getPort());
        action.setConnectionType(configuration.getConnectionType());
        action.setUsername(configuration.getUsername());
        action.setPassword(configuration.getPassword());
        action.setPublicEncryptionKey(configuration.getEncryptionKeyAlias());
        action.setPrivateSigningKey(configuration.getSigningKeyAlias());
        action.setFrom(StringTools.isValidString(event.getKey()) ? event.getKey() : configuration.getSender());
        action.setTo(event.getValue());
        action.setSubject(event.getLabel());
        action.setBody(event.getDetail());
        action.setDebugFile(configuration.getDebugFile());
        return action;
    }

    /**
     * Same mapping as the ServerEvent overload, applied to a ServerStateEvent.
     */
    private SendEmailAction buildSendAction(ServerStateEvent event, EmailServiceConfiguration configuration) {
        SendEmailAction action = new SendEmailAction();
        action.setDomain(new Domain("", ""));
        action.setHostname(configuration.getHost());
        action.setPort(configuration.getPort());
        action.setConnectionType(configuration.getConnectionType());
        action.setUsername(configuration.getUsername());
        action.setPassword(configuration.getPassword());
        action.setPublicEncryptionKey(configuration.getEncryptionKeyAlias());
        action.setPrivateSigningKey(configuration.getSigningKeyAlias());
        action.setFrom(StringTools.isValidString(event.getKey()) ? event.getKey() : configuration.getSender());
        action.setTo(event.getValue());
        action.setSubject(event.getLabel());
        action.setBody(event.getDetail());
        action.setDebugFile(configuration.getDebugFile());
        return action;
    }
    
    /**
     * Lazily filled class caches shared by all instances and used for the payload, session and
     * event-context bindings.
     */
    static Class ygBindClassA;
    static Class ygBindClassB;
    static Class ygBindClassC;
    static Class ygBindClassD;
    static Class o9BindClassA;
    static Class o9BindClassB;
    static Class startClass;
    static Class stopClass;
    static Class errorClass;

    // Resolves a class by name; any failure is rethrown unchecked
    static Class loadClass(String s) {
        try {
            try {
                return Class.forName(s);
            }
            catch (ClassNotFoundException classnotfoundexception) {
                // initCause returns Throwable, so the outer catch passes it to rethrow to leave a
                // method that declares no checked exceptions.
                throw new NoClassDefFoundError().initCause(classnotfoundexception);
            }
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Twelve entries, used as log and error text and as class names for binding.
     */
    private static final String encryptedStrings[];

    private static char[] decodeChars(String s) {
        char ac[] = s.toCharArray();
        // Only a one-character input gets this extra XOR with 28 before decodeString.
        if (ac.length == 1) {
            ac[0] ^= 28;
        }
        return ac;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decodeString(char ac[]) {
        char ac1[] = ac;
        int i = ac1.length;
        char ac2[] = ac1;
        // The position modulo 5 picks one of the five key values, so index 6 uses the case-1
        // value. The array passed in is changed in place.
        for (int j = 0; i > j; j++) {
            char ac3[] = ac2;
            int k = j;
            char c = ac3[k];
            int l;
            switch (j % 5) {
                case 0 :
                    l = 48;
                    break;

                case 1 :
                    l = 90;
                    break;

                case 2 :
                    l = 112;
                    break;

                case 3 :
                    l = 1;
                    break;

                default:
                    l = 28;
                    break;
            }
            ac3[k] = (char)(c ^ (char)l);
        }

        // Interning makes equal results share one String instance.
        return (new String(ac2)).intern();
    }

    static  {
        // Indices 0 to 11 are read by the handlers and bindings above.
        String as[] = new String[12];
        as[0] = decodeString(decodeChars(""));
        as[1] = decodeString(decodeChars(""));
        as[2] = decodeString(decodeChars(""));
        as[3] = decodeString(decodeChars(""));
        as[4] = decodeString(decodeChars(""));
        as[5] = decodeString(decodeChars(""));
        as[6] = decodeString(decodeChars(""));
        as[7] = decodeString(decodeChars(""));
        as[8] = decodeString(decodeChars(""));
        as[9] = decodeString(decodeChars(""));
        as[10] = decodeString(decodeChars(""));
        as[11] = decodeString(decodeChars(""));
        encryptedStrings = as;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T
    {
        // The unchecked cast lets any Throwable escape as if unchecked, and the method never
        // returns normally.
        throw (T) throwable;
    }
}
