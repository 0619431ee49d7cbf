/*
 * Base for domain event triggers: keeps a non-null Domain and a list of Trigger objects guarded by
 * this object's lock, and fireEvent snapshots that list and runs the dispatch on a new thread
 * through TriggerDispatchTask.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.Event;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTrigger implements Destroyable {

    protected final Domain domain;
    protected final List triggers;
    public static boolean active;
    public static boolean breakFlag;

    protected AbstractTrigger(Domain domain) {
        Assert.notNull(domain);
        this.domain = domain;
        this.triggers = new ArrayList();
    }

    public Domain getDomain() {
        return domain;
    }

    public synchronized Trigger[] getTriggers() {
        return (Trigger[]) triggers.toArray(new Trigger[triggers.size()]);
    }

    /**
     * Stamps the trigger with this domain before adding it; the same trigger may be added twice.
     */
    public synchronized void addTrigger(Trigger trigger) {
        trigger.setDomain(domain);
        triggers.add(trigger);
    }

    public synchronized void removeTrigger(Trigger trigger) {
        triggers.remove(trigger);
    }

    protected synchronized void fireEvent(Event e) {
        Trigger[] copy = (Trigger[]) triggers.toArray(new Trigger[triggers.size()]);
        // Dispatch runs outside the lock, so triggers added or removed afterwards do not see this
        // event.
        new Thread(new TriggerDispatchTask(copy, e)).start();
    }
}
