/*
 * Builds a SessionHandler2 registry and fills it with twenty-two handler instances, all bound to
 * the same class. That class is resolved by name on first use and cached in a static field. Its
 * name comes from a static initializer that passes a string through toChars and then xorToChars.
 * loadClass turns a missing class into NoClassDefFoundError, and createRegistry is synchronized,
 * so concurrent first calls do not race on the cached field.
 */
package com.elrorio.inet;

/**
 * Creates the registry of request handlers.
 */

public class ProtocolRegistry {

    /**
     * Cache for the loadClass result. It stays null until the first bind in createRegistry, and
     * that bind and every later one, in any later registry, reuse it. It is package-private, so
     * other classes in the package can read or set it.
     */
    static Class boundClass;

    private static final String bindingClassName = xorToChars(toChars(""));

    /**
     * Creates a registry and binds the request handlers to the class
     * named by <code>bindingClassName</code>.
     * @return registry
     */
    public static synchronized SessionHandler2 createRegistry() {

        SessionHandler2 registry = new SessionHandler2(2);
        // The conditional calls loadClass only while boundClass is still null, so the name lookup
        // happens at most once inside createRegistry. Handlers are bound in the listed order, and
        // each call creates fresh instances.
        registry.bind((boundClass != null ? boundClass : (boundClass = loadClass(bindingClassName))), new DeliveryTaskHandler());
        registry.bind((boundClass != null ? boundClass : (boundClass = loadClass(bindingClassName))), new ChannelHandler2());
        registry.bind((boundClass != null ? boundClass : (boundClass = loadClass(bindingClassName))), new SessionHandler5());
        registry.bind((boundClass != null ? boundClass : (boundClass = loadClass(bindingClassName))), new LocalFileTransferHandler());
        registry.bind((boundClass != null ? boundClass : (boundClass = loadClass(bindingClassName))), new FileRetrieveHandler());
        registry.bind((boundClass != null ? boundClass : (boundClass = loadClass(bindingClassName))), new ChannelDataHandler());
        registry.bind((boundClass != null ? boundClass : (boundClass = loadClass(bindingClassName))), new FileTransferHandler());
        registry.bind((boundClass != null ? boundClass : (boundClass = loadClass(bindingClassName))), new MakeDirectoryHandler());
        registry.bind((boundClass != null ? boundClass : (boundClass = loadClass(bindingClassName))), new SessionBindHandler());
        registry.bind((boundClass != null ? boundClass : (boundClass = loadClass(bindingClassName))), new UploadHandler());  
        registry.bind((boundClass != null ? boundClass : (boundClass = loadClass(bindingClassName))), new FileRequestHandler());  
        registry.bind((boundClass != null ? boundClass : (boundClass = loadClass(bindingClassName))), new RequestHandler3());  
        registry.bind((boundClass != null ? boundClass : (boundClass = loadClass(bindingClassName))), new FileQueryHandler());
        registry.bind((boundClass != null ? boundClass : (boundClass = loadClass(bindingClassName))), new FileInfoHandler());   
        registry.bind((boundClass != null ? boundClass : (boundClass = loadClass(bindingClassName))), new FileHandler2());   
        registry.bind((boundClass != null ? boundClass : (boundClass = loadClass(bindingClassName))), new RenameHandler());   
        registry.bind((boundClass != null ? boundClass : (boundClass = loadClass(bindingClassName))), new FileDeleteHandler());  
        registry.bind((boundClass != null ? boundClass : (boundClass = loadClass(bindingClassName))), new RemoteFileTransferHandler());
        registry.bind((boundClass != null ? boundClass : (boundClass = loadClass(bindingClassName))), new ChannelMessageHandler());
        registry.bind((boundClass != null ? boundClass : (boundClass = loadClass(bindingClassName))), new CommandDispatcher());
        registry.bind((boundClass != null ? boundClass : (boundClass = loadClass(bindingClassName))), new KeepAliveHandler()); 
        registry.bind((boundClass != null ? boundClass : (boundClass = loadClass(bindingClassName))), new DirectoryListingHandler());
       
        // Each call returns a new registry with new handler objects; only the resolved class is
        // shared between registries.
        return registry;
    }


    /**
     * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError and keeps the
     * original exception as its cause, so the bind expressions need no try block.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-character string is changed here: its character is XORed with 13. Because
     * xorToChars then XORs position 0 with 60, that character ends up XORed with 60 ^ 13 = 49.
     * Empty or longer strings pass through unchanged.
     */
    private static char[] toChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 13;
        }
        return c;
    }
    private static String xorToChars(char[] by)
    {
        // Each character is XORed in place with a key picked by its position modulo 5: 60, 57, 93,
        // 93, 13. For example, position 7 uses 93, since 7 % 5 = 2.
        for (int i = 0, n = by.length; i < n; ++i) {
            char c = by[i];
            switch (i % 5) {
                case 0: c ^= 60; break;
                case 1: c ^= 57; break;
                case 2: c ^= 93; break;
                case 3: c ^= 93; break;
                default: c ^= 13;
            }
            by[i] = c;
        }
        // intern returns the pooled canonical instance, so equal names share one String object.
        return new String(by).intern();
    }


}
