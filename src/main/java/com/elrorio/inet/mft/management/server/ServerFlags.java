/*
 * A ServerException subclass with two public static boolean flags, both false by default.
 */
package com.elrorio.inet.mft.management.server;

public class ServerFlags extends ServerException {
    public ServerFlags() {
        super();
    }

    public static boolean enabled2;
    public static boolean breakOnFirst;
}
