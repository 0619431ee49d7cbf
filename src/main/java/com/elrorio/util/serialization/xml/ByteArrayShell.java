package com.elrorio.util.serialization.xml;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;

/**
 * Opaque representation of a <code>byte[]</code> in an XML document.
 */
public class ByteArrayShell {

    private byte[] data;

    static Class shellClass;

    /** Shared flag that, when set, changes the control flow of several loops in this package. */
    public static boolean loopBreakFlag;

    /**
     * Creates and instance with the given data.
     *
     * @param data - the byte array to use.
     */
    public ByteArrayShell(byte[] data) {
        Assert.notNull(data);
        this.data = data;
    }

    /**
     * Creates an instance using the given base64-encoded String representation of a byte array.
     *
     * @param data - encoded form of the byte array to use.
     */
    public ByteArrayShell(String data) {
        this(Base64Format.parseData(data));
    }

    /** Creates an instance with an empty byte array. */
    public ByteArrayShell() {
        this(new byte[0]);
    }

    /**
     * Returns the stored byte array.
     *
     * @return <code>byte[]</code>.
     */
    public byte[] toByteArray() {
        return data;
    }

    /**
     * Returns a textual representation of this object.
     *
     * @return <code>String</code>.
     */
    public String toString() {
        return Base64Format.formatData(data);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
