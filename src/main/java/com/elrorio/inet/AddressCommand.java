/*
 * Wraps a TypedPayload as a command that a session can dispatch. The constructor rejects a null
 * payload, getParametersString puts a constant label before the payload's ValueEncoder form, and
 * accept hands the command to an AddressCommandEventHandler. Static helpers build the class's
 * string constants once at class load and turn a class name into a Class object.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class AddressCommand extends Command {
    /**
     * Built once during class initialisation; index 1 is the command name and index 0 is the label
     * placed before the encoded parameters.
     */
    private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
    static Class loadedClass = null;
    private final TypedPayload parameters;

    public TypedPayload getParameters() {
        return this.parameters;
    }

    public AddressCommand(SessionContext sessionContext, TypedPayload typedPayload) {
        super(sessionContext);
        Assert.notNull(typedPayload);
        this.parameters = typedPayload;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        return new StringBuffer().append(strings[0]).append(ValueEncoder.encode(this.parameters)).toString();
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((AddressCommandEventHandler) eventHandler).onAddressCommand(this);
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError and rethrows any Throwable unchecked
     * through sneakyThrow, so callers need no throws clause.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 77);
        }
        return chars;
    }

    /**
     * The cast to T is unchecked because of erasure, so a checked exception passes through without
     * being declared.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Reverses the per-position XOR applied to the string constants.
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key = i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 77 : 13 : 104 : 100 : 9;
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
