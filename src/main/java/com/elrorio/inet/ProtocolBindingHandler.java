package com.elrorio.inet;

public class ProtocolBindingHandler extends AbstractCodecHandler implements ProgressEventHandler2 {

    private static final BodyCodec[] handlers;
    static Class handlerClass;
    private static final String[] encodedStrings = {
            decodeString(xorChars("")), 
            decodeString(xorChars("")), 
            decodeString(xorChars("")) 
    };

    static {
        handlers = new BodyCodec[]{new ByteArrayPairCodec(), new Codec22()};
    }

    public void handle(ContextEvent2 event) {
        SessionContext context = event.getClient();
        context.bind(handlerClass == null ? (handlerClass = loadClass(encodedStrings[0])) : handlerClass, this);
        registerAll(context, handlers);
    }

    public void handleEvent(KeyValueCommand event) {
        dispatch(event.getContext(), event.getTimestamp());
        event.setHandled();
    }

    protected void dispatch(SessionContext context, long sequence) {
        new EncryptedPayload2(context, sequence, 8, encodedStrings[1], encodedStrings[2]).send();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'W';
        }

        return chars;
    }

    private static String decodeString(char[] in) {
        char[] out = in;
        int count = out.length;

        for (int i = 0; i < count; ++i) {
            out[i] = (char) (out[i] ^ key(i));
        }

        return (new String(out)).intern();
    }

    private static int key(int counter) {
        switch (counter % 5) {
            case 0:
                return '[';
            case 1:
                return 'E';
            case 2:
                return 'm';
            case 3:
                return '#';
            default:
                return 'W';
        }
    }
}
