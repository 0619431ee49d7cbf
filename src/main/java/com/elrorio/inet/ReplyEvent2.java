package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ReplyEvent2 extends ContextEvent {
    private final byte[] data;
    private byte[] result;

    public ReplyEvent2(final SessionContext context, final byte[] data) {
        super(context);
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getResult() {
        return result;
    }

    public void setResult(final byte[] result) {
        Assert.notNull(result);
        this.result = result;
        this.setHandled();
    }

    public ReplyEvent2 dispatch() throws HandleException {
        this.iterateHandlers();
        this.assertHandled();
        return this;
    }

    @Override
    protected void accept(final EventHandler eventHandler) {
        ((ProgressEventListener)eventHandler).onProgress(this);
    }
}
