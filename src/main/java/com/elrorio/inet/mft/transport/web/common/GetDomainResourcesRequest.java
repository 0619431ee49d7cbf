package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.Locale;

public class GetDomainResourcesRequest extends Event
{
    private final Locale locale;
    private final String domain;
    private final boolean appletUi;

    private TaggedProperties resources;

    /**
     * Creates new {@link GetDomainResourcesRequest} for the given locale
     *
     * @param eventContext    context to use the request in
     * @param locale          desired locale for resources
     */
    public GetDomainResourcesRequest(EventContext eventContext, String domain, Locale locale, boolean appletUi)
    {
        super(eventContext);

        Assert.isValidString(domain);
        this.domain = domain;

        Assert.notNull(locale);
        this.locale = locale;

        this.appletUi = appletUi;
    }

    /**
     * Returns domain the resources belong to
     *
     * @return domain the resources belong to
     */
    public String getDomain()
    {
        return domain;
    }
    /**
     * Returns resources' locale
     *
     * @return resources locale
     */
    public Locale getLocale()
    {
        return locale;
    }

    public boolean isAppletUi()
    {
        return appletUi;
    }

    /**
     * Returns resources data container
     *
     * @return resources data container
     */
    public TaggedProperties getResources()
    {
        return resources;
    }

    /**
     * Sets resources data container and marks the request as handled
     *
     * @param resources resources data container
     */
    public void setResources(TaggedProperties resources)
    {
        Assert.notNull(resources);
        this.resources = resources;
        setHandled();
    }

    /**
     * {@inheritDoc}
     */
    public GetDomainResourcesRequest fire()
    {
        iterateHandlers();
        return this;
    }

    /**
     * {@inheritDoc}
     */
    protected void accept(EventHandler handler)
    {
        ((Handler) handler).handle(this);
    }

    /**
     * Implemented by request consumer to handle requests posted on {@link GetDomainResourcesRequest} generation
     */
    public static interface Handler extends EventHandler
    {
        /**
         * Handles {@link GetDomainResourcesRequest}
         *
         * @param request   resources request
         */
        void handle(GetDomainResourcesRequest request);        
    }    
}
