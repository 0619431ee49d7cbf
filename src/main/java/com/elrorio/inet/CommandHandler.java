package com.elrorio.inet;

public class CommandHandler extends KeepAliveHandler {

    private final static BodyCodec[] handlers = {new Codec22()};
    private final static String[] names = {
        decodeString(xorChars("")), decodeString(xorChars("")),
        decodeString(xorChars(""))
    };
    static Class handlerClass = null;

    public void handle(ContextEvent2 event) {
        SessionContext client = event.getClient();
        client.bind(handlerClass == null ? (handlerClass = loadClass(names[0])) : handlerClass, this);
        registerAll(client, handlers);
    }

    protected void sendPing(SessionContext context, long keepAlive) {
        new EncryptedPayload2(context, keepAlive, 8, names[2], names[1]).dispatch();
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] xorChars(String str) {
        char[] chrs = str.toCharArray();
        if (chrs.length == 1) {
            chrs[0] = (char)(125 ^ chrs[0]);
        }
        return chrs;
    }

    private static String decodeString(char[] chrs) {
        char[] decoded = chrs;
        for (int index = 0, len = decoded.length; index < len; index++) {
            decoded[index] = (char)(decoded[index] ^ (new int[]{93, 29, 73, 118, 125}[index % 5]));
            len = decoded.length;
        }
        return new String(decoded).intern();
    }
}
