/*
 * Holds the details of a completed upload (local path, remote path, offset, length), passes itself
 * to FtpListener.upload, and formats them with four labels that toChars and decode produce at
 * class load.
 */
package com.elrorio.inet.ftp;

public class UploadEvent extends FtpEvent {
    private String localPath;
    private String remotePath;
    private long offset;
    private long length;
    /**
     * toString reads these in the order 1, 0, 3, 2, so reordering the array changes the output.
     */
    private static final String prefixes[] = new String[] {
                                 decode(toChars("")),
                                 decode(toChars("")),
                                 decode(toChars("")),
                                        decode(toChars("")),
                                        };
    
    private static String decode(char[] chars) {
        int length = chars.length;
        
        // In-place XOR with one of five keys chosen by index modulo 5, so indices 0 and 5 share a
        // key; the string is then interned.
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            char key = (char) 0;
            
            switch (i % 5) {
            case 0: {
                key = (char) 121;
                break;
            }
            case 1: {
                key = (char) 33;
                break;
            }
            case 2: {
                key = (char) 42;
                break;
            }
            case 3: {
                key = (char) 106;
                break;
            }
            case 4: {
                key = (char) 19;
                break;
            }
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        
        // Single-char strings get this XOR before decode; empty or longer ones are unchanged.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '\023');
        }
        return chars;
    }

    /**
     * Values are stored as given; offset and length are not range-checked.
     */
    public UploadEvent(Object source, String localPath, String remotePath, long offset, long length) {
        super(source);
        this.localPath = localPath;
        this.remotePath = remotePath;
        this.offset = offset;
        this.length = length;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getOffset() {
	 return offset;
    }

    public long getLength() {
	 return length;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void dispatch(FtpListener listener) {
        // Null listeners are ignored rather than causing NullPointerException.
        if (listener != null)
	      listener.upload(this);
    }

    /**
    * Readable representation of an upload event which dumps out
    * the localPath, offset, length and the remotePath strings info.
    */
    public String toString() {
        // Offset and length print as decimal longs; a null path prints as "null".
        return new StringBuffer().append(prefixes[1]).append(localPath).append(prefixes[0]).
			      append(offset).append(prefixes[3]).append(length).
			      append(prefixes[2]).append(remotePath).toString();
    }

}
