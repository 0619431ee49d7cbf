/*
 * Builds an attribute request for the inherited host and reads the matching response into the
 * inherited flag, size, code and lastModified fields. createRequest asks for three attribute
 * groups. isExpectedResponse accepts only one exact response class. readAttributes copies each
 * group only when the response's flags say it is present.
 */
package com.elrorio.inet;

import com.elrorio.inet.file.FileType;
import com.elrorio.inet.session.Packet;

import java.util.Date;

public class FileAttributesHandler extends ErrorReplyFactory {

    static Class stateClass;
    
    private static final String className = decodeChars(encodeChars(""));

    public FileAttributesHandler() {

    }

    protected Packet createRequest() {

        // Option 1, option 3 and encrypted are the same three flags that readAttributes checks
        // before it reads the size, the mode code and the time.
        FlaggedOptions attr = new FlaggedOptions();
        attr.setOption1();
        attr.setOption3();
        attr.setEncrypted();
        // The inherited secure flag picks between the two message types, and both are given the
        // same host and options.
        if (secure)
            return new FlaggedMessage3(host, attr);
        else
            return new FlaggedMessage(host, attr);
    }

    protected boolean isExpectedResponse(Packet response) {

        Class attrsClass = response.getClass();
        // Compares Class objects, so a subclass of the expected response class is rejected.
        return attrsClass.equals((stateClass == null) ? (stateClass = loadClass11(className)) : stateClass);
    }

    protected void readAttributes(Packet response) {

        SessionSettings attrs = (SessionSettings) ((SimpleMessage) response).getAttrs();
        // Set on every call, while the fields below keep their earlier values when their flag is
        // absent.
        flag = new Boolean(attrs.getHeader() == FileType.directory);
        if (attrs.getFlags().getOption1())
            size = new Long(attrs.getSize());
        if (attrs.getFlags().getOption3())
            code = new Integer(attrs.getExtra().getOwnerBits().toBits() * 100
                + attrs.getExtra().getGroupBits().toBits() * 10
                + attrs.getExtra().getOtherBits().toBits());
        if (((FlaggedOptions) attrs.getFlags()).isEncrypted())
            lastModified = new Date(attrs.getChecksumSize() * 1000L);
    }

    static Class loadClass11(String className) {

        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    // Applies the extra XOR used for single-character constants.
    private static char[] encodeChars(String str) {

        char chars[] = str.toCharArray();
        if (chars.length == 1) {
            // Applied together with the index-0 key 67 in decodeString.
            chars[0] = (char) (chars[0] ^ 35);
        } // #
        return chars;
    }

    // XORs each character with a five-value repeating key.
    private static String decodeChars(char chars[]) {

        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                default:
                    chars[i] = (char) (chars[i] ^ 35); // '#'
                    break;
                case 0:
                    chars[i] = (char) (chars[i] ^ 67); // 'C'
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 105); // 'i'
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 29); // '\035'
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 114); // 'r'
                    break;
            }

        }

        return new String(chars).intern();
    }
}
