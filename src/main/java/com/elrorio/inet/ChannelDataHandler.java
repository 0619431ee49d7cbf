package com.elrorio.inet;

public class ChannelDataHandler extends AbstractCodecHandler implements ResultEventHandler7 {
    private static final BodyCodec[] codecs;
    static Class boundClass;
    private static final String className;
    
    static {
        codecs = new BodyCodec[] { new DataMessageCodec(), new LongIntMessageCodec() };
        className = decodeString(xorChars(""));
    }

    public void handle(final ContextEvent2 contextEvent2) {
        final SessionContext client = contextEvent2.getClient();
        client.bind(((ChannelDataHandler.boundClass == null) ? (ChannelDataHandler.boundClass = loadClass(ChannelDataHandler.className)) : ChannelDataHandler.boundClass), this);
        this.registerAll(client, ChannelDataHandler.codecs);
    }

    public void handle3(final BinaryDataEvent binaryDataEvent) {
        this.sendRequest(binaryDataEvent.getContext(), binaryDataEvent.getTimestamp());
        binaryDataEvent.setHandled();
    }

    protected void sendRequest(final SessionContext sessionContext, final long n) {
        new IndexedLongCommand(sessionContext, n, 8).send();
    }

    static Class loadClass(final String s) {
        try {
            try {
                return Class.forName(s);
            }
            catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError().initCause(ex);
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static char[] xorChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            final char[] array = charArray;
            final int n = 0;
            array[n] ^= ')';
        }
        return charArray;
    }

    // Decodes a string literal with a repeating five-character XOR key
    private static String decodeString(final char[] array) {
        final char[] charArray = (char[])array;
        for (int i = 0, n = charArray.length; i < n; ++i) {
            final char[] array2 = charArray;
            final int n2 = i;
            final char c = array2[n2];
            final char c2;
            switch (i % 5) {
                case 0: {
                    c2 = '5';
                    break;
                }
                case 1: {
                    c2 = '\u000b';
                    break;
                }
                case 2: {
                    c2 = '=';
                    break;
                }
                case 3: {
                    c2 = '9';
                    break;
                }
                default: {
                    c2 = ')';
                    break;
                }
            }
            array2[n2] = (char)(c ^ c2);
        }
        return new String(charArray).intern();
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
