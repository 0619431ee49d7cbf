/*
 * Runnable that calls processMessages on the given session on whichever thread runs it.
 */
package com.elrorio.inet;

class TaskRunner implements Runnable {
    private final AbstractSession target;

    TaskRunner(AbstractSession target) {
        this.target = target;
    }

    public void run() {
        target.processMessages();
    }
}
