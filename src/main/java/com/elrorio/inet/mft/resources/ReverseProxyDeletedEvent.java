/*
 * Base for domain events announcing that a reverse-proxy resource was removed. Concrete subclasses
 * supply the descriptor, its name, host and port. accept casts each handler to
 * ReverseProxyDeletedEvent$Handler, so a handler without that interface raises ClassCastException.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

public abstract class ReverseProxyDeletedEvent extends AbstractDomainEvent {

    protected ReverseProxyDeletedEvent(EventContext context) {
        super(context);
    }

    public abstract ResourceDescriptor getReverseProxy();

    public abstract String getReverseProxyName();

    public abstract String getHost();

    public abstract int getPort();

    protected void accept(EventHandler handler) {
        ((ReverseProxyDeletedEvent$Handler) handler).handle(this);
    }
}
