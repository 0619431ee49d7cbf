/*
 * Frames commands and numeric replies on a session's control connection. An outgoing command is
 * encoded by the codec registered for its exact class, and a reply is written as its code followed
 * by one line or a continuation block; either message is then ended with CRLF and flushed in a
 * single write. An incoming command line is buffered up to CRLF and offered to the codecs in
 * registration order, with a raw-text event as the fallback. A reply is parsed from a three-digit
 * code followed by a space or hyphen marker. Senders share one output buffer and readers share one
 * input buffer, each locked for the whole call, so concurrent senders, or concurrent readers, run
 * one at a time.
 */
package com.elrorio.inet.ftp2;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.NamedStringCommand;
import com.elrorio.inet.TokenIo;
import com.elrorio.inet.StatusEvent;
import com.elrorio.util.Buffer;
import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public final class MessageChannel {

    /**
     * Used only as the starting size given to both Buffer instances.
     */
    private static final int MAX_LINE_LENGTH = 20;

    /**
     * Size argument for the readSequence call that reads a command line; replies use
     * MAX_BUFFER_SIZE instead.
     */
    private static final int MAX_HEADER_SIZE = 300;

    private static final int MAX_BUFFER_SIZE = 65536;

    private static final byte[] EMPTY_SEQUENCE = { };

    /**
     * Number of digits in a reply code; readReply rejects lines shorter than this.
     */
    private static final int CODE_LENGTH = 3;

    /**
     * Code plus the space after it, stripped from the last line of a multiline reply: "250 Done"
     * becomes "Done".
     */
    private static final int PREFIX_LENGTH = 4;

    /**
     * Marker after the code on the first line of a multiline reply, as in "250-First".
     */
    private static final char CONTINUATION_CHAR = '-';

    /**
     * Shared by sendCommand and sendReply, and also used as their lock so two outgoing messages
     * cannot mix bytes.
     */
    private final Buffer outBuffer;

    private final BufferOutputStream outStream;

    /**
     * Shared by readCommand and readReply, and also their lock; inStream reads from this buffer.
     */
    private final Buffer inBuffer;

    private final BufferInputStream inStream;

    /**
     * Keyed by each codec's getType() class, not by its name. sendCommand looks up
     * command.getClass() here, so a codec matches only that exact runtime class, not subclasses.
     */
    private final Map codecsByName;

    /**
     * Keeps registration order, which is the order readCommand tries codecs in.
     */
    private final List codecs;

    public MessageChannel() {
        outBuffer = new Buffer(MAX_LINE_LENGTH);
        outStream = new BufferOutputStream(outBuffer);

        inBuffer = new Buffer(MAX_LINE_LENGTH);
        inStream = new BufferInputStream(inBuffer);

        codecsByName = new HashMap();
        codecs = new ArrayList();
    }

    /**
     * Registering a second codec with the same type replaces the map entry for sending, while both
     * stay in the list used for reading.
     */
    public void registerCodec(CommandCodec codec) {
        codecsByName.put(codec.getType(), codec);
        codecs.add(codec);
    }

    /**
     * Removes whatever codec is mapped to this codec's type, and this codec from the read list.
     */
    public void unregisterCodec(CommandCodec codec) {
        codecsByName.remove(codec.getType());
        codecs.remove(codec);
    }

    /**
     * Returns a new array in registration order, so changes to the array do not affect the
     * channel.
     */
    public CommandCodec[] getCodecs() {
        return (CommandCodec[]) codecs.toArray(new CommandCodec[codecs.size()]);
    }

    public void sendCommand(Command command) throws IOException {
        synchronized (outBuffer) {
            // Both are cleared so no bytes of the previous message are sent again.
            outBuffer.reset();
            outStream.reset();

            SessionContext context = command.getConnection();

            CommandCodec codec = (CommandCodec) codecsByName.get(command.getClass());
            if (null == codec) {
                // Thrown before anything is written to the connection.
                throw new IOException(strings[2]);
            }

            // write the command
            codec.write(command, outStream);

            // write the line termination
            outStream.write(Syntax.CRLF);

            // write out request
            OutputStream ctrlOut = context.getConnection().getOutputStream();
            // Command and CRLF go out in one write, and the lock is held until the flush.
            ctrlOut.write(outBuffer.getBuffer(), 0, outBuffer.getLength());
            ctrlOut.flush();
        }
    }

    /**
     * Reads one command line and returns the first non-null result a codec produces. If a codec
     * throws, or no codec produces a command, the line's raw text is returned as an event instead.
     */
    public Command readCommand(SessionContext context) throws IOException {
        synchronized (inBuffer) {
            inBuffer.reset();
            inStream.reset();

            InputStream ctrlIn = context.getConnection().getInputStream();

            // A readSequence result of -1 means the stream ended, which is reported as
            // EOFException.
            if (-1 == IOTools.readSequence(ctrlIn, inBuffer, Syntax.CRLF, false, EMPTY_SEQUENCE.length)) {
                throw new EOFException();
            }

            if (inBuffer.startsWith(EMPTY_SEQUENCE)) {
                inBuffer.reset();
            }

            // Reads the command line itself up to CRLF into inBuffer, where inStream will read it.
            if (-1 == IOTools.readSequence(ctrlIn, inBuffer, Syntax.CRLF, false, MAX_HEADER_SIZE)) {
                throw new EOFException();
            }

            int n = codecs.size();
            for (int i = 0; i < n; i++) {
                CommandCodec codec = (CommandCodec) codecs.get(i);
                try {
                    Command command = codec.read(context, inStream);
                    // Resetting inStream after each attempt lets the next codec, or the fallback,
                    // start from the same buffered line.
                    inStream.reset();
                    // A null result means this codec declined the line, so the loop moves on to
                    // the next codec.
                    if (null != command) {
                        return command;
                    }
                } catch (Throwable ignore) {
                    inStream.reset();

                    // the codec failed to parse the line, keep its raw text
                    String keyword = TokenIo.readToken(inStream, true, strings[1]);

                    return new NamedStringCommand(context, codec.getName(), keyword);
                }
            }

            // no codec accepted the line, keep its raw text
            String keyword = TokenIo.readToken(inStream, true, strings[1]);

            // Also reached when no codecs are registered, because the loop then does not run.
            return new StatusEvent(context, keyword);
        }
    }

    /**
     * Writes the code and the text lines, ending with CRLF. For code 250, text "OK" gives "250
     * OK\r\n"; lines A, B, C give "250-A\r\n B\r\n250 C\r\n"; empty text gives "250\r\n".
     */
    public void sendReply(Reply reply) throws IOException {
        synchronized (outBuffer) {
            outBuffer.reset();
            outStream.reset();

            // first write the code
            String codeString = Integer.toString(reply.getCode());
            // strings[3] is passed as the charset name for the digits, and strings[1] for the
            // text.
            outStream.write(StringTools.encode(codeString, strings[3]));

            // now we combine the text messages
            // from all strings
            if (reply.getText().length() != 0) {
                List lines = tokenize(reply.getText());

                if (lines.size() == 1) {
                    // write simple response
                    outStream.write(' ');
                    outStream.write(StringTools.encode(lines.get(0).toString(), strings[1]));
                } else {
                    // write the first line
                    outStream.write(CONTINUATION_CHAR);
                    outStream.write(StringTools.encode(lines.get(0).toString(), strings[1]));
                    outStream.write(Syntax.CRLF);

                    // now write all inner lines without codes
                    int i = 1;
                    // The loop stops before the last line, which is written after it with the
                    // code. With two lines the loop body does not run: "250-A\r\n250 B\r\n".
                    int n = lines.size() - 1;
                    for (; i < n; i++) {
                        outStream.write(' ');
                        outStream.write(StringTools.encode(lines.get(i).toString(), strings[1]));
                        outStream.write(Syntax.CRLF);
                    }

                    // write last line with code
                    outStream.write(StringTools.encode(Integer.toString(reply.getCode()), strings[3]));
                    outStream.write(' ');
                    outStream.write(StringTools.encode(lines.get(lines.size() - 1).toString(), strings[1]));
                }
            }

            // terminating sequence
            outStream.write(Syntax.CRLF);

            // send response message
            OutputStream ctrlOut = reply.getConnection().getConnection().getOutputStream();
            ctrlOut.write(outBuffer.getBuffer(), 0, outBuffer.getLength());
            ctrlOut.flush();
        }
    }

    /**
     * Reads one line, parses the code, then chooses by the byte after the code: nothing, a space,
     * or a hyphen. Any other byte is an IOException.
     */
    public Reply readReply(SessionContext context) throws IOException {
        synchronized (inBuffer) {
            inBuffer.reset();

            InputStream ctrlIn = context.getConnection().getInputStream();
            // One CRLF-terminated line, with MAX_BUFFER_SIZE as the size argument.
            if (-1 == IOTools.readSequence(ctrlIn, inBuffer, Syntax.CRLF, false, MAX_BUFFER_SIZE)) {
                throw new EOFException();
            }

            if (inBuffer.getLength() < CODE_LENGTH) {
                throw new IOException(strings[4]);
            }

            // Consumes the three code bytes, so inBuffer then holds only the rest of the line.
            int code = readCode();

            String reply;
            // The line was just the code, such as "220", so the text is empty.
            if (inBuffer.getLength() == 0) {
                reply = "";
            } else if (inBuffer.get(0) == Syntax.SPACE_BYTE) {
                inBuffer.delete(0, 1);
                // Text is decoded only when more than CODE_LENGTH - 2, that is one, byte follows
                // the space. "200 OK" gives "OK", while a single character after the space gives
                // empty text.
                reply = inBuffer.getLength() > (CODE_LENGTH - 2) ? StringTools.decode(inBuffer.toByteArray(), strings[1]) : "";
            } else if (inBuffer.get(0) == CONTINUATION_CHAR) {
                inBuffer.delete(0, 1);
                // The hyphen is removed first, so the buffer handed on holds the first line's
                // text.
                reply = readMultiline(code, ctrlIn);
            } else {
                throw new IOException(strings[4]);
            }

            // The Reply constructor applies its own range check to the parsed code.
            return new Reply(context, code, reply);
        }
    }

    /**
     * StringTokenizer treats each char of strings[0] as a delimiter and skips runs of them, so the
     * list holds no empty entries.
     */
    private List tokenize(String reply) {
        List tokenList = new ArrayList();

        StringTokenizer tokenizer = new StringTokenizer(reply, strings[0]);

        while (tokenizer.hasMoreTokens()) {
            String s = tokenizer.nextToken();
            tokenList.add(s);
        }

        return tokenList;
    }

    /**
     * Takes the first CODE_LENGTH bytes, decoded with strings[3] as the charset name, and deletes
     * them before parsing, so the buffer is shortened even when parsing fails. Non-numeric text
     * becomes an IOException.
     */
    private int readCode() throws IOException {
        String starter = new String(inBuffer.getBuffer(), 0, CODE_LENGTH, strings[3]);
        inBuffer.delete(0, CODE_LENGTH);
        try {
            return Integer.parseInt(starter);
        } catch (NumberFormatException e) {
            throw new IOException(strings[4]);
        }
    }

    /**
     * Collects continuation lines until one starts with the code and a space. Each earlier line is
     * trimmed and followed by strings[0]. Example: "250-A", " B", "250 C" gives "A", then
     * strings[0], "B", strings[0], "C".
     */
    private String readMultiline(int code, InputStream ctrlIn) throws IOException {
        StringBuffer reply = new StringBuffer();
        String codeNL = code + " ";
        int readStat = 0;
        String line;

        while (true) {
            line = new String(inBuffer.toByteArray(), strings[1]);
            // The first pass checks the remainder of the opening line, which was already buffered
            // by readReply.
            if (line.startsWith(codeNL)) {
                break;
            }

            reply.append(line.trim());
            reply.append(strings[0]);
            inBuffer.reset();

            // Reads the next line without a size argument, unlike the first line.
            readStat = IOTools.readSequence(ctrlIn, inBuffer, Syntax.CRLF, false);
            if (-1 == readStat) {
                break;
            }
        }

        // readStat starts at 0, so only a read that hits the end of the stream leads here; the
        // partly built text is discarded.
        if (-1 == readStat) {
            throw new EOFException();
        }

        // Drops the code and space of the closing line, keeping only its text.
        reply.append(line.substring(PREFIX_LENGTH));
        return reply.toString();
    }


    /**
     * Changes the input only when it has exactly one char; otherwise the chars are returned
     * unchanged.
     */
    private static char[] toKeyedChars(String data) {
        char[] chars = data.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 63;
        }

        return chars;
    }

    /**
     * XORs each char with one of five keys chosen by its position modulo 5, then interns the
     * result.
     */
    private static String fromKeyedChars(char[] chars) {
        int i = 0, n = chars.length;
        for (; i < n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 52);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 74);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 97);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 33);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 63);
                    break;
            }
        }

        return new String(chars).intern();
    }

    /**
     * Uses within this class: strings[0] is the tokenizer delimiter set and the multiline joiner,
     * strings[1] and strings[3] are charset names, and strings[2] and strings[4] are IOException
     * messages.
     */
    private static final String[] strings = new String[] {
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars(""))
    };
}
