/*
 * Static helpers for splitting, joining, replacing, inserting and byte-encoding strings, built on
 * StringBuffer loops. The three split methods differ in how they treat delimiters, empty items and
 * quotes. encode and decode turn the checked UnsupportedEncodingException into unchecked
 * exceptions.
 */
package com.elrorio.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class StringTools
{
    /**
     * The message passed to the assertion in the character-quoted splitQuoted.
     */
    private static final String splitDelimiterError = decodeText(toCharBuffer(""));

    public static String[] split(String string, String delims, boolean empty)
    {
        Assert.notNull(string);

        List items = new ArrayList();
        StringBuffer buffer = new StringBuffer();

        int i, count = string.length();
        // Each pass collects characters up to the next delimiter, and the loop's ++i steps over
        // that delimiter. For split("a,,b", ",", true) the passes give "a", "" and "b"; with empty
        // false the "" is dropped. A trailing delimiter ends the loop without an extra item, so
        // "a," gives {"a"} either way, and an empty input gives an empty array.
        for (i = 0; i < count; ++i)
        {
            while (i < count && delims.indexOf(string.charAt(i)) < 0)
                buffer.append(string.charAt(i++));

            String item = buffer.toString();
            buffer.setLength(0);
            if (item.length() > 0 || empty)
                items.add(item);
        }

        String[] result = new String[items.size()];
        items.toArray(result);
        return result;
    }

    public static String[] splitQuoted(String string, String delims, char quoteStart, char quoteEnd, boolean empty)
    {
        // Quote characters must not also be delimiters, or the delimiter branch would always catch
        // them first and no quote would ever open.
        Assert.isTrue(delims.indexOf(quoteStart) < 0 && delims.indexOf(quoteEnd) < 0, splitDelimiterError);

        List items = new ArrayList();
        StringBuffer buffer = new StringBuffer();

        boolean inQuote = false;
        int count = string.length();
        // Delimiters outside quotes end an item, quote characters are dropped, and delimiters
        // inside quotes are kept. So splitQuoted("a,'b,c'", ",", '\'', '\'', false) gives {"a",
        // "b,c"}. When the start and end quotes are the same character, the ordered checks toggle
        // inQuote. An unclosed quote keeps the rest of the string in the last item.
        for (int i = 0; i < count; ++i)
        {
            if (delims.indexOf(string.charAt(i)) >= 0 && !inQuote)
            {
                if (buffer.length() > 0 || empty)
                    items.add(buffer.toString());
                buffer.setLength(0);
            }
            else if (string.charAt(i) == quoteStart && !inQuote)
                inQuote = true;
            else if (string.charAt(i) == quoteEnd && inQuote)
                inQuote = false;
            else
                buffer.append(string.charAt(i));
        }

        // Unlike split, the last item is added after the loop, so with empty true "a," gives {"a",
        // ""}.
        if (buffer.length() > 0 || empty)
            items.add(buffer.toString());

        String[] result = new String[items.size()];
        items.toArray(result);
        return result;
    }

    public static String[] splitQuoted(String string, String delims, String quoteStart, String quoteEnd)
    {
        List items = new ArrayList();
        StringBuffer buffer = new StringBuffer();

        int i, count = string.length();
        for (i = 0; i < count; ++i)
        {
            // Leading and repeated delimiters are skipped, so no unquoted item is ever empty. Only
            // a quoted pair such as '' gives an empty item.
            while (i < count && delims.indexOf(string.charAt(i)) >= 0)
                i++;
            if (i >= count)
                break;

            if (quoteStart.indexOf(string.charAt(i)) != -1)
            {
                i++;
                while (i < count)
                {
                    // A quoteEnd character followed by another quoteEnd character is an escape:
                    // the first is skipped and the second appended, so 'it''s' gives it's.
                    // Otherwise the quote closes the item, and the outer ++i steps past it.
                    if (quoteEnd.indexOf(string.charAt(i)) != -1)
                    {
                        if (i < count - 1 && quoteEnd.indexOf(string.charAt(i + 1)) != -1)
                            i++;
                        else
                            break;
                    }
                    buffer.append(string.charAt(i));
                    i++;
                }
            }
            else
            {
                // Characters that come right after a closing quote, before any delimiter, are read
                // here as a separate item.
                while (i < count && delims.indexOf(string.charAt(i)) < 0)
                    buffer.append(string.charAt(i++));
            }

            String item = buffer.toString();
            buffer.setLength(0);
            items.add(item);
        }

        String[] result = new String[items.size()];
        items.toArray(result);
        return result;
    }

    public static String combine(String[] strings, String delims)
    {
        // A null array gives an empty string; StringBuffer appends null elements as "null".
        if (strings == null)
            return "";

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < strings.length; ++i)
        {
            if (i > 0)
                buffer.append(delims);
            buffer.append(strings[i]);
        }
        return buffer.toString();
    }

    public static String getFirstWord(String string, String delims)
    {
        StringBuffer buffer = new StringBuffer();
        // Returns the whole string when it has no delimiter, and "" when it starts with one.
        for (int i = 0; i < string.length() && delims.indexOf(string.charAt(i)) < 0; ++i)
            buffer.append(string.charAt(i));
        return buffer.toString();
    }

    public static String getFirstWord(String string, char delim)
    {
        int index = string.indexOf(delim);
        return index >= 0 ? string.substring(0, index) : string;
    }

    public static String strip(String string, String prefix, String postfix)
    {
        Assert.notNull(string);
        // The prefix and the postfix are each removed at most once, and the postfix is checked on
        // the string already shortened, so strip("[x]", "[", "]") gives "x".
        if (string.startsWith(prefix))
            string = string.substring(prefix.length());
        if (string.endsWith(postfix))
            string = string.substring(0, string.length() - postfix.length());
        return string;
    }

    public static String replace(String string, String pattern, String replacement)
    {
        StringBuffer buffer = new StringBuffer();
        // Each match is cut off together with everything before it, so the search goes on in the
        // remainder and never rescans inserted text: replace("aa", "a", "aa") gives "aaaa".
        for (int index = 0, next = 0; (index = string.indexOf(pattern)) >= 0;)
        {
            buffer.append(string.substring(0, index));
            buffer.append(replacement);
            next = index + pattern.length();
            string = next < string.length() ? string.substring(next) : "";
        }
        buffer.append(string);
        return buffer.toString();
    }

    public static boolean isValidString(String string)
    {
        // A string of only whitespace counts as invalid.
        return string != null && string.trim().length() != 0;
    }

    public static byte[] encode(String string, String encoding)
    {
        try
        {
            return string.getBytes(encoding);
        }
        catch (UnsupportedEncodingException e)
        {
            // The checked exception is thrown again as unchecked, keeping only its message.
            throw new RuntimeException(e.getMessage());
        }
    }

    public static byte[] encode(String[] strings, String delims, String encoding)
    {
        // Joins the strings the same way as combine before encoding the result.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < strings.length; ++i)
        {
            if (i > 0)
                buffer.append(delims);
            buffer.append(strings[i]);
        }
        return encode(buffer.toString(), encoding);
    }

    public static String decode(byte[] bytes, String encoding)
    {
        try
        {
            return new String(bytes, encoding);
        }
        catch (UnsupportedEncodingException e)
        {
            // Here an unknown encoding becomes IllegalArgumentException, unlike the
            // RuntimeException thrown by encode.
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public static String decode(byte[] bytes, int offset, int length, String encoding)
    {
        try
        {
            return new String(bytes, offset, length, encoding);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public static String insert(String string, String item, int position)
    {
        StringBuffer buffer = new StringBuffer();
        // The item follows each character at a nonzero index divisible by position, and once more
        // at the end: insert("abcdef", "-", 2) gives "abc-de-f-". An empty string returns only the
        // item. A position of zero throws ArithmeticException once the string has two characters.
        for (int i = 0; i < string.length(); ++i)
        {
            buffer.append(string.charAt(i));
            if (i > 0 && i % position == 0)
                buffer.append(item);
        }
        buffer.append(item);
        return buffer.toString();
    }

    private StringTools()
    {

    }

    private static char[] toCharBuffer(String buf)
    {
        char[] chars = buf.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 118;
        return chars;
    }

    private static String decodeText(char[] buf)
    {
        for (int i = 0, len = buf.length; i < len; ++i)
        {
            int enc;
            switch (i % 5)
            {
                case 2: // '\002'
                    enc = 115;
                    break;

                case 3: // '\003'
                    enc = 70;
                    break;

                case 1: // '\001'
                    enc = 121;
                    break;

                case 0: // '\0'
                    enc = 97;
                    break;

                default:
                    enc = 118;
                    break;
            }
            buf[i] ^= enc;
        }

        return (new String(buf)).intern();
    }
}
