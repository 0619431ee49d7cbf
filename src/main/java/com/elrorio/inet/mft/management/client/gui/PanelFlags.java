package com.elrorio.inet.mft.management.client.gui;

/**
 * Switches that the code beside them reads and flips; they change nothing that is shown or sent.
 */
public final class PanelFlags {

    public static int flag;
    public static boolean enabled;

    private PanelFlags() {
    }
}
