/*
 * Forwards each DirectoryMonitorFileAddedEvent delivered by its domain into the workflow via the
 * inherited fireEvent. Construction registers the instance with the domain under a listener class
 * whose name is decoded when the class loads, and destroy removes it under that same class. The
 * class object is looked up only once and kept in listenerClass.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileAddedEvent;
import com.elrorio.util.event.Event;

public class FileAddedHandler extends AbstractTrigger implements com.elrorio.inet.mft.monitor.FileAddedHandler {
    static Class listenerClass;

    // XOR mask for decodeString; declared before className, which is decoded during static initialization
    static private final int[] keymap = new int[]{0x2a, 0x33, 0x33, 0x15, 0x74};

    private static final String className = decodeString(decodeChars(""));
    
    public FileAddedHandler(Domain domain) {
        super(domain);
        
        // Relies on the domain field set by super(domain).
        this.domain.bind(listenerClass == null ? (listenerClass = loadClass(className)) : listenerClass, this);
        
    }
    
    public void destroy() {
        domain.unbind(listenerClass == null ? (listenerClass = loadClass(className)) : listenerClass, this);
    }
    
    public void handleFileAdded(DirectoryMonitorFileAddedEvent e) {
        fireEvent((Event) e);
    }

    static Class loadClass(String className) {
        Class objClass;
        try {
            objClass = Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;
        }
        return objClass;
    }

    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        // With one char, this XOR by 0x74 and decodeString's XOR by 0x2a combine to 0x5e.
        if (chars.length == 1) chars[0] ^= (char)0x74;
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            // The key index wraps every five chars.
            chars[i] ^= keymap[i % keymap.length];
        }
        return new String(chars).intern();
    }

}
