/*
 * Mirrors the local server's configuration and domain state onto a manager client, then keeps the
 * client in step with later changes. The constructor connects a ManagerClient over a private event
 * context. start pushes the web, email, driver-name and keystore settings, deletes the domains the
 * client already lists, and sends each local domain with its service descriptors, groups and
 * accounts through domainStore. After registerListeners creates clientSender, each handler method
 * turns one local change event into one management task for clientSender. Every outgoing web
 * configuration or service descriptor first gets the server host applied by webConfigHolder, and
 * destroy unbinds everything, stops both task handlers and closes the client session.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.AccountsListEvent;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.datastore.GroupsListEvent;
import com.elrorio.inet.mft.management.AccountTask;
import com.elrorio.inet.mft.management.AddDomainTask;
import com.elrorio.inet.mft.management.AddGroupTask;
import com.elrorio.inet.mft.management.AddMonitorTask;
import com.elrorio.inet.mft.management.DeleteAccountTask;
import com.elrorio.inet.mft.management.DeleteDomainTask;
import com.elrorio.inet.mft.management.DeleteGroupTask;
import com.elrorio.inet.mft.management.DeleteMonitorTask;
import com.elrorio.inet.mft.management.DeleteResourceTask;
import com.elrorio.inet.mft.management.SetAccessRulesTask;
import com.elrorio.inet.mft.management.SetAuthenticationServiceTask;
import com.elrorio.inet.mft.management.SetDBDriversTask;
import com.elrorio.inet.mft.management.SetDatastoreServiceTask;
import com.elrorio.inet.mft.management.SetEmailServiceConfigurationTask;
import com.elrorio.inet.mft.management.SetEventServiceTask;
import com.elrorio.inet.mft.management.SetKeystoreTask;
import com.elrorio.inet.mft.management.SetLogServiceTask;
import com.elrorio.inet.mft.management.SetPasswordServiceTask;
import com.elrorio.inet.mft.management.SetRestrictionServicesTask;
import com.elrorio.inet.mft.management.SetTransportServicesRequest;
import com.elrorio.inet.mft.management.SetWebConfigRequest;
import com.elrorio.inet.mft.management.StartDomainRequest;
import com.elrorio.inet.mft.management.StoreResourceTask;
import com.elrorio.inet.mft.management.client.ConnectEvent;
import com.elrorio.inet.mft.management.client.ManagerClient;
import com.elrorio.inet.mft.management.client.SessionEvent;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent$Handler;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent$Handler;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles many event types at once: registerListeners binds it on 7 types of the outer context,
 * and bindDomainListeners binds it on 20 types per domain. The handler methods dereference
 * clientSender, and only registerListeners assigns that field.
 */
class ServerEventListener implements
    Destroyable,
    WebConfigurationEventHandler,
    EmailEventHandler,
    ServiceStatusHandler,
    RequestEventHandler,
    ServerRequestHandler,
    ServiceEventHandler4,
    com.elrorio.inet.mft.common.DomainEventHandler,
    com.elrorio.inet.mft.datastore.AccountUpdatedHandler,
    com.elrorio.inet.mft.datastore.AccountDeletedHandler,
    com.elrorio.inet.mft.datastore.GroupUpdatedHandler,
    com.elrorio.inet.mft.datastore.GroupDeletedHandler,
    com.elrorio.inet.mft.security.IPAccessRulesUpdatedListener,
    ReverseProxyUpdatedEvent$Handler,
    ReverseProxyDeletedEvent$Handler,
    com.elrorio.inet.mft.monitor.UpdatedHandler,
    com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedHandler,
    ShutdownEventHandler,
    ServiceDescriptorEventHandler,
    ManagerEventHandler2,
    QuotaEventHandler,
    ResourceEventHandler,
    ServiceStatusHandler2
{
    /**
     * Outer event context from the caller; listeners are bound and unbound here, and the web,
     * email, driver-name and keystore queries in start are dispatched on it.
     */
    private final EventContext context;
    /**
     * Task handler that receives everything sent during start; destroy stops it together with
     * clientSender.
     */
    private final RunnableTaskHandler domainStore;
    /**
     * Private event context created per instance; the ManagerClient, the connect and session
     * events and every task share it, so tasks reach the client this instance connected.
     */
    private final EventContext eventContext;
    /**
     * Holds serverHost and writes it into web configurations and service descriptors before they
     * are sent.
     */
    private final HostAddressOverride webConfigHolder;
    private final Logger logger;

    /**
     * Task handler for live changes after startup; it stays null until registerListeners runs, and
     * its being non-null makes a second registerListeners call return early.
     */
    private FailoverSynchronizer clientSender;

    /**
     * Logger name, log message and class names used by this class; the static block fills the
     * array once, index 0 names the logger, index 1 is the warning text and the other indexes feed
     * loadClass.
     */
    private static final String[] encodedNames;
    static
    {
        // Each entry goes through toCharArrayDecoded, then decodeString, which interns the result.
        encodedNames = new String[]{
            decodeString(toCharArrayDecoded("")),
            decodeString(toCharArrayDecoded("")),
            decodeString(toCharArrayDecoded("")),
            decodeString(toCharArrayDecoded("")),
            decodeString(toCharArrayDecoded("")),
            decodeString(toCharArrayDecoded("")),
            decodeString(toCharArrayDecoded("")),
            decodeString(toCharArrayDecoded("")),
            decodeString(toCharArrayDecoded("")),
            decodeString(toCharArrayDecoded("")),
            decodeString(toCharArrayDecoded("")),
            decodeString(toCharArrayDecoded("")),
            decodeString(toCharArrayDecoded("")),
            decodeString(toCharArrayDecoded("")),
            decodeString(toCharArrayDecoded("")),
            decodeString(toCharArrayDecoded("")),
            decodeString(toCharArrayDecoded("")),
            decodeString(toCharArrayDecoded("")),
            decodeString(toCharArrayDecoded("")),
            decodeString(toCharArrayDecoded("")),
            decodeString(toCharArrayDecoded("")),
            decodeString(toCharArrayDecoded("")),
            decodeString(toCharArrayDecoded("")),
            decodeString(toCharArrayDecoded("")),
            decodeString(toCharArrayDecoded("")),
            decodeString(toCharArrayDecoded("")),
            decodeString(toCharArrayDecoded("")),
            decodeString(toCharArrayDecoded("")),
            decodeString(toCharArrayDecoded(""))};
    }

    /**
     * Connects the client before returning, so a failure in ManagerClient or in the ConnectEvent
     * dispatch becomes the constructor's exception and no instance results; listener registration
     * and the startup sync are separate later calls.
     */
    public ServerEventListener(
        EventContext c,
        String login,
        String password,
        ManagerConfiguration config,
        String serverHost)
        throws Exception

    {

        // Rejects a null outer context before any field is set.
        Assert.notNull(c);
        
        context = c;
        domainStore = new RunnableTaskHandler();
        eventContext = new CommonEventContext();
        webConfigHolder = new HostAddressOverride(serverHost);
        logger = Logger.getLogger(encodedNames[0]);
        // Runs last because the client and ConnectEvent are created on eventContext, which must
        // already exist.
        connectClient(login, password, config);

    }

    /**
     * Listeners are unbound first, so no new event reaches the handlers while the task handlers
     * are being destroyed; the client session is closed last.
     */
    public synchronized void destroy()
    {
        unregisterListeners();
        domainStore.destroy();
        // clientSender is null if registerListeners never ran.
        if (clientSender != null)
        {
            clientSender.destroy();
        }
        // disconnectClient swallows its own exceptions, so a failure while closing the session
        // does not leave destroy with an exception.
        disconnectClient();

    }

    /**
     * Pushes the full startup state in a fixed order: global settings first, then the domain
     * cleanup and each domain. autostart adds a start request for each domain running locally, and
     * startDomains decides whether domain listeners are bound in the same pass. The catch takes
     * any Exception, runtime ones included, and wraps it in ServerException.
     */
    public synchronized void start(boolean autostart, boolean startDomains)
        throws ServerException

    {
        try
        {
            loadWebConfiguration();
            loadManagerInfo();
            loadHostNames();
            loadServerSettings();
            // domainStore acts as the sender for every domain here, and sendDomainList also uses
            // it directly for the cleanup tasks.
            sendDomainState(domainStore, autostart, startDomains);
        }
        catch (Exception e)
        {
            throw new ServerException(e);
        }
    }

    /**
     * Live counterpart of loadWebConfiguration, with the same host substitution and the same HTTP
     * and HTTPS disabling, but sent through clientSender instead of domainStore.
     */
    public void onEvent(WebConfigurationEvent2 event)
    {
        // Wraps the event's configuration in a new WebConfiguration object, which the next three
        // calls modify before it is sent.
        WebConfiguration api = new WebConfiguration(event.getConfiguration());
        webConfigHolder.applyHostToWeb(api);
        api.setHttpEnabled(false);
        api.setHttpsEnabled(false);
        clientSender.process(new SetWebConfigRequest(eventContext, api, event.getProperties(), event.getData()));
    }

    /**
     * Forwards the email configuration and its properties as they arrive.
     */
    public void onEmailConfiguration(EmailConfigurationEvent event)
    {
        clientSender.process(new SetEmailServiceConfigurationTask(
            eventContext,
            event.getConfiguration(),
            event.getProperties()));
    }

    public void onStatusEvent(KeyStoreEvent2 event)
    {
        clientSender.process(new SetKeystoreTask(
            eventContext,
            event.getCertificateMap(),
            event.getPublicKeyMap(),
            event.getKeyPairMap(),
            event.getConfig()));
    }

    /**
     * The string list carried by the event is sent as the DB driver names.
     */
    public void handle(DriversWriter event)
    {
        
        clientSender.process(new SetDBDriversTask(eventContext, event.getStrings()));
    }

    /**
     * Binds the 20 per-domain listeners on the payload domain; sending that domain to the client
     * is done separately by onEvent(MessagePayloadEvent).
     */
    public void handle(PayloadEvent event)
    {
        bindDomainListeners(event.getPayload());
    }

    /**
     * Sends a domain added at runtime with autostart false, so no StartDomainRequest follows; a
     * failure is logged as a warning instead of being thrown back to the dispatcher.
     */
    public void onEvent(MessagePayloadEvent event)
    {
        try
        {
            sendDomain(event.getPayload(), clientSender, false);
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, encodedNames[1], e);
        }
    }

    
    public void handle(DomainDestroyedEvent event)
    {
        // Unbinding comes before the delete task is queued, so this domain forwards no further
        // events once its delete is on the way.
        unbindDomainListeners(event.getDomain());
        clientSender.process(new DeleteDomainTask(eventContext, event.getDomain().getName()));
    }

    
    /**
     * The whole account is sent again as an AccountTask, the same task the startup sync uses, so
     * an update and a first add take one path.
     */
    public void onAccountUpdated(AccountUpdatedEvent event)
    {
        clientSender.process(new AccountTask(
            eventContext,
            event.getDomainName(),
            event.getAccount()));
    }

    
    public void onAccountDeleted(AccountDeletedEvent event)
    {
        clientSender.process(new DeleteAccountTask(eventContext, event.getDomainName(), event.getLogin()));
    }

    
    /**
     * AddGroupTask serves both updates and the initial adds in sendDomainGroups.
     */
    public void onGroupUpdated(GroupUpdatedEvent event)
    {
        clientSender.process(new AddGroupTask(
            eventContext,
            event.getDomainName(),
            event.getGroup()));
    }

    
    public void onGroupDeleted(GroupDeletedEvent event)
    {
        clientSender.process(new DeleteGroupTask(eventContext, event.getDomainName(), event.getGroupName()));
    }

    public void onIPAccessRulesUpdated(IPAccessRulesUpdatedEvent event)
    {
        clientSender.process(new SetAccessRulesTask(eventContext, event.getDomainName(), event.getRules()));
    }

    /**
     * Reverse proxies travel as generic resource tasks keyed by domain name; a deletion sends only
     * the proxy name.
     */
    public void handle(ReverseProxyUpdatedEvent event)
    {
        clientSender.process(new StoreResourceTask(
            eventContext,
            event.getDomainName(),
            event.getReverseProxy()));
    }

    public void handle(ReverseProxyDeletedEvent event)
    {
        clientSender.process(new DeleteResourceTask(
            eventContext,
            event.getDomainName(),
            event.getReverseProxyName()));
    }

    
    /**
     * Added and updated directory monitors both become AddMonitorTask.
     */
    public void handleUpdated(DirectoryMonitorUpdatedEvent event)
    {
        clientSender.process(new AddMonitorTask(
            eventContext,
            event.getDomainName(),
            event.getMonitor()));
    }

    
    public void handleDeleted(DirectoryMonitorDeletedEvent event)
    {
        clientSender.process(new DeleteMonitorTask(
            eventContext,
            event.getDomainName(),
            event.getMonitorName()));
    }

    
    /**
     * Forwards the log-service descriptor and configuration that the event carries for its domain.
     */
    public void handleShutdown(ShutdownEvent event)
    {
        clientSender.process(new SetLogServiceTask(
            eventContext,
            event.getDomainName(),
            event.getDescriptor(),
            event.getConfiguration()));
    }

    
    /**
     * Forwards the domain's authentication-service descriptor.
     */
    public void onServiceDescriptorEvent(ServiceDescriptorEvent event)
    {
        clientSender.process(new SetAuthenticationServiceTask(
            eventContext,
            event.getDomainName(),
            event.getDescriptor()));
    }

    
    /**
     * Forwards the domain's datastore-service descriptor.
     */
    public void handleNotification(DomainServiceDescriptorEvent event)
    {
        clientSender.process(new SetDatastoreServiceTask(
            eventContext,
            event.getDomainName(),
            event.getDescriptor()));
    }

    
    /**
     * Sends the event's whole descriptor array in one SetRestrictionServicesTask.
     */
    public void handleQuotaEvent(ServiceDescriptorsEvent event)
    {
        clientSender.process(new SetRestrictionServicesTask(
            eventContext,
            event.getDomainName(),
            event.getDescriptors()));
    }

    
    /**
     * Transport service descriptors get the server host applied before they are sent with their
     * configurations.
     */
    public void onEvent(ServiceConfigurationEvent event)
    {
        // The clone gives applyHostToAll a new array instead of the event's, but it is shallow, so
        // the descriptor objects in it are the ones the event holds.
        ServiceDescriptor[] descriptors = (ServiceDescriptor[]) event.getDescriptors().clone();
        webConfigHolder.applyHostToAll(descriptors);
        clientSender.process(new SetTransportServicesRequest(
            eventContext,
            event.getDomainName(),
            descriptors,
            event.getConfigurations()));
    }

    
    /**
     * Forwards the domain's event-service descriptor.
     */
    public void onEvent(ServiceDescriptorEvent3 event)
    {
        clientSender.process(new SetEventServiceTask(
            eventContext,
            event.getDomainName(),
            event.getDescriptor()));
    }

    /**
     * Forwards the domain's password-service descriptor.
     */
    public void handleServiceDescriptorEvent(ServiceDescriptorEvent4 event)
    {
        clientSender.process(new SetPasswordServiceTask(
            eventContext,
            event.getDomainName(),
            event.getDescriptor()));
    }

    
    /**
     * A second call returns at once because clientSender is already set, so the context listeners
     * are never bound twice. clientSender is created before the first bind so it exists when the
     * first event arrives.
     */
    public synchronized void registerListeners()
    {
        if (clientSender != null)
        {
            return;
        }
        clientSender = new FailoverSynchronizer(context);
        // Each Class is resolved by name on first use and cached in its static field; later bind
        // and unbind calls reuse the cached value.
        context.bind(classEventA == null ? (classEventA = loadClass(encodedNames[8])) : classEventA, this);
        context.bind(classEventB == null ? (classEventB = loadClass(encodedNames[2])) : classEventB, this);
        context.bind(classEventC == null ? (classEventC = loadClass(encodedNames[6])) : classEventC, this);
        context.bind(classEventD == null ? (classEventD = loadClass(encodedNames[3])) : classEventD, this);
        context.bind(classEventE == null ? (classEventE = loadClass(encodedNames[4])) : classEventE, this);
        context.bind(classEventF == null ? (classEventF = loadClass(encodedNames[7])) : classEventF, this);
        context.bind(classEventG == null ? (classEventG = loadClass(encodedNames[5])) : classEventG, this);
    }

    /**
     * Unbinds the same 7 context listeners that registerListeners binds, then the domain listeners
     * of every domain the directory lists at this moment; domains no longer in the directory are
     * not visited.
     */
    private void unregisterListeners()
    {
        
        // unregister manager listeners
        context.unbind(classEventA == null ? (classEventA = loadClass(encodedNames[8])) : classEventA, this);
        context.unbind(classEventB == null ? (classEventB = loadClass(encodedNames[2])) : classEventB, this);
        context.unbind(classEventC == null ? (classEventC = loadClass(encodedNames[6])) : classEventC, this);
        context.unbind(classEventD == null ? (classEventD = loadClass(encodedNames[3])) : classEventD, this);
        context.unbind(classEventE == null ? (classEventE = loadClass(encodedNames[4])) : classEventE, this);
        context.unbind(classEventF == null ? (classEventF = loadClass(encodedNames[7])) : classEventF, this);
        context.unbind(classEventG == null ? (classEventG = loadClass(encodedNames[5])) : classEventG, this);
        
        // unregister domain listeners
        com.elrorio.inet.mft.common.FailoverServerDirectory directory =
            new com.elrorio.inet.mft.common.FailoverServerDirectory(context);
        // The domain list is fetched fresh instead of tracked, so it reflects the directory at
        // teardown time.
        Domain[] domains = directory.fire().getDomains();
        for (int i = 0; i < domains.length; i++)
        {
            unbindDomainListeners(domains[i]);
        }
    }

    /**
     * Must stay in step with unbindDomainListeners, which uses the same fields and indexes; a type
     * added only here would stay bound after unbinding.
     */
    private void bindDomainListeners(com.elrorio.inet.mft.common.Domain domain)
    {
        domain.bind(
            classDomainA == null ? (classDomainA = loadClass(encodedNames[23])) : classDomainA,
            this);
        domain.bind(
            classDomainB == null ? (classDomainB = loadClass(encodedNames[12])) : classDomainB,
            this);
        domain.bind(
            classDomainC == null ? (classDomainC = loadClass(encodedNames[27])) : classDomainC,
            this);
        domain.bind(
            classDomainD == null ? (classDomainD = loadClass(encodedNames[9])) : classDomainD,
            this);
        domain.bind(
            classDomainE == null ? (classDomainE = loadClass(encodedNames[17])) : classDomainE,
            this);
        domain.bind(
            classDomainF == null ? (classDomainF = loadClass(encodedNames[22])) : classDomainF,
            this);
        domain.bind(
            classDomainG == null ? (classDomainG = loadClass(encodedNames[14])) : classDomainG,
            this);
        domain.bind(
            classDomainH == null ? (classDomainH = loadClass(encodedNames[24])) : classDomainH,
            this);
        domain.bind(
            classDomainI == null ? (classDomainI = loadClass(encodedNames[20])) : classDomainI,
            this);
        domain.bind(
            classDomainJ == null ? (classDomainJ = loadClass(encodedNames[21])) : classDomainJ,
            this);
        domain.bind(
            classDomainK == null ? (classDomainK = loadClass(encodedNames[15])) : classDomainK,
            this);
        domain.bind(
            classDomainL == null ? (classDomainL = loadClass(encodedNames[19])) : classDomainL,
            this);
        domain.bind(
            classDomainM == null ? (classDomainM = loadClass(encodedNames[18])) : classDomainM,
            this);
        domain.bind(
            classDomainN == null ? (classDomainN = loadClass(encodedNames[25])) : classDomainN,
            this);
        domain.bind(
            classDomainO == null ? (classDomainO = loadClass(encodedNames[28])) : classDomainO,
            this);
        domain.bind(
            classDomainP == null ? (classDomainP = loadClass(encodedNames[13])) : classDomainP,
            this);
        domain.bind(
            classDomainQ == null ? (classDomainQ = loadClass(encodedNames[11])) : classDomainQ,
            this);
        domain.bind(
            classDomainR == null ? (classDomainR = loadClass(encodedNames[16])) : classDomainR,
            this);
        domain.bind(
            classDomainS == null ? (classDomainS = loadClass(encodedNames[26])) : classDomainS,
            this);
        domain.bind(
            classDomainT == null ? (classDomainT = loadClass(encodedNames[10])) : classDomainT,
            this);
    }

    /**
     * Mirror of bindDomainListeners, with the same classes in the same order.
     */
    private void unbindDomainListeners(com.elrorio.inet.mft.common.Domain domain)
    {
        domain.unbind(
            classDomainA == null ? (classDomainA = loadClass(encodedNames[23])) : classDomainA,
            this);
        domain.unbind(
            classDomainB == null ? (classDomainB = loadClass(encodedNames[12])) : classDomainB,
            this);
        domain.unbind(
            classDomainC == null ? (classDomainC = loadClass(encodedNames[27])) : classDomainC,
            this);
        domain.unbind(
            classDomainD == null ? (classDomainD = loadClass(encodedNames[9])) : classDomainD,
            this);
        domain.unbind(
            classDomainE == null ? (classDomainE = loadClass(encodedNames[17])) : classDomainE,
            this);
        domain.unbind(
            classDomainF == null ? (classDomainF = loadClass(encodedNames[22])) : classDomainF,
            this);
        domain.unbind(
            classDomainG == null ? (classDomainG = loadClass(encodedNames[14])) : classDomainG,
            this);
        domain.unbind(
            classDomainH == null ? (classDomainH = loadClass(encodedNames[24])) : classDomainH,
            this);
        domain.unbind(
            classDomainI == null ? (classDomainI = loadClass(encodedNames[20])) : classDomainI,
            this);
        domain.unbind(
            classDomainJ == null ? (classDomainJ = loadClass(encodedNames[21])) : classDomainJ,
            this);
        domain.unbind(
            classDomainK == null ? (classDomainK = loadClass(encodedNames[15])) : classDomainK,
            this);
        domain.unbind(
            classDomainL == null ? (classDomainL = loadClass(encodedNames[19])) : classDomainL,
            this);
        domain.unbind(
            classDomainM == null ? (classDomainM = loadClass(encodedNames[18])) : classDomainM,
            this);
        domain.unbind(
            classDomainN == null ? (classDomainN = loadClass(encodedNames[25])) : classDomainN,
            this);
        domain.unbind(
            classDomainO == null ? (classDomainO = loadClass(encodedNames[28])) : classDomainO,
            this);
        domain.unbind(
            classDomainP == null ? (classDomainP = loadClass(encodedNames[13])) : classDomainP,
            this);
        domain.unbind(
            classDomainQ == null ? (classDomainQ = loadClass(encodedNames[11])) : classDomainQ,
            this);
        domain.unbind(
            classDomainR == null ? (classDomainR = loadClass(encodedNames[16])) : classDomainR,
            this);
        domain.unbind(
            classDomainS == null ? (classDomainS = loadClass(encodedNames[26])) : classDomainS,
            this);
        domain.unbind(
            classDomainT == null ? (classDomainT = loadClass(encodedNames[10])) : classDomainT,
            this);
    }

    /**
     * Reads the current web configuration through a WebConfigurationEvent on the outer context,
     * applies the host, and queues it on domainStore with its properties and data.
     */
    private void loadWebConfiguration()
        throws ManagementException
    {
        WebConfigurationEvent event = new WebConfigurationEvent(context);
        WebConfigurationEvent dispatched = event.dispatch();
        WebConfiguration api = new WebConfiguration(dispatched.getWebConfiguration());
        // apply the host address to the configuration
        webConfigHolder.applyHostToWeb(api);
        // the copy sent to the client has HTTP and HTTPS disabled
        api.setHttpEnabled(false);
        api.setHttpsEnabled(false);
        domainStore.process(new SetWebConfigRequest(eventContext, api, dispatched.getProperties(), dispatched.getData()));
    }

    /**
     * Fetches the email service configuration through EmailConfigurationEvent2 and queues it on
     * domainStore.
     */
    private void loadManagerInfo()
        throws ManagementException
    {
        EmailConfigurationEvent2 event = new EmailConfigurationEvent2(context);
        EmailConfigurationEvent2 dispatched = event.fire();
        
        domainStore.process(new SetEmailServiceConfigurationTask(eventContext, dispatched.getConfiguration(), dispatched.getProperties()));
    }

    /**
     * Sends the names returned by StringArrayEvent as the DB driver list.
     */
    private void loadHostNames()
        throws ManagementException
    {
        StringArrayEvent event = new StringArrayEvent(context);
        StringArrayEvent dispatched = event.dispatch();
        domainStore.process(new SetDBDriversTask(eventContext, dispatched.getNames()));
    }

    /**
     * Queues the certificates, public keys, key pairs and store from KeyStoreEvent as one
     * SetKeystoreTask.
     */
    private void loadServerSettings()
        throws ManagementException
    {
        KeyStoreEvent event = new KeyStoreEvent(context);
        KeyStoreEvent dispatched = event.dispatch();
        domainStore.process(new SetKeystoreTask(
            eventContext,
            dispatched.getCertificates(),
            dispatched.getPublicKeys(),
            dispatched.getKeyPairs(),
            dispatched.getStore()));
    }

    /**
     * For each domain in directory order, the domain is sent before its listeners are bound. If
     * bind is false no domain listeners are attached here, and in this class the only other place
     * that binds them is handle(PayloadEvent).
     */
    private void sendDomainState(ManagementRequestHandler sender, boolean autostart, boolean bind)
        throws Exception
    {
        // domain listing
        sendDomainList();
        // domains
        com.elrorio.inet.mft.common.FailoverServerDirectory directory =
            new com.elrorio.inet.mft.common.FailoverServerDirectory(context);
        // With an empty domain array only the cleanup in sendDomainList is sent.
        Domain[] domains = directory.fire().getDomains();
        for (int i = 0; i < domains.length; i++)
        {
            sendDomain(domains[i], sender, autostart);
            if (bind)
            {
                bindDomainListeners(domains[i]);
            }
        }
    }

    /**
     * Asks the client for the domains it already holds and queues a DeleteDomainTask for each of
     * them before any local domain is sent.
     */
    private void sendDomainList()
        throws Exception

    {
        com.elrorio.inet.mft.management.DomainListRequest request = new com.elrorio.inet.mft.management.DomainListRequest(eventContext);
        // getDomains is read only after process has run the request.
        domainStore.process(request);
        DomainDescriptor[] descriptors = request.getDomains();
        // An empty descriptor array queues no deletes.
        for (int i = 0; i < descriptors.length; i++)
        {
            
            domainStore.process(new DeleteDomainTask(eventContext, descriptors[i].getName()));
        }
    }

    /**
     * Builds a DomainDescriptor from the name, the description, the configurations reported on the
     * domain's enclosed context and one service descriptor per component, and sends it before the
     * domain's groups and accounts. Example: with autostart true and a running domain the order is
     * AddDomainTask, groups, accounts, StartDomainRequest; if autostart is false or the domain is
     * stopped, the last step is skipped.
     */
    private void sendDomain(com.elrorio.inet.mft.common.Domain domain, ManagementRequestHandler sender, boolean autostart)
        throws Exception
    {
        
        DomainDescriptor domainDescriptor = new DomainDescriptor(domain.getName(), domain.getDescription());
        
        // Configurations are queried on the domain's enclosed context, not on the outer one.
        ConfigurationsEvent event = new ConfigurationsEvent(domain.getEnclosedContext(), domain);
        ConfigurationsEvent dispatched = event.dispatch();
        
        domainDescriptor.setConfigurations(dispatched.getConfigurations());
        
        ServiceDescriptor[] descriptors = buildServiceDescriptors(domain.getComponents());
        domainDescriptor.setServiceDescriptors(descriptors);
        
        sender.process(new AddDomainTask(eventContext, domainDescriptor));
        
        // Groups are sent before accounts.
        sendDomainGroups(domain, sender);
        sendDomainAccounts(domain, sender);
        
        if (autostart && domain.isStarted())
        {
            sender.process(new StartDomainRequest(eventContext, domain.getName()));
        }
    }

    /**
     * Returns an array of the same length and order as modules. Each entry comes from a
     * ServiceDescriptorEvent5 dispatched on that module's enclosed context, with the host applied,
     * and an empty modules array gives an empty result.
     */
    private ServiceDescriptor[] buildServiceDescriptors(
        com.elrorio.inet.mft.common.AbstractAuthenticationModule[] modules)
        throws HandleException
    {
        ServiceDescriptorEvent5 event;
        ServiceDescriptorEvent5 dispatched;
        ServiceDescriptor[] descriptors = new ServiceDescriptor[modules.length];
        
        for (int i = 0; i < modules.length; i++)
        {
            AbstractAuthenticationModule module = modules[i];
            event = new ServiceDescriptorEvent5(module.getContext().getEnclosedContext(), module);
            dispatched = event.dispatch();
            
            descriptors[i] = dispatched.getServiceDescriptor();
            webConfigHolder.applyHost(descriptors[i]);
        }
        
        return descriptors;
    }

    /**
     * Sends one AccountTask per account returned by AccountsListEvent for this domain.
     */
    private void sendDomainAccounts(com.elrorio.inet.mft.common.Domain domain, ManagementRequestHandler sender)
        throws Exception
    {
        
        AccountsListEvent event = new AccountsListEvent(domain);
        AccountsListEvent dispatched = event.dispatch();
        
        Account[] accounts = dispatched.getAccounts();
        for (int i = 0; i < accounts.length; i++)
        {
            sender.process(new AccountTask(eventContext, domain.getName(), accounts[i]));
        }
    }

    /**
     * Sends one AddGroupTask per group returned by GroupsListEvent for this domain.
     */
    private void sendDomainGroups(com.elrorio.inet.mft.common.Domain domain, ManagementRequestHandler sender)
        throws Exception
    {
        
        GroupsListEvent event = new GroupsListEvent(domain);
        GroupsListEvent dispatched = event.dispatch();
        
        Group[] groups = dispatched.getGroups();
        for (int i = 0; i < groups.length; i++)
        {
            sender.process(new AddGroupTask(eventContext, domain.getName(), groups[i]));
        }
    }

    /**
     * The ManagerClient instance is not kept; after it is constructed on eventContext,
     * ConnectEvent is dispatched on the same context, and any exception reaches the constructor.
     */
    private void connectClient(String login, String password, ManagerConfiguration config)
        throws Exception
    {
        new ManagerClient(eventContext, login, password, config);
        ConnectEvent op = new ConnectEvent(eventContext);
        op.dispatch();
    }

    /**
     * Looks up the session through SessionEvent and closes it; any exception is ignored so that
     * teardown can finish.
     */
    private void disconnectClient()
    {
        try
        {
            SessionEvent disconnect = new SessionEvent(eventContext);
            disconnect.dispatch().getSession().close();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Resolves a class by name for the listener bindings. A missing class becomes a
     * NoClassDefFoundError whose cause is the ClassNotFoundException, which keeps the call
     * unchecked so callers need no catch.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Lazily filled caches for the 7 context event classes; the first bind or unbind that needs a
     * class sets its field.
     */
    static Class classEventA;

    static Class classEventB;

    static Class classEventC;

    static Class classEventD;

    static Class classEventE;

    static Class classEventF;

    static Class classEventG;

    /**
     * Caches for the 20 per-domain listener classes, shared by bindDomainListeners and
     * unbindDomainListeners.
     */
    static Class classDomainA;

    static Class classDomainB;

    static Class classDomainC;

    static Class classDomainD;

    static Class classDomainE;

    static Class classDomainF;

    static Class classDomainG;

    static Class classDomainH;

    static Class classDomainI;

    static Class classDomainJ;

    static Class classDomainK;

    static Class classDomainL;

    static Class classDomainM;

    static Class classDomainN;

    static Class classDomainO;

    static Class classDomainP;

    static Class classDomainQ;

    static Class classDomainR;

    static Class classDomainS;

    static Class classDomainT;

    /**
     * Turns the input into a char array and XORs a lone character with 26; empty or longer input
     * passes through unchanged. Example: a single 'A' (65) becomes 65 ^ 26 = 91.
     */
    private static char[] toCharArrayDecoded(String input)
    {
        char[] ach = input.toCharArray();
        if (ach.length == 1)
        {
            ach[0] ^= 26;
        }
        return ach;
    }

    /**
     * XORs each character in place with a key picked by its position modulo 5: 78, 79, 91, 55 and
     * 26 for remainders 0 to 4. Example: position 7 has remainder 2 and uses 91. A one-char input
     * from toCharArrayDecoded gets 26 and then 78, a net XOR of 84.
     */
    private static String decodeString(char[] men)
    {
        int len$ = men.length;
        // data aliases men, so the caller's array is changed rather than copied.
        char[] data = men;
        for (int i = 0; i < len$; i++)
        {

            data[i] = (char)(data[i] ^ ((i % 5) != 0
                ? ((i % 5) != 1
                    ? ((i % 5) != 2
                        ? ((i % 5) != 3
                            ? 26
                            : 55)
                        : 91)
                    : 79)
                : 78));

        }
        // Interning makes equal results share one String instance.
        return new String(data).intern();
    }

}
