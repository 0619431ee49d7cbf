/*
 * Converts a MessageInfo to and from a one-line text form: key=value pairs, a single space, then
 * the entry name. format4 writes the known fields in a fixed order, then any extra attributes,
 * then the space and the name. parse splits at the first space, breaks the pair segment apart, and
 * routes each pair by a case-insensitive key match to a setter, or to the attribute map when no
 * key matches. Dates, the type pair and the flags each have a matching format/parse helper pair.
 * All keys, error texts and date patterns are built once in the static initializer.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * <p> Parses and formats entry messages made of name-value pairs. </p>
 */
public final class MessageInfoParser
{
    // format pairs
    private static final String MAX_AGE_KEY;
    /**
     * Keys are written exactly as stored by format4 but matched with equalsIgnoreCase in parse, so
     * input keys of any letter case are accepted.
     */
    private static final String EXPIRES_KEY;
    private static final String LAST_MODIFIED_KEY;
    private static final String NAME_VALUE_KEY;
    private static final String COMMENT_KEY;

    // extensions
    private static final String FLAGS_KEY;
    private static final String PATH_KEY;
    private static final String DOMAIN_KEY;
    private static final String PORT_KEY;
    
    // flag codes
    private static final char FLAG_CODE_A = 'a';
    /**
     * Each MessageFlags boolean maps to one of these codes; formatFlags emits them in this
     * declaration order, while parseFlags accepts them in any order.
     */
    private static final char FLAG_CODE_C = 'c';
    private static final char FLAG_CODE_D = 'd';
    private static final char FLAG_CODE_E = 'e';
    private static final char FLAG_CODE_F = 'f';
    private static final char FLAG_CODE_L = 'l';
    private static final char FLAG_CODE_M = 'm';
    private static final char FLAG_CODE_P = 'p';
    private static final char FLAG_CODE_R = 'r';
    private static final char FLAG_CODE_W = 'w';

    // delimiters & aliases
    private static final char SPACE_CHAR = ' ';
    private static final char EQUALS_CHAR = '=';
    private static final String EMPTY_STRING = "";

    // date formats
    private static final DateFormat WHOLE_SECOND_FORMAT;
    /**
     * Both formats are shared static instances: formatDate picks one per date, and parseDate tries
     * the millisecond pattern first and then the whole-second one.
     */
    private static final DateFormat MILLIS_DATE_FORMAT;

    // error messages
    private static final String[] MESSAGES;
    /**
     * Every key, message and date pattern is a static final field, so each must be assigned here
     * exactly once; class initialization runs this before any method can read them.
     */
    static
    {
    		MAX_AGE_KEY = decodeString(encodeChars(""));
    		FLAGS_KEY = decodeString(encodeChars(""));
    		NAME_VALUE_KEY = decodeString(encodeChars(""));
    		LAST_MODIFIED_KEY = decodeString(encodeChars(""));
    		DOMAIN_KEY = decodeString(encodeChars(""));
    		PORT_KEY = decodeString(encodeChars(""));
    		PATH_KEY = decodeString(encodeChars(""));
    		COMMENT_KEY = decodeString(encodeChars(""));
    		EXPIRES_KEY = decodeString(encodeChars(""));
    		// MESSAGES[0] is reported when a message has no space; MESSAGES[1] is reported for a
    		// malformed pair, a malformed type value, or a date neither format can parse.
    		MESSAGES = new String[]
    		{
    				decodeString(encodeChars("")),
                decodeString(encodeChars(""))
    		};
    		WHOLE_SECOND_FORMAT = new SimpleDateFormat(decodeString(encodeChars("")));
    		MILLIS_DATE_FORMAT = new SimpleDateFormat(decodeString(encodeChars("")));
    }

    /**
     * <p> A default public constructor. </p>
     * 
     */
    public MessageInfoParser()
    {
    }
    
    /**
     * <p> Formats a MessageInfo into a string. </p>
     * 
     * @param info the MessageInfo to format into a string
     * @return the corresponding string format 
     */
    public String format4(MessageInfo info)
    {
		// A null info is rejected before anything is appended, so no partial string is built.
		Assert.notNull(info);

        StringBuffer sb = new StringBuffer();

        // standard data
        if (info.getSize() != null)
        {
            // The size is written with toString and read back by parse with new Long, so it
            // round-trips as a plain decimal number.
            appendPair(MAX_AGE_KEY, info.getSize().toString(), sb);
        }
        if (info.getDate() != null)
        {
            appendPair(EXPIRES_KEY, formatDate(info.getDate()), sb);
        }
        if (info.getLastModified() != null)
        {
            appendPair(LAST_MODIFIED_KEY, formatDate(info.getLastModified()), sb);
        }
        if (info.getType() != null)
        {
            MessageType messageType = info.getType();
            // When the type name is empty only the value is written, so name "" with value "x"
            // gives "x", while name "a" with value "b" gives "a=b"; parseNameValue reverses both
            // forms.
            appendPair(NAME_VALUE_KEY, (messageType.getName().length() > 0? 
                messageType.getName() + EQUALS_CHAR : EMPTY_STRING) + 
                messageType.getValue(), sb);
        }
        if (info.getLabel() != null)
        {
            appendPair(COMMENT_KEY, info.getLabel(), sb);
        }
        if (info.getFlags() != null)
        {
            MessageFlags flags = info.getFlags();
            appendPair(FLAGS_KEY, formatFlags(flags), sb);
        }

        // extended data
        if (info.getSender() != null)
        {
            appendPair(PATH_KEY, info.getSender(), sb);
        }
        if (info.getDateText() != null)
        {
            appendPair(DOMAIN_KEY, info.getDateText(), sb);
        }
        if (info.getTimeText() != null)
        {
            appendPair(PORT_KEY, info.getTimeText(), sb);
        }
        
        // any other attributes
        appendAll(info.getAttributes(), sb);
        
        // The name follows a single space, and parse splits at the first space, so the name may
        // contain spaces but the pair segment must not. For example, "k=v my file" gives the pair
        // "k=v" and the name "my file".
        sb.append(SPACE_CHAR);
        sb.append(info.getName());
        return sb.toString();
    }

    /**
     * Each pair is written as name, '=', value, then the separator constant that parse passes to
     * StringTools.split, so both sides must keep using the same constant.
     */
    private void appendPair(String name, String value, StringBuffer sb)
    {
        sb.append(name);
        sb.append(EQUALS_CHAR);
        sb.append(value);
        sb.append(EMPTY_STRING);
    }
    
    /**
     * Entries with null values are skipped, and their order follows the map's keySet iteration; a
     * null map would throw when keySet is called.
     */
    private void appendAll(Map attributes, StringBuffer sb)
    {
        for (Iterator it = attributes.keySet().iterator(); it.hasNext();)
        {
            String key = (String) it.next();
            String value = (String) attributes.get(key);
            if (value != null)
            {
                appendPair(key, value, sb);
            }
        }
    }

    /**
     * <p> Parses a message string into a MessageInfo. </p>
     * 
     * @param message a message string of name-value pairs followed by a name
     * @return a parsed MessageInfo
     */
    public MessageInfo parse(String message)
    {
		Assert.isValidString(message);

        int index = message.indexOf(SPACE_CHAR);

        // Only a missing space fails here; a space at index 0 passes, giving an empty pair segment
        // and the rest as the name.
        Assert.greaterOrEqual(index, 0L, MESSAGES[0]);

        String pairString = message.substring(0, index);
        String fileName = message.substring(index + 1);

        MessageInfo info = new MessageInfo(fileName);
    	
        String[] pairs = StringTools.split(pairString, EMPTY_STRING, false);
        for (int i = 0; i < pairs.length; i++)
        {
            String pair = pairs[i];
            index = pair.indexOf(EQUALS_CHAR);

            // A pair needs a non-empty key before its first '='; the value may be empty, and later
            // '=' characters stay in the value, so "a=b=c" gives key "a" and value "b=c".
            Assert.greater(index, 0L, MESSAGES[1]);

            String key = pair.substring(0, index);
            String value = pair.substring(index + 1);

            // Keys are tested in this fixed order, and unknown keys fall through to putAttribute.
            // If a key repeats, its setter is simply called again for each occurrence.
            if (MAX_AGE_KEY.equalsIgnoreCase(key))
            {
                // A value that is not a decimal long makes new Long throw NumberFormatException,
                // which parse does not catch.
                info.setSize(new Long(value));
            }
            else if (EXPIRES_KEY.equalsIgnoreCase(key))
            {
                info.setDate(parseDate(value));
            }
            else if (LAST_MODIFIED_KEY.equalsIgnoreCase(key))
            {
                info.setLastModified(parseDate(value));
            }
            else if (NAME_VALUE_KEY.equalsIgnoreCase(key))
            {
                info.setType(parseNameValue(value));
            }
            else if (COMMENT_KEY.equalsIgnoreCase(key))
            {
                info.setLabel(value);
            }
            else if (FLAGS_KEY.equalsIgnoreCase(key))
            {
                // The value is lowercased first, so upper-case flag codes such as "AE" are read
                // the same as "ae".
                info.setFlags(parseFlags(value.toLowerCase()));
            }
            else if (PATH_KEY.equalsIgnoreCase(key))
            {
                info.setSender(value);
            }
            else if (DOMAIN_KEY.equalsIgnoreCase(key))
            {
                info.setDateText(value);
            }
            else if (PORT_KEY.equalsIgnoreCase(key))
            {
                info.setTimeText(value);
            }
            else
            {
                info.putAttribute(key, value);
            }
        }
        return info;
    }

    private String formatDate(Date date)
    {
        // The choice uses the millisecond remainder: getTime 2000 gives 0 and the whole-second
        // format, while 1500 gives 500 and the millisecond format.
        DateFormat format = date.getTime() % 1000 == 0L ? WHOLE_SECOND_FORMAT : MILLIS_DATE_FORMAT;
        return format.format(date);
    }
    
    private Date parseDate(String dateString)
    {
        try
        {
            // A ParseException is never passed to the caller: if both patterns fail, it becomes an
            // IllegalArgumentException.
            return MILLIS_DATE_FORMAT.parse(dateString);
        }
        catch (ParseException e)
        {
            try
            {
                return WHOLE_SECOND_FORMAT.parse(dateString);
            }
            catch (ParseException e1)
            {
                throw new IllegalArgumentException(MESSAGES[1]);
            }
        }
    }

    private MessageType parseNameValue(String nameString)
    {
        // A value matching one of the four predefined constants, ignoring case, returns that
        // shared instance; anything else must contain '=' with a non-empty name before it.
        if (MessageType.EMPTY_PAIR.getValue().equalsIgnoreCase(nameString))
        {
            return MessageType.EMPTY_PAIR;
        }
        if (MessageType.BLANK_PAIR.getValue().equalsIgnoreCase(nameString))
        {
            return MessageType.BLANK_PAIR;
        }
        if (MessageType.NULL_PAIR.getValue().equalsIgnoreCase(nameString))
        {
            return MessageType.NULL_PAIR;
        }
        if (MessageType.ZERO_PAIR.getValue().equalsIgnoreCase(nameString))
        {
            return MessageType.ZERO_PAIR;
        }

        int index = nameString.indexOf(EQUALS_CHAR);
        Assert.greater(index, 0L, MESSAGES[1]);

        String name = nameString.substring(0, index);
        String value = nameString.substring(index + 1);

        return new MessageType(name, value);
    }

    private String formatFlags(MessageFlags flags)
    {
        StringBuffer sb = new StringBuffer();

        // The output follows this check order regardless of how the flags were set, so answered
        // plus seen always gives "ae".
        if (flags.isAnswered())
        {
            sb.append(FLAG_CODE_A);
        }
        if (flags.isFlagged())
        {
            sb.append(FLAG_CODE_C);
        }
        if (flags.isDraft())
        {
            sb.append(FLAG_CODE_D);
        }
        if (flags.isSeen())
        {
            sb.append(FLAG_CODE_E);
        }
        if (flags.isRecent())
        {
            sb.append(FLAG_CODE_F);
        }
        if (flags.isDeleted())
        {
            sb.append(FLAG_CODE_L);
        }
        if (flags.isExpunged())
        {
            sb.append(FLAG_CODE_M);
        }
        if (flags.isJunk())
        {
            sb.append(FLAG_CODE_P);
        }
        if (flags.isMarked())
        {
            sb.append(FLAG_CODE_R);
        }
        if (flags.isListed())
        {
            sb.append(FLAG_CODE_W);
        }

        return sb.toString();
    }

    private MessageFlags parseFlags(String flagString)
    {
        MessageFlags flags = new MessageFlags();

        // Characters that match no code, and repeated codes, are silently ignored, so an empty
        // string yields a MessageFlags with nothing set.
        for (int i = 0, n = flagString.length(); i < n; i++)
        {
            char c = flagString.charAt(i);
            if (FLAG_CODE_A == c)
            {
                flags.setAnswered(true);
            }
            else if (FLAG_CODE_C == c)
            {
                flags.setFlagged(true);
            }
            else if (FLAG_CODE_D == c)
            {
                flags.setDraft(true);
            }
            else if (FLAG_CODE_E == c)
            {
                flags.setSeen(true);
            }
            else if (FLAG_CODE_F == c)
            {
                flags.setRecent(true);
            }
            else if (FLAG_CODE_L == c)
            {
                flags.setDeleted(true);
            }
            else if (FLAG_CODE_M == c)
            {
                flags.setExpunged(true);
            }
            else if (FLAG_CODE_P == c)
            {
                flags.setJunk(true);
            }
            else if (FLAG_CODE_R == c)
            {
                flags.setMarked(true);
            }
            else if (FLAG_CODE_W == c)
            {
                flags.setListed(true);
            }
        }
        return flags;
    }
    
    /**
     * The input becomes a char array, and its single character is XORed with a fixed char only
     * when the length is exactly one.
     */
    private static char[] encodeChars(String obj)
	{
		char result[] = obj.toCharArray();
		if (result.length == 1)
		{
			result[0] ^= '"';
		}
		return result;
	}
	/**
	 * Each char is XORed in place with one of five chars picked by its position mod 5, and the
	 * result is interned.
	 */
	private static String decodeString(char[] obj)
	{
		for (int i = 0, n = obj.length; i < n; i++)
		{
			int xorValue = 0;
			switch (i % 5)
			{
				case 0:
					xorValue = '0';
					break;
				case 1:
					xorValue = '"';
					break;
				case 2:
					xorValue = 'D';
					break;
				case 3:
					xorValue = '8';
					break;
				default:
					xorValue = '"';
					break;
			}
			obj[i] = (char) (obj[i] ^ xorValue);
		}
		return new String(obj).intern();
	}
}
