/*
 * Converts a ByteBlockMessage to and from a text form whose fields are joined by SEPARATOR_A: a
 * leading field that toText leaves empty, the payload, the address octets joined by SEPARATOR_B,
 * and the port. parse splits on the same separators. When the payload or address field is empty,
 * it falls back to defaults supplied by the caller.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public final class ConnectionSpecCodec
{
    private ConnectionSpecCodec()
    {
    }

    private static final int FIELD_COUNT = 4;

    private static final String SEPARATOR_A = "";

    private static final String SEPARATOR_B = "";

    private static final String lookupStrings[] = {
            decryptString(decryptChars("")), decryptString(decryptChars(""))
    };


    private static char[] decryptChars(String value0) {
            char[] value = value0.toCharArray();
            if (value.length == 1) {
                value[0] ^= 0x23;
            }
            return value;
    }


    private static String decryptString(char[] value) {
            for (int i = 0, _bound = value.length; i < _bound; i++) {
                value[i] ^= (char) i % 5 == 0 ? 97 : (char) i % 5 == 1 ? 7 :
                        (char) i % 5 == 2 ? 24 : (char) i % 5 == 3 ? 39 : 35;
                _bound = value.length;
            }
            return new String(value).intern();
    }


    /**
     * When endian is false the payload field stays empty, and when source is false the address
     * field stays empty, so parse later substitutes its defaults for them. Each address byte is
     * masked with 0xFF so it prints as 0 to 255; for example, byte -64 prints as 192.
     */
    public static String toText(ByteBlockMessage message, boolean endian, boolean source)
    {
        byte destination[] = message.getAddressBytes();
        int timeout = message.getPort();
        StringBuffer buffer = new StringBuffer();
        buffer.append(SEPARATOR_A);
        if(endian)
           buffer.append(message.getPayload());
        buffer.append(SEPARATOR_A);
        if(source)
        {
            for(int i = 0; i < destination.length; i++)
            {
                if(i > 0)
                    buffer.append(SEPARATOR_B);
                buffer.append(destination[i] & 0xFF);
            }
        }
        buffer.append(SEPARATOR_A);
        buffer.append(timeout);
        buffer.append(SEPARATOR_A);
        return buffer.toString();
    }

    /**
     * Needs at least FIELD_COUNT parts after splitting, and parts[0] is ignored. An empty address
     * field yields sourcePid unchanged. Otherwise exactly four decimal octets are expected, each
     * cast to a byte, so "192" is stored as -64. A non-numeric port or octet throws
     * NumberFormatException.
     */
    public static ByteBlockMessage parse(String in, Payload def, byte sourcePid[])
    {
        String parts[] = StringTools.split(in, SEPARATOR_A, true);
        Assert.greaterOrEqual(parts.length, FIELD_COUNT, lookupStrings[1]);
        Payload endianness = parts[1].length() <= 0 ? def : Payload.fromValue(parts[1]);
        Assert.notNull(endianness);
        byte source[];
        if(parts[2].length() > 0)
        {
            // The address is fixed at four bytes, so only four-octet addresses are accepted here.
            source = new byte[4];
            String octets[] = StringTools.split(parts[2], SEPARATOR_B, false);
            Assert.areEqual(octets.length, source.length, lookupStrings[0]);
            for(int i = 0; i < source.length; i++)
                source[i] = (byte)Integer.parseInt(octets[i]);

        } else
        {
            source = sourcePid;
        }
        Assert.notNull(source);
        int timeout = Integer.parseInt(parts[3]);
        return new ByteBlockMessage(source, timeout, endianness);
    }
}
