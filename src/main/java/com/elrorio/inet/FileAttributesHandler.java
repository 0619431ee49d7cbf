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

        FlaggedOptions attr = new FlaggedOptions();
        attr.includeSize();
        attr.includePermissions();
        attr.includeModificationTime();
        if (followLinks)
            return new FlaggedMessage3(path, attr);
        else
            return new FlaggedMessage(path, attr);
    }

    protected boolean isExpectedResponse(Packet response) {

        Class attrsClass = response.getClass();
        return attrsClass.equals((stateClass == null) ? (stateClass = loadClass11(className)) : stateClass);
    }

    protected void readAttributes(Packet response) {

        SessionSettings attrs = (SessionSettings) ((SimpleMessage) response).getAttrs();
        directory = new Boolean(attrs.getHeader() == FileType.directory);
        if (attrs.getFlags().hasSize())
            size = new Long(attrs.getSize());
        if (attrs.getFlags().hasPermissions())
            permissions = new Integer(attrs.getPermissions().getOwner().getValue() * 100
                + attrs.getPermissions().getGroup().getValue() * 10
                + attrs.getPermissions().getOthers().getValue());
        if (attrs.getFlags().hasModificationTime())
            modificationTime = new Date(attrs.getModificationTime() * 1000L);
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
