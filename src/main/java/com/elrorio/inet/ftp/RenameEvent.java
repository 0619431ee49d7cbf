/*
 * Records a rename as old name, new name and directory, routes itself to FtpListener.renameFile,
 * and formats those values between three fixed labels that toChars and decode build when the class
 * loads.
 */
package com.elrorio.inet.ftp;

public class RenameEvent extends FtpEvent {
    private String oldName;
    private String newName;
    private String directory;
    /**
     * Decoded once at class load; toString uses them in the order 0, 2, 1.
     */
    private static final String prefixes[] = new String[] {
                                 decode(toChars("")),
                                 decode(toChars("")),
                                 decode(toChars("")),
                                        };
    
    private static String decode(char[] chars) {
        int length = chars.length;
        
        // Each char is XORed in place with a key selected by index modulo 5, and the interned
        // result lets equal labels share one instance.
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            char key = (char) 0;
            
            switch (i % 5) {
            case 0: {
                key = (char) 124;
                break;
            }
            case 1: {
                key = (char) 35;
                break;
            }
            case 2: {
                key = (char) 38;
                break;
            }
            case 3: {
                key = (char) 2;
                break;
            }
            case 4: {
                key = (char) 98;
                break;
            }
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        
        // Only one-char inputs are XORed here; decode then XORs them again with its index-0 key.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'b');
        }
        return chars;
    }

    public RenameEvent(Object source, String oldName, String newName, String directory) {
        super(source);
        this.oldName = oldName;
        this.newName = newName;
        this.directory = directory;
    }

    public void dispatch(FtpListener listener) {
        // A null listener is skipped without error.
        if (listener != null)
	      listener.renameFile(this);
    }
    
    public String getDirectory() {
	 return directory;
    }
    
    public String getOldName() {
         return oldName;
    }
    
    public String getNewName() {
	 return newName;
    }

    /**
    * Readable representation of a rename event which dumps out the oldName,
    * the newName and the directory strings info.
    */
    public String toString() {
       // Null fields appear as "null" because StringBuffer appends that text for null strings.
       return new StringBuffer().append(prefixes[0]).append(oldName).append(prefixes[2]).
				 append(newName).append(prefixes[1]).append(directory).toString();
    }
}
