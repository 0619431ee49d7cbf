package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.mft.RemoveTemplateEvent;
import com.elrorio.inet.mft.TemplateEvent;
import com.elrorio.inet.mft.TemplateRegistry;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteAccountTemplateMsg;
import com.elrorio.inet.mft.management.messages.StoreAccountTemplateMsg;
import com.elrorio.inet.mft.management.messages.StoreAccountTemplateMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StoreAccountTemplateMsg$Handler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

/**
 * Service handler of the account templates of a domain: creates the template registry from the
 * stored descriptor, and stores and deletes templates when the management client asks.
 */
public class AccountTemplateService extends AbstractServiceHandler
        implements SessionEventHandler, StoreAccountTemplateMsg$Handler, DeleteAccountTemplateMsg.Handler {

    private static final ManagerMsgAssembler[] assemblers = {
            new StoreAccountTemplateMsg$Assembler(), new DeleteAccountTemplateMsg.Assembler()
    };

    public AccountTemplateService(EventContext context, String name, DataFileFactory factory) {
        super(context, name, factory);
        bindEvents();
    }

    public synchronized void onDescriptorRequest(ExecuteEvent event) {
        if (!isSupported(event.getServiceDescriptor())) {
            return;
        }
        try {
            checkPermission(event, TemplateRegistry.class);
            AccountTemplateServiceDescriptor descriptor = (AccountTemplateServiceDescriptor) event.getServiceDescriptor();
            event.setResponse(new TemplateRegistry(event.getSession(), descriptor));
        } catch (PermissionException e) {
            event.setError(new ServerFlags());
        } catch (Throwable t) {
            log.log(Level.WARNING, "Cannot create the account template service", t);
            event.setError(new ServerException(t));
        }
    }

    public synchronized void handleDescriptorRequest(ServiceDescriptorEvent5 event) {
        if (!TemplateRegistry.class.equals(event.getRequest().getClass())) {
            return;
        }
        AccountTemplateServiceDescriptor descriptor = new AccountTemplateServiceDescriptor();
        ((TemplateRegistry) event.getRequest()).sendTemplates(descriptor);
        event.setServiceDescriptor(descriptor);
    }

    public synchronized void handleAccessEvent(ServiceAccessRequest event) {
        checkDenied(event, AccountTemplateServiceDescriptor.class, TemplateRegistry.class);
    }

    public void handle(ContextEvent2 event) {
        SessionContext session = event.getClient();
        session.bind(StoreAccountTemplateMsg.class, this);
        session.bind(DeleteAccountTemplateMsg.class, this);
        registerAssemblers(session, assemblers);
    }

    public synchronized void handle(StoreAccountTemplateMsg msg) {
        try {
            Domain domain = findDescriptor(msg.getDomainName());
            new TemplateEvent(domain, msg.getTemplate()).notifyHandlers();
            saveDescriptor(domain, TemplateRegistry.class);
            sendOk(msg);
        } catch (ServiceException e) {
            sendEmptyError(msg.getSession(), msg.getId());
        } catch (Exception e) {
            sendError(msg, "Cannot store the account template", e);
        } finally {
            msg.setHandled();
        }
    }

    public synchronized void handle(DeleteAccountTemplateMsg msg) {
        try {
            Domain domain = findDescriptor(msg.getDomainName());
            new RemoveTemplateEvent(domain, msg.getTemplateName()).notifyHandlers();
            saveDescriptor(domain, TemplateRegistry.class);
            sendOk(msg);
        } catch (ServiceException e) {
            sendEmptyError(msg.getSession(), msg.getId());
        } catch (Exception e) {
            sendError(msg, "Cannot delete the account template", e);
        } finally {
            msg.setHandled();
        }
    }

    protected void bindEvents() {
        super.bindEvents();
        eventContext.bind(ContextEvent2.class, this);
    }

    protected boolean isSupported(ServiceDescriptor descriptor) {
        return AccountTemplateServiceDescriptor.class.equals(descriptor.getClass());
    }
}
