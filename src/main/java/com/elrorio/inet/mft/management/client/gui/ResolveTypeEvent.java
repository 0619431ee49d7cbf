/*
 * An event that asks handlers for an AbstractActionPanel matching a source type and a target type.
 * dispatch offers the event to each handler, and one of them must call setResult or assertHandled
 * fails. The caller then reads getResult.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ResolveTypeEvent extends Event {
    private final Class sourceType;
    private final Class targetType;
    private AbstractActionPanel result;

    public ResolveTypeEvent(EventContext context, Class sourceType, Class targetType) {
        super(context);
        Assert.notNull(sourceType);
        this.sourceType = sourceType;
        Assert.notNull(targetType);
        this.targetType = targetType;
    }

    public Class getSourceType() {
        return sourceType;
    }

    public Class getTargetType() {
        return targetType;
    }

    public AbstractActionPanel getResult() {
        return result;
    }

    public void setResult(AbstractActionPanel result) {
        // A null panel is rejected, and storing a result also marks the event as handled.
        Assert.notNull(result);
        this.result = result;
        setHandled();
    }

    public ResolveTypeEvent dispatch() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Every handler is cast to ServiceStateHandler, so a handler of any other type makes dispatch
     * throw ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ServiceStateHandler) handler).handleEvent(this);
    }
}
