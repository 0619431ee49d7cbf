package com.elrorio.inet.mft.management.server;

/**
 * The classes that the SFTP server session binds its handlers to, looked up once by name.
 */
final class TypeCache {

    static Class handlerType;
    static Class serviceType;
    static Class componentType;

    private TypeCache() {
    }

    static Class load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
