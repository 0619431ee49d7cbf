/*
 * Event that gathers classes from PasswordListener handlers. The caller fires it and reads the
 * gathered array from the same instance. accept passes the event to each handler's
 * handlePasswordClass, where addClass is called.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class PasswordClassEvent extends Event {

    private final List classes = new ArrayList();

    public PasswordClassEvent(EventContext eventcontext) {
        super(eventcontext);
    }

    /**
     * Each call returns a new array in insertion order, keeping any duplicates.
     */
    public Class[] getClasses() {
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    /**
     * Null is rejected, so getClasses never returns null entries.
     */
    public void addClass(Class pClass) {
        Assert.notNull(pClass);
        classes.add(pClass);
    }

    /**
     * Returns this so a caller can chain fire() and getClasses().
     */
    public PasswordClassEvent fire() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler eventhandler) {
        ((PasswordListener) eventhandler).handlePasswordClass(this);
    }
}
