/*
 * An event that carries a domain message to registered service handlers, any of which may attach a
 * result map. dispatch() passes the event to each bound handler through handleAccountLookup and
 * then returns the same event, so callers can read getResults() afterwards.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.HashMap;
import java.util.Map;

public class AccountLookupEvent extends Event {

    private final Domain message;
    private Map           results;

    public AccountLookupEvent(EventContext context, Domain message) {
        super(context);
        Assert.notNull(message);
        this.message = message;
    }

    public Domain getMessage() {
        return message;
    }

    /**
     * When no handler has supplied results, this returns a new empty map, so callers never get
     * null, but anything put into that map is not kept.
     */
    public Map getResults() {
        return results != null ? results : new HashMap();
    }

    /**
     * Storing a result map also marks the event as handled.
     */
    public void setResults(Map results) {
        Assert.notNull(results);
        this.results = results;
        setHandled();
    }

    public AccountLookupEvent dispatch() {
        iterateHandlers();
        return this;
    }

    /**
     * Every handler bound for this event must be a ServiceHandler, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ServiceHandler) handler).handleAccountLookup(this);
    }
}
