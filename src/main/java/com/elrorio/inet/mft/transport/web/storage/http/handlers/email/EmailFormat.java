/*
 * Builds a plain-text email body. It starts with the configured preBody and separator, adds an
 * optional comment block, then appends each descriptor as rendered by EmailFileDescriptorFormat.
 * Server settings are taken once in the constructor, and a fresh descriptor formatter is created
 * for each call.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public class EmailFormat {

    private final String serverName;
    private final int serverPort;
    private final String contextPath;
    private final String preBody;

    private static final String[] strings = new String[]{
            decode(
                    xor("")
            ),
            decode(
                    xor("")
            )
    };

    public EmailFormat(String serverName, int serverPort, String contextPath, String preBody) {
        Assert.isValidString(serverName);
        this.serverName = serverName;
        this.serverPort = serverPort;
        Assert.notNull(contextPath);
        this.contextPath = contextPath;
        Assert.notNull(preBody);
        this.preBody = preBody;
    }

    /**
     * The comment block, made of strings[1], the separator, the comment and another separator,
     * appears only when the comment is a valid string. With an empty array the body is just
     * preBody plus separator and optional comment. Each descriptor's lines already end in a
     * newline, and one more newline is added after each, leaving a blank line between entries.
     */
    public String format(String comment, EmailFileDescriptor[] elements, Domain domain) {
        StringBuffer sb = new StringBuffer(preBody);
        sb.append(strings[0]);
        if (StringTools.isValidString(comment)) {
            sb.append(strings[1]).append(strings[0]);
            sb.append(comment).append(strings[0]);
        }
        EmailFileDescriptorFormat emailFormat = new EmailFileDescriptorFormat(serverName, serverPort, contextPath);
        for (int i = 0; i < elements.length; i++) {
            sb.append(emailFormat.format(elements[i], domain));
            sb.append("\n");
        }
        return sb.toString();
    }

    private static char[] xor(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Flips the lone character with 1 only when the input is exactly one character long.
            chars[0] ^= 1;
        }
        return chars;
    }

    // Decodes the encoded string constants.
    private static String decode(char[] chars) {
        // XORs each character with one of five keys cycling by index mod 5, then interns the
        // result.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
