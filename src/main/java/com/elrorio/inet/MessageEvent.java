/*
 * An event with a required key, a qualifier and a value. A handler answers it either by marking it
 * handled or by attaching a failure. dispatch runs every handler, asserts that the event was
 * handled, and only then throws any stored failure.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class MessageEvent extends Event
{
    private final String key;
    private final String qualifier;
    private final String value;
    private boolean qualified;
    private boolean visible;
    private BaseService failure;

    public MessageEvent(final EventContext context, final String key, final String value) {
        // Delegates with an empty qualifier, then clears both flags that the four-argument
        // constructor set to true.
        this(context, key, "", value);
        this.qualified = false;
        this.visible = false;
    }

    public MessageEvent(final EventContext context, final String key, final String qualifier, final String value) {
        super(context);
        Assert.isValidString(key);
        this.key = key;
        Assert.notNull(qualifier);
        this.qualifier = qualifier;
        this.visible = (this.qualified = true);
        Assert.notNull(value);
        this.value = value;
    }

    public String getKey() {
        return this.key;
    }

    public String getQualifier() {
        return this.qualifier;
    }

    public String getValue() {
        return this.value;
    }

    public boolean isQualified() {
        return this.qualified;
    }

    public boolean isVisible() {
        return this.visible;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public void setFailure(final BaseService failure) {
        Assert.notNull(failure);
        this.failure = failure;
        // Storing a failure also marks the event handled. That way assertHandled in dispatch
        // passes, and the failure is thrown instead of a not-handled error.
        this.setHandled();
    }

    public void dispatch() throws BaseService {
        this.iterateHandlers();
        this.assertHandled();
        if (null != this.failure) {
            throw this.failure;
        }
    }

    @Override
    protected void accept(final EventHandler handler) {
        ((SessionEventHandler6)handler).handle34(this);
    }
}
