/*
 * Base for handlers that answer a TargetEvent with a trigger for its domain. Each instance binds
 * itself to the given event context during construction. When the event is dispatched,
 * onDomainEvent asks the subclass through isHandledClass whether it serves the event's target
 * class. If so, it builds a trigger with createAction and stores it on the event, which marks the
 * event handled.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public abstract class EventHandlerBase implements TriggerEventHandler {
    protected final EventContext eventContext;
    static Class handlerClass;
    static public boolean active;
    static public boolean eventClassMatch;

    // XOR mask for decodeString; declared before className, which is decoded during static initialization
    static private final int[] keymap = new int[]{0x6f, 0x27, 0x1e, 0x47, 0x22};

    private static final String className = decodeString(decodeChars(""));
    
    protected EventHandlerBase(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        
        // The handler class is resolved once and cached in handlerClass for later instances.
        this.eventContext.bind(handlerClass == null ? (handlerClass = loadClass(className)) : handlerClass, this);
    }
    
    public void onDomainEvent(TargetEvent e) {
        if (isHandledClass(e.getTargetClass())) {
            // The event's context is cast to Domain, so a TargetEvent built with any other context
            // type throws ClassCastException here once a handler matches.
            AbstractTrigger action = createAction((Domain)e.getEventContext());
            e.setAction(action);
        }
    }
    
    protected abstract boolean isHandledClass(Class clazz);
    
    protected abstract AbstractTrigger createAction(Domain targetDomain);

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
        if (chars.length == 1) chars[0] ^= (char)0x22;
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= keymap[i % keymap.length];
        }
        return new String(chars).intern();
    }

}
