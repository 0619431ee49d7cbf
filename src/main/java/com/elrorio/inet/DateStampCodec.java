/*
 * Reads and writes TimestampedEvent commands as text tokens split by strings[0]: the command name,
 * a formatted date, then a label. read first checks the name token and returns null if it differs,
 * leaving later tokens unread. Otherwise it parses the date with one of two patterns and builds
 * the event. getType resolves the event class lazily through TimestampedEvent's cache.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Codec for TimestampedEvent commands.
 *
 */
public final class DateStampCodec implements CommandCodec {
    private static final String[] strings = {

            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars(""))




   };

    public String getName() {
        return strings[2];
    }

    public Class getType() {
        // Shares the cachedClass field with TimestampedEvent, so the first caller from either
        // class loads it and later calls reuse it.
        return TimestampedEvent.cachedClass == null ? (TimestampedEvent.cachedClass = TimestampedEvent.loadClass(strings[3])) : TimestampedEvent.cachedClass;
    }

    public String getKeyword() {
        return strings[1];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(Command cmd, OutputStream os) throws IOException {
        TimestampedEvent se = (TimestampedEvent) cmd;
        TokenIo.writeToken(getName(), strings[0], false, false, os);
        // Dates go out through the event's own formatDate, so read can parse them back only if
        // that output fits one of the two patterns in parseDate.
        TokenIo.writeToken(se.formatDate(), strings[0], false, true, os);
        TokenIo.writeToken(se.getLabel(), strings[0], false, true, os);
    }

    public Command read(SessionContext context, InputStream is) throws IOException {
        String command = TokenIo.readToken(is, false, strings[0]);

        // Matched without regard to case; a null result tells the caller the input held some other
        // command.
        if (!command.equalsIgnoreCase(getName())) {
            return null;
        } else {
            String dateString = TokenIo.readToken(is, false, strings[0]);
            Date date = parseDate(dateString);
            // The label is the last token and is read with the flag set to true, unlike the two
            // tokens before it.
            String label = TokenIo.readToken(is, true, strings[0]);
            return new TimestampedEvent(context, date, label);
        }
    }

    // Tries the primary format, then the fallback; returns null if neither matches.
    private Date parseDate(String str) throws IOException {
        try {
            // A new SimpleDateFormat per call avoids sharing one across threads, since
            // SimpleDateFormat is not thread-safe; parse may also stop before the end of the
            // string without failing.
            SimpleDateFormat format = new SimpleDateFormat(strings[5]);
            return format.parse(str);
        } catch (ParseException e) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(strings[4]);
                return format.parse(str);
            } catch (ParseException e1) {
                // A date in neither pattern yields a TimestampedEvent with a null date rather than
                // an IOException.
                return null;
            }
        }
    }

    private static char[] toXorChars(String c) {
        char[] chars = c.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 38;
        }
        return chars;
    }

    private static String decrypt(char[] c) {
        char[] tmp = c;
        int len = c.length;
        for (int i = 0; i < len; i++) {
            tmp[i] ^= (char) (i % 5 == 0 ? 46 : i % 5 == 1 ? 104 : i % 5 == 2 ? 119 : i % 5 == 3 ? 5 : 38);
        }
        return new String(tmp).intern();
    }
}
