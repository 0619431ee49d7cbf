package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Runs the quit action when the main frame's window is closing.
 *
 * @see QuitAction
 */
class WindowCloseAdapter extends WindowAdapter {

    private final MainFrame owner;

    WindowCloseAdapter(MainFrame owner) {
        this.owner = owner;
    }

    public void windowClosing(WindowEvent e) {
        new QuitAction(MainFrame.getContextOf(owner)).actionPerformed(null);
    }
}
