/*
 * Routes incoming channel messages into a session's buffers and reply queue by double dispatch:
 * visit(Message) calls accept on Visitable messages, which calls back into the matching overload.
 * Data is trimmed to the sender's available window, charged against it and queued on the input
 * buffer. Window adjustments grow the output buffer, replies and control messages are queued for
 * the session, and a control message also closes it.
 */
package com.elrorio.inet;

public class BufferedWriteHandler implements MessageVisitor2 {
    //~ Instance fields ------------------------------------------------------

    private final AbstractSession2 session;

    //~ Constructors ---------------------------------------------------------

    /**
     * Constructor.
     *
     * @param target target session
     */
    protected BufferedWriteHandler(AbstractSession2 target) {
        session = target;
    }

    //~ Methods --------------------------------------------------------------

    /**
     * @see com.elrorio.inet.MessageVisitor2#visit(ChannelDataMessage)
     */
    public void visit(ChannelDataMessage message) {
        // Locking on the sender keeps the window check in trimToLimit and the consume call
        // together, so another thread holding the same lock cannot spend the window in between.
        synchronized (session.sender) {
            byte[] data = message.getData();
            data = trimToLimit(data);
            int dataLength = data.length;
            // Data that trimming has emptied is dropped without consuming window or enqueueing an
            // empty block.
            if (dataLength <= 0) {
                return;
            }
            session.sender.consume(dataLength);
            session.inputBuffer.enqueue(data);
        }
    }

    protected byte[] trimToLimit(byte[] payload) {
        // When the window covers the whole payload, the same array is returned without copying;
        // otherwise a leading prefix is copied into a new array.
        if (session.sender.available() >= payload.length) {
            return payload;
        }
        byte[] result = new byte[payload.length - session.sender.available()];
        System.arraycopy(payload, 0, result, 0, result.length);
        return result;

    }

    /**
     * @see com.elrorio.inet.MessageVisitor2#visit(ChannelMessage)
     */
    public void visit(ChannelMessage message) {
        session.inputBuffer.close();
    }

    /**
     * @see com.elrorio.inet.MessageVisitor2#visit(ChannelDataMessage2)
     */
    public void visit(ChannelDataMessage2 message) {
        session.channelInput.feed(message.getDataTypeCode(), message.getData());
    }

    /**
     * @see com.elrorio.inet.MessageVisitor2#visit(ChannelRequestMessage)
     */
    public void visit(ChannelRequestMessage message) {
    }

    /**
     * @see com.elrorio.inet.MessageVisitor2#visit(ChannelReplyMessage)
     */
    public void visit(ChannelReplyMessage message) {
        session.enqueueReply(message);
    }

    /**
     * @see com.elrorio.inet.MessageVisitor2#visit(RecipientChannelMessage)
     */
    public void visit(RecipientChannelMessage message) {
        session.enqueueReply(message);
    }

    /**
     * @see com.elrorio.inet.MessageVisitor2#visit(ChannelWindowAdjust)
     */
    public void visit(ChannelWindowAdjust message) {
        session.outputBuffer.addWindow(message.getBytesToAdd());
    }

    /**
     * @see com.elrorio.inet.MessageVisitor2#visit(ChannelControlMessage)
     */
    public void visit(ChannelControlMessage message) {
        // The reply is queued before close, so it is already in the queue when the session shuts
        // down.
        session.enqueueReply(message);
        session.close();
    }

    public void visit(Message message) {
        // Messages that are not Visitable are ignored silently.
        if (!(message instanceof Visitable)) {
            return;
        }

        ((Visitable) message).accept(this);
    }

}
