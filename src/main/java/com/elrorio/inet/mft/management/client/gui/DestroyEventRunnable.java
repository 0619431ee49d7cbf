/*
 * Holds an application and fires an ApplicationDestroyedEvent for it when run, so the firing can
 * be handed to anything that accepts a Runnable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.application.ApplicationDestroyedEvent;

class DestroyEventRunnable implements Runnable {
    private final GuiClientApplication application;

    DestroyEventRunnable(GuiClientApplication application) {
        this.application = application;
    }

    public void run() {
        new ApplicationDestroyedEvent(application).fire();
    }
}
