/*
 * Frames TimedMessage objects on a session connection. writeMessage looks up a BodyCodec by the
 * message's class and builds a frame in a reusable buffer: a length header, a type byte and the
 * body, sent in one write. readMessage reads the length, loads that many bytes and picks a codec
 * by type id. When no codec is found it falls back to a raw DataBlockCommand. Each direction locks
 * its own buffer, so one read and one write can run at the same time.
 */
package com.elrorio.inet;

import com.elrorio.util.Buffer;
import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RequestResolver
{
    private static final int HEADER_LENGTH = 4;

    private static final int BUFFER_SIZE = 256;

    private static final int MAX_FRAME_SIZE = 65536;

    private final Buffer readBuffer;

    private final Buffer writeBuffer;

    private final BufferInputStream readStream;

    private final BufferOutputStream writeStream;

    public RequestResolver()
    {
        this.readBuffer = new Buffer(BUFFER_SIZE);
        this.writeBuffer = new Buffer(BUFFER_SIZE);
        this.readStream = new BufferInputStream(readBuffer);
        this.writeStream = new BufferOutputStream(writeBuffer);
    }

    public void writeMessage(TimedMessage message) throws IOException
    {
        // All callers of this instance share the buffer and stream, so writes must not interleave.
        synchronized (writeBuffer) {
            BodyCodec codec = (BodyCodec) message.getContext().getOption(message.getClass());
            if (codec == null) {
                throw new IOException(strings[1]);
            }
            writeBuffer.reset();
            // Reserves the header slot before the body is written, because the length is known
            // only afterwards.
            writeBuffer.setLength(HEADER_LENGTH);
            writeStream.setIndex(HEADER_LENGTH);
            UnsignedByte.write(codec.getTypeId(), writeStream);
            codec.writeBody(message, writeStream);
            writeStream.reset();
            // The header is written last and holds everything after it. A buffer length of 14
            // stores 10, which covers the type byte plus the body.
            LongCodec.writeLong(writeBuffer.getLength() - HEADER_LENGTH, writeStream);
            OutputStream os = message.getContext().getConnection().getOutputStream();
            os.write(writeBuffer.getBuffer(), 0, writeBuffer.getLength());
            os.flush();
        }
    }

    public TimedMessage readMessage(SessionContext context) throws IOException
    {
        synchronized (readBuffer) {
            InputStream is = context.getConnection().getInputStream();
            int length = (int) LongCodec.readLong(is);
            // Caps frames at 65536 bytes so that a bad length cannot force an oversized read, and
            // the exception message includes the rejected value.
            if (length < 0 || length > MAX_FRAME_SIZE) {
                throw new IOException(new StringBuffer().append(strings[0]).append(length).toString());
            }
            readBuffer.reset();
            IOTools.read(readBuffer, length, is);
            readStream.reset();
            int typeId = UnsignedByte.read(readStream);
            // Reading finds codecs by Integer type id, whereas writeMessage finds them by message
            // class.
            BodyCodec codec = (BodyCodec) context.getOption(new Integer(typeId));
            if (codec != null) {
                return codec.readBody(context, readStream);
            } else {
                int id = (int) LongCodec.readLong(readStream);
                // Passes the frame bytes from offset 5 to the end together with the raw type id,
                // so unhandled types still reach the caller.
                return new DataBlockCommand(context, id, typeId, readBuffer.getBuffer(), 5,
                        readBuffer.getLength() - 5);
            }
        }
    }
    private static final String[] strings = new String[]{xorToString(toXorChars("")), xorToString(toXorChars(""))};

    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {         // one-character strings get an extra xor
            chars[0] ^= 0X31;
        }
        return chars;
    }

    // decodes with a repeating five-value xor key
    private static String xorToString(char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= i % 5 == 0 ? 0X0E :
                        i % 5 == 1 ? 0X42 :
                        i % 5 == 2 ? 0X15 :
                        i % 5 == 3 ? 0X3E :
                        0X31;
        }
        return new String(chars).intern();
    }
}
