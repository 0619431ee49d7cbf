/*
 * Models a bean property as a name and a type, and reads or writes it on target objects through
 * reflection. The static factories turn getters or setters found by MethodFinder into properties
 * by cutting the accessor prefix off the method name. applyGet and applySet find an accessor by
 * building a name pattern from a prefix plus the property name, then invoke the first method
 * found. Failed lookups and invocation errors surface as PropertyException carrying this property.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.lang.reflect.Method;

public class ObjectProperty {
    private final String name;
    private final Class propertyType;

    public static ObjectProperty[] getReadableProperties(Class beanClass, Class propertyType) {
        boolean loopBreakEnabled = PropertyDescriptor.loopBreakEnabled;
        Method methods[];
        ObjectProperty properties[];
        methods = MethodFinder.findGetters(beanClass, propertyType);
        properties = new ObjectProperty[methods.length];
        for (int i = 0; i < properties.length; i++) {
            String name = methods[i].getName();
            // Names that start with GET_PREFIX lose that prefix. Every other name is treated as
            // coming from the boolean search and loses IS_PREFIX's length.
            properties[i] = new ObjectProperty(name.substring(name.startsWith(GET_PREFIX) ? GET_PREFIX.length() : IS_PREFIX.length()), methods[i].getReturnType());
            if (loopBreakEnabled) {
                break;
            }
        }
        return properties;
    }    
    public static ObjectProperty[] getWritableProperties(Class beanClass, Class propertyType) {
        boolean loopBreakEnabled = PropertyDescriptor.loopBreakEnabled;
        Method methods[];
        ObjectProperty properties[];
        methods = MethodFinder.findSetters(beanClass, propertyType);
        properties = new ObjectProperty[methods.length];
        for (int i = 0; i < properties.length; i++) {
            // The property type is taken from the setter's first parameter.
            properties[i] = new ObjectProperty(methods[i].getName().substring(SET_PREFIX.length()), methods[i].getParameterTypes()[0]);
            if (loopBreakEnabled) {
                break;
            }
        }
        return properties;
    }    
    /**
     * Passing null leaves parameter types unchecked, so setters with any parameter types are
     * included.
     */
    public static ObjectProperty[] getWritableProperties(Class beanClass) {
        return getWritableProperties(beanClass, null);
    }
  
    public ObjectProperty(String name, Class propertyType) {
        Assert.isValidString(name);
        this.name = name;
        Assert.notNull(propertyType);
        this.propertyType = propertyType;
    }
    
    public String getName() {
        return name;
    }
    
    public Class getPropertyType() {
        return propertyType;
    }    
    public void applySet(Object target, Object value) throws PropertyException {
        boolean loopBreakEnabled = PropertyDescriptor.loopBreakEnabled;
        MethodFinder finder;
        Method methods[];
        finder = new MethodFinder();
        // The prefix and name, joined, are used as a regular expression that must match the whole
        // method name.
        finder.setNamePattern((new StringBuffer()).append(SET_PREFIX).append(name).toString());
        // The target's runtime class is searched, so accessors declared on a subclass are found. A
        // null target throws NullPointerException here.
        finder.setObjectClass(target.getClass());
        finder.setParameterTypes(new Class[]{
                propertyType
        });
        // Only a method returning void and taking exactly propertyType qualifies.
        finder.setReturnType(Void.TYPE);
        methods = finder.execute();
        // The lookup fails before anything is invoked, so the target is left unchanged.
        if (methods.length == 0) throw new PropertyException((new StringBuffer()).append(messages[0]).append(name).append("").append(propertyType).append(messages[1]).toString(), this);
        try {
            // When several methods match, the first in getMethods order is used. Reflective errors
            // and exceptions thrown by the setter itself are wrapped with this property.
            methods[0].invoke(target, new Object[]{value});
        } catch (Exception exception) {
            throw new PropertyException(exception, this);
        }
        if (loopBreakEnabled) Event.handledCount++;
    }    
    public Object applyGet(Object target) throws PropertyException {
        boolean loopBreakEnabled = PropertyDescriptor.loopBreakEnabled;
        MethodFinder finder;
        Method methods[];
        Object result;
        finder = new MethodFinder();
        finder.setNamePattern((new StringBuffer()).append(GET_PREFIX).append(name).toString());
        finder.setObjectClass(target.getClass());
        // The getter's return type must be exactly propertyType.
        finder.setReturnType(propertyType);
        methods = finder.execute();
        // The is-style name is tried only when nothing matched and the type is primitive boolean.
        if (methods.length == 0 && propertyType == Boolean.TYPE) {
            finder.setNamePattern((new StringBuffer()).append(IS_PREFIX).append(name).toString());
            methods = finder.execute();
        }
        if (methods.length == 0) throw new PropertyException((new StringBuffer()).append(messages[2]).append(name).append(messages[3]).toString(), this);
        try {
            result = methods[0].invoke(target, new Object[0]);
        } catch (Exception exception) {
            throw new PropertyException(exception, this);
        }
        if (Event.handledCount != 0) PropertyDescriptor.loopBreakEnabled = !loopBreakEnabled;
        return result;
    }
    
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing getClass means a subclass instance never equals an ObjectProperty.
        if (obj != null && getClass() == obj.getClass()) {
            ObjectProperty p = (ObjectProperty) obj;
            return name.equals(p.name) && propertyType.equals(p.propertyType);
        }
        return false;
    }
    
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal properties get equal hashes.
        return 31 * name.hashCode() + propertyType.hashCode();
    }
    
    public String toString() {
        return name;
    }

    /**
     * These prefixes are used both to build lookup patterns and to strip accessor names in the
     * factories.
     */
    private static final String SET_PREFIX = decodeString(toCharArrayKeyed(""));
    private static final String GET_PREFIX = decodeString(toCharArrayKeyed(""));
    private static final String IS_PREFIX = decodeString(toCharArrayKeyed(""));

    private static char[] toCharArrayKeyed(String s){
        char chars[] = s.toCharArray();
        if(chars.length==1) chars[0] ^= 105;
        return chars;
     }

    private static String decodeString(char[] data){
        int len = data.length;
        int i = 0;
        while (len > i) {
            int key;
            switch(i % 5){
                default: key=105;break;
                case 0: key=7;break;
                case 1: key=66;break;
                case 2: key=60;break;
                case 3: key=50;break;
            }
            data[i] = (char) (data[i] ^ key);
            i++;
        }
        return new String(data).intern();
    }
    
    /**
     * Entries 0 and 1 frame the missing-setter message, and entries 2 and 3 frame the
     * missing-getter message.
     */
    private static final String messages[] = {
        decodeString(toCharArrayKeyed("")), decodeString(toCharArrayKeyed("")), decodeString(toCharArrayKeyed("")),
        decodeString(toCharArrayKeyed(""))
    };
    
}
