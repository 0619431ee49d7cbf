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
 * MessageCodec implementation for registry.
 */
public final class AlternateHandlerRegistry implements MessageCodec5 {
    //~ Instance fields ------------------------------------------------------

    private final Map handlers = new HashMap();

    //~ Constructors ---------------------------------------------------------

    /** Constructor. */
    public AlternateHandlerRegistry() {
    }

    /**
     * Constructor.
     *
     * @param handlers array of message codecs
     */
    public AlternateHandlerRegistry(MessageType[] handlers) {
        this();
        for (int i = 0; i < handlers.length; i++) {
            register(handlers[i]);
        }
    }

    /**
     * Registers message codec.
     *
     * @param codec non-null reference to message codec
     */
    public void register(MessageType codec) {
        handlers.put(codec.getName(), codec);
        Class[] classes = codec.getHandledClasses();
        for (int i = 0; i < classes.length; i++) {
            handlers.put(classes[i], codec);
        }
    }

    /**
     * Unregisters message codec.
     *
     * @param codec non-null reference to message codec
     */
    public void unregister(MessageType codec) {
        handlers.remove(codec.getName());
        Class[] classes = codec.getHandledClasses();
        for (int i = 0; i < classes.length; i++) {
            handlers.remove(classes[i]);
        }
    }

    /**
     * This type code.
     *
     * @return type code
     */
    public int getType() {
        return 50;
    }

    /**
     * Returns classes for which this registry is applicable.
     *
     * @return array of message classes, or empty array
     */
    public Class[] getMessageClasses() {
        Collection keys = handlers.keySet();
        List result = new ArrayList();
        for (Iterator iter = keys.iterator(); iter.hasNext(); ) {
            Object item = iter.next();
            if (!(item instanceof Class)) {
                continue;
            }
            result.add(item);
        }
        return (Class[]) result.toArray(new Class[result.size()]);
    }

    /**
     * Writes AbstractTimedCommand to output stream.
     *
     * @param command command to write
     * @param out     a non-null reference to output stream
     * @throws IOException if an I/O error occurs during processing
     */
    public void write(AbstractTimedCommand command, OutputStream out) throws IOException {
        BinaryParamCommand cmd = (BinaryParamCommand) command;
        ByteBlock.writeBytes(cmd.getFirst(), out);
        ByteBlock.writeBytes(cmd.getSecond(), out);
        ByteBlock.writeBytes(cmd.getThird(), out);

        MessageType codec = (MessageType) handlers.get(cmd.getThirdString());
        if (codec == null) {
            throw new IOException(strings[0]);
        }

        codec.writeMessage(command, out);
    }

    /**
     * Returns AbstractTimedCommand from input stream.
     *
     * @param in a non-null reference to input stream
     * @return an instance of AbstractTimedCommand
     * @throws IOException if an I/O error occurs during processing
     */
    public AbstractTimedCommand read(SessionContext session, InputStream in) throws IOException {
        byte[] key = ByteBlock.readBytes(in);
        byte[] iv = ByteBlock.readBytes(in);
        byte[] command = ByteBlock.readBytes(in);

        MessageType codec = (MessageType) handlers.get(StringTools.decode(command, strings[1]));
        if (codec != null) {
            return codec.readMessage(session, key, iv, in);
        }

        byte[] remainder = new byte[in.available()];
        IOTools.read(remainder, in);
        return SignedMessage.create(session, key, iv, command, remainder);
    }

    //~ Class initialization constants --------------------------------

    private final static String[] strings;

    static {
        String[] strs = new String[2];
        strs[0] = decodeString(decodeChars(""));
        strs[1] = decodeString(decodeChars(""));
        strings = strs;
    }

    //~ Class accessors and helpers ---------------------------------------

    private static char[] decodeChars(String s) {

        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 24;
        return chars;
    }

    private static String decodeString(char[] chars) {

        char[] chs = chars;

        for (int i = 0, len = chs.length; i < len; i++) {
            char ch = chs[i];
            chs[i] = (char) (ch ^ ((i % 5 == 0) ? 6
                : ((i % 5 == 1) ? 74 : ((i % 5 == 2) ? 102 : ((i % 5 == 3) ?
            96 : 24)))));

        }

        return new String(chs).intern();
    }

}
