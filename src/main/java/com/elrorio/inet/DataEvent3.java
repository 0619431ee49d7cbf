/*
 * Event that holds two non-null byte arrays and a byte stream, stored without copying. It is
 * handed to handlers by casting each one to ChannelOpenListener.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Event carrying two byte arrays and a byte stream.
 */
public class DataEvent3 extends BaseEvent {

    final private byte[] prefix;
    final private byte[] suffix;
    final private ByteStream source;

    public DataEvent3(SessionContext session, byte[] prefix, byte[] suffix, ByteStream source) {
        super(session);
        Assert.notNull(prefix);
        this.prefix = prefix;
        Assert.notNull(suffix);
        this.suffix = suffix;
        Assert.notNull(source);
        this.source = source;
    }

    public byte[] getPrefix() {
        return prefix;
    }

     public byte[] getSuffix() {
        return suffix;
    }

    public ByteStream getSource() {
        return source;
    }

    /**
     * A handler that does not implement ChannelOpenListener makes this cast throw
     * ClassCastException; handle44 receives this event.
     */
    protected void accept(EventHandler eventHandler) {
        ((ChannelOpenListener) eventHandler).handle44(this);
    }

}
