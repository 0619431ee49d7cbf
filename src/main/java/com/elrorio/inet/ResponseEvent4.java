/*
 * A context event that carries the handler it came from and a response body supplied by a
 * StateChangeListener. setBody stores a non-null body and marks the event handled in one step, so
 * a listener that supplies a body is what meets the handled check in dispatch.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ResponseEvent4 extends ContextEvent {

    private final AbstractBoundHandler source;
    /**
     * Stays null until setBody is called.
     */
    private byte body[];


    public ResponseEvent4(SessionContext connection, AbstractBoundHandler source) {
        super(connection);
        // source is stored without the null check that setBody applies to body.
        this.source = source;
    }

    public AbstractBoundHandler getSource() {
        return source;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        Assert.notNull(body);
        this.body = body;
        setHandled();
    }

    public ResponseEvent4 dispatch()
            throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((StateChangeListener) handler).onStateChange(this);
    }
}
