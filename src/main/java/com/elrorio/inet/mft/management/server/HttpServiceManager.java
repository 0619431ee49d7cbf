package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.HttpConfiguration;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.PasswordChangeHandler;
import com.elrorio.inet.mft.transport.AccountAccessHandler;
import com.elrorio.inet.mft.transport.AccountKeyHandler;
import com.elrorio.inet.mft.transport.CommandEventHandler;
import com.elrorio.inet.mft.transport.ConnectionEventHandler;
import com.elrorio.inet.mft.transport.FileTransferHandler;
import com.elrorio.inet.mft.transport.LoginEventHandler;
import com.elrorio.inet.mft.transport.PermissionHandler;
import com.elrorio.inet.mft.transport.TransportEventDispatcher;
import com.elrorio.inet.mft.transport.web.storage.HttpService;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.CwdMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.DeleteMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.DownloadMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.EmailFileMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.ListMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.MakeDirMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.PrepareUploadMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.RenameMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.SwitchUiMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.UploadCancelMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.UploadMessageHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

/**
 * Server-side service manager of the HTTP web service: handles its configuration requests and
 * creates the service instances with their message handlers.
 */
public class HttpServiceManager extends AbstractServiceHandler
        implements ConfigurationListEventHandler, ConfigurationEventListener, ConfigurationEventHandler, StatusEventHandler {

    private static final String EMAIL_FILES = "email-files";
    private static final HttpConfiguration defaultConfiguration = new HttpConfiguration();

    private final DataFileFactory repositoryFactory;

    /**
     * @param repositoryFactory creates the file in which a domain's e-mailed files are listed
     */
    public HttpServiceManager(EventContext context, String name, DataFileFactory factory, DataFileFactory repositoryFactory) {
        super(context, name, factory);
        Assert.notNull(repositoryFactory);
        this.repositoryFactory = repositoryFactory;
        bindEvents();
    }

    public synchronized void onDescriptorRequest(ExecuteEvent event) {
        if (!isSupported(event.getServiceDescriptor())) {
            return;
        }
        try {
            checkPermission(event, HttpService.class);
            HttpServiceDescriptor descriptor = (HttpServiceDescriptor) event.getServiceDescriptor();
            HttpConfiguration configuration = (HttpConfiguration) resolveConfiguration(event, HttpConfiguration.class, defaultConfiguration);
            event.setResponse(createService(event.getSession(), HttpServiceAdapter.of(configuration, descriptor)));
        } catch (PermissionException e) {
            event.setError(new ServerFlags());
        } catch (Throwable t) {
            log.log(Level.WARNING, "Cannot create the HTTP service", t);
            event.setError(new ServerException(t));
        }
    }

    public synchronized void handleDescriptorRequest(ServiceDescriptorEvent5 event) {
        if (!isHttpService(event.getRequest())) {
            return;
        }
        HttpServiceAdapter adapter = HttpServiceAdapter.empty();
        ((HttpService) event.getRequest()).export(adapter);
        event.setServiceDescriptor(adapter.getDescriptor());
    }

    public synchronized void handleAccessEvent(ServiceAccessRequest event) {
        checkDenied(event, HttpServiceDescriptor.class, HttpService.class);
    }

    public synchronized void onEvent(ConfigurationListEvent event) {
        event.addConfiguration(defaultConfiguration);
    }

    public synchronized void onEvent(ConfigurationsEvent event) {
        event.addConfiguration(findConfiguration(event.getTarget(), defaultConfiguration));
    }

    public synchronized void onEvent(ConfigurationEvent event) {
        applyConfiguration(event, HttpConfiguration.class);
    }

    public synchronized void handleStatusChange(ClassBatchEvent event) {
        event.addClass(HttpService.class);
    }

    protected void bindEvents() {
        super.bindEvents();
        eventContext.bind(ConfigurationListEvent.class, this);
        eventContext.bind(ConfigurationsEvent.class, this);
        eventContext.bind(ConfigurationEvent.class, this);
        eventContext.bind(ClassBatchEvent.class, this);
    }

    protected boolean isSupported(ServiceDescriptor descriptor) {
        return HttpServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean isHttpService(AbstractAuthenticationModule module) {
        return HttpService.class.equals(module.getClass());
    }

    private HttpService createService(Domain domain, HttpServiceAdapter adapter) throws IOException {
        HttpService http = new HttpService(domain, adapter);
        File emailFiles = new File(openStore(domain, true).getServiceFile().getParentFile(), EMAIL_FILES);
        http.bind(ContextEvent2.class, new CwdMessageHandler());
        http.bind(ContextEvent2.class, new DeleteMessageHandler());
        http.bind(ContextEvent2.class, new DownloadMessageHandler());
        http.bind(ContextEvent2.class, new EmailFileMessageHandler(domain, repositoryFactory.createDataFile(emailFiles)));
        http.bind(ContextEvent2.class, new ListMessageHandler());
        http.bind(ContextEvent2.class, new MakeDirMessageHandler());
        http.bind(ContextEvent2.class, new PrepareUploadMessageHandler());
        http.bind(ContextEvent2.class, new RenameMessageHandler());
        http.bind(ContextEvent2.class, new SwitchUiMessageHandler());
        http.bind(ContextEvent2.class, new UploadCancelMessageHandler());
        http.bind(ContextEvent2.class, new UploadMessageHandler());
        http.bind(ContextEvent2.class, new ConnectionEventHandler(domain));
        http.bind(ContextEvent2.class, new PermissionHandler(domain));
        http.bind(ContextEvent2.class, new CommandEventHandler(domain));
        http.bind(ContextEvent2.class, new LoginEventHandler(domain));
        http.bind(ContextEvent2.class, new AccountAccessHandler(domain));
        http.bind(ContextEvent2.class, new FileTransferHandler(domain));
        http.bind(ContextEvent2.class, new AccountKeyHandler(domain));
        http.bind(ContextEvent2.class, new PasswordChangeHandler(domain));
        http.bind(ContextEvent2.class, new TransportEventDispatcher(domain));
        return http;
    }
}
