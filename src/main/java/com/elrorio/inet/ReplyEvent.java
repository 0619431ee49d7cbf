package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * The ReplyEvent carries an id and, once handled, a reply connection.
 *
 */
public class ReplyEvent extends ContextEvent {
    private final long id;
    private MultiplexedConnection reply;

    /**
     * Constructs a new event with the specified id.
     */
    public ReplyEvent(SessionContext ctx, long id) {
        super(ctx);
        this.id = id;
    }

    /**
     * Returns the id.
     */
    public long getId() {
        return id;
    }

    public MultiplexedConnection getReply() {
        return reply;
    }

    public void setReply(MultiplexedConnection reply) {
        Assert.notNull(reply);
        this.reply = reply;
        setHandled();
    }

    public ReplyEvent fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ChannelEventHandler) handler).handle(this);
    }
}
