/*
 * A status message that adds a text message and a language tag to the status index. readFrom reads
 * a long value, an int index and two text fields, in that order, then stores the value through
 * setValue. writeTo writes the superclass part followed by the two strings, in the order readFrom
 * reads them. toString joins labels with the fields. When the static counter is nonzero, it also
 * increments Event.handledCount.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Packet;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalizedMessage extends StatusMessage {

    protected final String message;
    protected final String languageTag;
    /**
     * Public and static, so it can be changed anywhere; toString only reads it.
     */
    public static int counter;
    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    public static Packet readFrom(InputStream inputStream) throws IOException {
        long value = LongCodec.readLong(inputStream);
        // Java evaluates arguments left to right, which keeps the reads in stream order: index,
        // then message, then tag.
        Packet message = new LocalizedMessage(LongCodec.readInt(inputStream), ByteBlock.readText(inputStream),
                ByteBlock.readText(inputStream));
        // The value read first is attached only after construction.
        message.setValue(value);
        return message;
    }

    public LocalizedMessage(int index, String message, String languageTag) {
        super(index);

        // Both strings must be non-null; null is rejected here, not when the message is written.
        Assert.notNull(message);
        Assert.notNull(languageTag);
        this.message = message;
        this.languageTag = languageTag;
    }

    public String getMessage() {
        return this.message;

    }

    public String getLanguageTag() {
        return this.languageTag;

    }

    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
        ByteBlock.writeString(this.message, outputStream);
        ByteBlock.writeString(this.languageTag, outputStream);
    }

    public String toString() {
        // Read once, before the string is built, so a change made during building has no effect on
        // this call.
        int count = counter;
        StringBuffer buffer = new StringBuffer();
        buffer.append(super.toString());
        buffer.append(strings[0]).append(this.message);
        buffer.append(strings[1]).append(this.languageTag).append("");
        String text = buffer.toString();

        if (count != 0) {
            int handled = Event.handledCount;
            // A read-increment-write on a shared static field, with no synchronization.
            ++handled;
            Event.handledCount = handled;

        }
        return text;
    }

    /**
     * A one-character input is XORed with 98; other lengths pass through.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 98;
        }

        return chars;
    }

    // XORs the characters with a repeating five-value key
    private static String decode(char[] source) {
        int length = source.length;
        char[] current = source;

        for (int index = 0; length > index; ++index) {
            char[] array = current;
            int pos = index;
            char ch = current[index];
            int xor;
            // Key is chosen by index % 5. For example, index 4 uses 98.
            switch (index % 5) {
                case 0:
                    xor = (char) 112;
                    break;
                case 1:
                    xor = (char) 106;
                    break;
                case 2:
                    xor = (char) 5;
                    break;
                case 3:
                    xor = (char) 123;
                    break;
                default:
                    xor = (char) 98;
            }
            array[pos] = (char) (ch ^ xor);
            length = source.length;
        }

        return new String(current).intern();
    }

}
