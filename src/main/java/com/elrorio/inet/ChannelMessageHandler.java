package com.elrorio.inet;

public class ChannelMessageHandler extends AbstractCodecHandler implements RenameEventHandler {
    private static final BodyCodec[] codecs;
    static Class boundClass;
    private static final String className;
    
    static {
        codecs = new BodyCodec[] { new LongIntMessageCodec() };
        className = decodeString(xorChars(""));
    }

    public void handle(final ContextEvent2 contextEvent2) {
        final SessionContext client = contextEvent2.getClient();
        client.bind(((ChannelMessageHandler.boundClass == null) ? (ChannelMessageHandler.boundClass = loadClass(ChannelMessageHandler.className)) : ChannelMessageHandler.boundClass), this);
        this.registerAll(client, ChannelMessageHandler.codecs);
    }

    public void onRename(final IndexedLongCommand indexedLongCommand) {
        this.sendRequest(indexedLongCommand.getContext(), indexedLongCommand.getTimestamp());
        indexedLongCommand.setHandled();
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
            array[n] ^= 'W';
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
                    c2 = '\n';
                    break;
                }
                case 1: {
                    c2 = 'Q';
                    break;
                }
                case 2: {
                    c2 = '}';
                    break;
                }
                case 3: {
                    c2 = 'S';
                    break;
                }
                default: {
                    c2 = 'W';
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
