/*
 * Fetches and parses the details of one path. load clears earlier state and passes a command built
 * from the prefix and the path to the session, or a default command when the path is empty. It
 * then reads the reply back through session.getPath and lets handleResponse check it. The first
 * line of the reply is skipped, and the second is parsed into the entry by a shared parser.
 * setPath must be called before load, because load reads path and isValid depends on it.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.StringReader;

public final class EntryListing extends AbstractResponse {

    private static final String commandPrefix = xorDecode(xorChars(""));
    private static final String defaultPath   = xorDecode(xorChars(""));
    /**
     * A single static parser is shared by every instance, so loads on different instances use the
     * same object.
     */
    private static final MailListParser parser = new MailListParser();

    private String    path;
    private FtpFile entry;

    public String getPath() {
        return path;
    }

    public void setPath( String path ) {
		Assert.notNull( path );
		this.path = path;
    }

    public FtpFile getEntry() {
        return entry;
    }

    public boolean isValid() {
        return path != null;
    }

    public void load( Session session ) throws FtpException {
        Assert.notNull( session );
        reset();
        // An empty path selects the default command instead of sending the prefix alone.
        session.setPath( path.length() > 0 ? new StringBuffer().append(commandPrefix).append( path ).toString() : defaultPath );
        String listing = session.getPath();
        handleResponse( listing );
        BufferedReader reader = new BufferedReader( new StringReader( listing ) );
        try {
            // Only the second reply line is parsed; the first and any lines after the second are
            // ignored.
            reader.readLine();
            String entryData = reader.readLine();
            this.entry = parser.parseLine( entryData );
        } catch( Exception e ) {
            // Any failure while reading or parsing is rethrown as FtpException, keeping the
            // original exception as its cause.
            throw new FtpException( e.getMessage(), e );
        }
    }

    private static char[] xorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 6);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x4e : (i % 5 == 1 ? 0x27 : (i % 5 == 2 ? 0x70 : (i % 5 == 3 ? 0x63 : 0x06)))));
		}
        return new String(chars).intern();
    }

}
