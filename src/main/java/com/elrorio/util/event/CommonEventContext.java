/*
 * Keeps a registry of event handlers for one named event context, which may point to an enclosing
 * context, along with a map of free-form options. Handlers are keyed first by event class and then
 * by event id. bind and unbind rewrite handler lists while holding the lock on the handlers map,
 * and getHandlers returns the stored list itself. Options sit in a synchronized map, and
 * getOptions returns a snapshot copy of them. Event subclasses look up their handlers here through
 * getHandlers when they dispatch.
 */
package com.elrorio.util.event;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonEventContext implements EventContext {

    /**
     * May be null; this class only stores and returns it, and none of the handler lookups here
     * consult it.
     */
    protected EventContext enclosedContext;

    protected final String name;

    /**
     * Maps an event class to a map from event id to handler list; a null id is allowed and is the
     * slot the id-less overloads use. Every access to it holds this map's monitor.
     */
    protected final Map handlers;

    /**
     * A synchronized wrapper, so single get, put and remove calls need no extra locking.
     */
    protected final Map options;

    ////////////////////////////////////////////////////////////////////////////

    public CommonEventContext(EventContext enclosedContext, String name) {
        // Only the name is checked; the no-argument constructor passes a null enclosing context.
        setEnclosedContext(enclosedContext);
        Assert.notNull(name);
        this.name = name;
        handlers = new HashMap();
        options = Collections.synchronizedMap(new HashMap());
    }

    ////////////////////////////////////////////////////////////////////////////

    public CommonEventContext(EventContext enclosedContext) {
        this(enclosedContext, "");
    }

    ////////////////////////////////////////////////////////////////////////////

    public CommonEventContext() {
        this(null, "");
    }

    ////////////////////////////////////////////////////////////////////////////

    public String getName() {
        return name;
    }

    ////////////////////////////////////////////////////////////////////////////

    public EventContext getEnclosedContext() {
        return enclosedContext;
    }

    ////////////////////////////////////////////////////////////////////////////

    public void setEnclosedContext(EventContext enclosedContext) {
        this.enclosedContext = enclosedContext;
    }

    ////////////////////////////////////////////////////////////////////////////

    public void bind(Class eventType, Object eventId,
                     EventHandler eventHandler) {
        Assert.notNull(eventType);
        Assert.notNull(eventHandler);
        synchronized (handlers) {
            // The per-type map is created on the first bind for that class, and unbind removes it
            // again once it is empty.
            Map eventTypeHandlers = (Map) handlers.get(eventType);
            if (eventTypeHandlers == null) {
                eventTypeHandlers = new HashMap();
                handlers.put(eventType, eventTypeHandlers);
            }
            // handler lists are replaced, never changed in place, so lists
            // returned by getHandlers stay stable
            List eventIdHandlers = (List) eventTypeHandlers.remove(eventId);
            eventIdHandlers = eventIdHandlers != null ?
                new ArrayList(eventIdHandlers) : new ArrayList();
            // Duplicates are detected with equals, so binding the same handler twice leaves one
            // entry. New handlers go at the end, which is the order in which Event.iterateHandlers
            // calls them.
            if (!eventIdHandlers.contains(eventHandler))
                eventIdHandlers.add(eventHandler);
            eventTypeHandlers.put(eventId, eventIdHandlers);
        }
    }

    ////////////////////////////////////////////////////////////////////////////

    public void bind(Class eventType, EventHandler eventHandler) {
        bind(eventType, null, eventHandler);
    }

    ////////////////////////////////////////////////////////////////////////////

    public void unbind(Class eventType, Object eventId,
                       EventHandler eventHandler) {
        synchronized (handlers) {
            Map eventTypeHandlers = (Map) handlers.get(eventType);
            // Unbinding from a class that has no handlers does nothing.
            if (eventTypeHandlers == null)
                return;
            List eventIdHandlers = (List) eventTypeHandlers.remove(eventId);
            if (eventIdHandlers != null) {
                eventIdHandlers = new ArrayList(eventIdHandlers);
                eventIdHandlers.remove(eventHandler);
                // When the last handler is removed, the id entry is not put back, so getHandlers
                // then returns a new empty list.
                if (!eventIdHandlers.isEmpty())
                    eventTypeHandlers.put(eventId, eventIdHandlers);
            }
            // Drops the per-type map once no id has handlers, so the registry keeps no empty
            // entries.
            if (eventTypeHandlers.isEmpty())
                handlers.remove(eventType);
        }
    }

    ////////////////////////////////////////////////////////////////////////////

    public void unbind(Class eventType, EventHandler eventHandler) {
        unbind(eventType, null, eventHandler);
    }

    ////////////////////////////////////////////////////////////////////////////

    public List getHandlers(Class eventType, Object eventId) {
        synchronized (handlers) {
            Map eventTypeHandlers = (Map) handlers.get(eventType);
            if (eventTypeHandlers == null)
                return new ArrayList();
            List eventIdHandlers = (List) eventTypeHandlers.get(eventId);
            // The stored list is returned without a copy, so callers must not modify it.
            return eventIdHandlers != null ? eventIdHandlers : new ArrayList();
        }
    }

    ////////////////////////////////////////////////////////////////////////////

    public List getHandlers(Class eventType) {
        return getHandlers(eventType, null);
    }

    ////////////////////////////////////////////////////////////////////////////

    public Object getOption(Object key) {
        return options.get(key);
    }

    ////////////////////////////////////////////////////////////////////////////

    public void setOption(Object key, Object value) {
        Assert.notNull(key);
        options.put(key, value);
    }

    ////////////////////////////////////////////////////////////////////////////

    public void removeOption(Object key) {
        options.remove(key);
    }

    ////////////////////////////////////////////////////////////////////////////

    public Map getOptions() {
        synchronized (options) {
            // Copying iterates the map, and a synchronized map has to be locked by hand while it
            // is iterated, which is why this block locks options.
            return new HashMap(options);
        }
    }
}
