/*
 * A Runnable used as the JVM shutdown hook. When it runs, it fires ApplicationDestroyedEvent on
 * the application.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.application.ApplicationDestroyedEvent;

class ShutdownTask
        implements Runnable {
    private final ConsoleClientApplication application;

    ShutdownTask(ConsoleClientApplication application) {
        this.application = application;
    }

    public void run() {
        new ApplicationDestroyedEvent(application).fire();
    }
}
