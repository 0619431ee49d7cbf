/*
 * Event that gathers classes from the handlers it visits: dispatch runs them, each adds classes
 * through addClass, and getClasses returns a fresh array in insertion order, duplicates kept.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class ClassListQueryEvent extends Event {

    private final List classes = new ArrayList();

    public ClassListQueryEvent(EventContext context) {
        super(context);
    }

    public Class[] getClasses() {
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    public void addClass(Class c) {
        Assert.notNull(c);
        classes.add(c);
    }

    public ClassListQueryEvent dispatch() {
        iterateHandlers();
        return this;
    }

    /**
     * Every handler bound for this event must implement ServiceEventListener, or the cast fails.
     */
    protected void accept(EventHandler handler) {
        ((ServiceEventListener) handler).onClassListQuery(this);
    }
}
