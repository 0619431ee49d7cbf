/*
 * Turns a multi-line directory listing into FtpFile entries. parse reads lines, drops blank lines
 * and lines with either skip prefix, joins an entry that spans several lines until a terminating
 * line, and hands the text to parseEntry. parseEntry moves left to right through the text, cutting
 * it down after each field: the name before a separator, a run of leading digits, a block count
 * turned into a byte size, a month token, a day token, a bracketed group and owner pair, and a
 * permission token. The date methods later parse the stored month and day with patterns from the
 * constants table.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class CompactListingParser implements ListingParser {
    
    /**
     * Multiplier from the listed block count to a byte size; a count of 3 is stored as size
     * "1536".
     */
    private static final int BLOCK_SIZE = 512;
    /**
     * Indexed by position: 0 and 1 are the patterns tried by parseDate(String), 2 is the
     * month-and-day pattern, 3 the directory suffix, and 4 and 5 the prefixes of lines that are
     * skipped.
     */
    private static final String[] constants = {xorDecode(xorChars("")),
                                                    xorDecode(xorChars("")),
                                                    xorDecode(xorChars("")),
                                                    xorDecode(xorChars("")),
                                                    xorDecode(xorChars("")),
                                                    xorDecode(xorChars(""))
                                                   };

    public Enumeration parse( BufferedReader in ) throws IOException {
        Vector   entries   = new Vector();
        String str ;
        String fileInfoLine;
        String   prevLine   = "";

        while( (str = in.readLine()) != null ) {
            if( !str.equals( "" ) ) {
                // Lines with either skip prefix are dropped before any field is parsed.
                if( !str.startsWith( constants[5] ) &&
                    !str.startsWith( constants[4]) && !str.endsWith( "" ) ) {
                    FtpFile entry = null;
                    // A line that already ends with a terminator is parsed alone; otherwise the
                    // following lines are appended to it first.
                    if( str.endsWith( "" ) || str.endsWith( "" ) ) {
                        entry = parseEntry( str );
                    }
                    else {
                        // the entry continues on the following lines
                        StringBuffer command = new StringBuffer( str );
                        fileInfoLine = null;
                        // Reads until a line ends with the terminator or input runs out; in the
                        // second case the text gathered so far is still parsed.
                        while( ( fileInfoLine = in.readLine() ) != null ) {
                        	// Lines are joined with nothing in between, so a field split across
                        	// two lines comes back whole.
                        	command.append( fileInfoLine );
                            if( fileInfoLine.endsWith( "" ) ){
                                break;
                            }
                        }
                        entry = parseEntry( command.toString() );
                    }
                    // parseEntry returns null when the text has no separator, and such text adds
                    // no entry.
                    if( entry != null ) {
                        entries.addElement( (Object) entry );
                    }
                }
            }
        }

        return entries.elements();
    }

    public Date parseDate( FtpFile entry, TimeZone tz, Locale locale ) throws ParseException {
        SimpleDateFormat sdf    = null;
        Date             date   = null;
        String           sdf_fix;
        sdf_fix = constants[2];
        String month = entry.getMonth();
        String day = entry.getDay();
        // Without both a month and a day there is nothing to parse, so null is returned instead of
        // an exception.
        if( month == null || day == null ) {
            return date;
        }
        if (locale != null) {
			sdf = new SimpleDateFormat( sdf_fix, locale );
        } else {
			// Month names are read as US English when no locale is given.
			sdf = new SimpleDateFormat( sdf_fix, Locale.US );
        }
        // Without a time zone the format keeps the JVM default zone.
        if (tz != null) {
        	sdf.setTimeZone(tz);
        }

        // Only month and day go into the parse, so the resulting date takes no year from the
        // listing.
        return sdf.parse( new StringBuffer().append(entry.getMonth()).append( ' ' ).
                          append( entry.getDay() ).toString() );
    }



    /**
     * Passing nulls selects the US locale and the default time zone.
     */
    public Date parseEntryDate( FtpFile entry ) throws ParseException{
        return parseDate( entry, null, null );
    }

    /**
     * Each field step cuts line down to the text after the field it read; p holds the cut position
     * and is set back to 0 after each cut.
     */
    private FtpFile parseEntry( String line ) {
        FtpFile  entry = null;
        boolean isDir = false;
        String leadingDigits = "";
        String filesize = "";
        String     lastModM = "";
        String     lastModD = "";
        String     group = "";
        String     owner = "";
        String permissions = "";
        String     tmp    = null;
        int pos = 0;
        int p = 0;
        // Fields are found relative to this separator: the name comes before it and everything
        // else after it.
        int separator = line.indexOf( "" );
        if( separator == -1 ) {
            return (FtpFile) null;
        }
        try {
            tmp = line.substring( 0, separator );
            // A name ending with the directory suffix marks a directory; the name is then cut at
            // the first occurrence of that suffix.
            if( tmp.trim().endsWith( constants[3]) ) {
                isDir = true;
                tmp = tmp.substring( 0, tmp.indexOf( constants[3] ) );
            }
            entry = new FtpFile( tmp, line, this );
            entry.setDirectory( isDir );
        } catch( Exception e ) {
            // parsing goes on; a missing entry is returned below
        }

        try {
            line = line.substring( separator + 1 );
            char   c;
            pos = 0;
            // Collects leading digits; p becomes the index just past the first non-digit, so that
            // character is dropped along with the digits.
            while( pos < line.length() ) {
                c = line.charAt( pos );
                if( Character.isDigit( c )  ) {
                    leadingDigits+=c;
                    pos++;
                }
                else {
                    p = ++pos;
                    break;
                }
            }
            // If the remainder is all digits, no non-digit was found and the cut keeps only the
            // last character; for "123" p becomes 2.
            if( p == 0 ) {
                p = line.length() - 1;
            }
        }
        catch( Exception e ) {
            // continue with the remaining fields
        }
        finally {
            // This runs in finally, so the cut happens even if an exception was thrown above.
            line = line.substring( p );
            p = 0;
        }

        // block count up to the first whitespace, skipping the part after '/'
        pos = 0;
        boolean           first   = true;
        while( pos < line.length() ) {
            char c = line.charAt( pos );
            // Whitespace before the first digit is skipped, and other non-digits before '/' are
            // passed over; for " 12/4 x" filesize becomes "12" and p stops at the space after "4".
            if( first ) {
                if( c == '/' ) {
                    first = false;
                    pos++;
                    continue;
                }
                if( Character.isWhitespace( c ) && filesize.length() > 0 ) {
                    p = pos;
                    break;
                }
                if( !Character.isWhitespace( c ) && Character.isDigit( c ) ) {
                    filesize+=c;
                }
                pos++;
            }
            else {
                if( Character.isWhitespace( c ) ) {
                    p = pos;
                    break;
                }
                pos++;
            }
        }
        try{
            // The count is widened to long before multiplying, so the product cannot overflow; an
            // empty or non-numeric count throws, and the entry is returned holding only its name
            // and directory flag.
            long size = (long) BLOCK_SIZE * Integer.parseInt( filesize ) ;
            entry.setSize( Long.toString( size ) );
        }
        catch(Exception ee) {
            return entry;
        }
        line = line.substring( p );
        p = 0;
        pos = 0;
        // Skips leading whitespace and takes the next non-blank token as the month; if that token
        // runs to the end of the text, p stays 0.
        while(pos < line.length()) {
            char c = line.charAt( pos );
            if(!Character.isWhitespace( c )) {

                lastModM+=c;
                pos++;
            }
            else{
                if( lastModM.length() > 0) {
                    p = pos;
                    break;
                }
                pos++;
            }
        }
        // The month is stored even when no token was found, in which case it is the empty string.
        entry.setMonth( lastModM );
        line = line.substring( p );
        p = 0;
        try{
            pos = 0;
            while( pos < line.length() ) {
                char c = line.charAt( pos );
                if( !Character.isWhitespace( c ) ) {
                    lastModD+=c;
                    pos++;
                }
                else {
                    if( lastModD.length() > 0) {
                        p = pos;
                        break;
                    }
                    else{
                        pos++;
                    }
                }
            }
            entry.setDay( lastModD );
        }
        catch(Exception e) {
            // continue with the remaining fields
        }
        finally{
            line = line.substring( p );
            p = 0;
        }
        try{
            pos = 0;
            tmp = "";
            while( pos < line.length() ) {
                char c = line.charAt( pos );
                if(!Character.isWhitespace( c ) ) {
                	tmp+=c;
                    pos++;
                }
                else {
                    if( tmp.length() > 0) {
                        p = pos;
                        break;
                    }
                    else{
                        pos++;
                    }
                }
            }

            // The token must have one wrapping character on each side, which is stripped; group
            // and owner are the parts before and after the first separator. A token shorter than
            // two characters throws and leaves both unset.
            tmp = tmp.substring( 1, tmp.length() - 1  );
            group = tmp.substring( 0, tmp.indexOf( "" ) );
            owner = tmp.substring( tmp.indexOf( "" ) + 1 );
            entry.setGroup( group );
            entry.setOwner( owner );
        }
        catch(Exception e) {
            // continue with the remaining fields
        }
        finally{
            line = line.substring( p );
            p = 0;
        }
        try{
            // Reads the next token as the permissions; the entry is returned whether or not one is
            // found.
            pos = 0;
            while( pos < line.length() ) {
                char c = line.charAt( pos );
                if(!Character.isWhitespace( c )) {
                	permissions+=c;
                    pos++;
                }
                else {
                    if( permissions.length() > 0) {
                        p = pos;
                        break;
                    }
                    else{
                        pos++;
                    }
                }
            }
            entry.setPermissions( permissions );
        }
        catch(Exception e) {
            return entry;
        }
        finally{
            line.substring( p );
        }
        return entry;
    }

    /**
     * Tries pattern 1 first and falls back to pattern 0; a ParseException from the fallback
     * reaches the caller.
     */
    public Date parseDate( String line ) throws ParseException {
        Date date = null;
        try {
            date = new SimpleDateFormat( constants[1],
                                         Locale.US ).parse( line );
        } catch( ParseException e ) {

            date = new SimpleDateFormat( constants[0],
                                         Locale.US ).parse( line );
        }
        return date;
    }

    /**
     * Flips the character with a fixed mask only for a one-character input; other inputs are
     * unchanged.
     */
    private static char[] xorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x61);
        }
        return chars;
    }

    /**
     * XORs each character in place with a mask chosen by index modulo 5, then interns the result.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x4b : (i % 5 == 1 ? 0x54 : (i % 5 == 2 ? 0x62 : (i % 5 == 3 ? 0x28 : 0x61)))));
		}
        return new String(chars).intern();
    }
}
