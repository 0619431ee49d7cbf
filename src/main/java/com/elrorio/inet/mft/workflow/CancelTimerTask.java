/*
 * Adapts an action to java.util.Timer scheduling: when the timer fires, run() cancels the wrapped
 * action.
 */
package com.elrorio.inet.mft.workflow;

import java.util.TimerTask;

final class CancelTimerTask extends TimerTask {

    private final AbstractAction action;

    public CancelTimerTask(AbstractAction action) {
        this.action = action;
    }

    public void run() {
        action.cancel();
    }

}
