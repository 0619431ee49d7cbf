package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteMonitorMsg;
import com.elrorio.inet.mft.management.messages.DeleteMonitorMsg$Assembler;
import com.elrorio.inet.mft.management.messages.DeleteMonitorMsg$Handler;
import com.elrorio.inet.mft.management.messages.DirectoryMonitorsMsg;
import com.elrorio.inet.mft.management.messages.DirectoryMonitorsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetDirectoryMonitorsMsg;
import com.elrorio.inet.mft.management.messages.GetDirectoryMonitorsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetDirectoryMonitorsMsg$Handler;
import com.elrorio.inet.mft.management.messages.StoreMonitorMsg;
import com.elrorio.inet.mft.management.messages.StoreMonitorMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StoreMonitorMsg$Handler;
import com.elrorio.inet.mft.monitor.DirectoryMonitorService;
import com.elrorio.inet.mft.monitor.MonitorEvent;
import com.elrorio.inet.mft.monitor.MonitorsEvent;
import com.elrorio.inet.mft.monitor.ResourceNameEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

/**
 * Service handler of the directory monitors of a domain: creates the monitor service from the
 * stored descriptor, and lists, stores and deletes monitors when the management client asks.
 */
public class ResourceSettingsService extends AbstractServiceHandler
        implements SessionEventHandler, GetDirectoryMonitorsMsg$Handler, StoreMonitorMsg$Handler, DeleteMonitorMsg$Handler {

    private static final ManagerMsgAssembler[] assemblers = {
            new GetDirectoryMonitorsMsg$Assembler(), new DirectoryMonitorsMsg$Assembler(),
            new StoreMonitorMsg$Assembler(), new DeleteMonitorMsg$Assembler()
    };

    public ResourceSettingsService(EventContext context, String name, DataFileFactory factory) {
        super(context, name, factory);
        bindEvents();
    }

    public synchronized void onDescriptorRequest(ExecuteEvent event) {
        if (!isSupported(event.getServiceDescriptor())) {
            return;
        }
        try {
            checkPermission(event, DirectoryMonitorService.class);
            DirectoryMonitorServiceDescriptor descriptor = (DirectoryMonitorServiceDescriptor) event.getServiceDescriptor();
            event.setResponse(new DirectoryMonitorService(event.getSession(), descriptor));
        } catch (PermissionException e) {
            event.setError(new ServerFlags());
        } catch (Throwable t) {
            log.log(Level.WARNING, "Cannot create the directory monitor service", t);
            event.setError(new ServerException(t));
        }
    }

    public synchronized void handleDescriptorRequest(ServiceDescriptorEvent5 event) {
        if (!DirectoryMonitorService.class.equals(event.getRequest().getClass())) {
            return;
        }
        DirectoryMonitorServiceDescriptor descriptor = new DirectoryMonitorServiceDescriptor();
        ((DirectoryMonitorService) event.getRequest()).attachMonitors(descriptor);
        event.setServiceDescriptor(descriptor);
    }

    public synchronized void handleAccessEvent(ServiceAccessRequest event) {
        checkDenied(event, DirectoryMonitorServiceDescriptor.class, DirectoryMonitorService.class);
    }

    public void handle(ContextEvent2 event) {
        SessionContext session = event.getClient();
        session.bind(GetDirectoryMonitorsMsg.class, this);
        session.bind(StoreMonitorMsg.class, this);
        session.bind(DeleteMonitorMsg.class, this);
        registerAssemblers(session, assemblers);
    }

    public synchronized void handle(GetDirectoryMonitorsMsg msg) {
        try {
            Domain domain = findDescriptor(msg.getDomainName());
            new DirectoryMonitorsMsg(msg.getSession(), msg.getId(), new MonitorsEvent(domain).fire().getMonitors()).send();
        } catch (ServiceException e) {
            sendEmptyError(msg.getSession(), msg.getId());
        } catch (Exception e) {
            sendError(msg, "Cannot list the directory monitors", e);
        } finally {
            msg.setHandled();
        }
    }

    public synchronized void handle(StoreMonitorMsg msg) {
        try {
            Domain domain = findDescriptor(msg.getDomainName());
            new MonitorEvent(domain, msg.getMonitor()).fire();
            saveDescriptor(domain, DirectoryMonitorService.class);
            sendOk(msg);
        } catch (ServiceException e) {
            sendEmptyError(msg.getSession(), msg.getId());
        } catch (Exception e) {
            sendError(msg, "Cannot store the directory monitor", e);
        } finally {
            msg.setHandled();
        }
    }

    public synchronized void handle(DeleteMonitorMsg msg) {
        try {
            Domain domain = findDescriptor(msg.getDomainName());
            new ResourceNameEvent(domain, msg.getMonitorName()).fire();
            saveDescriptor(domain, DirectoryMonitorService.class);
            sendOk(msg);
        } catch (ServiceException e) {
            sendEmptyError(msg.getSession(), msg.getId());
        } catch (Exception e) {
            sendError(msg, "Cannot delete the directory monitor", e);
        } finally {
            msg.setHandled();
        }
    }

    protected void bindEvents() {
        super.bindEvents();
        eventContext.bind(ContextEvent2.class, this);
    }

    protected boolean isSupported(ServiceDescriptor descriptor) {
        return DirectoryMonitorServiceDescriptor.class.equals(descriptor.getClass());
    }
}
