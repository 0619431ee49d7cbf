/*
 * A TimerTask that asks the JVM to run garbage collection each time its timer fires.
 */
package com.elrorio.inet.mft.management.server;

import java.util.TimerTask;

class GarbageCollectionTask extends TimerTask {

    private final ServerApplication application;

    GarbageCollectionTask(ServerApplication application) {
        super();
        this.application = application;
    }

    /**
     * System.gc is only a request, and the JVM may ignore it.
     */
    public void run() {
        System.gc();
    }
}
