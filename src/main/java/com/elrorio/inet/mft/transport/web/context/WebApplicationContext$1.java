/*
 * Holds the Class cache and loader that WebApplicationContext uses to compute
 * APPLICATION_CONTEXT_KEY; a missing class surfaces as NoClassDefFoundError.
 */
package com.elrorio.inet.mft.transport.web.context;

class WebApplicationContext$1 {
    static Class webApplicationContextClass;

    WebApplicationContext$1() {}

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }
}
