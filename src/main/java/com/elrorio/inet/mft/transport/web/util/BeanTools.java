/*
 * Reads a property from an object by building the name of a public no-argument getter from the
 * property name, finding that method by reflection and invoking it on the object. Resolved methods
 * are kept in a static map shared by all callers and keyed by class and property name, so each
 * pair is looked up only once. The prefix placed before the capitalised property name is built
 * once at class load by the private character XOR routines.
 */
package com.elrorio.inet.mft.transport.web.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BeanTools {

    private static Map cache = new HashMap();

    private static final String getterPrefix = xorDecodeToString(toXorChars(""));

    /**
     * Lookup goes through getMethod, so repeated reads of one property on one class reuse the
     * cached Method. When the declaring class is not public, the method is made accessible first,
     * because reflective calls to members of a non-public class from here fail with an access
     * error. The null argument array means the getter takes no arguments.
     */
    public static Object getPropertyValue(String paramName, Object obj) throws Exception {
        Class clazz = obj.getClass();
        Method method = getMethod(paramName, clazz);
        if (!Modifier.isPublic(method.getDeclaringClass().getModifiers())) {
            method.setAccessible(true);
        }
        return method.invoke(obj, null);
    }

    private static Method getMethod(String propertName, Class clazz) throws Exception {
        // getters are cached per class and property
        Object key = Arrays.asList(clazz, propertName);
        Method m = (Method) cache.get(key);
        if (m == null) {
            // For example, property "size" gives the prefix followed by "Size". An empty name
            // throws from charAt(0), and a missing getter throws NoSuchMethodException before
            // anything is cached.
            String getterMethod = new StringBuffer()
                    .append(getterPrefix)
                    .append(Character.toUpperCase(propertName.charAt(0)))
                    .append(propertName.substring(1))
                    .toString();
            m = clazz.getMethod(getterMethod, null);
            cache.put(key, m);
        }
        return m;
    }

    private BeanTools() {
    }

    /**
     * Only a one-character array has its character XORed; empty and longer arrays come back
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] temp = s.toCharArray();
        if (temp.length == 1) {
            temp[0] = (char) (temp[0] ^ 59);
        }
        return temp;
    }

    /**
     * Each character is XORed in place with a key that cycles through five values by position
     * modulo 5, and the result is interned.
     */
    private static String xorDecodeToString(char[] temp) {
        int n = temp.length;
        for (int i = 0; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 59;
                    break;
            }
            temp[i] = (char) (temp[i] ^ key);
        }
        return new String(temp).intern();
    }
}
