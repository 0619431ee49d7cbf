/*
 * Console client entry point. main registers the BouncyCastle provider and then builds the
 * application. The constructor sets SSL defaults, creates the client bootstrap and the console
 * init handler against this context, installs a shutdown hook, binds itself to a class loaded by
 * name, and fires ApplicationInitEvent. start then fires ApplicationStartedEvent. String lookups
 * are answered from a resource bundle in the English locale.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.mft.management.client.ClientBootstrap;
import com.elrorio.inet.util.ssl.SSLContextTools;
import com.elrorio.util.application.ApplicationInitEvent;
import com.elrorio.util.application.ApplicationStartedEvent;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.resources.GetStringRequest;

import java.security.Security;
import java.util.Locale;
import java.util.ResourceBundle;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class ConsoleClientApplication extends CommonEventContext implements GetStringRequest.Handler {
    private static final String sslDefaultsName;
    private static final String bundleName;

    static {
        sslDefaultsName = decode(toKey(""));
        bundleName = decode(toKey(""));
    }

    private static final String boundClassName = decode(toKey(""));

    public static void main(String[] args) throws Exception {
        // The provider is registered before the constructor runs, so it is already present when
        // SSL defaults are set up there.
        Security.addProvider(new BouncyCastleProvider());
        new ConsoleClientApplication().start();
    }

    private ConsoleClientApplication() throws Exception {
        SSLContextTools.initDefaults(sslDefaultsName);
        new ClientBootstrap(this);
        new ConsoleInitHandler(this);
        setShutdownHook();
        // The class is loaded by name on first use and cached in boundClass, so later binds reuse
        // it.
        bind(boundClass == null ? (boundClass = loadClass(boundClassName)) : boundClass, this);
        // The init event is fired last, after the handlers and the shutdown hook are in place.
        new ApplicationInitEvent(this).fire();
    }

    public void handle(GetStringRequest request) {
        // The bundle is looked up again on every request, always in English. An unknown code makes
        // getString throw MissingResourceException.
        ResourceBundle bundle = ResourceBundle.getBundle(bundleName, Locale.ENGLISH);
        request.setValue(bundle.getString(request.getCode()));
    }

    private void start() {
        new ApplicationStartedEvent(this).fire();
    }

    private void setShutdownHook() {
        // When the JVM exits, this hook thread runs ShutdownTask, which fires the destroy event.
        Runtime.getRuntime().addShutdownHook(new Thread(new ShutdownTask(this)));
    }


    private static char[] toKey(String key) {
        char[] result = key.toCharArray();
        // Only a one-character input is XORed with 69.
        if (result.length == 1) {
            result[0] ^= 69;
        }
        return result;
    }

    private static String decode(final char[] key) {
        int size;
        for (int length = (size = key.length) > 0 ? 0 : 0; length < size; ++length) {
            final char[] array = key;
            final int n = length;
            // Each character is XORed by index mod 5. For example, index 4 gives 4 % 5 = 4, so 'E'
            // is used.
            array[n] ^= ((length % 5 != 0) ? ((length % 5 != 1) ? ((length % 5 == 2) ? '\u0029' : ((length % 5 == 3) ? 'D' : 'E')) : '\u0013') : ',');
        }
        return new String(key).intern();
    }

    static Class boundClass;

    static Class loadClass(String arg) {
        try {
            return Class.forName(arg);
        }
        catch (ClassNotFoundException ex) {
            // The checked ClassNotFoundException is rethrown as an unchecked NoClassDefFoundError
            // that keeps the original as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
}
