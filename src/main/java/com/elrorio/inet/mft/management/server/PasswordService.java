package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.PasswordPolicyManager;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

/**
 * Service handler of the password policy of a domain.
 */
public class PasswordService extends AbstractServiceHandler implements PasswordListener {

    public PasswordService(EventContext context, String name, DataFileFactory factory) {
        super(context, name, factory);
        bindEvents();
    }

    public synchronized void onDescriptorRequest(ExecuteEvent event) {
        if (!isSupported(event.getServiceDescriptor())) {
            return;
        }
        try {
            checkPermission(event, PasswordPolicyManager.class);
            PasswordServiceDescriptor descriptor = (PasswordServiceDescriptor) event.getServiceDescriptor();
            event.setResponse(new PasswordPolicyManager(event.getSession(), descriptor));
        } catch (PermissionException e) {
            event.setError(new ServerFlags());
        } catch (Throwable t) {
            log.log(Level.WARNING, "Cannot create the password service", t);
            event.setError(new ServerException(t));
        }
    }

    public synchronized void handleDescriptorRequest(ServiceDescriptorEvent5 event) {
        if (!PasswordPolicyManager.class.equals(event.getRequest().getClass())) {
            return;
        }
        PasswordServiceDescriptor descriptor = new PasswordServiceDescriptor();
        ((PasswordPolicyManager) event.getRequest()).copyPolicyTo(descriptor);
        event.setServiceDescriptor(descriptor);
    }

    public synchronized void handleAccessEvent(ServiceAccessRequest event) {
        checkDenied(event, PasswordServiceDescriptor.class, PasswordPolicyManager.class);
    }

    public synchronized void handlePasswordClass(PasswordClassEvent event) {
        event.addClass(PasswordPolicyManager.class);
    }

    protected void bindEvents() {
        super.bindEvents();
        eventContext.bind(PasswordClassEvent.class, this);
    }

    protected boolean isSupported(ServiceDescriptor descriptor) {
        return PasswordServiceDescriptor.class.equals(descriptor.getClass());
    }
}
