package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyMessageCodec3 implements MessageCodec5 {

    static Class messageClass = null;
    private final static String[] strings = {
        decodeString(prepareKey("")),
        decodeString(prepareKey(""))
    };

    public int getType() {
        return 52;
    }

    public Class[] getMessageClasses() {
        return new Class[]{
            messageClass == null ? (messageClass = loadClass(strings[1])) : messageClass
        };
    }

    public void write(AbstractTimedCommand message, OutputStream out) throws IOException {
        Assert.areEqual(message.getClass(),
                        messageClass == null ? (messageClass = loadClass(strings[1])) : messageClass, strings[0]);
    }

    public AbstractTimedCommand read(SessionContext client, InputStream in) throws IOException {
        return InetCommand.createWithOffset(client);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] prepareKey(String toPrepare) {
        char[] preparing = toPrepare.toCharArray();
        if (preparing.length == 1) {
            preparing[0] = (char)(71 ^ preparing[0]);
        }
        return preparing;
    }

    private static String decodeString(char[] toDecrypt) {
        char[] decrypting = toDecrypt;
        for (int i = 0, len = decrypting.length; i < len; i++) {
            decrypting[i] = (char)(decrypting[i] ^ (new int[]{33, 125, 71, 35, 71}[i % 5]));
            len = decrypting.length;
        }
        return new String(decrypting).intern();
    }

}
