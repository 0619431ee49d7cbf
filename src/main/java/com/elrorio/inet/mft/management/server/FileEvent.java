/*
 * An event that asks registered handlers to supply the File for a given Domain task. process runs
 * the handlers and then asserts that one of them handled the event. A handler marks it handled by
 * calling setFile.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.io.File;

public class FileEvent extends Event {

    private final Domain task;

    private File file;

    public FileEvent(EventContext context, Domain task) {
        super(context);
        Assert.notNull(task);
        this.task = task;
    }

    public Domain getTask() {
        return task;
    }

    public File getFile() {
        return file;
    }

    /**
     * Setting a non-null file also marks the event handled, which is what lets the assertHandled
     * check in process pass.
     */
    public void setFile(File file) {
        Assert.notNull(file);
        this.file = file;
        setHandled();
    }

    public FileEvent process() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Assumes every handler is a ServerEventHandler. Any other handler type causes a
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ServerEventHandler)handler).handleKey(this);
    }
}
