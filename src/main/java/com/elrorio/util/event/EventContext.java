/*
 * Declares the contract of an event context: a name, an optional enclosing context, handler
 * registration keyed by event class and optional event id, and a key-value option store.
 * CommonEventContext implements it.
 */
package com.elrorio.util.event;

import java.util.List;
import java.util.Map;

public interface EventContext {
    String getName();
    EventContext getEnclosedContext();
    void setEnclosedContext(EventContext enclosedContext);
    void bind(Class eventType, Object eventId, EventHandler eventHandler);
    void bind(Class eventType, EventHandler eventHandler);
    void unbind(Class eventType, Object eventId, EventHandler eventHandler);
    void unbind(Class eventType, EventHandler eventHandler);
    List getHandlers(Class eventType, Object eventId);
    List getHandlers(Class eventType);
    Map getOptions();
	Object getOption(Object key);
    void setOption(Object key, Object value);
    void removeOption(Object key);
}
