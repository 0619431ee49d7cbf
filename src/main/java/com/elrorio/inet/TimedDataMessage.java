package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Timed message carrying a block of data.
 */
public class TimedDataMessage extends TimedMessage {

    private final byte[] data;

    public TimedDataMessage(SessionContext context, long timestamp, byte[] data) {
        super(context, timestamp);
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public String getName() {
        return getClass().getName();
    }

    public String getParametersString() {
        return timestamp + " " + data.length;
    }

    protected void accept(EventHandler listener) {
        ((ResponseEventListener2) listener).processRequest(this);
    }
}
