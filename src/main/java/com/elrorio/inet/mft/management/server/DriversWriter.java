/*
 * An event that carries a non-null array of strings. On dispatch it walks the handlers bound in
 * its context, and each handler must be a RequestEventHandler or the cast throws
 * ClassCastException.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class DriversWriter extends Event {

    /**
     * The array is stored without copying, so changes the caller makes later are visible through
     * getStrings.
     */
    private final String[] strings;

    public DriversWriter(EventContext eventContext, String[] strings) {
        super(eventContext);
        Assert.notNull(strings);
        this.strings = strings;
    }

    public String[] getStrings() {
        return strings;
    }

    public void dispatch() {
        iterateHandlers();
    }

    protected void accept(EventHandler eventHandler) {
        ((RequestEventHandler) eventHandler).handle(this);
    }
}
