/*
 * Registers this handler with a client session for PROPPATCH messages and answers every such
 * message with status 501. The session event handler lazily loads the message class named by the
 * first `strings` entry, caches it in a static field, stores it as a session option under the
 * second entry, then binds this handler to that class. The `strings` table is built once in the
 * static initializer by `decodeString(toKeyedChars(...))` and must exist before either `handle`
 * method runs.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.ProppatchMsg;

public class ProppatchMsgHandler extends AbstractMessageHandler implements ProppatchMsg.Handler {
    /**
     * Cached message class shared by all instances; null until first loaded.
     */
    static Class proppatchMsgClass;
    
    public void handle(ContextEvent2 evt) {
        SessionContext session = evt.getClient();
        Class optionClass = proppatchMsgClass;
        if(optionClass == null) {
            // The class is loaded only on first use, and later calls reuse the cached value.
            optionClass = loadClass(strings[0]);
            proppatchMsgClass = optionClass;
        }
        session.setOption(strings[1], optionClass);
        
        Class bindClass = proppatchMsgClass;
        if(bindClass == null) {
            bindClass = loadClass(strings[0]);
            proppatchMsgClass = bindClass;
        }
        // Binding comes after `setOption`, so the option is already in place when the session
        // starts routing PROPPATCH messages here.
        session.bind(proppatchMsgClass, this);
    }
    
    public void handle(ProppatchMsg msg) {
        // The reply is always an error response, and the message is marked handled so it is not
        // processed further.
        sendError(msg.getResponse(), 501);
        msg.setHandled();
    }
    
    static Class loadClass(String className) {
        try {
            // A `ClassNotFoundException` is rethrown as an unchecked `NoClassDefFoundError` with
            // the original exception as its cause, so callers need no checked-exception handling.
            return Class.forName(className);
        } catch(ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
    
    // Short literals carry an extra mask on their first char.
    private static char[] toKeyedChars(String s) {
        // Only one-character arrays are changed. Their single char is XORed with 0x54 here and
        // then with 95 in `decodeString`.
        char[] cs = s.toCharArray();
        if(cs.length == 1)
            cs[0] ^= 0x54;
        return cs;
    }
    
    // XORs each char with a key cycling over five values.
    private static String decodeString(char encoded[]) {
        StringBuilder sb = new StringBuilder(encoded.length);
        for(int i = 0; i < encoded.length; i++) {
            char c = encoded[i];
            int key;
            // The key depends on the position modulo 5, so positions 0 to 4 use 95, 29, 101, 11
            // and 84, and position 5 starts over at 95.
            switch(i % 5) {
            case 0:
                key = 95;
                break;
    
            case 1:
                key = 29;
                break;
    
            case 3:
                key = 11;
                break;
    
            case 2:
                key = 101;
                break;
    
            default:
                key = 84;
                break;
            }
            sb.append((char)(c ^ key));
        }
    
        // Interning makes equal decoded values share one `String` instance.
        return sb.toString().intern();
    }
    
    private static final String strings[];
    static {
        // Index 0 holds the class name passed to `loadClass`, and index 1 holds the session option
        // key.
        strings = new String[] {decodeString(toKeyedChars("")), decodeString(toKeyedChars(""))};
    }

}
