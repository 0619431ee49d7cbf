/*
 * Serializer for transfer-offset commands. write checks the command against this serializer's
 * type, hands it to the transfer session as the offset and then sends the inherited SERIALIZER
 * value. getType resolves the handled class by name on first use and caches it.
 */
package com.elrorio.inet;

import com.elrorio.inet.transfer.TransferSession;

import java.io.IOException;

public final class SerializableClassHolder extends AbstractSerializer {

    private static final String className = xorDecode(toXorChars(""));

    /**
     * checkType runs first, so the cast to TransferInfo is reached only after that inherited
     * check.
     */
    @Override
    public void write(Command command, TransferSession transferSession) throws IOException {
        checkType(command);
        transferSession.setOffset((TransferInfo) command);
        transferSession.send(SERIALIZER);
    }

    @Override
    public Class getType() {
        return cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass;
    }

    // Decodes an obfuscated string constant.
    private static String xorDecode(char[] a) {
        for (int i = 0, l = a.length; i < l; i++) {
            a[i] ^= (char) vk(i);
        }
        return new String(a).intern();
    }

    private static char[] toXorChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) a[0] ^= (char) m_original;
        return a;
    }

    private static int vk(int idx) {
        switch (idx % 5) {
            case 0:
                return 0x52;
            case 1:
                return 0x2C;
            case 2:
                return 0x6D;
            case 3:
                return 0x50;
            default:
                return m_original;
        }
    }

    static Class cachedClass;
    private static final int m_original = 0x57;

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
