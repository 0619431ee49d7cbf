/*
 * Event that gathers Class objects: dispatch hands it to each ClassListEventHandler, which calls
 * addClass, and getClasses returns them in insertion order.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class ClassListEvent extends Event {
    private final List classes;


            public ClassListEvent(EventContext context) {
        super(context);
        this.classes = new ArrayList();
    }


            public Class[] getClasses() {
        // Returns a new array on each call, so changing it does not affect the list.
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }


            public void addClass(Class clazz) {
        // Null is rejected, and duplicates are kept.
        Assert.notNull(clazz);
        classes.add(clazz);
    }


            public ClassListEvent dispatch() {
        iterateHandlers();
        return this;
    }


            protected void accept(EventHandler handler) {
        ((ClassListEventHandler) handler).onEvent(this);
    }
}
