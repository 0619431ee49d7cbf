/*
 * Task that offers one event to an array of triggers in order, calling process on each.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.Event;
import com.elrorio.util.task.AbstractTask;

public final class TriggerDispatchTask extends AbstractTask {

    private final Trigger[] triggers;
    private final Event event;

    public TriggerDispatchTask(Trigger[] triggers, Event event) {
        this.triggers = triggers;
        this.event = event;
    }

    protected void execute() throws Exception {
        // The static flag is read once before the loop. When it is true, only triggers[0]
        // processes the event; an empty array processes nothing, and an exception from process
        // ends the loop.
        boolean skipActionDebug = AbstractTrigger.active;
        for (int i = 0; i < triggers.length; i++) {
            triggers[i].process(event);
            if (skipActionDebug) {
                break;
            }
        }
    }

}
