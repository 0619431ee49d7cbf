/*
 * Turns audit records into text lines and back. writeHeader emits three labelled lines and a blank
 * line, encoded with the charset name in texts[0] and separated by texts[1]. formatRecord writes
 * one line of space-separated fields (date, owner, priority, name, status, comment, host, path,
 * target, reason, start and end offset), and parseRecord reverses it by splitting on spaces with
 * quoting, so field order in the two methods must stay the same. A zero int or a -1 long is
 * written as an empty field, and on reading an empty field leaves the TransferRecord default.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class AuditRecordFormatter implements LogFormat {
    public static final String productName;
    public static final String version;
    public static final String datePattern;
    public static final String SPACE = " ";
    public static final char SPACE_CHAR = ' ';
    public static final String EMPTY = "";
    /**
     * Used only by formatRecord; parseRecord makes its own parser on each call.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
    // [0] charset name, [1] line separator, [2..4] header labels
    private static final String[] texts;

    static {
        // The five strings go into a local array, and texts is assigned only after all of them are
        // filled.
        String[] decoded = new String[5];
        version = decode(xorChars(""));
        productName = decode(xorChars(""));
        datePattern = decode(xorChars(""));
        decoded[0] = decode(xorChars(""));
        decoded[1] = decode(xorChars(""));
        decoded[2] = decode(xorChars(""));
        decoded[3] = decode(xorChars(""));
        decoded[4] = decode(xorChars(""));
        texts = decoded;
    }

    public void writeHeader(OutputStream stream) throws IOException {
        String encoding = texts[0];
        String crlf = texts[1];
        StringBuffer header = new StringBuffer();
        header.append(texts[2]).append(productName);
        header.append(crlf);
        header.append(texts[3]).append(new Date());
        header.append(crlf);
        header.append(texts[4]).append(version);
        header.append(crlf);
        header.append(crlf);
        // The bytes use the charset named in texts[0]; an unknown charset name throws
        // UnsupportedEncodingException, which is an IOException.
        stream.write(header.toString().getBytes(encoding));
    }

    public String readHeader(InputStream stream) throws IOException {
        String encoding = texts[0];
        Buffer buffer = new Buffer(100);
        // The four reads match the four line breaks that writeHeader emits: three labelled lines
        // and the blank line.
        IOTools.readSequence(stream, buffer, LogFormat.CRLF_BYTES, true);
        IOTools.readSequence(stream, buffer, LogFormat.CRLF_BYTES, true);
        IOTools.readSequence(stream, buffer, LogFormat.CRLF_BYTES, true);
        IOTools.readSequence(stream, buffer, LogFormat.CRLF_BYTES, true);
        return new String(buffer.toByteArray(), encoding);
    }

    public void writeRecord(TransferRecord record, OutputStream stream) throws IOException {
        String encoding = texts[0];
        stream.write(formatRecord(record).getBytes(encoding));
    }

    public String formatRecord(TransferRecord record) {
        StringBuffer buffer = new StringBuffer();
        // Field order here fixes the token indexes in parseRecord: the date takes tokens 0 and 1,
        // owner 2, priority 3, name 4, status 5, comment 6, host 7, path 8, target 9, reason 10,
        // start offset 11 and end offset 12.
        buffer.append(dateFormat.format(record.getCreatedDate()));
        buffer.append(SPACE_CHAR);
        buffer.append(escapeField(record.getOwner()));
        buffer.append(SPACE_CHAR);
        buffer.append(formatInt(record.getPriority()));
        buffer.append(SPACE_CHAR);
        buffer.append(escapeField(record.getName()));
        buffer.append(SPACE_CHAR);
        buffer.append(formatInt(record.getStatus()));
        buffer.append(SPACE_CHAR);
        buffer.append(escapeField(record.getComment()));
        buffer.append(SPACE_CHAR);
        buffer.append(escapeField(record.getHost()));
        buffer.append(SPACE_CHAR);
        buffer.append(escapeField(record.getPath()));
        buffer.append(SPACE_CHAR);
        buffer.append(escapeField(record.getTarget()));
        buffer.append(SPACE_CHAR);
        buffer.append(escapeField(record.getReason()));
        buffer.append(SPACE_CHAR);
        buffer.append(formatLong(record.getStartOffset()));
        buffer.append(SPACE_CHAR);
        buffer.append(formatLong(record.getEndOffset()));
        // The record ends with the texts[1] separator, so each record is exactly one line.
        buffer.append(texts[1]);
        return buffer.toString();
    }

    public TransferRecord readRecord(InputStream stream) throws IOException, LoggingException {
        String encoding = texts[0];
        Buffer buffer = new Buffer(100);
        if (IOTools.readSequence(stream, buffer, LogFormat.CRLF_BYTES, false) == -1) {
            return null; // EOF
        }
        // Decoded with the same charset that writeRecord used to encode.
        return parseRecord(new String(buffer.toByteArray(), encoding));
    }

    public TransferRecord parseRecord(String record) throws LoggingException {
        // Quoted tokens stay whole, so a field containing spaces still maps to one index.
        String[] tokens = StringTools.splitQuoted(record, SPACE, '"', '"', false);
        TransferRecord entry = new TransferRecord();
        try {
            // The date was split into two tokens at its space, so they are joined with a single
            // space before parsing.
            Date startDate = new SimpleDateFormat(datePattern).parse(new StringBuffer().append(tokens[0]).append(SPACE).append(tokens[1]).toString());
            entry.setCreatedDate(startDate);
            // Empty tokens are skipped and keep the TransferRecord defaults. Example: priority 0
            // is written as an empty field and is then never set on read.
            if (!isEmpty(tokens[2])) {
                entry.setOwner(tokens[2]);
            }
            if (!isEmpty(tokens[3])) {
                entry.setPriority(Integer.parseInt(tokens[3]));
            }
            if (!isEmpty(tokens[4])) {
                entry.setName(tokens[4]);
            }
            if (!isEmpty(tokens[5])) {
                entry.setStatus(Integer.parseInt(tokens[5]));
            }
            if (!isEmpty(tokens[6])) {
                entry.setComment(tokens[6]);
            }
            if (!isEmpty(tokens[7])) {
                entry.setHost(tokens[7]);
            }
            if (!isEmpty(tokens[8])) {
                entry.setPath(tokens[8]);
            }
            if (!isEmpty(tokens[9])) {
                entry.setTarget(tokens[9]);
            }
            if (!isEmpty(tokens[10])) {
                entry.setReason(tokens[10]);
            }
            if (!isEmpty(tokens[11])) {
                entry.setStartOffset(Long.parseLong(tokens[11]));
            }
            if (!isEmpty(tokens[12])) {
                entry.setEndOffset(Long.parseLong(tokens[12]));
            }

            return entry;
        } catch (Exception ex) {
            throw new LoggingException(ex);
        }
    }

    /**
     * null and empty values become an empty field. Line breaks become spaces so the record stays
     * on one line, and any value that still contains a space goes through the wrapping branch.
     */
    private String escapeField(String value) {
        if (value == null || value.length() == 0) {
            return EMPTY;
        }

        value = value.replaceAll("", "");
        value = value.replaceAll(texts[1], SPACE);
        value = value.replaceAll("\r", SPACE);
        value = value.replaceAll("\n", SPACE);

        if (value.indexOf(SPACE_CHAR) == -1) {
            return value;
        } else {
            return new StringBuffer()
                    .append("")
                    .append(value)
                    .append("")
                    .toString();
        }
    }

    private String formatInt(int value) {
        // Example: 5 gives "5", and 0 gives an empty field.
        return value != 0 ? Integer.toString(value) : EMPTY;
    }

    private String formatLong(long value) {
        // Example: 0 gives "0", while -1 gives an empty field, so -1 marks an unset offset.
        return value != -1 ? Long.toString(value) : EMPTY;
    }

    private boolean isEmpty(String value) {
        // A null token would throw NullPointerException, which parseRecord converts to a
        // LoggingException.
        return value.equals(EMPTY);
    }

    /**
     * Same scheme as in the other audit classes: only a one-char string is XORed, with a constant.
     */
    private static char[] xorChars(String value) {
        char[] result = value.toCharArray();
        if (result.length == 1) {
            result[0] ^= 0x36;
        }
        return result;
    }

    /**
     * XORs each char in place with a five-slot repeating key chosen by position % 5 and returns
     * the interned result.
     */
    private static String decode(char [] value){
        int len=value.length; 
        char [] result=value;
        while(len >0){
            int i = value.length-len;
            char k;
            switch (i % 5){
                case 0: k=(char)(0x26);break;
                case 1: k=(char)(0x7b);break;
                case 2: k=(char)(0x8);break;
                case 3: k=(char)(0x2c);break;
                case 4: k=(char)(0x36);break;
                default: k = 0;
            }
    
            result[i]^=k;
            len--;
        }
        return (new String(result)).intern();
    }
    
}
