package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.audit.logging.AuditRecordFormatter;
import com.elrorio.inet.mft.audit.logging.LogFileSink;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

/**
 * Log service handler that writes the audit log of a domain to rotated log files.
 */
public class FileLogServiceHandler extends LogManagerService {

    public FileLogServiceHandler(EventContext context, String name, DataFileFactory factory) {
        super(context, name, factory);
        bindEvents();
    }

    public synchronized void onDescriptorRequest(ExecuteEvent event) {
        if (!isSupported(event.getServiceDescriptor())) {
            return;
        }
        try {
            checkPermission(event, LogFileSink.class);
            LogConfiguration configuration = (LogConfiguration) resolveConfiguration(event, LogConfiguration.class, defaultConfig);
            FileLogAdapter adapter = FileLogAdapter.create(configuration, new AuditRecordFormatter(), (FileLogServiceDescriptor) event.getServiceDescriptor());
            event.setResponse(new LogFileSink(event.getSession(), adapter));
        } catch (PermissionException e) {
            event.setError(new ServerFlags());
        } catch (Throwable t) {
            log.log(Level.WARNING, "Cannot create the file log service", t);
            event.setError(new ServerException(t));
        }
    }

    public synchronized void handleDescriptorRequest(ServiceDescriptorEvent5 event) {
        if (!LogFileSink.class.equals(event.getRequest().getClass())) {
            return;
        }
        FileLogAdapter adapter = FileLogAdapter.createDefault();
        ((LogFileSink) event.getRequest()).notifyListener(adapter);
        event.setServiceDescriptor(adapter.getDescriptor());
    }

    public synchronized void handleAccessEvent(ServiceAccessRequest event) {
        checkDenied(event, FileLogServiceDescriptor.class, LogFileSink.class);
    }

    public synchronized void onEvent(ClassListEvent4 event) {
        event.addClass(LogFileSink.class);
    }

    protected boolean isSupported(ServiceDescriptor descriptor) {
        return FileLogServiceDescriptor.class.equals(descriptor.getClass());
    }
}
