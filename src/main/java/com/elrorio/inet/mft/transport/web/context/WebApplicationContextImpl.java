/*
 * Simple holder that passes the given EventContext to Assert.notNull, stores it, and returns it
 * unchanged from getApplicationContext.
 */
package com.elrorio.inet.mft.transport.web.context;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class WebApplicationContextImpl implements WebApplicationContext {
    private EventContext context;
    public static boolean shared;

    public WebApplicationContextImpl(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public EventContext getApplicationContext() {
        return context;
    }
}
