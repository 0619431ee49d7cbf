/*
 * Owns an embedded Jetty server that hosts the web application and keeps its HTTP and HTTPS
 * connectors in line with a stored WebConfiguration. The constructor reads the configuration file,
 * builds the server and its connectors, and binds the instance to application and message events.
 * Application start and destroy events start and stop the server, and each new session gets the
 * web configuration message assemblers. A set-configuration message stops the server, rebuilds the
 * connectors if the settings changed, saves the new values, restarts the server and notifies
 * listeners. Most handlers that touch the configuration, server or connectors are synchronized.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.mft.common.KeyStoreAccessor;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.messages.GetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetWebConfigurationMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetWebConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetWebConfigurationMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetWebConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.WebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.WebConfigurationMsg$Assembler;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContextImpl;
import com.elrorio.util.Assert;
import com.elrorio.util.KeyStoreTools;
import com.elrorio.util.application.ApplicationDestroyedEvent;
import com.elrorio.util.application.ApplicationDestroyedEvent$Handler;
import com.elrorio.util.application.ApplicationStartedEvent;
import com.elrorio.util.application.ApplicationStartedEvent$Handler;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.File;
import java.security.KeyStore;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocketFactory;

import org.mortbay.jetty.Connector;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.bio.SocketConnector;
import org.mortbay.jetty.security.SslSocketConnector;
import org.mortbay.jetty.webapp.WebAppContext;

public final class WebServerManager
    extends ManagerRequestHandler
    implements ApplicationStartedEvent$Handler, ApplicationDestroyedEvent$Handler,
               SessionEventHandler,
               ResponseEventHandler,
               GetWebConfigurationMsg$Handler, SetWebConfigurationMsg$Handler {

    /**
     * One password used for the keystore, its private keys and the truststore, and also when
     * storeKeyEntry writes a key.
     */
    private static final String                keystorePassword;
    /**
     * The cipher suites the platform's default SSL factory supports, read once at class load and
     * sent to clients with the configuration.
     */
    private static final String[]              cipherSuites;
    /**
     * Registered on every new client session in handle(ContextEvent2).
     */
    private static final ManagerMsgAssembler[] assemblers;

    private final ServerConfigStore
                                    serverConfig;
    private final String            keystorePath;
    private final DataFile          configFile;
    private final Logger            logger;

    private WebConfiguration        configuration;
    private Server                  server;
    private Connector               httpConnector;
    private Connector               httpsConnector;

    // Lazily resolved class references, looked up by their encoded names.
    static Class firstContextBoundType;
    static Class secondContextBoundType;
    static Class thirdContextBoundType;
    static Class fourthContextBoundType;
    static Class firstSessionBoundType;
    static Class secondSessionBoundType;
    /**
     * Indices 0 and 1 name the session-bound types, 2 to 5 the context-bound types, 6 the logger,
     * 9 the toString text and 11 the error text sent to clients. Indices 7, 8, 10 and 12 are log
     * messages.
     */
    private static final String[] strings;

    static {
        String[] values = new String[13];
        keystorePassword = decode(prepare(""));
        values[0] = decode(prepare(""));
        values[1] = decode(prepare(""));
        values[2] = decode(prepare(""));
        values[3] = decode(prepare(""));
        values[4] = decode(prepare(""));
        values[5] = decode(prepare(""));
        values[6] = decode(prepare(""));
        values[7] = decode(prepare(""));
        values[8] = decode(prepare(""));
        values[9] = decode(prepare(""));
        values[10] = decode(prepare(""));
        values[11] = decode(prepare(""));
        values[12] = decode(prepare(""));
        strings = values;
        cipherSuites =
            ((SSLSocketFactory) SSLSocketFactory.getDefault())
                .getSupportedCipherSuites();
        assemblers =
            new ManagerMsgAssembler[]{
                new GetWebConfigurationMsg$Assembler(),
                new WebConfigurationMsg$Assembler(),
                new SetWebConfigurationMsg$Assembler(),
            };
    }

    public WebServerManager(
        EventContext     context,
        ServerConfigStore serverConfig,
        String           keystorePath,
        DataFile         configFile)
        throws Exception {

        super(context);
		boolean debug = TaggedPropertiesStore.debugFlag;

        Assert.notNull(serverConfig);
        this.serverConfig = serverConfig;
        Assert.isValidString(keystorePath);
        // Resolved to an absolute path once, so the HTTPS connector and storeKeyEntry both use the
        // same file.
        this.keystorePath = new File(keystorePath).getAbsolutePath();
        Assert.notNull(configFile);
        this.configFile = configFile;
        // The file must deserialize to a WebConfiguration, or the cast throws ClassCastException.
        configuration = (WebConfiguration) this.configFile.read();
        logger =
                Logger.getLogger(strings[6]);

        server = new Server();
        // The web app gets its temp directory from the server config, and an attribute that links
        // it to this event context through WebApplicationContextImpl.
        WebAppContext webAppContext =
            new WebAppContext(
                this.serverConfig.getDescription(),
                this.serverConfig.getName());
        webAppContext.setTempDirectory(new File(this.serverConfig.getPath()));
        webAppContext.setAttribute(
            WebApplicationContext.APPLICATION_CONTEXT_KEY,
            new WebApplicationContextImpl(eventContext));
        server.setHandler(webAppContext);
        // The server stops itself when the JVM shuts down and leaves its version out of responses.
        server.setStopAtShutdown(true);
        server.setSendServerVersion(false);

        // Both connector fields are still null here, so swapConnector only adds. A disabled
        // protocol yields null and adds no connector, and building the HTTPS connector also writes
        // the key entry to the keystore.
        httpConnector = swapConnector(httpConnector, createHttpConnector(configuration));
        httpsConnector = swapConnector(httpsConnector, createHttpsConnector(configuration));

        // The bindings come after the server and connectors exist, so any handler reached through
        // them finds those fields set.
        eventContext.bind(firstContextBoundType == null
            ? (firstContextBoundType = classForName(strings[5])) : firstContextBoundType, this);
        eventContext.bind(secondContextBoundType == null
            ? (secondContextBoundType = classForName(strings[4])) : secondContextBoundType, this);
        eventContext.bind(thirdContextBoundType == null
            ? (thirdContextBoundType = classForName(strings[3])) : thirdContextBoundType, this);
        eventContext.bind(fourthContextBoundType == null
            ? (fourthContextBoundType = classForName(strings[2])) : fourthContextBoundType, this);
		if (debug) {
		Event.handledCount++;}
    }

    public void handle(ApplicationStartedEvent event) {
        // A start failure is only logged, and the server stays stopped.
        try {
            server.start();
        } catch (Exception e) {
            logger.log(
                Level.WARNING,
                strings[8],
                e);
        }
    }

    public synchronized void handle(ApplicationDestroyedEvent event) {
        try {
            server.stop();
        } catch (Exception e) {
            logger.log(
                Level.WARNING,
                strings[12],
                e);
        }
    }

    public void handle(ContextEvent2 event) {
        // For each new client session, this binds the instance to two session-level types and
        // registers the assemblers so the session can handle web configuration messages.
        SessionContext session = event.getClient();
        session.bind(firstSessionBoundType == null
            ? (firstSessionBoundType = classForName(strings[0])) : firstSessionBoundType, this);
        session.bind(secondSessionBoundType == null
            ? (secondSessionBoundType = classForName(strings[1])) : secondSessionBoundType, this);
        registerAssemblers(session, assemblers);
    }

    public synchronized void handleWebConfiguration(WebConfigurationEvent event) {
        // Fills the event with the current configuration and the stored properties and data. On
        // failure the exception is only logged and the event is left as it is.
        try {
            event.set(
                configuration,
                serverConfig.getProperties(),
                serverConfig.getData());
        } catch (Exception e) {
            logger.log(
                Level.WARNING,
                strings[7],
                e);
        }
    }

    public synchronized void handle(GetWebConfigurationMsg message) {
        // Replies on the sender's session under the request's id, sending the cipher suite list
        // along with the configuration.
        try {
            new WebConfigurationMsg(
                message.getSession(), message.getId(),
                configuration, cipherSuites,
                serverConfig.getProperties(),
                serverConfig.getData()).send();
        } catch (Throwable e) {
            logger.log(
                Level.WARNING,
                strings[7],
                e);
        } finally {
            // The message is marked handled whether or not the reply was sent.
            message.setHandled();
        }
    }

    public synchronized void handle(SetWebConfigurationMsg message) {
        WebConfiguration newConfiguration = message.getConfiguration();
        try {
            // The steps run in order: stop the server, rebuild connectors if needed, write the
            // file, store the properties, store the logo if one was given, switch the
            // configuration, restart, dispatch the event, reply OK. If any step throws, an error
            // reply is sent and the steps already done are not undone, so the server can remain
            // stopped.
            server.stop();
            // Whether connectors are rebuilt depends on WebConfiguration.equals; an equal
            // configuration keeps the current connectors.
            if (! configuration.equals(newConfiguration)) {
                httpConnector =
                        swapConnector(
                            httpConnector,
                            createHttpConnector(newConfiguration));
                httpsConnector =
                        swapConnector(
                            httpsConnector,
                            createHttpsConnector(newConfiguration));
            }
            configFile.write(newConfiguration);
            serverConfig.setProperties(message.getResources());
            // An empty logo array leaves the stored logo untouched, although the dispatched event
            // still carries the empty array.
            if (message.getLogoData().length > 0) {
                serverConfig.setData(message.getLogoData());
            }
            // Assigned only after the file write succeeds, so the configuration in memory matches
            // what was saved.
            configuration = newConfiguration;
            server.start();
            new WebConfigurationEvent2(
                eventContext,
                configuration,
                message.getResources(),
                message.getLogoData()).dispatch();
            sendOk(message.getSession(), message.getId());
        } catch (Throwable e) {
            logger.log(
                Level.WARNING,
                strings[10],
                e);
            sendError(
                message.getSession(),
                message.getId(),
                strings[11],
                e);
        } finally {
            message.setHandled();
        }
    }

    public String toString() {
        return strings[9];
    }

    private Connector createHttpConnector(WebConfiguration cfg) throws Exception {
        // Returns null when HTTP is disabled, which swapConnector treats as removal only.
        if (! cfg.getHttpEnabled()) {
            return null;
        }

        SocketConnector connector = new SocketConnector();
        connector.setHost(cfg.getHttpAddress());
        connector.setPort(cfg.getHttpPort());
        return connector;
    }


    private Connector createHttpsConnector(WebConfiguration cfg) throws Exception {
        // The key entry is written before the connector points at the keystore, and the same file
        // serves as both keystore and truststore.
        if (! cfg.getHttpsEnabled()) {
            return null;
        }

        SslSocketConnector connector = new SslSocketConnector();
        connector.setHost(cfg.getHttpsAddress());
        connector.setPort(cfg.getHttpsPort());
        storeKeyEntry(cfg.getKeyAlias());
        connector.setKeystore(keystorePath);
        connector.setPassword(keystorePassword);
        connector.setKeyPassword(keystorePassword);
        connector.setTruststore(keystorePath);
        connector.setTrustPassword(keystorePassword);
        // A null exclusion list leaves the connector's default cipher handling in place.
        if (cfg.getExcludedCiphers() != null) {
            connector.setExcludeCipherSuites(cfg.getExcludedCiphers());
        }

        return connector;
    }

    /**
     * Returns the new connector, possibly null, to become the field value; when both arguments are
     * null, nothing changes.
     */
    private Connector swapConnector(Connector oldConnector, Connector newConnector) {
        if (oldConnector != null) {
            server.removeConnector(oldConnector);
        }
        if (newConnector != null) {
            server.addConnector(newConnector);
        }
        return newConnector;
    }

    /**
     * Builds a new keystore that holds only the named key entry, with the private key and
     * certificate chain fetched through KeyStoreAccessor, and stores it at keystorePath under the
     * shared password.
     */
    private void storeKeyEntry(String name) throws Exception {
        char[] pass = keystorePassword.toCharArray();
        KeyStore keyStore = KeyStoreTools.createNew();
        KeyStoreAccessor entry = new KeyStoreAccessor(eventContext, name).fire();
        keyStore.setKeyEntry(name, entry.getPrivateKey(), pass, entry.getCertificates());
        KeyStoreTools.store(keyStore, keystorePath, pass);
    }

    /**
     * A missing class becomes a NoClassDefFoundError with the original exception as its cause, and
     * rethrow sends it out unchecked.
     */
    static Class classForName(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Only a one-character input has its character XORed, here with 0x1b; any other length passes
     * through unchanged.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1b;
        }
        return chars;
    }

    // Reverses the per-position XOR encoding of a string constant.
    private static String decode(char[] chars) {
        // In-place XOR with one of five keys chosen by position modulo 5; for example, position 4
        // uses the default key.
        int length = chars.length;
        char[] buffer = chars;
        for (int i = 0; (length = length) > i; i++) {
            char[] target = buffer;
            int index = i;
            char c = target[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 27;
                    break;
            }
            target[index] = (char) (c ^ key);
        }
        return new String(buffer).intern();
    }

    /**
     * The unchecked cast lets any throwable, checked or not, propagate from classForName without a
     * throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
