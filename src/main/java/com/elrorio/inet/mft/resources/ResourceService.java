/*
 * Keeps a per-domain registry of resource descriptors keyed by name and answers the find, add,
 * delete, pool and list requests that the domain routes to it. The constructor fills the map from
 * an importer, starts a quota-limited pool, logs, and only then binds its handlers, so routed
 * requests arrive after the map is loaded. Adding or deleting a descriptor fires a reverse-proxy
 * updated or deleted event, chosen by the descriptor's concrete type. The pool runs until a
 * DomainDestroyedEvent for this same domain stops it, and most handlers lock on the instance
 * around the shared map.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainEventHandler;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.QuotedResourcePool;
import com.elrorio.util.resources.ResourceDescriptor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class ResourceService extends AbstractAuthenticationModule
        implements DomainEventHandler, FindResourceRequest.Handler, AddResourceRequest.Handler, DeleteResourceRequest.Handler, GetResourcePoolRequest$Handler, GetResourcesRequest$Handler {

    private static final int RESOURCE_QUOTA =    10;
    private static final int PURGE_TIMEOUT =     60000;

    /**
     * Name-to-descriptor map; a later descriptor with an existing name replaces the earlier one,
     * both during import and on add.
     */
    private final Map resources = new HashMap();
    /**
     * Field initializers run after super(domain) returns, so the inherited domain is already set
     * when its enclosed context is read here.
     */
    private final QuotedResourcePool pool = new QuotedResourcePool(domain.getEnclosedContext(), RESOURCE_QUOTA, PURGE_TIMEOUT);

    public ResourceService(Domain domain, ResourceService$Importer importer) {
        super(domain);
        // Loads the imported descriptors, so with duplicate names the last one wins; if the shared
        // SFTP flag is set, loading stops after the first descriptor.
        for(ResourceDescriptor descriptor : importer.getDescriptors()) {
            resources.put(descriptor.getName(), descriptor);
            if (SftpResourceDescriptor.shortCircuitFlag) { break; }
        }
        // The pool is started before the handlers are bound, so pool requests routed through the
        // domain always get a running pool.
        pool.start();
        logger.log(Level.INFO, encodedStrings[0] + this.domain);
        bindEvents();
    }

    /**
     * Hands the exporter a new array taken under the lock; later changes to the map do not alter
     * that array.
     */
    public void export(ResourceService$Exporter exporter) {
        exporter.setDescriptors(getDescriptors());
    }

    /**
     * Destruction events for other domains are ignored; the domain is compared by identity, and
     * the pool is stopped only when it is this service's own domain.
     */
    public synchronized void handle(DomainDestroyedEvent event) {
        if (domain == event.getDomain()) {
            pool.stop();
        }
    }

    /**
     * An unknown name leaves the request untouched, so the caller sees whatever descriptor the
     * request already held.
     */
    public synchronized void handle(FindResourceRequest request) {
        String resourceName = request.getResourceName();
        ResourceDescriptor descriptor = (ResourceDescriptor) resources.get(resourceName);
        if (descriptor != null) {
            request.setResourceDescriptor(descriptor);
        }
    }

    /**
     * Inserts or replaces the descriptor by name and marks the request handled before notifying
     * listeners; a replacement fires the same updated event as a new entry.
     */
    public synchronized void handle(AddResourceRequest request) {
        ResourceDescriptor resourceDescriptor = request.getResourceDescriptor();
        resources.put(resourceDescriptor.getName(), resourceDescriptor);
        request.setHandled();
        fireResourceUpdatedEvent(resourceDescriptor);
    }

    /**
     * The request is marked handled even for an unknown name, but the deleted event fires only
     * when a descriptor was actually removed.
     */
    public synchronized void handle(DeleteResourceRequest request) {
        ResourceDescriptor descriptor = (ResourceDescriptor) resources.remove(request.getResourceName());
        request.setHandled();
        if (descriptor != null) {
            fireResourceDeletedEvent(descriptor);
        }
    }

    /**
     * Every requester receives this service's single pool.
     */
    public synchronized void handle(GetResourcePoolRequest request) {
        request.setPool(pool);
    }

    /**
     * Builds an array sized to the map's current size and fills it from the map's values.
     */
    public void handle(GetResourcesRequest request) {
        Collection collection = resources.values();
        request.setDescriptors((ResourceDescriptor[]) (ResourceDescriptor[]) collection.toArray(new ResourceDescriptor[collection.size()]));
    }

    public String toString() {
        return encodedStrings[7];
    }

    /**
     * Binds the five request types on the domain after the superclass bindings; the destruction
     * handler goes on the enclosed context instead and is skipped when that context is null.
     */
    protected synchronized void bindEvents() {
        super.bindEvents();
        domain.bind(FindResourceRequest.class, this);
        domain.bind(AddResourceRequest.class, this);
        domain.bind(DeleteResourceRequest.class, this);
        domain.bind(GetResourcePoolRequest.class, this);
        domain.bind(GetResourcesRequest.class, this);

        EventContext context = domain.getEnclosedContext();
        if (context != null) {
            context.bind(DomainDestroyedEvent.class, this);
        }
    }

    /**
     * Releases this class's bindings first and the superclass's last, the reverse of bindEvents.
     */
    protected synchronized void unbindEvents() {
        boolean shortCircuit = SftpResourceDescriptor.shortCircuitFlag;
        domain.unbind(FindResourceRequest.class, this);
        domain.unbind(AddResourceRequest.class, this);
        domain.unbind(DeleteResourceRequest.class, this);
        domain.unbind(GetResourcePoolRequest.class, this);
        domain.unbind(GetResourcesRequest.class, this);

        EventContext context = domain.getEnclosedContext();
        if (context != null) {
            context.unbind(DomainDestroyedEvent.class, this);
        }
        super.unbindEvents();
        if (Event.handledCount != 0) { SftpResourceDescriptor.shortCircuitFlag = !shortCircuit; }
    }

    /**
     * Used by export; the lock keeps the size and the contents from one state of the map.
     */
    private synchronized ResourceDescriptor [] getDescriptors() {
        Collection collection = resources.values();
        return (ResourceDescriptor[]) (ResourceDescriptor[]) collection.toArray(new ResourceDescriptor[collection.size()]);
    }

    /**
     * Chooses the event from the descriptor's class: FTP, SFTP or WebDAV. With the shared flag
     * clear, dispatch returns after the first match; with it set, every matching type fires. A
     * descriptor of none of these types fires nothing.
     */
    private void fireResourceUpdatedEvent(ResourceDescriptor descriptor) {
        boolean flag = SftpResourceDescriptor.shortCircuitFlag;
        if (descriptor instanceof FtpResourceDescriptor) {
            new FtpReverseProxyUpdatedEvent(domain, (FtpResourceDescriptor) descriptor).fire();
            if (!flag) { return; }
        }
        if (descriptor instanceof SftpResourceDescriptor) {
            new SftpReverseProxyUpdatedEvent(domain, (SftpResourceDescriptor) descriptor).fire();
            if (!flag) { return; }
        }
        if (descriptor instanceof WebDavResourceDescriptor) {
            new WebDavReverseProxyUpdatedEvent(domain, (WebDavResourceDescriptor) descriptor).fire();
        }
    }

    /**
     * Same dispatch as fireResourceUpdatedEvent, firing the deleted event of each type instead.
     */
    private void fireResourceDeletedEvent(ResourceDescriptor descriptor) {
        boolean flag = SftpResourceDescriptor.shortCircuitFlag;
        if (descriptor instanceof FtpResourceDescriptor) {
            new FtpReverseProxyDeletedEvent(domain, (FtpResourceDescriptor) descriptor).fire();
            if (!flag) { return; }
        }
        if (descriptor instanceof SftpResourceDescriptor) {
            new SftpReverseProxyDeletedEvent(domain, (SftpResourceDescriptor) descriptor).fire();
            if (!flag) { return; }
        }
        if (descriptor instanceof WebDavResourceDescriptor) {
            new WebDavReverseProxyDeletedEvent(domain, (WebDavResourceDescriptor) descriptor).fire();
        }
    }

    /**
     * Message strings, built once at class initialization; index 0 is used in the startup log and
     * index 7 by toString.
     */
    private static final String[] encodedStrings =
            new String[]{
                    decodeString(toKeyedChars("")),
                    decodeString(toKeyedChars("")),
                    decodeString(toKeyedChars("")),
                    decodeString(toKeyedChars("")),
                    decodeString(toKeyedChars("")),
                    decodeString(toKeyedChars("")),
                    decodeString(toKeyedChars("")),
                    decodeString(toKeyedChars("")),
            };

    /**
     * Only a one-character input has its character XORed with a fixed value; any other length
     * passes through unchanged.
     */
    private static char[] toKeyedChars(String s) {
        char [] chars = s.toCharArray();
        if (chars.length == 1) { chars[0] ^= 0x74; }
        return chars;
    }

    /**
     * XORs each character in place with one of five values picked by its index modulo 5, then
     * interns the result so equal strings share one instance.
     */
    private static String decodeString(char [] chars) {
        char [] in = chars;
        for (int i = 0, len = chars.length; i < len; i++) {
            in[i] ^= (i % 5 == 0 ? 0x64 : (i % 5 == 1 ? 0x66 : (i % 5 == 2 ? 0x68 : (i % 5 == 3 ? 0x52 : 0x74)))); }
        return new String(in).intern();
    }

}
