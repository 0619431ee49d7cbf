/*
 * Static helpers for reflection. They collect the interfaces a class implements along its
 * superclass chain, create an instance of each class that JarClassLoader loads from a file, and
 * invoke a public static method by class name. Class names and log text come from the strings
 * table. The class that ends the interface recursion is looked up on first use and cached in
 * objectClass.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.ClassFilter;
import com.elrorio.util.JarClassLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ReflectionTools {
   
    public static Class[] getClassInterfaces(Class aClass) {
        // Interfaces declared directly come first, followed by those of each superclass in order.
        // Duplicates are kept, and interfaces extended by interfaces are not expanded.
        if ((objectClass == null ? (objectClass = classForName(strings[2])) : objectClass).equals(aClass)) {
            return EMPTY_INTERFACES;
        } else {
            List interfaceList = new ArrayList();
            interfaceList.addAll(Arrays.asList(aClass.getInterfaces()));
            interfaceList.addAll(Arrays.asList(getClassInterfaces(aClass.getSuperclass())));
            return (Class[]) interfaceList.toArray(new Class[interfaceList.size()]);
        }
    }
   
    private static final Class EMPTY_INTERFACES[] = new Class[0];
    
    public static List loadObjects(File file, ClassFilter classFilter) {
        boolean loopBreakEnabled = PropertyDescriptor.loopBreakEnabled;
        Class classes[] = JarClassLoader.loadClasses(file, classFilter);
        List objectList = new ArrayList();
        for (int i = 0; i < classes.length; i++) {
            try {
                // newInstance needs an accessible no-argument constructor. A class that fails is
                // logged at WARNING and skipped, so the list can be shorter than classes.
                objectList.add(classes[i].newInstance());
            } catch (Exception exception) {
                Logger.getLogger(strings[1]).log(Level.WARNING, strings[0], exception);
            }
            if (loopBreakEnabled) {
                break;
            }
        }
        return objectList;
    }
   
    /**
     * Only public methods are found. ClassNotFoundException, NoSuchMethodException and invocation
     * exceptions all propagate to the caller.
     */
    public static Object callStaticMethod(String className, String methodName, Class parameterTypes[], Object args[]) throws Exception {
        Class c = Class.forName(className);
        Method method = c.getMethod(methodName, parameterTypes);
        // The receiver passed here is ignored for a static method.
        return method.invoke(c, args);
    }
   
    private ReflectionTools() {
    }
    
    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
     * the original as its cause.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }    
    private static final String strings[] = {
        decodeString(toCharArrayKeyed("")), decodeString(toCharArrayKeyed("")), decodeString(toCharArrayKeyed(""))
    };

    private static char[] toCharArrayKeyed(String s){
        char chars[] = s.toCharArray();
        if(chars.length==1) chars[0] ^= 113;
        return chars;
     }

    private static String decodeString(char[] data){
        int len = data.length;
        int i = 0;
        while (len > i) {
            int key;
            switch(i % 5){
                default: key=113;break;
                case 0: key=35;break;
                case 1: key=102;break;
                case 2: key=106;break;
                case 3: key=99;break;
            }
            data[i] = (char) (data[i] ^ key);
            i++;
        }
        return new String(data).intern();
    }

    /**
     * Package-visible cache, filled on the first call to getClassInterfaces.
     */
    static Class objectClass;
}
