/*
 * Thread that polls a session once per second while it awaits its end and adds up the elapsed
 * time; once the total reaches the session's timeout, it marks the owner initialized, closes the
 * session and removes it through Exchange.sessionOf.
 */
package com.elrorio.inet.connection;

class TimeoutWatchdog extends Thread {

    private Exchange session = null;
    private final Exchange owner;

    public TimeoutWatchdog(Exchange owner, Exchange session) {
        super();
        this.owner = owner;
        this.session = session;
    }

    public void run() {
        long sessionTime = 0;
        // Checks once per second whether the session's timeout has elapsed
        while (session.isAwaitingEnd()) {
            try {
                // Interruptions are ignored, and 1000 is added even if sleep returns early.
                sleep(1000);
            } catch (Exception ignore) {}
            sessionTime += 1000;

            // With a timeout of 3000, this passes on the third pass of the loop.
            if (sessionTime >= session.getTimeout()) {
                Exchange.setInitialized(owner, true);
                session.close();
                Exchange.sessionOf(owner).removeExchange(session);
            }
        }
    }
}
