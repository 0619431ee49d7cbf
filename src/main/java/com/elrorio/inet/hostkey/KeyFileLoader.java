/*
 * Turns a private key file into a KeyPair by offering its bytes to a list of KeyPairProvider
 * parsers in order. readFile opens the file and passes the stream to read, which buffers every
 * byte and calls parse. The first parser that returns without throwing supplies the result. If
 * every parser fails, parse throws ProtocolException2. Parsers can be added or removed after
 * construction, but the same parser cannot be added twice.
 */
package com.elrorio.inet.hostkey;

import com.elrorio.inet.DsaKeyDecoder;
import com.elrorio.inet.RsaKeyReader;
import com.elrorio.inet.DsaKeyParser2;
import com.elrorio.inet.RsaKeyPairCodec;
import com.elrorio.inet.KeyPairProvider;
import com.elrorio.inet.DsaKeyParser;
import com.elrorio.inet.RsaKeyParser;
import com.elrorio.inet.ProtocolException2;
import com.elrorio.inet.DsaKeyFactory;
import com.elrorio.inet.RsaKeyFactory;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KeyFileLoader {
    private static final int BUFFER_SIZE = 128;

    /**
     * Parsers in the order parse tries them; the raw List holds KeyPairProvider objects.
     */
    private final List parsers = new ArrayList();

    /**
     * Message texts built by decodeString when the class loads. Index 0 is used when no parser
     * succeeds, and index 1 when a duplicate parser is added.
     */
    private static final String[] strings =
            new String[] {
                    decodeString(decodeChars("")),
                    decodeString(decodeChars(""))};

    /**
     * Registers the eight default parsers, in the order parse will try them.
     */
    public KeyFileLoader() {
        addParser(new RsaKeyParser());
        addParser(new DsaKeyParser());
        addParser(new RsaKeyFactory());
        addParser(new DsaKeyFactory());
        addParser(new RsaKeyReader());
        addParser(new DsaKeyDecoder());
        addParser(new RsaKeyPairCodec());
        addParser(new DsaKeyParser2());
    }

    /**
     * Membership is decided by equals, as List.contains does.
     */
    public boolean hasParser(KeyPairProvider parser) {
        Assert.notNull(parser);
        return parsers.contains(parser);
    }

    public void addParser(KeyPairProvider parser) {
        // Adding a parser that is already listed fails the assertion with strings[1] instead of
        // appending a duplicate.
        Assert.isTrue(!hasParser(parser), strings[1]);
        parsers.add(parser);
    }

    public void removeParser(KeyPairProvider parser) {
        // Does nothing if the parser is not in the list.
        parsers.remove(parser);
    }

    /**
     * An exception from any parser only moves on to the next one, so only the final
     * ProtocolException2 reaches the caller. With an empty parser list, it throws straight away.
     */
    public KeyPair parse(byte[] keyFileContent, String keyPassphrase) throws ProtocolException2 {
        Assert.notNull(keyFileContent);
        Assert.notNull(keyPassphrase);

        Iterator parserIter = parsers.iterator();
        while (parserIter.hasNext()) {
            KeyPairProvider next = (KeyPairProvider) parserIter.next();
            try {
                return next.generateKeyPair(keyFileContent, keyPassphrase);
            } catch (Exception e) {
                // try the next parser
            }
        }

        throw new ProtocolException2(strings[0]);
    }

    /**
     * Reads 128 bytes at a time until read returns -1, so the whole stream is held in memory
     * before parsing. The stream is not closed here.
     */
    public KeyPair read(InputStream input, String keyPassphrase) throws ProtocolException2, IOException {
        Assert.notNull(input);
        Assert.notNull(keyPassphrase);

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int bytesRead = input.read(buffer);
        while (bytesRead != -1) {
            output.write(buffer, 0, bytesRead);
            bytesRead = input.read(buffer);
        }

        return parse(output.toByteArray(), keyPassphrase);
    }

    /**
     * The stream is closed in finally whether read succeeds or throws. A missing file fails in the
     * FileInputStream constructor, before the try is entered.
     */
    public KeyPair readFile(File file, String keyPassphrase) throws ProtocolException2, IOException {
        FileInputStream file1 = new FileInputStream(file);

        try {
            return read(file1, keyPassphrase);
        } finally {
            IOTools.close(file1);
        }
    }

    /**
     * A one-character input is flipped with 0x3d here, before decodeString applies its key.
     */
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3d;
        }
        return chars;
    }

    // XOR with a repeating five-value key
    private static String decodeString(char[] chars) {
        // The key position cycles with i % 5, so the sixth character (i = 5) reuses the first key,
        // 48.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
