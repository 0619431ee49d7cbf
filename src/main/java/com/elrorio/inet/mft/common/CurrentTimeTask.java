/*
 * Timer task that, on each scheduled run, fires a new CurrentTimeEvent for the domain it was built
 * with.
 */
package com.elrorio.inet.mft.common;

import java.util.TimerTask;

class CurrentTimeTask extends TimerTask {

    private final Domain source;

    CurrentTimeTask(Domain source) {
        this.source = source;
    }

    public void run() {
        new CurrentTimeEvent(source).fire();
    }
}
