/*
 * Dispatch table that stores NamedMessageCodec instances in one HashMap, keyed both by codec name
 * and by every message class the codec handles. write emits the payload bytes and a flag, then
 * hands off to the codec registered under the command's payload string. read decodes the payload
 * bytes back into a string to pick a codec, and if none is registered it wraps the currently
 * available bytes in a HexDataEvent2. The map is not synchronized, so registering while another
 * thread reads or writes needs outside locking.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <code>NamedMessageCodec</code> container.
 *
 */
public final class MessageRegistry2 implements MessageCodec5 {

    /**
     * Holds String keys for codec names and Class keys for message classes; getMessageClasses
     * separates them by type.
     */
    private final Map handlers;

    public MessageRegistry2() {
        handlers = new HashMap();
    }

    /**
     * Codecs are registered in array order, so a later codec with the same name or class replaces
     * an earlier one.
     */
    public MessageRegistry2(NamedMessageCodec[] codecs) {
        this();
        for (int i = 0; i < codecs.length; ++i) {
            register(codecs[i]);
        }
    }

    public void register(NamedMessageCodec codec) {
        // A duplicate name or class silently overwrites the previous mapping.
        handlers.put(codec.getName(), codec);
        Class[] classes = codec.getMessageClasses();
        for (int i = 0; i < classes.length; ++i) {
            handlers.put(classes[i], codec);
        }
    }

    /**
     * Removes the keys for this codec's name and classes even if they now map to a codec
     * registered later.
     */
    public void unregister(NamedMessageCodec codec) {
        handlers.remove(codec.getName());
        Class[] classes = codec.getMessageClasses();
        for (int i = 0; i < classes.length; ++i) {
            handlers.remove(classes[i]);
        }
    }

    public int getType() {
        return 0x50;
    }

    /**
     * Returns a new array containing only the Class keys, in HashMap iteration order, which is
     * unspecified.
     */
    public Class[] getMessageClasses() {
        Collection keys = handlers.keySet();
        List list = new ArrayList();
        for (Iterator i = keys.iterator(); i.hasNext();) {
            Object key = i.next();
            if (key instanceof Class) {
                list.add(key);
            }

        }

        return (Class[]) (Class[]) list.toArray(new Class[list.size()]);
    }

    public void write(AbstractTimedCommand command, OutputStream outputStream) throws IOException {
        BaseDataCommand baseDataCommand = (BaseDataCommand) command;

        byte[] payload = baseDataCommand.getPayload();

        // The payload and the flag come before the codec body so that read can choose the codec
        // from them.
        ByteBlock.writeBytes(payload, outputStream);
        BooleanField2.writeBit(baseDataCommand.isFlag(), outputStream);

        NamedMessageCodec codec = (NamedMessageCodec) handlers.get(baseDataCommand.getPayloadString());
        // An unknown payload string fails with IOException, but only after the payload and flag
        // have already been written to the stream.
        if (codec == null)
            throw new IOException(strings[0]);
        else
            codec.write(command, outputStream);
    }

    public AbstractTimedCommand read(SessionContext sessionContext, InputStream inputStream) throws IOException {
        byte[] payload = ByteBlock.readBytes(inputStream);
        boolean flag = BooleanField2.readBit(inputStream);

        // The bytes are decoded with the charset named by strings[1], and the resulting string
        // must exactly equal a registered codec name.
        String payloadString = StringTools.decode(payload, strings[1]);

        NamedMessageCodec genericMessageCodec = (NamedMessageCodec) handlers.get(payloadString);
        if (genericMessageCodec != null) {
            return genericMessageCodec.read(sessionContext, payload, flag, inputStream);

        } else {
            // available() counts only the bytes readable without blocking, so the body of an
            // unknown message is whatever is buffered at this moment.
            byte[] data = new byte[inputStream.available()];
            IOTools.read(data, inputStream);
            return HexDataEvent2.create(sessionContext, payload, flag, data);
        }
    }

    private static char[] toDecodeChars(String value) {
        char[] chars = value.toCharArray();
        int zero = 0x0;
        if (chars.length == 1) {
            chars[zero] ^= 0x46;
        }
        return chars;
    }

    private static String decodeString(char[] afterDecode) {
        afterDecode = new String((char[]) afterDecode).toCharArray();
        int length = ((char[]) afterDecode).length;
        int i = 0x0;
        while (length > i) {
            switch (i % (3 + 0x2)) {
                default:
                    afterDecode[i] = (char) (afterDecode[i] ^ 70);
                    break;
                case 0x0:
                    afterDecode[i] = (char) (afterDecode[i] ^ 47);
                    break;
                case 0x1:
                    afterDecode[i] = (char) (afterDecode[i] ^ 42);
                    break;
                case 0x2:
                    afterDecode[i] = (char) (afterDecode[i] ^ 112);
                    break;
                case 0x3:
                    afterDecode[i] = (char) (afterDecode[i] ^ 30);
                    break;
            }
            length = ((char[]) afterDecode).length;
            ++i;
        }
        return new String((char[]) afterDecode).intern();
    }

    private static final String[] strings;

    static {
        String[] stringArray = new String[2];
        stringArray[0] = decodeString(toDecodeChars(
                ""));
        stringArray[1] = decodeString(toDecodeChars(
                ""));
        strings = stringArray;
    }
}
