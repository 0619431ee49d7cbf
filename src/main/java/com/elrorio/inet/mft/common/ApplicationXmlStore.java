/*
 * Event that looks up a string value by a non-empty name. fire runs the handlers, and a handler
 * that knows the name calls setValue, which marks the event handled. fire does not assert that the
 * event was handled, so callers always go through getValueOrDefault with a fallback.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ApplicationXmlStore extends Event {
    private final String name;
    private String value;

    public ApplicationXmlStore(EventContext context, String name) {
        super(context);
        Assert.isValidString(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * A null value, or any value StringTools.isValidString rejects, yields defaultValue, the same
     * as when no handler answered.
     */
    public String getValueOrDefault(String defaultValue) {
        return StringTools.isValidString(value) ? value : defaultValue;
    }

    public void setValue(String value) {
        this.value = value;
        setHandled();
    }

    public ApplicationXmlStore fire() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((SessionEventHandler)handler).onSessionEvent(this);
    }
}
