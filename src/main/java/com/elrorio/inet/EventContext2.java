/*
 * Base event context that wires message codecs into a session and sends a closing parameter
 * message. registerOptions stores each codec twice in the session's options, by numeric type for
 * decoding incoming packets and by message class for encoding outgoing ones, which is how
 * PacketProcessor later finds it.
 */
package com.elrorio.inet;

import com.elrorio.util.event.CommonEventContext;

public abstract class EventContext2
extends CommonEventContext {
    public static int eventCount;
    private static final String DEFAULT_PARAMETER = decode(toChars(""));

    // registers each codec under its message type and under each message class it handles
    protected void registerOptions(SessionContext sctx, MessageCodec5[] codecs) {
        for (int i = 0; i < codecs.length; ++i) {
            MessageCodec5 codec = codecs[i];
            // A boxed Integer key matches the new Integer(messageType) lookup in PacketProcessor
            // by equal value, not by identity.
            sctx.setOption(new Integer(codec.getType()), codec);
            Class<?>[] msgTypes = codec.getMessageClasses();
            for (int k = 0; k < msgTypes.length; ++k) {
                sctx.setOption(msgTypes[k], codec);
            }
        }
    }

    protected void sendMessage(SessionContext sctx, int type, String value) {
        SessionContext sessionContext = sctx;
        synchronized (sessionContext) {
            ParameterRequest req = ParameterRequest.create(sctx, type, value, DEFAULT_PARAMETER);
            req.send();
            // The session is closed straight after the send, inside the same lock, so no other
            // code synchronizing on it can use it in between.
            sctx.close();
        }
    }

    // flips the only character of a one-character constant before decoding
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x25);
        }
        return chars;
    }

    // XOR-decodes a constant with a five-value key
    private static String decode(char[] chars) {
        int length = chars.length;
        int index = 0;
        while (length > index) {
            chars[index] = (char)(chars[index] ^ (index % 5 != 0 ? (index % 5 != 1 ? (index % 5 != 2 ? (index % 5 != 3 ? 37 : 127) : 31) : 3) : 90));
            ++index;
        }
        return new String(chars).intern();
    }
}
