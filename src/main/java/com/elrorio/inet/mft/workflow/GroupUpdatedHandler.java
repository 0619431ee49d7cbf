/*
 * Turns GroupUpdatedEvent callbacks from its domain into workflow events by passing each one
 * unchanged to the inherited fireEvent. The constructor registers with the domain under a listener
 * class named by a string decoded at class load. destroy deregisters under the same class, so both
 * use the one cached Class in listenerClass.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.util.event.Event;

public class GroupUpdatedHandler extends AbstractTrigger implements com.elrorio.inet.mft.datastore.GroupUpdatedHandler {
    static Class listenerClass;

    // XOR mask for decodeString; declared before className, which is decoded during static initialization
    static private final int[] keymap = new int[]{0x2d, 0x37, 0x55, 7, 0x10};

    private static final String className = decodeString(decodeChars(""));
    
    public GroupUpdatedHandler(Domain domain) {
        super(domain);
        
        this.domain.bind(listenerClass == null ? (listenerClass = loadClass(className)) : listenerClass, this);
        
    }
    
    public void destroy() {
        domain.unbind(listenerClass == null ? (listenerClass = loadClass(className)) : listenerClass, this);
    }
    
    public void onGroupUpdated(GroupUpdatedEvent e) {
        fireEvent((Event) e);
    }

    static Class loadClass(String className) {
        Class objClass;
        try {
            objClass = Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Wraps the checked ClassNotFoundException in a NoClassDefFoundError, keeping it as
            // the cause.
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;
        }
        return objClass;
    }

    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        // Combined with keymap[0], a one-char input ends up XORed with 0x3d.
        if (chars.length == 1) chars[0] ^= (char)0x10;
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            // For example, the sixth char, at index 5, is XORed with keymap[0] again.
            chars[i] ^= keymap[i % keymap.length];
        }
        return new String(chars).intern();
    }

}
