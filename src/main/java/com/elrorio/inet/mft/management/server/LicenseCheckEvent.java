package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks event handlers for the class list that applies to a license, falling back to a default
 * provider. A handler answers by calling setResult, which also marks the event handled.
 */
public class LicenseCheckEvent extends Event {

    private final License license;
    private final ClassListProvider defaultResult;
    /**
     * Stays null until a handler sets it, and getResult hides that by returning the default.
     */
    private ClassListProvider result;

    public LicenseCheckEvent(EventContext eventContext, License license, ClassListProvider aDefaultResult) {
        super(eventContext);
        Assert.notNull(license);
        this.license = license;
        Assert.notNull(aDefaultResult);
        this.defaultResult = aDefaultResult;
    }

    public License getLicense() {
        return license;
    }

    public ClassListProvider getResult() {
        return (result != null) ? result : defaultResult;
    }

    /**
     * Rejects null, so once set the result always wins over the default.
     */
    public void setResult(ClassListProvider result) {
        Assert.notNull(result);
        this.result = result;
        setHandled();
    }

    /**
     * Returns this so a caller can write dispatch().getResult() in one expression.
     */
    public LicenseCheckEvent dispatch() {
        iterateHandlers();
        return this;
    }
    
    /**
     * Each bound handler must implement ChangeEventHandler, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((ChangeEventHandler)eventHandler).handleChange(this);
    }
}
