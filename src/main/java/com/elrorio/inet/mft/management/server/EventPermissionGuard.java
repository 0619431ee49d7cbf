package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.EqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

/**
 * Lets a domain hold one event service only: a service of an event service class is denied while
 * the domain already holds an item of any of those classes.
 */
public class EventPermissionGuard implements AccessEventHandler {

    private final EventContext eventContext;

    public EventPermissionGuard(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        eventContext.bind(ServiceAccessRequest.class, this);
    }

    public void handleAccessEvent(ServiceAccessRequest request) {
        Class[] classes = new ClassListQueryEvent(eventContext).dispatch().getClasses();
        if (new ObjectFinder(new EqualityCriterion(request.getServiceType())).find(classes) == null) {
            return;
        }
        for (int i = 0; i < classes.length; i++) {
            if (request.findFirstItem(classes[i]) != null) {
                request.setDenied(new PermissionException("A domain holds one event service only: " + request.getDomain()));
            }
        }
    }
}
