/*
 * Copies an object's readable properties into a new workflow Context as named Variables.
 * buildContext asks addReadableProperties for properties of each listed type in turn. It starts
 * with the class loaded from className, then long, int, short, byte and boolean, and each getter's
 * value becomes a Variable under the property name.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.Event;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.Context;
import com.elrorio.util.workflow.Variable;

public class ContextBuilder {

    /**
     * Set on the first buildContext call and reused afterwards.
     */
    static Class objectClass;
    private static final String className = decodeString(xorKeyChars(""));

    public Context buildContext(Object object) throws Exception {
        boolean stop = AbstractTrigger.breakFlag;
        Context context = new Context();
        // Only properties whose type is one of the listed classes are copied; any other property
        // type is left out.
        addReadableProperties(context, object, objectClass == null ? (objectClass = ContextBuilder.loadClass(className)) :
                              objectClass);
        addReadableProperties(context, object, Long.TYPE);
        addReadableProperties(context, object, Integer.TYPE);
        addReadableProperties(context, object, Short.TYPE);
        addReadableProperties(context, object, Byte.TYPE);
        addReadableProperties(context, object, Boolean.TYPE);
        if (stop) {
            int count = Event.counter;
            count++;
            Event.counter = count;
        }
        return context;
    }

    private void addReadableProperties(Context context, Object object, Class propertyClass) throws Exception {
        boolean stop = AbstractTrigger.breakFlag;
        // A null object throws NullPointerException here, and exceptions from applyGet propagate
        // to the caller of buildContext.
        ObjectProperty[] properties = ObjectProperty.getReadableProperties(object.getClass(), propertyClass);
        int i = 0;
        do {
            if (i >= properties.length) break;
            ObjectProperty property = properties[i];
            Object propertyValue = property.applyGet(object);
            // The getter result is stored as returned, null included, in array order.
            context.addVariable(new Variable(property.getName(), propertyValue));
            ++i;
        } while (!stop);
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError, keeping the cause.
     */
    static Class loadClass(String class_name) {
        try {
            return Class.forName(class_name);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * In-place XOR with masks 31, 94, 89, 62 and 95 chosen by index modulo 5; for example, index 6
     * gives 6 % 5 = 1 and mask 94.
     */
    private static String decodeString(char[] chars) {
        int length;
        int mask;
        for (int i = 0; i < (length = chars.length); ++i) {
            switch (i % 5) {
                case 0: {
                    mask = 31;
                    break;
                }
                case 1: {
                    mask = 94;
                    break;
                }
                case 2: {
                    mask = 89;
                    break;
                }
                case 3: {
                    mask = 62;
                    break;
                }
                default: {
                    mask = 95;
                }
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * A one-char input is first XORed with 0x5F; other lengths pass through unchanged.
     */
    private static char[] xorKeyChars(String keyString) {
        char[] chars = keyString.toCharArray();
        if (chars.length == 1) {
            int n = 0;
            chars[n] = (char)(chars[n] ^ 0x5F);
        }
        return chars;
    }

}
