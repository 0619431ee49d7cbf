/*
 * Stores a single long value in a file, surrounded by random filler bytes and encrypted with a
 * block cipher. writeValue fills a buffer of 16, 24 or 32 random bytes and puts the value
 * big-endian at byte offset 5. It then encrypts the buffer block by block and overwrites the file.
 * readValue reads the whole file, decrypts it the same way and takes the long from offset 5. Both
 * directions build the cipher from the same constants, so a file can only be read by this class.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.BlockCipher;
import com.elrorio.util.BigEndianBits;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.IOException;
import java.util.Random;

class EncryptedLongStore {

    private final File file;

    public EncryptedLongStore(String fileName) {
        this.file = new File(fileName);
    }

    public void writeValue(long value) throws IOException {
        byte[] randomBytes = randomBytes();
        // The value occupies bytes 5 to 12, so even the shortest 16-byte buffer has random bytes
        // before and after it.
        BigEndianBits.putLong(value, randomBytes, 5);
        IOTools.writeFile(file, transform(randomBytes, true));
    }

    public long readValue() throws IOException {
        return BigEndianBits.getLong(transform(IOTools.readFile(file), false), 5);
    }

    /**
     * Creates a fresh cipher per call and processes the buffer in place-aligned blocks, stepping
     * by the cipher's block size. The output has the same length as the input.
     */
    private byte[] transform(byte[] data, boolean encode) {
        BlockCipher engine = new BlockCipher(StringTools.encode(decode(prepare("")), decode(prepare(""))));
        byte[] transformedData = new byte[data.length];
        for (int i = 0; i < transformedData.length; i += engine.getBlockSize()) {
            if (encode) {
                engine.encryptBlock(data, i, transformedData, i);
            } else {
                engine.decryptBlock(data, i, transformedData, i);
            }
        }
        return transformedData;
    }

    private byte[] randomBytes() {
        Random random = new Random();
        // nextInt(3) returns 0, 1 or 2, so the length is 16, 24 or 32 bytes. The varying length
        // means the file size alone does not reveal the layout.
        byte[] bytes = new byte[16 + (8 * random.nextInt(3))];
        random.nextBytes(bytes);
        return bytes;
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // The extra XOR applies only to a one-character array.
        if (chars.length == 1) {
            chars[0] ^= 7;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with period five. For example, index 9 gives 9 % 5 = 4, so the
            // default key 7.
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
