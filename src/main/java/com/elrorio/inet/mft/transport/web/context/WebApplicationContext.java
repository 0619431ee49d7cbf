/*
 * Gives web components access to an EventContext. APPLICATION_CONTEXT_KEY is this interface's own
 * fully qualified name, found by loading the class through WebApplicationContext$1.
 */
package com.elrorio.inet.mft.transport.web.context;

import com.elrorio.util.event.EventContext;

public interface WebApplicationContext {
    public static final String APPLICATION_CONTEXT_KEY = (WebApplicationContext$1.webApplicationContextClass == null? (WebApplicationContext$1.webApplicationContextClass = WebApplicationContext$1.loadClass("com.elrorio.inet.mft.transport.web.context.WebApplicationContext")): WebApplicationContext$1.webApplicationContextClass).getName();

    public abstract EventContext getApplicationContext();

}
