/*
 * A TransferTask in text mode that copies a file line by line, re-encoding between a local charset
 * and the remote one. openInput and openOutput open a FileNode with read or write option sets and
 * position the stream at the given offset. copyStreams reads lines with LineReader and writes them
 * with LineWriter, counting characters and reporting progress until input ends or the session is
 * cancelled. When direction is 0 the reader uses the system charset and the writer the resolved
 * remote charset; otherwise the roles are swapped.
 */
package com.elrorio.inet.session;

import com.elrorio.inet.file.FileAccessOptions;
import com.elrorio.inet.file.FileHandleInputStream;
import com.elrorio.inet.file.FileHandleOutputStream;
import com.elrorio.inet.file.FileNode;
import com.elrorio.inet.file.FileOpenOptions;
import com.elrorio.inet.file.RandomAccessStream;
import com.elrorio.inet.util.LineReader;
import com.elrorio.inet.util.LineWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Transfers textual content from input to output stream by reading and writing text lines.
 */
final class TextTransfer extends TransferTask {

    /**
     * Fallback used by systemCharset when the system property is not set.
     */
    private static final String defaultCharset;
    private static final int MODE_TEXT = 1;

    static {
        defaultCharset = decodeString(decodeChars(""));

        encodedStrings = new String[] {
            decodeString(decodeChars("")),

            decodeString(decodeChars("")),
        };
    }

    private final SftpClient session;

    public TextTransfer(SftpClient session) {
        super(session, MODE_TEXT);
        this.session = session;
    }

    /**
     * transferred and startTime are reset on each call. endTime is set only when the loop ends
     * normally or by cancellation, not after an IOException.
     */
    protected void copyStreams(InputStream input, OutputStream output, byte[] buffer) throws TransferException {
        transferred = 0;
        startTime = System.currentTimeMillis();

        LineReader reader = newLineReader(input);
        LineWriter writer = newLineWriter(output);

        try {
            String line = reader.readLine();

            while (line != null) {
                // Cancellation is checked before each line is written, so at most the line already
                // read is dropped.
                if(session.isCancelled())
                    break;
                // A final line without a delimiter is written without one, so a file that does not
                // end in a line break keeps that shape.
                if (reader.hasDelimiter()) {
                    writer.writeLine(line);
                } else {
                    writer.write(line);
                }
                // Counts characters of line content without delimiters. For example, lines "ab"
                // and "c" add 3.
                transferred += line.length();

                reportProgress();
                line = reader.readLine();
            }

            endTime = System.currentTimeMillis();
        } catch (IOException ex) {
            throw new TransferException(ex.getMessage(), ex);
        } finally {
            // Both ends are closed even when copying fails or is cancelled.
            reader.safeClose();
            writer.safeClose();
        }
    }

    protected InputStream openInput(FileNode file, long offset) throws IOException {
        FileAccessOptions access = new FileAccessOptions();
        access.setOption1(true);

        FileOpenOptions option = new FileOpenOptions();
        option.setOption3(true);
        option.setOption9(true);
        option.setOption8(true);

        RandomAccessStream forked = file.open(option, access);
        // Seeking before wrapping lets a resumed transfer start reading at the offset.
        forked.seek(offset);
        return new FileHandleInputStream(forked);
    }

    protected OutputStream openOutput(FileNode file, long offset) throws IOException {
        FileAccessOptions access = new FileAccessOptions();
        access.setOption3(true);

        FileOpenOptions option = new FileOpenOptions();
        // option6 and option2 are mutually exclusive by offset. Offset 0 sets option2 and clears
        // option6, and any other offset does the reverse.
        option.setOption6(offset != 0);
        option.setOption4(true);
        option.setOption2(offset == 0);
        option.setOption10(true);
        option.setOption8(true);

        RandomAccessStream forked = file.open(option, access);
        forked.seek(offset);
        return new FileHandleOutputStream(forked);
    }

    private String systemCharset() {
        // Reads the charset from a system property and falls back to defaultCharset when it is
        // unset.
        String charset = System.getProperty(encodedStrings[1]);
        return charset != null ? charset : defaultCharset;
    }
    
    private LineReader newLineReader(InputStream input) {
        String charset = direction == 0 ? systemCharset() : resolveCharset();
        return new LineReader(new BufferedInputStream(input), charset);
    }

    /**
     * Precedence is the charset the server advertises as an extension, then the session's own
     * charset, then the system charset.
     */
    private String resolveCharset() {
        String serverCharset = ((ProtocolClient) SftpClient.getClient(session)).getExtensionString(encodedStrings[0]);
        if (serverCharset != null) {
            return serverCharset;
        } else if (SftpClient.getCharset(session) != null) {
            return SftpClient.getCharset(session);
        } else {
            return systemCharset();
        }
    }

    private LineWriter newLineWriter(OutputStream output) {
        String charset = direction == 0 ? resolveCharset() : systemCharset();
        return new LineWriter(new BufferedOutputStream(output), charset);
    }

    private static final String[] encodedStrings;

    /**
     * Only a single-character input is changed, by XOR with a fixed value.
     */
    private static char[] decodeChars(String buf) {
        char[] str = buf.toCharArray();
        if (str.length == 1) str[0] ^= 100;
        return str;
    }

    /**
     * XORs each character in place with one of five values chosen by index modulo 5, then interns
     * the result.
     */
    private static String decodeString(char[] buf) {
        int     clen = buf.length;
        for (int i = 0; i < clen; i++) {
            switch (i % 5) {
                case 0: buf[i] ^= 0x12; break;
                case 1: buf[i] ^= 0x28; break;
                case 2: buf[i] ^= 0x53; break;
                case 3: buf[i] ^= 0x5b; break;
                default: buf[i] ^= 0x64; break;
            }
        }
        return new String(buf).intern();
    }
}
