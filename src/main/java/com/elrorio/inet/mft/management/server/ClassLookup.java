package com.elrorio.inet.mft.management.server;

/**
 * The classes that the FTP service configurator binds to and recognizes, looked up once by name.
 */
final class ClassLookup {

    static Class contextKeyClass;
    static Class configurationClass;
    static Class handlerServerClass;
    static Class localeHandlerClass;
    static Class serverClass;

    private ClassLookup() {
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
