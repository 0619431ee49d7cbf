package com.elrorio.inet.mft.management.server;

import com.elrorio.util.application.ApplicationDestroyedEvent;

/**
 * Run when the virtual machine shuts down: tells the server's parts that the application ends,
 * then stops the transactional file manager.
 */
class ApplicationShutdownTask implements Runnable {

    private final ServerApplication application;

    ApplicationShutdownTask(ServerApplication application) {
        this.application = application;
    }

    public void run() {
        new ApplicationDestroyedEvent(application).fire();
        application.stopFileManager();
    }
}
