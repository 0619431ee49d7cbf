/*
 * Notification carrying a written transfer record to LogBatchEventHandler instances. It holds only
 * the record, which must not be null, and it never requires a handler to respond.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class EntryWrittenEvent extends Event {
    private final TransferRecord entry;

    public EntryWrittenEvent(EventContext in, TransferRecord entry) {
        super(in);
        Assert.notNull(entry);
        this.entry = entry;
    }

    public TransferRecord getEntry() {
        return entry;
    }

    /**
     * Made public so that handlers can mark the event handled.
     */
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Iterates the handlers and returns this without checking that the event was handled.
     */
    public EntryWrittenEvent dispatch() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((LogBatchEventHandler) handler).onLogBatch(this);
    }
}
