package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The message that closes a channel (SSH_MSG_CHANNEL_CLOSE), for the recipient's channel.
 */
public class ChannelControlMessage extends Message implements Acceptor, Visitable
{
    public static final int MESSAGE_TYPE = 97;

    private final long recipientChannel;

    public static ChannelControlMessage readFrom(InputStream stream) throws IOException
    {
        Assert.notNull(stream);
        return new ChannelControlMessage(LongCodec.read(stream));
    }

    public ChannelControlMessage(long recipientChannel)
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
