/*
 * Manages resource services and the messages that change them. When an execute event carries a
 * ResourceServiceDescriptor, it checks permission and answers with a new ResourceService, and it
 * exports a running service back into a descriptor on request. For each session context event it
 * binds itself to store and delete message classes and registers their assemblers on that session.
 * Each store or delete message finds the named domain, fires the matching resource request, saves
 * the domain's descriptor, replies to the session, and is marked handled whatever happens. Class
 * names come from encodedStrings by index and are cached in static fields on first use.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteResourceMsg;
import com.elrorio.inet.mft.management.messages.DeleteResourceMsg$Assembler;
import com.elrorio.inet.mft.management.messages.DeleteResourceMsg$Handler;
import com.elrorio.inet.mft.management.messages.StoreResourceMsg;
import com.elrorio.inet.mft.management.messages.StoreResourceMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StoreResourceMsg$Handler;
import com.elrorio.inet.mft.resources.AddResourceRequest;
import com.elrorio.inet.mft.resources.DeleteResourceRequest;
import com.elrorio.inet.mft.resources.ResourceService;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class ResourceServiceHandler extends AbstractServiceHandler implements SessionEventHandler, StoreResourceMsg$Handler, DeleteResourceMsg$Handler {


    /**
     * Shared by all instances and registered on every session context, one assembler for store
     * messages and one for delete messages.
     */
    protected static final ManagerMsgAssembler[] assemblers = {new StoreResourceMsg$Assembler(), new DeleteResourceMsg$Assembler()};


    /**
     * These stay null until first use; every read goes through the same null-check-then-assign
     * expression.
     */
    static Class serviceClass;
    static Class descriptorClass;
    static Class storeEventClass;
    static Class deleteEventClass;
    static Class domainEventClass;
    /**
     * Used by index: 0 names the descriptor class, 2 the service class, 3 the domain event class,
     * 4 the store message class, 5 the delete message class; 1 and 6 are the store and delete
     * error texts, and 7 is the logged warning.
     */
    private static final String[] encodedStrings = {decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars(""))};


    public ResourceServiceHandler(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        bindEvents();
    }


    public synchronized void onDescriptorRequest(ExecuteEvent executeEvent) {
        ServiceDescriptor serviceDescriptor = executeEvent.getServiceDescriptor();
        // Descriptors of any other class are left for other services, and the event is not
        // touched.
        if (!isSupported(serviceDescriptor)) {
            return;
        }
        try {
            // A failed check throws PermissionException before any service is built.
            checkPermission(executeEvent, serviceClass==null?(serviceClass=truncateMessage(encodedStrings[2])):serviceClass);
            ResourceServiceDescriptor descriptor = (ResourceServiceDescriptor) executeEvent.getServiceDescriptor();
            // The service is made from the session and the descriptor, and it becomes the event's
            // response.
            ResourceService service = new ResourceService(executeEvent.getSession(), descriptor);
            executeEvent.setResponse(service);
        } catch (PermissionException e) {
            // Permission failures get a ServerFlags error; every other Throwable is logged and
            // wrapped in ServerException.
            executeEvent.setError(new ServerFlags());
        } catch (Throwable e) {
            log.log(Level.WARNING, encodedStrings[7], e);
            executeEvent.setError(new ServerException(e));
        }
    }


    public synchronized void handleDescriptorRequest(ServiceDescriptorEvent5 serviceDescriptorEvent) {
        // Acts only when the request's exact class equals the service class.
        if (!isServiceSupported(serviceDescriptorEvent.getRequest())) {
            return;
        }
        ResourceService service = (ResourceService) serviceDescriptorEvent.getRequest();
        ResourceServiceDescriptor descriptor = new ResourceServiceDescriptor();
        // The running service fills an empty descriptor, which becomes the event's answer.
        service.export(descriptor);
        serviceDescriptorEvent.setServiceDescriptor(descriptor);
    }


    public synchronized void handleAccessEvent(ServiceAccessRequest serviceAccessEvent2) {
        // The decision is left to checkDenied in the base class, which gets both the descriptor
        // class and the service class.
        checkDenied(serviceAccessEvent2, descriptorClass==null?(descriptorClass=truncateMessage(encodedStrings[0])):descriptorClass, serviceClass==null?(serviceClass=truncateMessage(encodedStrings[2])):serviceClass);
    }


    public synchronized void handle(ContextEvent2 contextEvent2) {
        SessionContext context = contextEvent2.getClient();
        // Bindings are made on the client's session context, so store and delete messages reach
        // this handler once per session that raises this event.
        context.bind(storeEventClass==null?(storeEventClass=truncateMessage(encodedStrings[4])):storeEventClass, this);
        context.bind(deleteEventClass==null?(deleteEventClass=truncateMessage(encodedStrings[5])):deleteEventClass, this);
        // Registering the assemblers lets the session build the two message types it is now bound
        // to.
        registerAssemblers(context, ResourceServiceHandler.assemblers);
    }


    public synchronized void handle(StoreResourceMsg storeResourceMsg) {
        try {
            // Order matters: fire the request, then save, then reply, so a failure at any step
            // skips the save and the OK reply.
            Domain domain = findDescriptor(storeResourceMsg.getDomainName());
            AddResourceRequest addResourceRequest = new AddResourceRequest(domain, storeResourceMsg.getDescriptor());
            // Adds the resource to the domain; a failure here leaves the saved descriptor as it
            // was.
            addResourceRequest.fire();
            // Saves the domain's descriptor only after the change succeeded.
            saveDescriptor(domain, serviceClass==null?(serviceClass=truncateMessage(encodedStrings[2])):serviceClass);
            sendOk(storeResourceMsg.getSession(), storeResourceMsg.getId());
        } catch (ServiceException throwable) {
            // A ServiceException gets an error reply with no message; any other Exception gets the
            // store error text and the exception.
            sendEmptyError(storeResourceMsg.getSession(), storeResourceMsg.getId());
        } catch (Exception e) {
            // Only Exception is caught here, so an Error such as NoClassDefFoundError propagates,
            // though the finally block still marks the message handled.
            sendError(storeResourceMsg.getSession(), storeResourceMsg.getId(), encodedStrings[1], e);
        } finally {
            // Runs on success, on a caught failure, and on an uncaught one alike.
            storeResourceMsg.setHandled();
        }
    }


    public synchronized void handle(DeleteResourceMsg deleteResourceMsg) {
        try {
            // Same order as a store: find the domain, fire the delete, save, then reply.
            Domain domain = findDescriptor(deleteResourceMsg.getDomainName());
            DeleteResourceRequest deleteServiceRequest = new DeleteResourceRequest(domain, deleteResourceMsg.getResourceName());
            deleteServiceRequest.fire();
            // Saves the domain's descriptor only after the delete request succeeded.
            saveDescriptor(domain, serviceClass==null?(serviceClass=truncateMessage(encodedStrings[2])):serviceClass);
            sendOk(deleteResourceMsg.getSession(), deleteResourceMsg.getId());
        } catch (ServiceException exception) {
            sendEmptyError(deleteResourceMsg.getSession(), deleteResourceMsg.getId());
        } catch (Exception e) {
            // Same split as a store: ServiceException gets an error reply with no message, and
            // other exceptions get the delete error text.
            sendError(deleteResourceMsg.getSession(), deleteResourceMsg.getId(), encodedStrings[6], e);
        } finally {
            deleteResourceMsg.setHandled();
        }
    }


    protected void bindEvents() {
        super.bindEvents();
        // Keeps the base class bindings and adds one for the domain event class, so each session
        // context event reaches handle(ContextEvent2).
        eventContext.bind(domainEventClass==null?(domainEventClass=truncateMessage(encodedStrings[3])):domainEventClass, this);
    }


    protected boolean isSupported(ServiceDescriptor serviceDescriptor) {
        // Class.equals matches only the exact class, so a subclass of the descriptor class is not
        // supported.
        return (descriptorClass==null?(descriptorClass=truncateMessage(encodedStrings[0])):descriptorClass).equals(serviceDescriptor.getClass());
    }


    private boolean isServiceSupported(AbstractAuthenticationModule authenticator) {
        return (serviceClass==null?(serviceClass=truncateMessage(encodedStrings[2])):serviceClass).equals(authenticator.getClass());
    }



    // Resolves a class by name for the event bindings
    static Class truncateMessage(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Turns a missing class into an unchecked error that keeps the original cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Only input of exactly one character gets this extra XOR before decodeString runs
            // over every character.
            chars[0] = (char) (chars[0] ^ 1);
        }
        return chars;
    }
    // XORs each character with a five-value rotating key
    private static String decodeString(char[] chars) {
        for (int i=0; i< chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 52; break;
                case 1: key = 126; break;
                case 2: key = 49; break;
                case 3: key = 127; break;
                default: key = 1; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
