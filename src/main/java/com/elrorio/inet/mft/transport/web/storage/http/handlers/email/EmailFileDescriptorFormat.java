/*
 * Renders one EmailFileDescriptor as four labelled text lines: the file name taken from its path,
 * a formatted size, the expiration date, and a download URL. The URL joins the descriptor's
 * scheme, the configured server name and port, the context path, the URL-encoded domain name and
 * the descriptor id. Server settings are fixed by the constructor. Each format call builds its own
 * buffer and date formatter, so no state changes between calls.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.PathUtil;
import com.elrorio.util.Assert;
import com.elrorio.util.ByteFormat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;

public class EmailFileDescriptorFormat {

    private String serverName;
    private int serverPort;
    private String contextPath;

    private static final String[] strings = new String[]{
            decode(
                    xor("")
            ),
            decode(
                    xor("")
            ),
            decode(
                    xor("")
            ),
            decode(
                    xor("")
            ),
            decode(
                    xor("")
            ),
            decode(
                    xor("")
            ),
            decode(
                    xor("")
            ),
            decode(
                    xor("")
            ),
            decode(
                    xor("")
            ),
            decode(
                    xor("")
            )
    };

    /**
     * The server name must pass Assert.isValidString and the context path must be non-null, though
     * it may be empty; the port is not checked.
     */
    public EmailFileDescriptorFormat(String serverName, int serverPort, String contextPath) {
        Assert.isValidString(serverName);
        this.serverName = serverName;
        this.serverPort = serverPort;
        Assert.notNull(contextPath);
        this.contextPath = contextPath;
    }

    /**
     * Lines come in a fixed order: name, size, expiry, URL, each prefixed by its label from
     * strings[6] to strings[9] and ended with a newline.
     */
    public String format(EmailFileDescriptor descriptor, Domain domain) {
        StringBuffer sb = new StringBuffer();
        sb.append(strings[6]).append(PathUtil.getName(descriptor.getPath())).append("\n");
        sb.append(strings[7]).append(ByteFormat.format(descriptor.getSize())).append("\n");
        sb.append(strings[8]).append(formatDate(descriptor)).append("\n");
        sb.append(strings[9]).append(formatUrl(descriptor, domain)).append("\n");
        return sb.toString();
    }

    private String formatDate(EmailFileDescriptor descriptor) {
        // A new SimpleDateFormat with pattern strings[0] is made per call, so no formatter
        // instance is shared across threads.
        return new SimpleDateFormat(strings[0]).format(descriptor.getExpirationDate());
    }

    /**
     * Layout: scheme, strings[3], host:port, context path, strings[4], strings[2] with the encoded
     * domain name, then strings[1] with the id. Only the domain name is URL-encoded; the id is
     * appended as stored.
     */
    private String formatUrl(EmailFileDescriptor descriptor, Domain domain) {
        StringBuffer sb = new StringBuffer();
        sb.append(descriptor.getScheme()).append(strings[3]);
        sb.append(serverName).append(':').append(serverPort);
        sb.append(contextPath).append(strings[4]);
        sb.append(strings[2]).append((encode(domain.getName())));
        sb.append(strings[1]).append(descriptor.getId());
        return sb.toString();
    }

    private String encode(String s) {
        try {
            // strings[5] names the charset; if the platform rejects it, the raw unencoded name is
            // returned instead of failing.
            return URLEncoder.encode(s, strings[5]);
        } catch (UnsupportedEncodingException e) {
            return s;
        } 
    }

    /**
     * Flips the lone character with 0x50 only when the input is exactly one character long; other
     * lengths are returned unchanged.
     */
    private static char[] xor(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x50;
        }
        return chars;
    }

    // Decodes the encoded string constants.
    private static String decode(char[] chars) {
        // Each character is XORed with a key picked by its index mod 5, cycling through five keys,
        // and the resulting string is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
