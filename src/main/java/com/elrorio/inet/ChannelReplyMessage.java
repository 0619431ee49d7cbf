package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The message that answers that a channel request failed (SSH_MSG_CHANNEL_FAILURE), for the recipient's channel.
 */
public class ChannelReplyMessage extends Message implements Acceptor, Visitable
{
    public static final int MESSAGE_TYPE = 100;

    private final long recipientChannel;

    public static ChannelReplyMessage readFrom(InputStream stream) throws IOException
    {
        Assert.notNull(stream);
        return new ChannelReplyMessage(LongCodec.read(stream));
    }

    public ChannelReplyMessage(long recipientChannel)
    {
        super(MESSAGE_TYPE);
        this.recipientChannel = recipientChannel;
    }

    public void writeTo(OutputStream stream) throws IOException
    {
        super.writeTo(stream);
        LongCodec.write(recipientChannel, stream);
    }

    public void accept(MessageVisitor3 visitor)
    {
        Assert.notNull(visitor);
        visitor.visit(recipientChannel, this);
    }

    public void accept(MessageVisitor2 visitor)
    {
        Assert.notNull(visitor);
        visitor.visit(this);
    }
}
