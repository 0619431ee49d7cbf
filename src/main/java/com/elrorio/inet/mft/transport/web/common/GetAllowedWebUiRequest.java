/*
 * An event that asks handlers which web interfaces are allowed for a scheme. fire() runs
 * iterateHandlers, which reaches handlers through accept(), and each handler may set the HTML and
 * applet flags. The caller then reads those flags from the instance that fire() returns.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class GetAllowedWebUiRequest extends Event
{

    private String scheme;
    /**
     * Both flags start false, so an interface stays disallowed unless some handler turns it on.
     */
    private boolean htmlUiAllowed;
    private boolean appletUiAllowed;

    public GetAllowedWebUiRequest(EventContext eventContext, String scheme)
    {
        super(eventContext);

        Assert.isValidString(scheme);
        this.scheme = scheme;
    }

    public String getScheme()
    {
        return scheme;
    }

    public boolean isHtmlUiAllowed()
    {
        return htmlUiAllowed;
    }

    public void setHtmlUiAllowed(boolean htmlUiAllowed)
    {
        this.htmlUiAllowed = htmlUiAllowed;
    }

    public boolean isAppletUiAllowed()
    {
        return appletUiAllowed;
    }

    public void setAppletUiAllowed(boolean appletUiAllowed)
    {
        this.appletUiAllowed = appletUiAllowed;
    }

    /**
     * Returns this, so the caller can read the flags in the same expression.
     */
    public GetAllowedWebUiRequest fire()
    {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler)
    {
        ((Handler) handler).handle(this);
    }



    public static interface Handler extends EventHandler
    {
        void handle(GetAllowedWebUiRequest request);        
    }
}
