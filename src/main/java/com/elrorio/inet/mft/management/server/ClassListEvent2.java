package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the classes of the data store services.
 */
public class ClassListEvent2 extends Event {

    private final List classes = new ArrayList();

    public ClassListEvent2(EventContext context) {
        super(context);
    }

    public Class[] getClasses() {
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    public void addClass(Class clazz) {
        Assert.notNull(clazz);
        classes.add(clazz);
    }

    public ClassListEvent2 dispatch() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((FileStoreQueryHandler) handler).handleClassQuery(this);
    }
}
