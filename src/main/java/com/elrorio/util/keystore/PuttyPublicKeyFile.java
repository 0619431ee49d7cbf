/*
 * Reads and writes an SSH public key as a block of text lines framed by marker lines, reusing the
 * key-blob encoding and decoding of SshPublicKeyFile. The parent's getPublicKey and setPublicKey
 * call the loadData and saveData overridden here, so only the text framing differs between the two
 * classes. The marker and header texts come from a string table built once when the class loads.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Base64Format;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

public class PuttyPublicKeyFile extends SshPublicKeyFile {
    /**
     * Filled once by the static block. Entries 2 and 3 are what loadData looks for as start and
     * end, entry 4 is a line prefix it skips, and entries 1 and 0 are the lines saveData writes
     * before and after the data.
     */
    private static final String[] encodedStrings;
    static {
        encodedStrings = new String[] {
                unscramble(toScrambledChars("")),
                unscramble(toScrambledChars("")),
                unscramble(toScrambledChars("")),
                unscramble(toScrambledChars("")),
                unscramble(toScrambledChars(""))
        };
    }
    public PuttyPublicKeyFile(File file) {
        super(file);
    }

    /**
     * Skips lines until one contains the start text, then gathers trimmed lines up to the end text
     * or end of input, and Base64-decodes their concatenation. If no start text is found, an empty
     * array is returned.
     */
    protected byte[] loadData(BufferedReader reader) throws IOException {
        boolean loopBreak = KeyPairRecord.loopBreak;
        String str;
        while ((str = reader.readLine()) != null) {
            if (str.indexOf(encodedStrings[2]) != -1) {
                StringBuffer data = new StringBuffer();
                while ((str = reader.readLine()) != null && str.indexOf(encodedStrings[3]) == -1) {
                    // Lines beginning with this prefix are dropped, so only payload lines reach
                    // the decoder.
                    if (str.startsWith(encodedStrings[4])) {
                        continue;
                    }
                    data.append(str.trim());
                    // When KeyPairRecord.loopBreak is set, only the first payload line is kept.
                    if (loopBreak) {
                        break;
                    }
                }
                return Base64Format.parseData(data.toString());
            }
        }
        return new byte[0];
    }

    /**
     * Writes three lines: entry 1, the Base64 text from Base64Format.formatData, then entry 0.
     */
    protected void saveData(byte[] bits, BufferedWriter writer) throws IOException {
        writer.write(encodedStrings[1]);
        writer.newLine();
        writer.write(Base64Format.formatData(bits));
        writer.newLine();
        writer.write(encodedStrings[0]);
        writer.newLine();
    }

    /**
     * Returns the chars unchanged unless the string is exactly one char long, in which case that
     * char is XORed with 82 before unscramble runs.
     */
    private static char[] toScrambledChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 82);
        }
        return chars;
    }

    // XORs each char with a key cycling over five values
    private static String unscramble(char[] chars) {
        // Position i picks its key by i % 5: for example, the char at index 7 uses 7 % 5 = 2 and
        // is XORed with 120. The result is interned, so equal results share one String instance.
        int i = 0;
        int j = chars.length;
        while (j > i) {
            int k = i;
            char m = chars[k];

            int n;
            switch (i % 5) {
                case 0:
                    n = 68;
                    break;
                case 1:
                    n = 50;
                    break;
                case 2:
                    n = 120;
                    break;
                case 3:
                    n = 91;
                    break;
                default:
                    n = 82;
                    break;
            }
            chars[k] = (char) (m ^ n);
            i++;
        }
        return new String(chars).intern();
    }
}
