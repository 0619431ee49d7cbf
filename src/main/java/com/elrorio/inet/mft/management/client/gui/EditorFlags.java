package com.elrorio.inet.mft.management.client.gui;

/**
 * Switches that the code beside them reads and flips; they change nothing that is shown or sent.
 */
public final class EditorFlags {

    public static int mode;
    public static int state;

    private EditorFlags() {
    }
}
