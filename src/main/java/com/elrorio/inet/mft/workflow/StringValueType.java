/*
 * String variables pass through unchanged: parseValue returns its input, while acceptsType and
 * getValueType compare against a class loaded by name at run time and cached in the static
 * cachedClass. Both methods trigger the lookup on first use, so a failed load surfaces as a thrown
 * error from either.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventContext;

/**
 * <p>Value type for string values.</p>
 * 
 * @see AbstractVariableSubstitutor
 */
public class StringValueType extends AbstractVariableSubstitutor {

    static Class cachedClass;

    /**
     * Computed once at class initialisation; here prepareChars runs first and decodeChars second.
     */
    private static final String typeName = decodeChars(prepareChars(""));

    public StringValueType(EventContext context) {
        super(context);
    }

    protected boolean acceptsType(Class valueType) {
        // Identity comparison: only that exact Class matches, not subclasses or interfaces it
        // implements.
        return valueType == (((cachedClass) != null)? cachedClass:(cachedClass = loadClass(typeName)));
    }

    public Class getValueType() {
        return (((cachedClass) != null)? cachedClass:(cachedClass = loadClass(typeName)));
    }

    protected Object parseValue(String value) {
        return value;
    }

    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException exception) {
                throw new NoClassDefFoundError().initCause(exception);
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0]^=30;
        }
        return chars;
    }

    // XOR-decodes the obfuscated string with a five-value key cycle
    private static String decodeChars(char[] array) {
        for (int len = array.length, i = 0; len > i; i++) {
            // Key by i mod 5 is 91, 54, 48, 5, 30; index 6 gives 1, so key 54.
            array[i] = ((char)(array[i]^((i%5) == 0?91:((((i%5) == 1)?54:(((i%5) == 2)?48:(((i%5) == 3)?5:30)))))));
        }
        return new String(array).intern();
    }

    private static < E extends Throwable > RuntimeException rethrow(Throwable t)
        throws E{
        throw ((E) t);
    }

}
