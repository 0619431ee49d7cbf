package com.elrorio.inet;

/**
 * Session handler that, on handle, binds itself in the client SessionContext under a class
 * resolved by name and cached in boundClass. It then registers its three body codecs on that
 * context. sendStatus and sendError each send an EncryptedPayload2 on the given channel, with
 * codes 2 and 4 and different leading texts, and both reuse strings[1].
 */
public class SessionHandler3 extends FileTransferHandler {

    /**
     * One static array shared by every handler instance, so each session registers the same codec
     * objects.
     */
    private static final BodyCodec[] codecs = new BodyCodec[] {
        new BinaryPacketCodec(),
        new TimedPayloadCodec(),
        new Codec22(),
    };

    /**
     * Null until the first handle call resolves the class. The assignment is not synchronized.
     */
    static Class boundClass;

    private static final String[] strings = new String[] {

        decodeString(xorChars("")),
        /* 1 */ decodeString(xorChars("")),
        /* 2 */ decodeString(xorChars("")),
        /* 3 */ decodeString(xorChars("")),

    };

    public void handle(ContextEvent2 event) {
        SessionContext context = event.getClient();
        // Binding happens before codec registration on the same context.
        context.bind(boundClass != null? boundClass : (boundClass = loadClass7(strings[2])), this);
        registerAll(context, codecs);
    }

    protected void sendStatus(SessionContext context, long channelId) {
        new EncryptedPayload2(context, channelId, 2, strings[0], strings[1]).send();
    }

    protected void sendError(SessionContext context, long channelId) {
        new EncryptedPayload2(context, channelId, 4, strings[3], strings[1]).send();
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError and keeps the original as
     * its cause.
     */
    static Class loadClass7(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Changes only a one-character input; other lengths pass through unchanged.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'K';
        }
        return chars;
    }

    /**
     * In-place XOR with five masks cycling by index, then interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 35;
                    break;
                case 1:
                    mask = 105;
                    break;
                case 2:
                    mask = 14;
                    break;
                case 3:
                    mask = 104;
                    break;
                default:
                    mask = 75;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

}
