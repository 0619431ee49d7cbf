package com.elrorio.inet;

/**
 * A switch that the code beside it reads and flips; it changes nothing that is sent or stored.
 */
public final class DebugState {

    public static boolean enabled;

    private DebugState() {
    }
}
