package com.elrorio.inet.mft.management.client.gui;

/**
 * Switches that the code beside them reads and flips; they change nothing that is shown or sent.
 */
public final class GuiFlags {

    public static int initCount;
    public static boolean enabled;
    public static int counter;

    private GuiFlags() {
    }
}
