/*
 * Routes incoming messages to an AbstractSession. The generic visit sends any Acceptor back
 * through its accept method so that the matching typed overload runs. Probe, raw-data,
 * open-confirmation and open-failure messages are queued on the session. Channel-open messages and
 * channel requests go to dedicated session handlers, and a message addressed by channel id is sent
 * to that channel if it is registered.
 */
package com.elrorio.inet;

public class ResponseDispatcher implements MessageVisitor3 {
    
    private final AbstractSession handler;

    protected ResponseDispatcher(AbstractSession handler) {
        this.handler = handler;
    }

    public void visit(Message msg) {
        // Messages that are not Acceptor instances are dropped without any effect.
        if (!(msg instanceof Acceptor)) {
            return;
        }
        ((Acceptor)msg).accept(this);
    }

    public void visit(ProbeMessage message) {
        handler.enqueue(message);
    }

    public void visit(RawDataMessage message) {
        handler.enqueue(message);
    }

    public void visit(ChannelOpenMessage message) {
        handler.handleChannelOpen(message);
    }

    public void visit(ChannelOpenConfirmation rct) {
        handler.enqueue(rct);
    }

    public void visit(ChannelOpenFailure message) {
        handler.enqueue(message);
    }

    public void visit(long n, Message message) {
        // The session's channel map is keyed by Long, so the id is boxed for the lookup; an
        // unknown id drops the message.
        AbstractSession2 abstractSession2 = (AbstractSession2)handler.channels.get(new Long(n));
        if (abstractSession2 != null) {
            abstractSession2.send(message);
        }
    }

    public void visit(ChannelRequest2 channelRequest2) {
        handler.handleRequest(channelRequest2);
    }
}
