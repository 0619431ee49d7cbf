package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * <p> Abstracts out implementation details of parsing a directory listing. </p>
 */
public class DefaultListingParser implements ListingParser
{
    private UnixListingParser fallbackParser = null;

    private static final String[] STRINGS;
    static
    {
        STRINGS = new String[]
        {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars(""))
        };
    }
    
    /**
     * Parses the remote directory listing, and returns an enumeration of FtpFile objects.
     *
     * @param reader the BufferedReader where listing response data is read
     * @return an enumeration of FtpFile objects
     * @throws java.io.IOException if an error occurs
     */
    public Enumeration parse(BufferedReader reader) throws IOException
    {
        Vector entries = new Vector();

        String line;
        if ((line = reader.readLine()) != null)
        {
            if (Character.isDigit(line.charAt(0)))
            {
                FtpFile entry = parseEntry(line);
                if (entry != null)
                {
                    entries.addElement(entry);
                }
            }
            else
            {
                // listing does not start with a digit: hand the whole listing to the fallback parser
                StringBuffer buff = new StringBuffer();
                buff.append(line).append(STRINGS[4]);

                while ((line = reader.readLine()) != null)
                {
                    buff.append(line).append(STRINGS[4]);
                }
                StringReader sr = new StringReader(buff.toString());

                fallbackParser = new UnixListingParser();
                return fallbackParser.parse(new BufferedReader(sr));
            }
        }

        while ((line = reader.readLine()) != null)
        {
            FtpFile entry = parseEntry(line);
            if (entry != null)
            {
                entries.addElement(entry);
            }
        }
        return entries.elements();
    }

    /**
     * <p> Parses the date string with a specified timezone and locale settings. </p>
     *
     * @param timezone the timezone to use when parsing detail date-time
     * @param locale the locale configuration settings to use when parsing detail date-time
     * @return the <code>Date</code> object for the DefaultListingParser entry
     * @throws ParseException if the date string is incorrectly formatted
     */
    public Date parseDate(FtpFile entry, TimeZone timezone, Locale locale) throws ParseException
    {
        if (fallbackParser != null)
        {
            return fallbackParser.parseDate(entry, timezone, locale);
        }

        SimpleDateFormat format = null;

        if (locale != null)
        {
            format = new SimpleDateFormat(STRINGS[0], locale);
        }
        else
        {
            format = new SimpleDateFormat(STRINGS[0], Locale.US);
        }

        if (timezone != null)
        {
            format.setTimeZone(timezone);
        }

        return format.parse(new StringBuffer().append(entry.getMonth()).append(" ").append(
            entry.getDay()).toString());
    }

    /**
     * <p> Parses the date string for a listing entry. </p>
     * <p/>
     * <p> Note: by default, uses US Locale and the system's default timezone. </p>
     *
     * @return the <code>Date</code> object for the DefaultListingParser entry
     * @throws ParseException if the date string is incorrectly formatted
     */
    public Date parseEntryDate(FtpFile entry) throws ParseException
    {
        return parseDate(entry, null, null);
    }

    private FtpFile parseEntry(String entryLine)
    {
        FtpFile entry = null;
        StringTokenizer st = new StringTokenizer(entryLine);

        entry = new FtpFile("", entryLine, this);
        entry.setMonth(st.nextToken());
        entry.setDay(st.nextToken());

        String sizeString = st.nextToken();
        if (sizeString.equalsIgnoreCase(STRINGS[1]))
        {
            entry.setDirectory(true);
        }
        else
        {
            entry.setSize(sizeString);
        }

        entry.setName(extractDescription(entryLine));
        entry.setType(1);
        return entry;
    }

    private String extractDescription(String entryLine)
    {
        String result = null;
        return entryLine.substring(findFieldsEnd(entryLine));
    }

    private int findFieldsEnd(String entryLine)
    {
        int result = 0;
        StringTokenizer space = new StringTokenizer(entryLine, " ", true);

        int fields = 0;
        while (space.hasMoreElements())
        {
            String next = space.nextToken();

            if (next.equals(" "))
            {
                result++;
            }
            else
            {
                fields++;
                if (fields == 4) break; // the fourth field starts the description
                result += next.length();
            }
        }
        return result;
    }

    /**
     * <p> Parses a date string according to the format defined by the parser. </p>
     *
     * @param dateString the date string to parse
     * @return the Date corresponding to the date string
     * @throws java.text.ParseException if the date string is incorrectly formatted
     */
    public Date parseDate(String dateString) throws ParseException
    {
        if (fallbackParser != null)
        {
            return fallbackParser.parseDate(dateString);
        }

        Date result = null;
        try
        {
            result = new SimpleDateFormat(STRINGS[2]).parse(dateString);
        }
        catch (ParseException pe)
        {
            result = new SimpleDateFormat(STRINGS[3]).parse(dateString);
        }
        return result;
    }
    
	private static char[] encodeChars(String obj)
	{
		char result[] = obj.toCharArray();
		if (result.length == 1)
		{
			result[0] ^= 'D';
		}
		return result;
	}
	private static String decodeString(char[] obj)
	{
		for (int i = 0, n = obj.length; i < n; i++)
		{
			int xorValue = 0;
			switch (i % 5)
			{
				case 0:
					xorValue = '?';
					break;
				case 1:
					xorValue = '\177';
					break;
				case 2:
					xorValue = 'l';
					break;
				case 3:
					xorValue = 'N';
					break;
				default:
					xorValue = 'D';
					break;
			}
			obj[i] = (char) (obj[i] ^ xorValue);
		}
		return new String(obj).intern();
	}
}
