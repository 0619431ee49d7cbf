/*
 * Event that carries a VirtualFileDescriptor to its handlers and collects the RemoteResourceInfo
 * that one of them produces. dispatch runs through the handlers, each reached through
 * ServiceEventHandler4.handle, and then asserts that the event was handled. setResult is the only
 * place that marks it handled.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class FileEntryBuilder extends Event {

    private final VirtualFileDescriptor fileDescriptor;
    private RemoteResourceInfo result;

    public FileEntryBuilder(EventContext context, VirtualFileDescriptor fileDescriptor) {
        super(context);
        Assert.notNull(fileDescriptor);
        this.fileDescriptor = fileDescriptor;
    }

    public VirtualFileDescriptor getFileDescriptor() {

        return fileDescriptor;
    }

    public RemoteResourceInfo getResult() {

        return result;
    }

    /**
     * A null result is rejected. Storing a result also marks the event handled, which is what lets
     * dispatch pass its check.
     */
    public void setResult(RemoteResourceInfo result) {
        Assert.notNull(result);
        this.result = result;
        setHandled();
    }

    protected void accept(EventHandler handler) {
        ((ServiceEventHandler4) handler).handle(this);
    }

    public FileEntryBuilder dispatch() throws HandleException {
        // Handlers run first and the check comes second, so dispatch fails with HandleException
        // when no handler called setResult.
        iterateHandlers();
        assertHandled();
        return this;
    }
}
