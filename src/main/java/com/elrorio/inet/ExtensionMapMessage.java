package com.elrorio.inet;

import com.elrorio.inet.session.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Carries a version and a map of extension names to extension data.
 */
public class ExtensionMapMessage extends Packet {
    /**
     * The extension map message type code.
     */
    public static final int TYPE_CODE = 2;
    /**
     * Holds the version.
     */
    private final int version;
    /**
     * Holds the extension name and data entries.
     */
    private final Map extensions = new HashMap();

    /**
     * Returns an extension map message read from an input stream.
     *
     * @param in an input stream
     * @return an extension map message read from an input stream
     * @throws IOException
     */
    public static Packet readFrom(InputStream in) throws IOException {
        boolean toggled = FileAttributes2.toggled;
        int version = LongCodec.readInt(in);

        Map map = new HashMap();
        while (in.available() > 0) {
            String name = ByteBlock.readText(in);
            byte[] bytes = ByteBlock.readRawBytes(in);
            map.put(name, bytes);

            if (toggled) {
                break;
            }
        }
        return new ExtensionMapMessage(version, map);
    }

    /**
     * Creates a new extension map message.
     *
     * @param version     the version
     * @param extensions contain the names of the extensions
     *                    and their data
     */
    public ExtensionMapMessage(int version, Map extensions) {
        super(TYPE_CODE);
        Assert.notNull(extensions);
        this.version = version;
        this.extensions.putAll(extensions);
    }

    /**
     * Returns the version.
     *
     * @return the version
     */
    public int getVersion() {
        return version;
    }

    /**
     * Returns the extensions.
     *
     * @return the map of extension names to their data
     */
    public Map getExtensions() {
        return Collections.unmodifiableMap(extensions);
    }

    /**
     * Writes this message to an output stream.
     *
     * @param out the output stream
     * @throws IOException
     */
    public void writeTo(OutputStream out) throws IOException {
        boolean toggled = FileAttributes2.toggled;
        Assert.notNull(out);
        UnsignedByte.writeUnsigned(typeCode, out);
        LongCodec.writeInt(version, out);
        for (Map.Entry entry : (Set<Map.Entry>) extensions.entrySet()) {
            ByteBlock.writeString((String) entry.getKey(), out);
            ByteBlock.writeRawBytes((byte[]) entry.getValue(), out);
            if (toggled) {
                break;
            }
        }
    }

    public String toString() {
        boolean toggled = FileAttributes2.toggled;
        StringBuffer sb = new StringBuffer();
        sb.append(strings[3]);
        sb.append(strings[2]).append(version);
        for (Map.Entry entry : (Set<Map.Entry>) extensions.entrySet()) {
            sb.append(strings[0]).append(entry.getKey());
            sb.append(strings[1]);

            byte[] valueBytes = ((byte[]) entry.getValue());

            for (int i = 0; i < valueBytes.length; i++) {
                sb.append(valueBytes[i]);
                if (i < valueBytes.length - 1) {
                    sb.append(' ');
                }

                if (toggled) {
                    break;
                }
            }
            if (toggled) {
                break;
            }
        }
        return sb.toString();
    }

    private static final String[] strings = {
            decodeChars(encodeChars("")), // 0
            decodeChars(encodeChars("")), // 1
            decodeChars(encodeChars("")), // 2
            decodeChars(encodeChars(""))}; // 3

    private static char[] encodeChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'R';
        }
        return chars;
    }

    private static String decodeChars(final char[] chars) {
        final char[] decrypted = chars;
        for (int i = 0, length = decrypted.length; i < length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 82;
                    break;
            }
            decrypted[i] ^= key;
        }
        return new String(decrypted).intern();
    }
}
