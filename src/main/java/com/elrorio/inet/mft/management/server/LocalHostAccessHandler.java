/*
 * Checks that the host named in a license resolves to an address bound on this machine, and denies
 * the LicensePermissionRequest otherwise. The constructor registers the handler with the event
 * context under a class that is loaded by name and cached in a static field. handle resolves the
 * license host, walks the network interfaces and their addresses, and returns as soon as one
 * address matches. If no address matches, or a lookup or interface query fails, the request is
 * denied.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LocalHostAccessHandler
    implements ServiceEventHandler {

    /**
     * Set only in the constructor, after the null check.
     */
    private final EventContext context;

    private final Logger logger;


    /**
     * Binding key for the event context. It is loaded on first use and shared by all instances
     * because it is static.
     */
    static Class contextClass;

    private static final String[] encodedNames = new String[] {
        decodeString(
            decodeChars("")),
        decodeString(
            decodeChars("")),
        decodeString(
            decodeChars("")),
        decodeString(
            decodeChars(""))};

    public LocalHostAccessHandler(EventContext context) {
        // Fails before anything is registered, so a null context never leaves a half-bound
        // handler.
        Assert.notNull(context);    
        this.context = context;

        logger = Logger.getLogger(encodedNames[2]);
        context
            .bind(
                contextClass == null
                    ? (contextClass = classForName(encodedNames[3]))
                    : contextClass,
                this);
    }

    public void handle(LicensePermissionRequest event) {
        boolean stopScan = LicensePermissionRequest.count != 0;

        // A license with no host is not tied to a machine, so the request is left as it is.
        String host = event.getLicense().getHost();
        if (host == null) {
            return;
        }

        try {
            // One name can resolve to several addresses, and a match on any one of them is enough.
            // An unknown host throws, and the catch below turns that into a denial.
            List requestedHosts = Arrays.asList(InetAddress.getAllByName(host));
            Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface intf = (NetworkInterface) interfaces.nextElement();
                Enumeration hosts = intf.getInetAddresses();
                while (hosts.hasMoreElements()) {
                    InetAddress address = (InetAddress) hosts.nextElement();
                    if (requestedHosts.contains(address)) {
                        return;
                    }
                    if (stopScan) {
                        break;
                    }
                }
                if (stopScan) {
                    break;
                }
            }
            // Reached only when no local address matched; the denial carries a fixed message.
            event.setDenied(new PermissionException(encodedNames[0]));
        }
        catch (Exception ex) {
            // The exception is not passed to the logger; it travels only as the cause inside the
            // PermissionException.
            logger.log(Level.WARNING, encodedNames[1]);
            event.setDenied(new PermissionException(ex.getMessage(), ex));
        }
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError with the original as its
     * cause, so the lazy binding ternary needs no try block.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            throw sneakyThrow(new NoClassDefFoundError().initCause(ex));
        }
    }

    /**
     * Returns a new array on each call, so decodeString can change it in place.
     */
    private static char[] decodeChars(String value) {
        char[] result = value.toCharArray();
        // single-char strings get an extra XOR on their only char
        if (result.length == 1) {
            result[0] ^=
                '5';
        }
        return result;
    }

    /**
     * Each character is XORed with one of five constants chosen by its index modulo 5, and the
     * result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= // five-key rotating XOR
                (i % 5 == 0)
                    ? '\024'
                    : (i % 5 == 1)
                        ? '\035'
                        : (i % 5 == 2)
                            ? 'r'
                            : (i % 5 == 3)
                                ? 'P'
                                : '5';
        }
        return new String(chars).intern();
    }

    // rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the throwable is rethrown unchanged, even a checked one.
        throw (T) thrown;
    }
}
