package com.elrorio.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.Properties;

/**
 * IOTools provides static methods to operate on various IO sources and destinations.
 */
public final class IOTools {

    /**
     * Closes the given <code>InputStream</code>, ignoring errors that may occur.
     *
     * @param stream The stream to close.
     */
    public static void close(InputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (Throwable t) {
        }
    }

    /**
     * Closes the given <code>OutputStream</code>, ignoring errors that may occur.
     *
     * @param stream The stream to close.
     */
    public static void close(OutputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (Throwable t) {
        }
    }

    /**
     * Closes the given <code>Reader</code>, ignoring errors that may occur.
     *
     * @param reader The reader to close.
     */
    public static void close(Reader reader) {
        if (reader == null) {
            return;
        }
        try {
            reader.close();
        } catch (Throwable t) {
        }
    }

    /**
     * Closes the given <code>Writer</code>, ignoring errors that may occur.
     *
     * @param writer The writer to close.
     */
    public static void close(Writer writer) {
        if (writer == null) {
            return;
        }
        try {
            writer.close();
        } catch (Throwable t) {
        }
    }

    /**
     * Closes the given <code>Socket</code>, ignoring errors that may occur.
     *
     * @param socket The socket to close.
     */
    public static void close(Socket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (Throwable t) {
        }
    }

    /**
     * Closes the given <code>RandomAccessFile</code>, ignoring errors that may occur.
     *
     * @param file The random access file to close.
     */
    public static void close(RandomAccessFile file) {
        if (file == null) {
            return;
        }
        try {
            file.close();
        } catch (Throwable t) {
        }
    }

    /**
     * Reads a single byte from the given <code>InputStream</code>.
     *
     * @param stream The stream to read from.
     * @return The byte read.
     * @throws IOException If the stream cannot be read from; if an end-of-stream is encountered.
     */
    public static int read(InputStream stream) throws IOException {
        int b = stream.read();
        if (b == -1) {
            throw new EOFException();
        }
        return b & 0xff;
    }

    /**
     * Reads a sequence of bytes from the given <code>InputStream</code>, filling the given byte array.
     *
     * @param bytes  The byte array to fill in.
     * @param stream The stream to read from.
     * @throws IOException If the stream cannot be read from; if an end-of-stream is encountered.
     */
    public static void read(byte[] bytes, InputStream stream) throws IOException {
        read(bytes, 0, bytes.length, stream);
    }

    /**
     * Reads a sequence of bytes from the given <code>InputStream</code>, filling the given byte array starting at a
     * given offset.
     *
     * @param bytes  The byte array to fill in.
     * @param off    An offset in the byte array.
     * @param len    The number of bytes to read.
     * @param stream The stream to read from.
     * @throws IOException If the stream cannot be read from; if an end-of-stream is encountered.
     */
    public static void read(byte[] bytes, int off, int len, InputStream stream) throws IOException {
        Assert.isValidArray(bytes, off, len);
        while (len > 0) {
            int read = stream.read(bytes, off, len);
            if (read == -1) {
                throw new EOFException();
            }
            off += read;
            len -= read;
        }
    }

    /**
     * Reads a sequence of bytes from the given <code>InputStream</code>, filling the given <code>Buffer</code>.
     *
     * @param buffer The buffer to fill in.
     * @param length The number of bytes to read.
     * @param stream The stream to read from.
     * @throws IOException If the stream cannot be read from; if an end-of-stream is encountered.
     */
    public static void read(Buffer buffer, int length, InputStream stream) throws IOException {
        if (buffer.available() < length) {
            buffer.allocate(length);
        }
        read(buffer.getBuffer(), buffer.getLength(), length, stream);
        buffer.setLength(buffer.getLength() + length);
    }

    /**
     * An overloaded form of <code>readSequence</code> that does not operate with a maximum length.
     */
    public static int readSequence(InputStream stream, Buffer buffer, byte[] delimiter, boolean writeDelimiter) throws IOException {
        return readSequence(stream, buffer, delimiter, writeDelimiter, Integer.MAX_VALUE);
    }

    /**
     * Reads a sequence of bytes from the given <code>InputStream</code>, filling in the given buffer either with the
     * bytes read or the bytes plus the delimiter passed in, depending on the <code>writeDelimiter</code>
     * flag. Reading stops once the given <code>length</code> has been reached.
     *
     * @param stream         The stream to read bytes from.
     * @param buffer         The buffer to fill in.
     * @param delimiter      An array of bytes that, if encountered in the reading process, sets the end mark of the
     *                       sequence.
     * @param writeDelimiter A flag that is used to indicate whether the delimiter should be written to the buffer by the
     *                       end of the read operation.
     * @param length         The maximum number of bytes to read.
     * @return The number of bytes read, or -1 if the end of the stream was reached before any byte was read.
     * @throws IOException If the underlying stream cannot be read from.
     */
    public static int readSequence(InputStream stream, Buffer buffer, byte[] delimiter, boolean writeDelimiter, int length)
            throws IOException {
        Assert.greater(delimiter.length, 0, messages[1]);
        Assert.greater(length, 0, messages[0]);
        int b;
        int totalRead = 0;
        boolean read = false;
        while ((b = stream.read()) != -1) {
            read = true;
            totalRead++;
            buffer.append((byte) b);
            boolean delimiterRead = false;
            for (int i = 0; b != -1 && b == (delimiter[i] & 0xff); ) {
                if (++i == delimiter.length) {
                    delimiterRead = true;
                    break;
                }
                b = stream.read();
                if (b == -1) {
                    break;
                }
                totalRead++;
                buffer.append((byte) b);
            }
            if (b == -1 || delimiterRead || totalRead >= length) {
                break;
            }
        }
        if (!writeDelimiter && read && buffer.endsWith(delimiter)) {
            buffer.delete(buffer.getLength() - delimiter.length);
            totalRead -= delimiter.length;
        }
        return read ? totalRead : -1;
    }

    /**
     * An overloaded form of <code>readSequence</code> that does not operate with a maximum length.
     */
    public static int readSequence(Reader reader, StringBuffer buffer, String delimiter, boolean writeDelimiter)
            throws IOException {
        return readSequence(reader, buffer, delimiter, writeDelimiter, Integer.MAX_VALUE);
    }

    /**
     * Reads a sequence of characters from the given <code>Reader</code>, filling in the given buffer either with the
     * characters read or the characters plus the delimiter passed in, depending on the <code>writeDelimiter</code>
     * flag. Reading stops once the given <code>length</code> has been reached.
     *
     * @param reader         The reader to read characters from.
     * @param buffer         The buffer to fill in.
     * @param delimiter      A delimiter that, if encountered in the reading process, sets the end mark of the sequence.
     * @param writeDelimiter A flag that is used to indicate whether the delimiter should be written to the buffer by the
     *                       end of the read operation.
     * @param length         The maximum number of characters to read.
     * @return The number of characters read, or -1 if the end of the reader was reached before any character was read.
     * @throws IOException If the underlying reader cannot be read from.
     */
    public static int readSequence(Reader reader, StringBuffer buffer, String delimiter, boolean writeDelimiter,
                                   int length) throws IOException {
        Assert.greater(delimiter.length(), 0, messages[1]);
        Assert.greater(length, 0, messages[0]);
        int b;
        int totalRead = 0;
        boolean read = false;
        while ((b = reader.read()) != -1) {
            read = true;
            totalRead++;
            buffer.append((char) b);
            boolean delimiterRead = false;
            for (int i = 0; b != -1 && b == (delimiter.charAt(i) & 0xffff); ) {
                if (++i == delimiter.length()) {
                    delimiterRead = true;
                    break;
                }
                b = reader.read();
                if (b == -1) {
                    break;
                }
                totalRead++;
                buffer.append((char) b);
            }
            if (b == -1 || delimiterRead || totalRead >= length) {
                break;
            }
        }
        if (!writeDelimiter && read && buffer.length() >= delimiter.length()
                && (buffer.toString().lastIndexOf(delimiter) == buffer.length() - delimiter.length())) {
            buffer.delete(buffer.length() - delimiter.length(), buffer.length());
            totalRead -= delimiter.length();
        }
        return read ? totalRead : -1;
    }

    /**
     * Reads an entire file in a byte array.
     *
     * @param file The file to read.
     * @return A byte array containing the contents of the file.
     * @throws IOException If the file cannot be read.
     */
    public static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
            return out.toByteArray();
        } finally {
            close(in);
        }
    }

    /**
     * Writes the contents of a byte array into a file.
     *
     * @param file The file to write.
     * @param data The byte array containing the data.
     * @throws IOException If the file cannot be written or the data is invalid.
     */
    public static void writeFile(File file, byte[] data) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            close(out);
        }
    }

    /**
     * Reads an entire text file in a <code>String</code>.
     *
     * @param file    The text file to read.
     * @param charset The name of the charset to use to decode the data.
     * @return A <code>String</code> containing the contents of the data.
     * @throws IOException If the file cannot be read.
     */
    public static String readFile(File file, String charset) throws IOException {
        Reader in = new InputStreamReader(new FileInputStream(file), charset);
        StringWriter out = new StringWriter();
        try {
            copy(in, out);
            return out.toString();
        } finally {
            close(in);
        }
    }

    /**
     * Writes a string into a file.
     *
     * @param file    The text file to write.
     * @param data    The <code>String</code> containing the data to write.
     * @param charset The name of the charset to use to encode the data.
     * @throws IOException If the file cannot be written or the data is invalid.
     */
    public static void writeFile(File file, String data, String charset) throws IOException {
        Writer out = new OutputStreamWriter(new FileOutputStream(file), charset);
        try {
            out.write(data);
        } finally {
            close(out);
        }
    }

    /**
     * Writes a <code>Properties</code> object to a file.
     *
     * @param properties The <code>Properties</code> set to be written to the file.
     * @param comment    A user comment to be put in the header of the properties file.
     * @param file       The target file to write.
     * @throws IOException If the file cannot be written.
     */
    public static void writePropertiesFile(Properties properties, String comment, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            properties.store(out, comment);
        } finally {
            close(out);
        }
    }

    /**
     * Reads properties from a file.
     *
     * @param file The file to read properties from.
     * @return The <code>Properties</code> object containing the properties.
     * @throws IOException If the file cannot be read.
     */
    public static Properties readPropertiesFile(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        Properties properties = new Properties();
        try {
            properties.load(in);
            return properties;
        } finally {
            close(in);
        }
    }

    /**
     * Copies the contents of an <code>InputStream</code> into an <code>OutputStream</code>.
     *
     * @param in  The input stream to copy from.
     * @param out The output stream to copy to.
     * @return The total number of bytes copied.
     * @throws IOException If the stream cannot be read or written.
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[32];
        long totalBytesWritten = 0;
        int written;
        while ((written = in.read(buffer)) != -1) {
            out.write(buffer, 0, written);
            totalBytesWritten += written;
        }
        return totalBytesWritten;
    }

    /**
     * Copies the contents of a <code>Reader</code> into a <code>Writer</code>.
     *
     * @param reader The reader to copy from.
     * @param writer The writer to copy to.
     * @return The total number of characters copied.
     * @throws IOException If the reader cannot be read or the writer cannot be written.
     */
    public static long copy(Reader reader, Writer writer) throws IOException {
        char[] buffer = new char[32];
        long totalCharsWritten = 0;
        int written;
        while ((written = reader.read(buffer)) != -1) {
            writer.write(buffer, 0, written);
            totalCharsWritten += written;
        }
        return totalCharsWritten;
    }

    /**
     * Copies the contents of a <code>BufferedReader</code> into a <code>BufferedWriter</code>, line by line.
     *
     * @param reader The reader to copy from.
     * @param writer The writer to copy to.
     * @throws IOException If the reader cannot be read or the writer cannot be written.
     */
    public static void copy(BufferedReader reader, BufferedWriter writer) throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            writer.write(line);
            writer.newLine();
        }
    }

    // static access

    private IOTools() {
    }

    // messages

    private static final String[] messages = {
            decode(prepare("")),
            decode(prepare(""))
    };

    // string decoding

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 33;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= (char) (i % 5 == 0 ? 'f' : i % 5 == 1 ? 1 : i % 5 == 2 ? '_' : i % 5 == 3 ? 67 : 33);
        }
        return new String(chars).intern();
    }
}
