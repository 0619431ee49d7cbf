/*
 * Collects the body lines of a multi-line reply. load resets state, passes a fixed command to the
 * session, reads the reply through session.getPath and lets handleResponse inspect it. It then
 * keeps every line after the first, stopping before the first line whose lower-case form starts
 * with the end marker. isValid always returns true, so load needs no setup beyond a session.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public final class ParsedLines extends AbstractResponse {

    private static final String headerKey = xorDecode(xorChars(""));
    private static final String endMarker = xorDecode(xorChars(""));

    private String[] lines;

    public String[] getLines() {
        // Returns a copy so callers cannot change the stored array; before a successful load the
        // field is null and this call throws NullPointerException.
        return (String[]) lines.clone();
    }

    public boolean isValid() {
        return true;
    }

    public void load( Session session ) throws FtpException {
        Assert.notNull( session );
        reset();
        session.setPath( headerKey );
        String data = session.getPath();
        handleResponse( data );
        BufferedReader reader = new BufferedReader( new StringReader( data ) );
        List           lines   = new ArrayList();
        try {
            reader.readLine(); // skip header line
            String line = null;
            while( ( line = reader.readLine() ) != null ) {
                // If no line matches the marker, every remaining line is kept.
                if( line.toLowerCase().startsWith( endMarker ) ) { // end of lines
                    break;
                }
                lines.add( line );
            }
            // The field is assigned only after every line has been read.
            this.lines = (String[]) lines.toArray( new String[lines.size()] );
        } catch( Exception e ) {
            throw new FtpException( e.getMessage(), e );
        }
    }

    private static char[] xorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 4);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x7c : (i % 5 == 1 ? 0x65 : (i % 5 == 2 ? 0x3f : (i % 5 == 3 ? 0x07 : 0x04)))));
		}
        return new String(chars).intern();
    }

}
