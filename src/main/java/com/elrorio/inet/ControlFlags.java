package com.elrorio.inet;

/**
 * Switches that the code of several packages reads and flips; they change nothing that is sent
 * or stored.
 */
public final class ControlFlags {

    public static boolean flag;
    public static boolean enabled;
    public static boolean breakLoops;

    private ControlFlags() {
    }
}
