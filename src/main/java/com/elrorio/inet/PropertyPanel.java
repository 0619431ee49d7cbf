/*
 * Reads a PropertyPanel packet from a stream as a long value, a text token and then a
 * SessionSettings. It builds the panel from the token and the session, then sets the value.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Packet;

import java.io.IOException;
import java.io.InputStream;

public class PropertyPanel extends PathEntry
{
    public PropertyPanel(String token, SessionSettings session)
    {
        super(token, session);
    }

    /**
     * The three fields must be read in exactly this order. The cast throws ClassCastException if
     * readFrom2 returns a type other than SessionSettings.
     */
    public static Packet readFrom(InputStream in)
        throws IOException
    {
        long value = LongCodec.readLongValue(in);
        String token = ByteBlock.readText(in);
        SessionSettings session = (SessionSettings)SessionSettings.readFrom2(in);
        Packet result = new PropertyPanel(token, session);
        result.setValue(value);
        return result;
    }
}
