package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.DomainStopListener;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.DownloadQuotaRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

/**
 * Service handler of the download quota of a domain. The bytes downloaded so far are saved with
 * the descriptor when the domain stops.
 */
public class MaxDownloadsServiceHandler extends AbstractServiceHandler
        implements ServiceClassEventHandler, ServerRequestHandler, DomainStopListener {

    public MaxDownloadsServiceHandler(EventContext context, String name, DataFileFactory factory) {
        super(context, name, factory);
        bindEvents();
    }

    public synchronized void onDescriptorRequest(ExecuteEvent event) {
        if (!isSupported(event.getServiceDescriptor())) {
            return;
        }
        try {
            checkPermission(event, DownloadQuotaRule.class);
            MaxDownloadsServiceDescriptor descriptor = (MaxDownloadsServiceDescriptor) event.getServiceDescriptor();
            event.setResponse(new DownloadQuotaRule(event.getSession(), descriptor.getValue(), descriptor.getResetPeriod(),
                    descriptor.getTransferredBytes(), descriptor.getNextResetTime()));
        } catch (PermissionException e) {
            event.setError(new ServerFlags());
        } catch (Throwable t) {
            log.log(Level.WARNING, "Cannot create the download quota service", t);
            event.setError(new ServerException(t));
        }
    }

    public synchronized void handleDescriptorRequest(ServiceDescriptorEvent5 event) {
        if (!DownloadQuotaRule.class.equals(event.getRequest().getClass())) {
            return;
        }
        DownloadQuotaRule rule = (DownloadQuotaRule) event.getRequest();
        event.setServiceDescriptor(new MaxDownloadsServiceDescriptor(rule.getQuotaValue(), rule.getResetPeriod(),
                rule.getTransferredBytes(), rule.getNextResetTime()));
    }

    public synchronized void handleAccessEvent(ServiceAccessRequest event) {
        checkDenied(event, MaxDownloadsServiceDescriptor.class, DownloadQuotaRule.class);
    }

    public synchronized void onServiceClassEvent(ClassCollectionEvent event) {
        event.addClass(DownloadQuotaRule.class);
    }

    public synchronized void handle(PayloadEvent event) {
        event.getPayload().bind(DomainStoppedEvent.class, this);
    }

    public synchronized void handle(DomainStoppedEvent event) {
        try {
            saveDescriptor(event.getDomain(), DownloadQuotaRule.class);
        } catch (Exception e) {
            log.log(Level.WARNING, "Cannot save the download quota", e);
        }
    }

    protected void bindEvents() {
        super.bindEvents();
        eventContext.bind(ClassCollectionEvent.class, this);
        eventContext.bind(PayloadEvent.class, this);
    }

    protected boolean isSupported(ServiceDescriptor descriptor) {
        return MaxDownloadsServiceDescriptor.class.equals(descriptor.getClass());
    }
}
