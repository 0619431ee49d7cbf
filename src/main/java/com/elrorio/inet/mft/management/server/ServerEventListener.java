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
import com.elrorio.inet.mft.management.AccountDeleteRequest;
import com.elrorio.inet.mft.management.AccountUpdateRequest;
import com.elrorio.inet.mft.management.DirectoryMonitorDeleteRequest;
import com.elrorio.inet.mft.management.DirectoryMonitorUpdateRequest;
import com.elrorio.inet.mft.management.DomainDeleteRequest;
import com.elrorio.inet.mft.management.DomainStartRequest;
import com.elrorio.inet.mft.management.DomainUpdateRequest;
import com.elrorio.inet.mft.management.EmailConfigurationUpdateRequest;
import com.elrorio.inet.mft.management.GroupDeleteRequest;
import com.elrorio.inet.mft.management.GroupUpdateRequest;
import com.elrorio.inet.mft.management.HostNamesUpdateRequest;
import com.elrorio.inet.mft.management.IPAccessRulesUpdateRequest;
import com.elrorio.inet.mft.management.KeyStoreUpdateRequest;
import com.elrorio.inet.mft.management.ReverseProxyDeleteRequest;
import com.elrorio.inet.mft.management.ReverseProxyUpdateRequest;
import com.elrorio.inet.mft.management.ServiceConfigurationsRequest;
import com.elrorio.inet.mft.management.ServiceDescriptorChangeRequest;
import com.elrorio.inet.mft.management.ServiceDescriptorNotificationRequest;
import com.elrorio.inet.mft.management.ServiceDescriptorRequest;
import com.elrorio.inet.mft.management.ServiceDescriptorUpdateRequest;
import com.elrorio.inet.mft.management.ServiceDescriptorsRequest;
import com.elrorio.inet.mft.management.ShutdownRequest;
import com.elrorio.inet.mft.management.WebConfigurationUpdateRequest;
import com.elrorio.inet.mft.management.client.ConnectOperation;
import com.elrorio.inet.mft.management.client.DisconnectOperation;
import com.elrorio.inet.mft.management.client.LoggedOnOperation;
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

class ServerEventListener implements
    Destroyable,
    WebConfigurationUpdatedHandler,
    EmailConfigurationHandler,
    KeyStoreUpdatedHandler,
    DriversWriterHandler,
    PayloadHandler,
    MessagePayloadHandler,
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
    ShutdownHandler,
    ServiceDescriptorHandler,
    ServiceDescriptorNotificationHandler,
    ServiceDescriptorsHandler,
    ServiceConfigHandler,
    ServiceDescriptorUpdatedHandler,
    ServiceDescriptorChangedHandler
{
    private final EventContext context;
    private final RunnableTaskHandler domainStore;
    private final EventContext eventContext;
    private final HostAddressOverride webConfigHolder;
    private final Logger logger;

    private FailoverSynchronizer clientSender;

    private static final String[] encodedNames;
    static
    {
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

    public ServerEventListener(
        EventContext c,
        String login,
        String password,
        ManagerConfiguration config,
        String serverHost)
        throws Exception

    {

        Assert.notNull(c);
        
        context = c;
        domainStore = new RunnableTaskHandler();
        eventContext = new CommonEventContext();
        webConfigHolder = new HostAddressOverride(serverHost);
        logger = Logger.getLogger(encodedNames[0]);
        connectClient(login, password, config);

    }

    public synchronized void destroy()
    {
        unregisterListeners();
        domainStore.destroy();
        if (clientSender != null)
        {
            clientSender.destroy();
        }
        disconnectClient();

    }

    public synchronized void start(boolean autostart, boolean startDomains)
        throws ServerStartException

    {
        try
        {
            loadWebConfiguration();
            loadManagerInfo();
            loadHostNames();
            loadServerSettings();
            sendDomainState(domainStore, autostart, startDomains);
        }
        catch (Exception e)
        {
            throw new ServerStartException(e);
        }
    }

    public void onEvent(WebConfigurationUpdatedEvent event)
    {
        WebConfiguration api = new WebConfiguration(event.getConfiguration());
        webConfigHolder.applyHostToWeb(api);
        api.setHttpEnabled(false);
        api.setHttpsEnabled(false);
        clientSender.process(new WebConfigurationUpdateRequest(eventContext, api, event.getProperties(), event.getData()));
    }

    public void handleBoolRequest(EmailConfigurationEvent event)
    {
        clientSender.process(new EmailConfigurationUpdateRequest(
            eventContext,
            event.getConfiguration(),
            event.getProperties()));
    }

    public void onStatusEvent(KeyStoreUpdatedEvent event)
    {
        clientSender.process(new KeyStoreUpdateRequest(
            eventContext,
            event.getCertificateMap(),
            event.getPublicKeyMap(),
            event.getKeyPairMap(),
            event.getConfig()));
    }

    public void handleHostNames(DriversWriter event)
    {
        
        clientSender.process(new HostNamesUpdateRequest(eventContext, event.getNames()));
    }

    public void handle(PayloadEvent event)
    {
        bindDomainListeners(event.getPayload());
    }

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
        unbindDomainListeners(event.getDomain());
        clientSender.process(new DomainDeleteRequest(eventContext, event.getDomain().getName()));
    }

    
    public void onAccountUpdated(AccountUpdatedEvent event)
    {
        clientSender.process(new AccountUpdateRequest(
            eventContext,
            event.getDomainName(),
            event.getAccount()));
    }

    
    public void onAccountDeleted(AccountDeletedEvent event)
    {
        clientSender.process(new AccountDeleteRequest(eventContext, event.getDomainName(), event.getLogin()));
    }

    
    public void onGroupUpdated(GroupUpdatedEvent event)
    {
        clientSender.process(new GroupUpdateRequest(
            eventContext,
            event.getDomainName(),
            event.getGroup()));
    }

    
    public void onGroupDeleted(GroupDeletedEvent event)
    {
        clientSender.process(new GroupDeleteRequest(eventContext, event.getDomainName(), event.getGroupName()));
    }

    public void onIPAccessRulesUpdated(IPAccessRulesUpdatedEvent event)
    {
        clientSender.process(new IPAccessRulesUpdateRequest(eventContext, event.getDomainName(), event.getRules()));
    }

    public void handle(ReverseProxyUpdatedEvent event)
    {
        clientSender.process(new ReverseProxyUpdateRequest(
            eventContext,
            event.getDomainName(),
            event.getReverseProxy()));
    }

    public void handle(ReverseProxyDeletedEvent event)
    {
        clientSender.process(new ReverseProxyDeleteRequest(
            eventContext,
            event.getDomainName(),
            event.getReverseProxyName()));
    }

    
    public void handleUpdated(DirectoryMonitorUpdatedEvent event)
    {
        clientSender.process(new DirectoryMonitorUpdateRequest(
            eventContext,
            event.getDomainName(),
            event.getMonitor()));
    }

    
    public void handleDeleted(DirectoryMonitorDeletedEvent event)
    {
        clientSender.process(new DirectoryMonitorDeleteRequest(
            eventContext,
            event.getDomainName(),
            event.getMonitorName()));
    }

    
    public void handleShutdown(ShutdownEvent event)
    {
        clientSender.process(new ShutdownRequest(
            eventContext,
            event.getDomainName(),
            event.getStatus(),
            event.getDetails()));
    }

    
    public void handleServiceDescriptor(ServiceDescriptorEvent event)
    {
        clientSender.process(new ServiceDescriptorRequest(
            eventContext,
            event.getDomainName(),
            event.getDescriptor()));
    }

    
    public void handleNotification(ServiceDescriptorNotificationEvent event)
    {
        clientSender.process(new ServiceDescriptorNotificationRequest(
            eventContext,
            event.getDomainName(),
            event.getDescriptor()));
    }

    
    public void handleQuotaEvent(ServiceDescriptorsEvent event)
    {
        clientSender.process(new ServiceDescriptorsRequest(
            eventContext,
            event.getDomainName(),
            event.getDescriptors()));
    }

    
    public void onEvent(ServiceConfigurationEvent event)
    {
        ServiceDescriptor[] descriptors = event.getDescriptors();
        webConfigHolder.applyHostToAll(descriptors);
        clientSender.process(new ServiceConfigurationsRequest(
            eventContext,
            event.getDomainName(),
            descriptors,
            event.getConfigurations()));
    }

    
    public void onEvent(ServiceDescriptorUpdatedEvent event)
    {
        clientSender.process(new ServiceDescriptorUpdateRequest(
            eventContext,
            event.getDomainName(),
            event.getDescriptor()));
    }

    public void handleServiceDescriptorChanged(ServiceDescriptorChangedEvent event)
    {
        clientSender.process(new ServiceDescriptorChangeRequest(
            eventContext,
            event.getDomainName(),
            event.getDescriptor()));
    }

    
    public synchronized void registerListeners()
    {
        if (clientSender != null)
        {
            return;
        }
        clientSender = new FailoverSynchronizer(context);
        context.bind(classEventA == null ? (classEventA = loadClass(encodedNames[8])) : classEventA, this);
        context.bind(classEventB == null ? (classEventB = loadClass(encodedNames[2])) : classEventB, this);
        context.bind(classEventC == null ? (classEventC = loadClass(encodedNames[6])) : classEventC, this);
        context.bind(classEventD == null ? (classEventD = loadClass(encodedNames[3])) : classEventD, this);
        context.bind(classEventE == null ? (classEventE = loadClass(encodedNames[4])) : classEventE, this);
        context.bind(classEventF == null ? (classEventF = loadClass(encodedNames[7])) : classEventF, this);
        context.bind(classEventG == null ? (classEventG = loadClass(encodedNames[5])) : classEventG, this);
    }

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
        Domain[] domains = directory.dispatch().getDomains();
        for (int i = 0; i < domains.length; i++)
        {
            unbindDomainListeners(domains[i]);
        }
    }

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

    private void loadWebConfiguration()
        throws DispatchException
    {
        WebConfigurationEvent event = new WebConfigurationEvent(context);
        WebConfigurationEvent dispatched = event.dispatch();
        WebConfiguration api = new WebConfiguration(dispatched.getWebConfiguration());
        // apply the host address to the configuration
        webConfigHolder.applyHostToWeb(api);
        // the copy sent to the client has HTTP and HTTPS disabled
        api.setHttpEnabled(false);
        api.setHttpsEnabled(false);
        domainStore.process(new WebConfigurationUpdateRequest(eventContext, api, dispatched.getProperties(), dispatched.getData()));
    }

    private void loadManagerInfo()
        throws DispatchException
    {
        EmailConfigurationFetchEvent event = new EmailConfigurationFetchEvent(context);
        EmailConfigurationFetchEvent dispatched = event.fire();
        
        domainStore.process(new EmailConfigurationUpdateRequest(eventContext, dispatched.getConfiguration(), dispatched.getProperties()));
    }

    private void loadHostNames()
        throws DispatchException
    {
        StringArrayEvent event = new StringArrayEvent(context);
        StringArrayEvent dispatched = event.dispatch();
        domainStore.process(new HostNamesUpdateRequest(eventContext, dispatched.getNames()));
    }

    private void loadServerSettings()
        throws DispatchException
    {
        KeyStoreEvent event = new KeyStoreEvent(context);
        KeyStoreEvent dispatched = event.dispatch();
        domainStore.process(new KeyStoreUpdateRequest(
            eventContext,
            dispatched.getCertificates(),
            dispatched.getPublicKeys(),
            dispatched.getKeyPairs(),
            dispatched.getStore()));
    }

    private void sendDomainState(ManagementRequestHandler sender, boolean autostart, boolean bind)
        throws Exception
    {
        // domain listing
        sendDomainList();
        // domains
        com.elrorio.inet.mft.common.FailoverServerDirectory directory =
            new com.elrorio.inet.mft.common.FailoverServerDirectory(context);
        Domain[] domains = directory.dispatch().getDomains();
        for (int i = 0; i < domains.length; i++)
        {
            sendDomain(domains[i], sender, autostart);
            if (bind)
            {
                bindDomainListeners(domains[i]);
            }
        }
    }

    private void sendDomainList()
        throws Exception

    {
        com.elrorio.inet.mft.management.DomainListRequest request = new com.elrorio.inet.mft.management.DomainListRequest(eventContext);
        domainStore.process(request);
        DomainDescriptor[] descriptors = request.getDomains();
        for (int i = 0; i < descriptors.length; i++)
        {
            
            domainStore.process(new DomainDeleteRequest(eventContext, descriptors[i].getName()));
        }
    }

    private void sendDomain(com.elrorio.inet.mft.common.Domain domain, ManagementRequestHandler sender, boolean autostart)
        throws Exception
    {
        
        DomainDescriptor domainDescriptor = new DomainDescriptor(domain.getName(), domain.getDescription());
        
        ConfigurationsEvent event = new ConfigurationsEvent(domain.getEnclosedContext(), domain);
        ConfigurationsEvent dispatched = event.dispatch();
        
        domainDescriptor.setConfigurations(dispatched.getConfigurations());
        
        ServiceDescriptor[] descriptors = buildServiceDescriptors(domain.getServices());
        domainDescriptor.setServiceDescriptors(descriptors);
        
        sender.process(new DomainUpdateRequest(eventContext, domainDescriptor));
        
        sendDomainGroups(domain, sender);
        sendDomainAccounts(domain, sender);
        
        if (autostart && domain.isStarted())
        {
            sender.process(new DomainStartRequest(eventContext, domain.getName()));
        }
    }

    private ServiceDescriptor[] buildServiceDescriptors(
        com.elrorio.inet.mft.common.AbstractAuthenticationModule[] modules)
        throws HandleException
    {
        ServiceDescriptorFetchEvent event;
        ServiceDescriptorFetchEvent dispatched;
        ServiceDescriptor[] descriptors = new ServiceDescriptor[modules.length];
        
        for (int i = 0; i < modules.length; i++)
        {
            AbstractAuthenticationModule module = modules[i];
            event = new ServiceDescriptorFetchEvent(module.getDomain().getEnclosedContext(), module);
            dispatched = event.dispatch();
            
            descriptors[i] = dispatched.getDescriptor();
            webConfigHolder.applyHost(descriptors[i]);
        }
        
        return descriptors;
    }

    private void sendDomainAccounts(com.elrorio.inet.mft.common.Domain domain, ManagementRequestHandler sender)
        throws Exception
    {
        
        AccountsListEvent event = new AccountsListEvent(domain);
        AccountsListEvent dispatched = event.dispatch();
        
        Account[] accounts = dispatched.getAccounts();
        for (int i = 0; i < accounts.length; i++)
        {
            sender.process(new AccountUpdateRequest(eventContext, domain.getName(), accounts[i]));
        }
    }

    private void sendDomainGroups(com.elrorio.inet.mft.common.Domain domain, ManagementRequestHandler sender)
        throws Exception
    {
        
        GroupsListEvent event = new GroupsListEvent(domain);
        GroupsListEvent dispatched = event.dispatch();
        
        Group[] groups = dispatched.getGroups();
        for (int i = 0; i < groups.length; i++)
        {
            sender.process(new GroupUpdateRequest(eventContext, domain.getName(), groups[i]));
        }
    }

    private void connectClient(String login, String password, ManagerConfiguration config)
        throws Exception
    {
        new ConnectOperation(eventContext, login, password, config);
        LoggedOnOperation op = new LoggedOnOperation(eventContext);
        op.dispatch();
    }

    private void disconnectClient()
    {
        try
        {
            DisconnectOperation disconnect = new DisconnectOperation(eventContext);
            disconnect.dispatch().getResult().close();
        }
        catch (Exception e)
        {
        }
    }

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

    static Class classEventA;

    static Class classEventB;

    static Class classEventC;

    static Class classEventD;

    static Class classEventE;

    static Class classEventF;

    static Class classEventG;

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

    private static char[] toCharArrayDecoded(String input)
    {
        char[] ach = input.toCharArray();
        if (ach.length == 1)
        {
            ach[0] ^= 26;
        }
        return ach;
    }

    private static String decodeString(char[] men)
    {
        int len$ = men.length;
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
        return new String(data).intern();
    }

}
