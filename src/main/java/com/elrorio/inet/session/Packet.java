/*
 * Base type for protocol messages made of a type code and a long value, with two wire forms.
 * writeTo writes the code as an unsigned byte followed by the long through LongCodec. writeData
 * writes a byte and an unsigned int through a DataWriter. Reading goes through fromStream or
 * fromData, which call a static factory on the requested subclass by reflection, looking it up by
 * one method name and one parameter type. The static initializer resolves that name and type, so
 * neither reader works until it has run. Any failure while reading comes back as a
 * TransferException whose text is the failing exception's class name, a separator, and its
 * message.
 */
package com.elrorio.inet.session;

import com.elrorio.inet.LongCodec;
import com.elrorio.inet.UnsignedByte;
import com.elrorio.inet.connection.DataReader;
import com.elrorio.inet.connection.DataWriter;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

public abstract class Packet {
    private static final String factoryMethodName;
    private static final Class factoryParamTypes[];
    /**
     * Placed between the class name and the message in the text that both readers build on
     * failure.
     */
    private static final String errorSeparator = (decode(toChars("")))
            .intern();
    protected final int typeCode;
    protected long value;

    public static Packet fromStream(InputStream stream, Class cls)
            throws TransferException {
        try {
            // Invoked as a static method (null receiver) with the stream as its only argument. cls
            // must declare a public static method matching factoryMethodName and
            // factoryParamTypes; otherwise getMethod throws, and the second catch handles it.
            return (Packet) cls.getMethod(factoryMethodName,
                    factoryParamTypes).invoke(null, new Object[]{stream});
        } catch (InvocationTargetException e) {
            // An exception thrown inside the factory arrives wrapped. The target supplies the name
            // and message text, while the wrapper itself becomes the cause.
            Throwable t = e.getTargetException();
            throw new TransferException((new StringBuffer())
                    .append(t.getClass().getName()).append(errorSeparator)
                    .append(t.getMessage()).toString(), e);
        } catch (Exception e) {
            Exception ex = null;
            // A caught TransferException passes on its own cause instead of itself, so the new
            // exception's cause is the underlying failure.
            if (e instanceof TransferException) {
                ex = ((TransferException) e).getCauseException();
            } else {
                ex = e;
            }
            throw new TransferException((new StringBuffer())
                    .append(e.getClass().getName()).append(errorSeparator)
                    .append(e.getMessage()).toString(), ex);
        }
    }

    public static Packet fromData(DataReader reader, Class cls)
            throws TransferException {
        try {
            return (Packet) cls.getMethod(factoryMethodName,
                    factoryParamTypes).invoke(null, new Object[]{reader});
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            throw new TransferException((new StringBuffer())
                    .append(t.getClass().getName()).append(errorSeparator)
                    .append(t.getMessage()).toString(), e);
        } catch (Exception e) {
            Exception ex = null;
            if (e instanceof TransferException) {
                ex = ((TransferException) e).getCauseException();
            } else {
                ex = e;
            }
            throw new TransferException((new StringBuffer())
                    .append(e.getClass().getName()).append(errorSeparator)
                    .append(e.getMessage()).toString(), ex);
        }
    }

    protected Packet(int typeCode) {
        value = 0L;
        this.typeCode = typeCode;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    public void writeTo(OutputStream stream) throws IOException {
        Assert.notNull(stream);
        UnsignedByte.writeUnsigned(typeCode, stream);
        LongCodec.writeLong(value, stream);
    }

    public void writeData(DataWriter writer) throws IOException {
        Assert.notNull(writer);
        writer.writeByte(typeCode);
        // The value is written as an unsigned int here, whereas writeTo writes the full long.
        writer.writeUnsignedInt(value);
    }

    /**
     * Turns a missing class into a NoClassDefFoundError with the ClassNotFoundException as its
     * cause, so that the static initializer can fail with an unchecked error.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 0x69);
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0: // '\0'
                    chars[i] = (char) (chars[i] ^ 0x21);
                    break;

                case 1: // '\001'
                    chars[i] = (char) (chars[i] ^ 0x36);
                    break;

                case 2: // '\002'
                    chars[i] = (char) (chars[i] ^ 0x17);
                    break;

                case 3: // '\003'
                    chars[i] = (char) (chars[i] ^ 0x4f);
                    break;

                default:
                    chars[i] = (char) (chars[i] ^ 0x69);
                    break;
            }
        }

        return (new String(chars)).intern();
    }

    /**
     * Caches the factory parameter class; the static initializer calls loadClass only while this
     * is null.
     */
    static Class cachedClass;

    static {
        // Static initializers run in textual order, so errorSeparator is already set here.
        // cachedClass is still null at this point, so loadClass runs exactly once.
        factoryMethodName = decode(toChars(""));
        factoryParamTypes = new Class[]{cachedClass == null ? (cachedClass = loadClass(decode(toChars(""))))
                : cachedClass};
    }

}
