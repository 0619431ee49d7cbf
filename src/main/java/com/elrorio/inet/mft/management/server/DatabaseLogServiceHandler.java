package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.audit.logging.DatabaseAuditLog;
import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

/**
 * Log service handler that writes the audit log of a domain to a database.
 */
public class DatabaseLogServiceHandler extends LogManagerService {

    private final boolean async;

    /**
     * @param async whether the records are written by a thread of their own
     */
    public DatabaseLogServiceHandler(EventContext context, String name, DataFileFactory factory, boolean async) {
        super(context, name, factory);
        this.async = async;
        bindEvents();
    }

    public synchronized void onDescriptorRequest(ExecuteEvent event) {
        if (!isSupported(event.getServiceDescriptor())) {
            return;
        }
        try {
            checkPermission(event, DatabaseAuditLog.class);
            LogConfiguration configuration = (LogConfiguration) resolveConfiguration(event, LogConfiguration.class, defaultConfig);
            DBLogServiceAdapter adapter = DBLogServiceAdapter.create(configuration, (DBLogServiceDescriptor) event.getServiceDescriptor(), async);
            event.setResponse(new DatabaseAuditLog(event.getSession(), adapter));
        } catch (PermissionException e) {
            event.setError(new ServerFlags());
        } catch (Throwable t) {
            log.log(Level.WARNING, "Cannot create the database log service", t);
            event.setError(new ServerException(t));
        }
    }

    public synchronized void handleDescriptorRequest(ServiceDescriptorEvent5 event) {
        if (!DatabaseAuditLog.class.equals(event.getRequest().getClass())) {
            return;
        }
        DBLogServiceAdapter adapter = DBLogServiceAdapter.createDefault();
        ((DatabaseAuditLog) event.getRequest()).configure(adapter);
        event.setServiceDescriptor(adapter.getDescriptor());
    }

    public synchronized void handleAccessEvent(ServiceAccessRequest event) {
        checkDenied(event, DBLogServiceDescriptor.class, DatabaseAuditLog.class);
    }

    public synchronized void onEvent(ClassListEvent4 event) {
        event.addClass(DatabaseAuditLog.class);
    }

    protected boolean isSupported(ServiceDescriptor descriptor) {
        return DBLogServiceDescriptor.class.equals(descriptor.getClass());
    }
}
