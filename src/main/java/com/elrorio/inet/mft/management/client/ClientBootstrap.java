/*
 * Starts a manager client when the application initialises. The constructor binds this object in
 * the event context under a class resolved by name. handle, called with an ApplicationInitEvent,
 * builds a client from the configuration file at a fixed path. The two static factories build a
 * ManagerClient either from a configuration object or by reading a configuration file, and the
 * file variant places the client's file name in that file's directory. Any exception while
 * starting from the file is logged as a warning and not rethrown.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.util.Assert;
import com.elrorio.util.application.ApplicationInitEvent;
import com.elrorio.util.application.ApplicationInitEvent$Handler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ClientBootstrap implements ApplicationInitEvent$Handler {

    private static final String defaultConfigName = decode(prepare(""));

    private static final String configSuffix = decode(prepare(""));

    private static final String defaultConfigPath = decode(prepare(""));

    private static final String[] strings = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
    };

    /**
     * Cache for the class resolved from strings[1]; the first constructor call fills it and later
     * calls reuse it, without synchronisation.
     */
    static Class boundEventClass;

    public static ManagerClient createService(EventContext eventContext, ManagerConfiguration configuration)
            throws Exception {
        // Uses the constructor that passes no DataFile, so ManagerClient.saveConfiguration writes
        // nothing for this client.
        return new ManagerClient(eventContext, defaultConfigName, configSuffix, configuration);
    }

    public static ManagerClient createServiceFromFile(EventContext eventContext, File file) throws Exception {
        // The client's file name is the default name joined to the given file's directory; if the
        // file has no parent, File treats the child alone and resolves it against the working
        // directory.
        String configName = new File(file.getParent(), defaultConfigName).getAbsolutePath();
        // The same DataFile is read here and handed to the client, so configurations saved later
        // on connect requests go back to this file.
        DataFile dataFile = new ManagerConfigurationFile(file.getAbsolutePath(), null);
        // The cast throws ClassCastException if the file holds another type; callers see it
        // through the declared Exception.
        ManagerConfiguration configuration = (ManagerConfiguration) dataFile.read();
        return new ManagerClient(eventContext, configName, configSuffix, configuration, dataFile);
    }

    private final EventContext eventContext;
    private final Logger logger;

    public ClientBootstrap(EventContext eventContext) {
        Assert.notNull(eventContext);

        this.eventContext = eventContext;
        logger = Logger.getLogger(strings[2]);
        // Resolves the class once, stores it in the static field, then binds this handler under
        // it.
        this.eventContext.bind(boundEventClass == null ? (boundEventClass = classForName(strings[1])) : boundEventClass,
                this);
    }

    public void handle(ApplicationInitEvent event) {
        try {
            // The returned client is not kept here; it stays reachable through the handlers it
            // binds in its own constructor.
            createServiceFromFile(eventContext, new File(defaultConfigPath));
        } catch (Exception e) {
            // Any exception from building the client is logged and swallowed, so application start
            // continues.
            logger.log(Level.WARNING, strings[3], e);
        }
    }

    public String toString() {
        return strings[0];
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError that carries the cause,
     * thrown unchecked through rethrow.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw rethrow(new NoClassDefFoundError().initCause(e));
        }
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // Only a single-character input gets this extra XOR; longer and empty inputs pass to
        // decode unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x4d;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value key.
    private static String decode(char[] cs) {
        // XORs each char in place with one of five keys, chosen by index modulo 5, and interns the
        // result so equal constants share one String.
        for (int index = 0; index < cs.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 77;
                    break;
            }
            cs[index] = (char) (cs[index] ^ key);
        }
        return new String(cs).intern();
    }

    /**
     * The unchecked cast to the inferred type parameter lets a checked Throwable escape without a
     * throws clause. The RuntimeException return type lets callers write throw rethrow(...),
     * although the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
