/*
 * A Runnable that makes the given MainFrame visible when run, so showing the window can be
 * scheduled.
 */
package com.elrorio.inet.mft.management.client.gui;

class WindowShower implements Runnable {
    private final MainFrame window;

    WindowShower(MainFrame window) {
        this.window = window;
    }

    public void run() {
        window.setVisible(true);
    }
}
