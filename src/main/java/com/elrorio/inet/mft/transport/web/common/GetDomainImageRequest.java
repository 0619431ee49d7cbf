/*
 * An event that asks handlers for the bytes of a named image belonging to a domain. fire() reaches
 * handlers through accept(), a handler supplies the bytes with setImageData, and the caller reads
 * getImageData from the instance that fire() returns.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class GetDomainImageRequest extends Event
{

    private final String domainName;
    private final String imageName;
    /**
     * Stays null until a handler calls setImageData.
     */
    private byte[] imageData;

    public GetDomainImageRequest(EventContext eventContext, String domainName, String imageName)
    {
        super(eventContext);

        Assert.isValidString(domainName);
        this.domainName = domainName;

        Assert.isValidString(imageName);
        this.imageName = imageName;
    }

    public String getDomainName()
    {
        return domainName;
    }

    public String getImageName()
    {
        return imageName;
    }

    public byte[] getImageData()
    {
        return imageData;
    }

    public void setImageData(byte[] data)
    {
        Assert.notNull(data);
        this.imageData = data;
        // Marks the request handled only after the non-null data check has passed and the data is
        // stored.
        setHandled();
    }

    protected void accept(EventHandler handler)
    {
        ((Handler) handler).handle(this);
    }

    public GetDomainImageRequest fire()
    {
        iterateHandlers();
        return this;
    }



    public static interface Handler extends EventHandler
    {
        void handle(GetDomainImageRequest request);
    }
}
