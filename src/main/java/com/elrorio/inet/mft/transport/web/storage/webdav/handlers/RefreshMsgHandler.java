/*
 * Registers this handler with a session for refresh messages and answers each one by rendering an
 * applet view. Registration loads the message class named by the first `strings` entry, caches it
 * in a static field, stores it as a session option under the second entry and binds this handler
 * to it. Each refresh builds a view through the inherited `createAppletView`, using the third
 * entry, and writes it to the response.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.RefreshMsg;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RefreshMsgHandler extends AbstractMessageHandler implements RefreshMsg.Handler {
    /**
     * Static cache of the loaded message class, shared by all instances.
     */
    static Class refreshMsgClass;
    
    public void handle(ContextEvent2 evt) {
        SessionContext session = evt.getClient();
        Class optionClass = refreshMsgClass;
        if(optionClass == null) {
            optionClass = loadClass(strings[0]);
            refreshMsgClass = optionClass;
        }
        // The option is set before `bind`, so it is present as soon as messages are routed to this
        // handler.
        session.setOption(strings[1], optionClass);
        
        Class bindClass = refreshMsgClass;
        if(bindClass == null) {
            bindClass = loadClass(strings[0]);
            refreshMsgClass = bindClass;
        }
        session.bind(refreshMsgClass, this);
    }
    
    public void handle(RefreshMsg message) {
        HttpServletRequest request = message.getRequest();
        HttpServletResponse response = message.getResponse();
        // A new view is created for every request, so no view state carries over between
        // refreshes.
        createAppletView(strings[2], message).render(request, response);
        // The message is marked handled only after the view has written the response.
        message.setHandled();
    }
    
    static Class loadClass(String className) {
        try {
            // A missing class surfaces as an unchecked `NoClassDefFoundError` whose cause is the
            // `ClassNotFoundException`.
            return Class.forName(className);
        } catch(ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
    
    // Short literals carry an extra mask on their first char.
    private static char[] toKeyedChars(String s) {
        char[] cs = s.toCharArray();
        // A one-character literal is XORed with 0x47 and then with 110 by position 0 of
        // `decodeString`.
        if(cs.length == 1)
            cs[0] ^= 0x47;
        return cs;
    }
    
    // XORs each char with a key cycling over five values.
    private static String decodeString(char encoded[]) {
        StringBuilder sb = new StringBuilder(encoded.length);
        for(int i = 0; i < encoded.length; i++) {
            char c = encoded[i];
            int key;
            // Positions 0 to 4 use keys 110, 87, 11, 25 and 71, cycling every five characters.
            switch(i % 5) {
            case 0:
                key = 110;
                break;
    
            case 1:
                key = 87;
                break;
    
            case 2:
                key = 11;
                break;
    
            case 3:
                key = 25;
                break;
    
            default:
                key = 71;
                break;
            }
            sb.append((char)(c ^ key));
        }
    
        return sb.toString().intern();
    }
    
    private static final String strings[];
    static {
        // Index 0 is the message class name, 1 the option key and 2 the view name.
        strings = new String[] {decodeString(toKeyedChars("")), decodeString(toKeyedChars("")), decodeString(toKeyedChars(""))};
    }
}
