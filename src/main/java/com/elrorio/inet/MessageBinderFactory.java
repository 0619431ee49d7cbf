/*
 * Builds a SessionHandler2 with a constructor argument of 3 and binds twenty-four handler
 * instances to it. Every binding uses the same class, which is resolved by name and cached in a
 * static field. Each call creates a new binder and new handler objects, so callers never share
 * handler state through this factory. The method is synchronized on the class, so the lazy cache
 * fill runs under that lock.
 */
package com.elrorio.inet;

public class MessageBinderFactory {
    static Class cachedClass;
    /**
     * Built once at class load by passing the literal through decodeChars and then decodeString.
     */
    private final static String className = decodeString(decodeChars(""));

    public static synchronized SessionHandler2 createBinder() {
        SessionHandler2 binder = new SessionHandler2(3);
        // Only the first binding can find the cache empty; the remaining twenty-three reuse the
        // loaded class.
        binder.bind(cachedClass == null ? cachedClass = loadClass(className) : cachedClass, new StartupListener());
        binder.bind(cachedClass == null ? cachedClass = loadClass(className) : cachedClass, new BindHandler());
        binder.bind(cachedClass == null ? cachedClass = loadClass(className) : cachedClass, new StartupEventHandler());
        binder.bind(cachedClass == null ? cachedClass = loadClass(className) : cachedClass, new ConnectionInitHandler());
        binder.bind(cachedClass == null ? cachedClass = loadClass(className) : cachedClass, new ServerInitHandler());
        binder.bind(cachedClass == null ? cachedClass = loadClass(className) : cachedClass, new ProtocolHandler());
        binder.bind(cachedClass == null ? cachedClass = loadClass(className) : cachedClass, new SessionHandler3());
        binder.bind(cachedClass == null ? cachedClass = loadClass(className) : cachedClass, new ErrorReplyHandler());
        binder.bind(cachedClass == null ? cachedClass = loadClass(className) : cachedClass, new StartupHandler());
        binder.bind(cachedClass == null ? cachedClass = loadClass(className) : cachedClass, new ConnectionErrorHandler());
        binder.bind(cachedClass == null ? cachedClass = loadClass(className) : cachedClass, new ClientEventHandler2());
        binder.bind(cachedClass == null ? cachedClass = loadClass(className) : cachedClass, new DefaultCodecHandler());
        binder.bind(cachedClass == null ? cachedClass = loadClass(className) : cachedClass, new CodecRegistrationHandler());
        binder.bind(cachedClass == null ? cachedClass = loadClass(className) : cachedClass, new TransferHandler());
        binder.bind(cachedClass == null ? cachedClass = loadClass(className) : cachedClass, new ShutdownListener());
        binder.bind(cachedClass == null ? cachedClass = loadClass(className) : cachedClass, new ExceptionHandler());
        binder.bind(cachedClass == null ? cachedClass = loadClass(className) : cachedClass, new FailureHandler());
        binder.bind(cachedClass == null ? cachedClass = loadClass(className) : cachedClass, new ErrorReportingHandler());
        binder.bind(cachedClass == null ? cachedClass = loadClass(className) : cachedClass, new ConnectionRecoveryHandler());
        binder.bind(cachedClass == null ? cachedClass = loadClass(className) : cachedClass, new ResponseHandler());
        binder.bind(cachedClass == null ? cachedClass = loadClass(className) : cachedClass, new CommandEventHandler());
        binder.bind(cachedClass == null ? cachedClass = loadClass(className) : cachedClass, new ProtocolBindingHandler());
        binder.bind(cachedClass == null ? cachedClass = loadClass(className) : cachedClass, new DataReplyHandler());
        binder.bind(cachedClass == null ? cachedClass = loadClass(className) : cachedClass, new CommandHandler());
        // The binder is returned with all handlers bound in the order listed above.
        return binder;

    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked lookup failure into an unchecked error and keeps the original
            // exception as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] decodeChars(final String KINDA_READINESS) {
        char[] carr = KINDA_READINESS.toCharArray();
        if (carr.length == 1) {
            carr[0] ^= 114;
        }
        return carr;
    }

    private static String decodeString(final char[] carr) {
        for (int i = 0, len = carr.length; i < len; i++) {
            // Each character is XORed with a key picked by its index modulo five, so the five keys
            // repeat every five characters.
            carr[i] ^= (char) ((i % 5) == 0 ? 99 : ((i % 5) == 1 ? 53 : ((i % 5) == 2 ? 88 : ((i % 5) == 3 ? 118 : 114))));
        }
        return new String(carr).intern();
    }
}
