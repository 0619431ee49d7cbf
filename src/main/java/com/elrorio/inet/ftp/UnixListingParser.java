/*
 * Parses columnar listing lines into FtpFile entries. parse hands each line to parseLine, which
 * first asks startsWithMonth whether the sixth token is a month name, meaning the line has a group
 * column. It then reads permissions, a discarded second column, owner, an optional group, size and
 * the date tokens, and finally takes the rest of the line as the name, splitting off a link
 * target. The date methods parse the stored month and day text with patterns from the constants
 * table and set the current year where a pattern supplies none. isMonthName compares tokens
 * against month names in the locale given to setLocale, US by default.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class UnixListingParser implements ListingParser {
	
	/**
	 * Used only by isMonthName; the date methods take their own locale argument or fall back to
	 * US.
	 */
	private Locale locale = Locale.US;
	private static final int     MONTHS_PER_YEAR = 12;
	/**
	 * Indexed by position: 0 and 1 are the patterns for parseDate(entry), 2 and 3 those for
	 * parseDate(String), 4 the default day, 5 the link separator and 6 the month-name pattern.
	 */
	private static final String[] constants      = {xorDecode(xorChars("")),
                                                    xorDecode(xorChars("")),
                                                    xorDecode(xorChars("")),
                                                    xorDecode(xorChars("")),
                                                    xorDecode(xorChars("")),
                                                    xorDecode(xorChars("")),
                                                    xorDecode(xorChars(""))
                                                   };

    public Enumeration parse( BufferedReader in ) throws IOException {
        Vector   entries   = new Vector();
        String   str       = "";
        int year = 0;
        while( (str = in.readLine()) != null ) {
            FtpFile entry = parseLine( str );
            if( entry != null ) {
                entries.addElement( (Object) entry );
            }
        }

        return entries.elements();
    }
    
    public Date parseDate( FtpFile entry, TimeZone tz, Locale locale ) throws ParseException {
		SimpleDateFormat sdf = null;
		Date             date = null;

		try {
			if (locale != null) {
				sdf = new SimpleDateFormat( constants[1], locale );
			} else {
				sdf = new SimpleDateFormat(  constants[1], Locale.US );
			}
			if (tz != null) {
				sdf.setTimeZone(tz);
			}
			// The month field holds two date tokens and sometimes a third, so the text parsed here
			// is three or four tokens joined by spaces.
			date = sdf.parse( new StringBuffer().append(entry.getMonth()).append( ' ' ).append( entry.getDay() ).toString() );

			// A result from the first pattern gets the current year from the default calendar; a
			// result from the fallback keeps the year it parsed. If the fallback also fails, its
			// ParseException reaches the caller.
			Calendar cal  = new GregorianCalendar();
			int      year = cal.get( Calendar.YEAR );
			cal.setTime( date );
			cal.set( Calendar.YEAR, year );
			date = cal.getTime();
		} catch ( ParseException e ) {
			if (locale != null) {
				sdf = new SimpleDateFormat( constants[0], locale  );
				date = sdf.parse( new StringBuffer().append(entry.getMonth()).append( ' ' ).append( entry.getDay() ).toString() );
			} else {
				sdf = new SimpleDateFormat( constants[0],  Locale.US );
				date = sdf.parse( new StringBuffer().append(entry.getMonth()).append( ' ' ).append( entry.getDay() ).toString() );
			}
		}

		return date;
	}
    
    public Date parseEntryDate( FtpFile entry ) throws ParseException{
		return parseDate( entry, null, null );
    }
	
	/**
	 * Skips five tokens and tests the sixth, which counts only if it has three letters and names a
	 * month. For "-rw-r--r-- 1 user staff 120 Jan 3 10:00 a.txt" the sixth token is "Jan". A line
	 * with fewer than six tokens throws inside and gives false.
	 */
	private boolean startsWithMonth( String line ) {
		try {
			StringTokenizer st = new StringTokenizer( line );
			for( int i = 0; i < 5; i++ ) {
				st.nextToken();
			}

			String month = st.nextToken().toLowerCase();
			if( month.length() != 3 ) {
				return false;
			}

			return isMonthName( month );
		} catch( Exception e ) {
            ;
		}

		return false;
	}

	private boolean isMonthName( String month ) {
		Calendar     cal    = Calendar.getInstance();
		boolean      rv = false;
		// Formats the first day of each month of the current year and compares the result,
		// ignoring case; month names outside the configured locale never match.
		SimpleDateFormat  format = new SimpleDateFormat( constants[6], locale );
		cal.set( Calendar.DAY_OF_MONTH, 1 );
		for( int i = 0; i < MONTHS_PER_YEAR; i++ ) {
			cal.set( Calendar.MONTH, i );

			if( month.equalsIgnoreCase( format.format( cal.getTime() ) ) ) {
				rv = true;

				break;
			}
		}

		return rv;
    }

    private FtpFile parseLine( String line ) {
        boolean st2         = startsWithMonth( line );
        StringTokenizer st  = new StringTokenizer( line );
        // A complete line needs at least 8 tokens with a group column and 7 without one; shorter
        // lines yield null and are left out by parse.
        if( st.countTokens() < ( st2 ? 8 : 7 ) ) {
            return (FtpFile) null;
        }

        FtpFile entry = null;
        entry = new FtpFile( "", line, this );

        entry.setPermissions( st.nextToken() );
        // The second column is read and discarded.
        st.nextToken();
        entry.setOwner( st.nextToken() );
        String s2 = st.nextToken();

        // Without a group column the fourth token is the size and the group is empty, which later
        // selects the 7-token offset for the name.
        if( st2 ) {
            entry.setGroup( s2 );
            entry.setSize( st.nextToken() );
        } else {
            entry.setGroup( "" );
            entry.setSize( s2 );
        }

        entry.setMonth( new StringBuffer().append(st.nextToken()).append( ' ' ).append( st.nextToken() ).toString() );
        String s3 = st.nextToken();

        // A third date token without the marker is appended to the month text and the day gets the
        // fixed default; otherwise that token becomes the day.
        if( s3.indexOf( "" ) == -1 ) {
            entry.setMonth( new StringBuffer().append(entry.getMonth()).append( ' ' ).append( s3 ).toString() );
            s3 = constants[4];
        }

        entry.setDay( s3 );
        // Tokenizes again with each space returned as a token, so pos counts exact characters.
        // After the 8th non-space token, or the 7th when there is no group, the spaces that follow
        // are skipped and pos rests at the start of the name. For "drwx 2 u g 4096 Jan 3 10:00 my
        // dir" the name is "my dir", inner space included.
        StringTokenizer token = new StringTokenizer( line, " ", true );
        int             pos   = 0;
        int             state = 0;

        while( token.hasMoreTokens() ) {
            String t2 = token.nextToken();

            if( !t2.equals( " " ) ) {
                state++;
            }

            pos += t2.length();

            if( state == 8 || ( state == 7 && entry.getGroup().equals( "" ) ) )
            {
                while( token.hasMoreTokens() ) {
                    if( !token.nextToken().equals( " " ) ) {
                        break;
                    }

                    pos++;
                }

                break;
            }
        }

        // If that token count is never reached, pos equals the line length and the name is empty.
        String name            = line.substring( pos );
        // Everything from three characters past the separator's start, trimmed, becomes the link
        // target; the name is cut at the separator without trimming.
        int             softLinkPos = name.indexOf( constants[5] );
        if( softLinkPos != -1 ) {
            String softLink = name.substring( softLinkPos + 3 ).trim();
            entry.setLinkTarget( softLink );
            name = name.substring( 0, name.indexOf( constants[5] ) );
        }

        entry.setName( name );
        return entry;
    }

    /**
     * Both patterns get the current year forced into their result; a ParseException from the
     * fallback reaches the caller.
     */
    public Date parseDate( String line ) throws ParseException {
        Date date = null;

        try {
            date = new SimpleDateFormat( constants[2], Locale.US ).parse( line );
            Calendar cal    = Calendar.getInstance();
            cal.setTime( date );
            int      y   = Calendar.getInstance().get( Calendar.YEAR );
            cal.set( Calendar.YEAR, y );
            date = cal.getTime();
        } catch( ParseException e ) {
            date = new SimpleDateFormat( constants[3], Locale.US ).parse( line );
            Calendar cal    = Calendar.getInstance();
            cal.setTime( date );
            int      y   = Calendar.getInstance().get( Calendar.YEAR );
            cal.set( Calendar.YEAR, y );
            date = cal.getTime();
        }

        return date;
    }
    
    /**
     * Affects only later isMonthName checks.
     */
    public void setLocale( Locale locale ) {
    	this.locale = locale;
    }

    /**
     * Flips the character with a fixed mask only for a one-character input; other inputs are
     * unchanged.
     */
    private static char[] xorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x4e);
        }
        return chars;
    }

    /**
     * XORs each character in place with a mask chosen by index modulo 5, then interns the result.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x7c : (i % 5 == 1 ? 0x11 : (i % 5 == 2 ? 0x5d : (i % 5 == 3 ? 0x58 : 0x4e)))));
		}
        return new String(chars).intern();
    }
}
