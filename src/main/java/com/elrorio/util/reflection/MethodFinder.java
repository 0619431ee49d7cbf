/*
 * Filters a class's public methods by a regular expression on the name, an exact return type and
 * an exact list of parameter types, and returns the matches as an array. Callers set the object
 * class and the name pattern before calling execute. A null return type or a null parameter-type
 * array turns that check off. The two static helpers build a finder from the name patterns stored
 * in the patterns table. For primitive boolean fields, the getter helper runs a second search with
 * another pattern and appends its results.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class MethodFinder {
    private Class objectClass;
    private String namePattern;
    private Class[] parameterTypes;
    private Class returnType;

    public static Method[] findSetters(Class objClass, Class fieldClass) {
        MethodFinder methodFinder = new MethodFinder();
        methodFinder.setObjectClass(objClass);
        methodFinder.setNamePattern(patterns[0]);
        // With a null field class the parameter types stay unset, so setters with any parameter
        // list pass that check.
        if (fieldClass != null) methodFinder.setParameterTypes(new Class[]{fieldClass});
        return methodFinder.execute();
    }

    public static Method[] findGetters(Class objClass, Class fieldClass) {
        MethodFinder methodFinder = new MethodFinder();
        methodFinder.setObjectClass(objClass);
        methodFinder.setNamePattern(patterns[2]);
        // A null field class leaves the return type unchecked, so getters of any type can match.
        methodFinder.setReturnType(fieldClass);
        Method[] methods = methodFinder.execute();
        // Only primitive boolean triggers the second search, not the Boolean wrapper. The same
        // finder is reused, so the object class and return type carry over and only the name
        // pattern changes.
        if (fieldClass == Boolean.TYPE) {
            List methodList = new ArrayList(Arrays.asList(methods));
            methodFinder.setNamePattern(patterns[1]);
            methodList.addAll(Arrays.asList(methodFinder.execute()));
            methods = (Method[]) methodList.toArray(new Method[methodList.size()]);
        }
        return methods;
    }

    public MethodFinder() {
    }

    public Class getObjectClass() {
        return objectClass;
    }

    public void setObjectClass(Class aClass) {
        Assert.notNull(aClass);
        objectClass = aClass;
    }

    public String getNamePattern() {
        return namePattern;
    }

    public void setNamePattern(String pattern) {
        Assert.isValidString(pattern);
        namePattern = pattern;
    }

    /**
     * Hands out a copy, so callers can't change the filter through the returned array.
     */
    public Class[] getParameterTypes() throws CloneNotSupportedException {
        return parameterTypes != null ? (Class[]) parameterTypes.clone() : null;
    }

    public void setParameterTypes(Class[] aClass) {
        // The array is copied on the way in, so later edits to the caller's array don't change the
        // filter.
        parameterTypes = aClass != null ? (Class[]) aClass.clone() : null;
    }

    public Class getReturnType() {
        return returnType;
    }

    public void setReturnType(Class aClass) {
        returnType = aClass;
    }

    /**
     * getMethods lists public methods, including inherited ones. Each candidate is checked for
     * name, then return type, then parameters, and it is kept only if all three pass. If
     * setObjectClass or setNamePattern was never called, a NullPointerException is thrown.
     */
    public Method[] execute() {
        boolean loopBreakEnabled = PropertyDescriptor.loopBreakEnabled;
        List methodList;
        Method[] methods;
        methods = objectClass.getMethods();
        // The pattern is compiled on every call, and matches() requires the whole method name to
        // match, not just a prefix.
        Pattern pattern = Pattern.compile(namePattern);
        methodList = new ArrayList();
        for (int i = 0; i < methods.length; i++) {
            if (isWrongMethodName(pattern, methods[i].getName())) {
                // do nothing
            } else if (isWrongReturnType(methods[i])) {
                // do nothing
            } else if (hasWrongParameters(methods[i])) {
                // do nothing
            } else {
                methodList.add(methods[i]);
            }
            if (loopBreakEnabled) {
                break;
            }
        }
        return (Method[]) methodList.toArray(new Method[methodList.size()]);
    }

    private boolean hasWrongParameters(Method method) {
        return parameterTypes != null && !areParametersEqual(method.getParameterTypes());
    }

    private boolean isWrongReturnType(Method method) {
        // Class identity is compared, with no widening: a method returning String fails a required
        // return type of Object, and int differs from Integer.
        return this.returnType != null && method.getReturnType() != this.returnType;
    }

    private boolean isWrongMethodName(Pattern pattern, String methodName) {
        return !pattern.matcher(methodName).matches();
    }

    /**
     * Lengths must agree, and then each position must hold the identical Class. A setter taking
     * Object therefore does not match a required parameter type of String.
     */
    private boolean areParametersEqual(Class parameterTypes[]) {
        boolean loopBreakEnabled = PropertyDescriptor.loopBreakEnabled;
        if (this.parameterTypes.length != parameterTypes.length) {
            return false;
        }
        for (int i = 0; i < this.parameterTypes.length; i++) {
            if (this.parameterTypes[i] != parameterTypes[i]) {
                return false;
            }
            if (loopBreakEnabled) {
                break;
            }
        }
        return true;
    }

    /**
     * Index 0 serves setter searches, index 2 getter searches, and index 1 the extra search for
     * boolean getters.
     */
    private static final String patterns[] = {
        decodeString(toCharArrayKeyed("")), decodeString(toCharArrayKeyed("")), decodeString(toCharArrayKeyed(""))
    };

    /**
     * A one-character input gets an extra XOR before decodeString is applied.
     */
    private static char[] toCharArrayKeyed(String s){
        char chars[] = s.toCharArray();
        if(chars.length==1) chars[0] ^= 68;
        return chars;
     }

    /**
     * Each character is XORed with a key picked by its index modulo 5, and the result is interned.
     */
    private static String decodeString(char[] data){
        int len = data.length;
        int i = 0;
        while (len > i) {
            int key;
            switch(i % 5){
                default: key=68;break;
                case 0: key=88;break;
                case 1: key=4;break;
                case 2: key=118;break;
                case 3: key=124;break;
            }
            data[i] = (char) (data[i] ^ key);
            i++;
        }
        return new String(data).intern();
    }
}
