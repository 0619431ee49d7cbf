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
public final class HandlerRegistry implements MessageCodec5 {
    //~ Instance fields ------------------------------------------------------

    private final Map handlers = new HashMap();

    //~ Constructors ---------------------------------------------------------

    /** Constructor. */
    public HandlerRegistry() {
    }

    /**
     * Constructor.
     *
     * @param handlers array of message codecs
     */
    public HandlerRegistry(MessageCodec2[] handlers) {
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
    public void register(MessageCodec2 codec) {
        handlers.put(codec.getTypeName(), codec);
        Class[] classes = codec.getRequiredClasses();
        for (int i = 0; i < classes.length; i++) {
            handlers.put(classes[i], codec);
        }
    }

    /**
     * Unregisters message codec.
     *
     * @param codec non-null reference to message codec
     */
    public void unregister(MessageCodec2 codec) {
        handlers.remove(codec.getTypeName());
        Class[] classes = codec.getRequiredClasses();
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
        return 90;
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
        BaseRequest cmd = (BaseRequest) command;
        ByteBlock.writeBytes(cmd.getData(), out);
        LongCodec.writeLong(cmd.getPosition(), out);
        LongCodec.writeLong(cmd.getOffset(), out);
        LongCodec.writeLong(cmd.getLength(), out);

        MessageCodec2 codec = (MessageCodec2) handlers.get(cmd.getText());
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
        byte[] command = ByteBlock.readBytes(in);
        long first = LongCodec.readLong(in);
        long second = LongCodec.readLong(in);
        long third = LongCodec.readLong(in);

        MessageCodec2 codec = (MessageCodec2) handlers.get(StringTools.decode(command, strings[1]));
        if (codec != null) {
            return codec.readMessage(session, first, second, third, in);
        }

        byte[] remainder = new byte[in.available()];
        IOTools.read(remainder, in);
        return SignedHexCommand.create(session, command, first, second, third, remainder);
    }

    //~ Class initialization constants ------------------------------------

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
            chars[0] ^= 75;
        return chars;
    }

    private static String decodeString(char[] chars) {

        char[] chs = chars;

        for (int i = 0, len = chs.length; i < len; i++) {
            char ch = chs[i];
            chs[i] = (char) (ch ^ ((i % 5 == 0) ? 62
                : ((i % 5 == 1) ? 113 : ((i % 5 == 2) ? 89 : ((i % 5 == 3) ?
            51 : 75)))));

        }

        return new String(chs).intern();
    }

}
