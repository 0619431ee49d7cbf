package com.elrorio.inet.mft.management.client.gui;

/**
 * A switch that the code beside it reads and flips; it changes nothing that is shown or sent.
 */
public final class SharedFlag {

    public static boolean value;

    private SharedFlag() {
    }
}
