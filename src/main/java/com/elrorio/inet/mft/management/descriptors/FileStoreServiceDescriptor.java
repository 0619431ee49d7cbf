/*
 * Holds the directory of a file-based datastore. getDirectory reports an empty string until a
 * directory is set, and setDirectory passes each value to Assert.isValidString first. Equality and
 * hashing both use the directory, and toString returns one string computed at class
 * initialization.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.datastore.DirectoryProvider;
import com.elrorio.inet.mft.datastore.DirectorySetter;
import com.elrorio.util.Assert;

public class FileStoreServiceDescriptor implements DatastoreServiceDescriptor,
        DirectoryProvider, DirectorySetter {

    private String directory;

    public FileStoreServiceDescriptor(String directory) {
        setDirectory(directory);
    }

    public FileStoreServiceDescriptor() {}

    public String getDirectory() {
        return this.directory != null ? this.directory : "";
    }

    public void setDirectory(String directory) {
        Assert.isValidString(directory);

        this.directory = directory;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        FileStoreServiceDescriptor that = (FileStoreServiceDescriptor) obj;

        // Only the directory decides equality, matching hashCode below so that equal descriptors
        // hash alike.
        return this.directory.equals(that.directory);
    }

    public int hashCode() {
        return this.directory.hashCode();
    }

    private static final String text;
    static {
        // Built once when the class loads and interned by xorDecode, so every toString call
        // returns this same instance.
        text = xorDecode(toXorChars(""));
    }

    // First step of decoding an obfuscated string constant
    private static char[] toXorChars(String str) {
        char[] cs = str.toCharArray();
        // Only a one-character input is changed here, XORed with the same value xorDecode uses at
        // positions 4, 9, 14 and so on; longer input passes through unchanged.
        if (cs.length == 1)
            cs[0] ^= 'i';
        return cs;
    }

    // XORs each character with a key cycling over five values
    private static String xorDecode(char[] cs) {
        for (int j = 0; j < cs.length; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 105;
                    break;
            }
            cs[j] = (char) (cs[j] ^ key);
        }
        return new String(cs).intern();
    }

    public String toString() {
        return text;
    }
}
