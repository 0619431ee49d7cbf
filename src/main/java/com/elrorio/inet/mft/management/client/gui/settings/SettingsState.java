package com.elrorio.inet.mft.management.client.gui.settings;

/**
 * A switch that the code beside it reads and flips; it changes nothing that is shown or sent.
 */
public final class SettingsState {

    public static int flag;

    private SettingsState() {
    }
}
