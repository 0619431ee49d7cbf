/*
 * Gives callers a blocking API for administering a server over a management session, built on one
 * event context owned by each instance. The constructors bootstrap services into that context,
 * either from a file or from a configuration object. connect, disconnect and isConnected drive and
 * probe the session by dispatching events through the context, and notify listeners with connected
 * and disconnected events. Each administrative method from getManagerConfiguration onward builds a
 * task bound to the context and passes it to executeRequest, which runs it and turns a recorded
 * error into ManagerException. The method then reads its result back from the task.
 */
package com.elrorio.inet.mft.management.client.api;

import com.elrorio.PgpKeyRingStore;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.ServerShutdown;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.AccountTask;
import com.elrorio.inet.mft.management.AddDomainTask;
import com.elrorio.inet.mft.management.AddGroupTask;
import com.elrorio.inet.mft.management.AddMonitorTask;
import com.elrorio.inet.mft.management.DeleteAccountTask;
import com.elrorio.inet.mft.management.DeleteDomainTask;
import com.elrorio.inet.mft.management.DeleteGroupTask;
import com.elrorio.inet.mft.management.DeleteMonitorTask;
import com.elrorio.inet.mft.management.DeleteReportTask;
import com.elrorio.inet.mft.management.DeleteResourceTask;
import com.elrorio.inet.mft.management.DomainListRequest;
import com.elrorio.inet.mft.management.EmailConfigRequest;
import com.elrorio.inet.mft.management.GetAccessRulesTask;
import com.elrorio.inet.mft.management.GetAccountsTask;
import com.elrorio.inet.mft.management.GetDirectoryMonitorsTask;
import com.elrorio.inet.mft.management.GroupListRequest;
import com.elrorio.inet.mft.management.KeystoreRequest;
import com.elrorio.inet.mft.management.KickUserTask;
import com.elrorio.inet.mft.management.LicenseRequest;
import com.elrorio.inet.mft.management.GetManagerConfigurationTask;
import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.inet.mft.management.ReportsTask;
import com.elrorio.inet.mft.management.ServiceTask;
import com.elrorio.inet.mft.management.SetAccessRulesTask;
import com.elrorio.inet.mft.management.SetAuthenticationServiceTask;
import com.elrorio.inet.mft.management.SetDatastoreServiceTask;
import com.elrorio.inet.mft.management.SetDomainParametersTask;
import com.elrorio.inet.mft.management.SetEmailServiceConfigurationTask;
import com.elrorio.inet.mft.management.SetEventServiceTask;
import com.elrorio.inet.mft.management.SetKeystoreTask;
import com.elrorio.inet.mft.management.SetLogServiceTask;
import com.elrorio.inet.mft.management.SetManagerConfigurationTask;
import com.elrorio.inet.mft.management.SetPasswordServiceTask;
import com.elrorio.inet.mft.management.SetRestrictionServicesTask;
import com.elrorio.inet.mft.management.SetTransportServicesRequest;
import com.elrorio.inet.mft.management.SetWebConfigRequest;
import com.elrorio.inet.mft.management.StartDomainRequest;
import com.elrorio.inet.mft.management.StartDomainsRequest;
import com.elrorio.inet.mft.management.StatisticsRequest;
import com.elrorio.inet.mft.management.StopDomainRequest;
import com.elrorio.inet.mft.management.StopDomainsRequest;
import com.elrorio.inet.mft.management.StoreReportTask;
import com.elrorio.inet.mft.management.StoreResourceTask;
import com.elrorio.inet.mft.management.TestAuthenticationServiceTask;
import com.elrorio.inet.mft.management.TestDatastoreServiceTask;
import com.elrorio.inet.mft.management.TestLogServiceTask;
import com.elrorio.inet.mft.management.TestResourceTask;
import com.elrorio.inet.mft.management.WebConfigurationRequest;
import com.elrorio.inet.mft.management.client.ClientBootstrap;
import com.elrorio.inet.mft.management.client.ConfigurationEvent;
import com.elrorio.inet.mft.management.client.ConnectEvent;
import com.elrorio.inet.mft.management.client.ConnectRequestEvent;
import com.elrorio.inet.mft.management.client.SessionEvent;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DatastoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.LogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.File;
import java.util.Properties;

public final class ManagerSubsystem {
    /**
     * Created once per instance and shared by every event and task this class builds. getContext
     * returns the same object.
     */
    private final CommonEventContext context;
	/**
	 * Fixed message for the ManagerException thrown by connect, computed at class load by passing
	 * a constant through prepare and then decode.
	 */
	private static final String connectFailure = decode(prepare(""));


    /**
     * Loads the service setup from the file at path. Any exception, including one from reading the
     * file, is wrapped in ManagerException, so callers handle a single checked type.
     */
    public ManagerSubsystem(String path) throws ManagerException {
        context = new CommonEventContext();
        try {
            ClientBootstrap.createServiceFromFile(context, new File(path));
        } catch (Exception e) {
            throw new ManagerException(e);
        }
    }

    /**
     * Same as the path constructor, but takes a configuration already in memory.
     */
    public ManagerSubsystem(ManagerConfiguration configuration) throws ManagerException {
        context = new CommonEventContext();
        try {
            ClientBootstrap.createService(context, configuration);
        } catch (Exception e) {
            throw new ManagerException(e);
        }
    }


    /**
     * Unlike getManagerConfiguration, this does not run a ManagerTask. It dispatches a
     * ConfigurationEvent and reads the configuration from the event that dispatch returns.
     */
    public synchronized ManagerConfiguration getConfiguration() {
        return new ConfigurationEvent(context).dispatch().getConfiguration();
    }

    /**
     * Dispatches a ConnectRequestEvent carrying the configuration and the flag false, and ignores
     * the returned event. It does not go through executeRequest, so no ManagerException is thrown.
     */
    public synchronized void setConfiguration(ManagerConfiguration configuration) {
        new ConnectRequestEvent(context, configuration, false).dispatch();
    }


    public synchronized void connect() throws ManagerException {
        // An existing session makes the call return at once, so calling connect twice does not
        // dispatch a second ConnectEvent.
        if (isConnected()) {
            return;
        }

        try {
            // Listeners get the connected event only after ConnectEvent dispatch has returned
            // without throwing.
            new ConnectEvent(context).dispatch();
            new ManagerConnectedEvent(context, this).fire();
        } catch (Throwable e) {
            // Any Throwable, from the dispatch or from a listener, is reported with only the fixed
            // message. A listener failure therefore also makes connect throw, even though the
            // connection step itself succeeded.
            throw new ManagerException(connectFailure);
        }
    }

    public synchronized void disconnect() {
        // Returns without doing anything when no session is present.
        if (! isConnected()) {
            return;
        }

        try {
            // The session comes from the SessionEvent. The quit message must be sent before
            // session.close, and ServerShutdown and the disconnected event follow the close. If
            // any dispatch throws HandleException, the remaining steps are skipped and the method
            // returns normally.
            SessionEvent sessionEvent = new SessionEvent(context).dispatch();
            SessionContext session = sessionEvent.getSession();
            QuitMsg quitMsg = QuitMsg.createOutgoing(session);
            quitMsg.send();
            session.close();
            new ServerShutdown(context).dispatch();
            new ManagerDisconnectedEvent(context, this).fire();
        } catch (HandleException e) {
            // do nothing
        }
    }

    /**
     * Counts a SessionEvent dispatch that completes as connected, and a HandleException as not
     * connected. connect and disconnect call this while already holding the same lock, which Java
     * monitors allow.
     */
    public synchronized boolean isConnected() {
        try {
            new SessionEvent(context).dispatch();
        } catch (HandleException e) {
            return false;
        }

        return true;
    }


    /**
     * Template for the task methods below: build a task on the shared context, run it through
     * executeRequest, then read the result. A failed task throws before the getter is reached.
     */
    public ManagerConfiguration getManagerConfiguration() throws ManagerException {
        GetManagerConfigurationTask task = new GetManagerConfigurationTask(context);
        executeRequest(task);
        return task.getConfiguration();
    }

    public void setManagerConfiguration(ManagerConfiguration configuration) throws ManagerException {
        SetManagerConfigurationTask task = new SetManagerConfigurationTask(context, configuration);
        executeRequest(task);
    }

    public WebConfiguration getWebConfiguration() throws ManagerException {
        WebConfigurationRequest request = new WebConfigurationRequest(context);
        executeRequest(request);
        return request.getConfiguration();
    }

    public void setWebConfiguration(WebConfiguration configuration) throws ManagerException {
        // Only the configuration is supplied. The other two task arguments are a zero-length
        // TaggedProperties array and a zero-length byte array.
        SetWebConfigRequest request = new SetWebConfigRequest(context, configuration, new TaggedProperties[0], new byte[0]);
        executeRequest(request);
    }

    public EmailServiceConfiguration getEmailServiceConfiguration() throws ManagerException {
        EmailConfigRequest request = new EmailConfigRequest(context);
        executeRequest(request);
        return request.getConfiguration();
    }

    /**
     * The Properties object is passed to the task together with the configuration.
     */
    public void setEmailServiceConfiguration(EmailServiceConfiguration config, Properties properties) throws ManagerException {
        SetEmailServiceConfigurationTask task = new SetEmailServiceConfigurationTask(context, config, properties);
        executeRequest(task);
    }


    public License getLicense() throws ManagerException {
        LicenseRequest licenseRequest = new LicenseRequest(context);
        executeRequest(licenseRequest);
        return licenseRequest.getLicense();
    }


    /**
     * Each of the three keystore getters runs its own KeystoreRequest. Reading certificates,
     * public keys and key pairs therefore takes three separate task runs.
     */
    public CertificateMap getCertificates() throws ManagerException {
        KeystoreRequest request = new KeystoreRequest(context);
        executeRequest(request);
        return request.getCertificates();
    }

    public PublicKeyMap getPublicKeys() throws ManagerException {
        KeystoreRequest request = new KeystoreRequest(context);
        executeRequest(request);
        return request.getPublicKeys();
    }

    public KeyPairMap getPrivateKeys() throws ManagerException {
        KeystoreRequest request = new KeystoreRequest(context);
        executeRequest(request);
        return request.getKeyPairs();
    }

    /**
     * Sends all four key stores together in one task.
     */
    public void setKeys(CertificateMap certificateMap, PublicKeyMap publicKeyMap, KeyPairMap keyPairMap, PgpKeyRingStore pgpKeyRingStore) throws ManagerException {
        SetKeystoreTask task = new SetKeystoreTask(context, certificateMap, publicKeyMap, keyPairMap, pgpKeyRingStore);
        executeRequest(task);
    }

    
    // domain
    public DomainDescriptor[] getAllDomains() throws ManagerException {
        // Returns the array exactly as the request produced it.
        DomainListRequest request = new DomainListRequest(context);
        executeRequest(request);
        return request.getDomains();
    }

    public void addDomain(DomainDescriptor domain) throws ManagerException {
        AddDomainTask task = new AddDomainTask(context, domain);
        executeRequest(task);
    }

    public void deleteDomain(String domainName) throws ManagerException {
        // Domains are removed by name, while addDomain takes a full descriptor.
        DeleteDomainTask task = new DeleteDomainTask(context, domainName);
        executeRequest(task);
    }

    public void setDomainDescription(String domainName, String description) throws ManagerException {
        // Only the description is sent, through SetDomainParametersTask, alongside the domain
        // name.
        SetDomainParametersTask task = new SetDomainParametersTask(context, domainName, description);
        executeRequest(task);
    }

    // domain services
    public void setAuthenticationService(String domainName, AuthenticationServiceDescriptor descriptor) throws ManagerException {
        SetAuthenticationServiceTask task = new SetAuthenticationServiceTask(context, domainName, descriptor);
        executeRequest(task);
    }

    public void testAuthenticationService(ServiceDescriptor descriptor, String username, String password) throws ManagerException {
        // Test methods take a descriptor that is not tied to a domain name. A failed test surfaces
        // as ManagerException from executeRequest.
        TestAuthenticationServiceTask task = new TestAuthenticationServiceTask(context, descriptor, username, password);
        executeRequest(task);
    }

    public void setDatastoreService(String domainName, DatastoreServiceDescriptor descriptor) throws ManagerException {
        SetDatastoreServiceTask task = new SetDatastoreServiceTask(context, domainName, descriptor);
        executeRequest(task);
    }

    public void testDatastoreService(ServiceDescriptor descriptor) throws ManagerException {
        TestDatastoreServiceTask task = new TestDatastoreServiceTask(context, descriptor);
        executeRequest(task);
    }

    public void setLogService(String domainName, LogServiceDescriptor descriptor, LogConfiguration config) throws ManagerException {
        // Sends the log service descriptor and its log configuration together in one task.
        SetLogServiceTask task = new SetLogServiceTask(context, domainName, descriptor, config);
        executeRequest(task);
    }

    public void setPasswordService(String domainName, PasswordServiceDescriptor descriptor) throws ManagerException {
        SetPasswordServiceTask task = new SetPasswordServiceTask(context, domainName, descriptor);
        executeRequest(task);
    }

    public void testLogService(ServiceDescriptor descriptor) throws ManagerException {
        TestLogServiceTask task = new TestLogServiceTask(context, descriptor);
        executeRequest(task);
    }

    public void setTransportServices(String domainName, TransportServiceDescriptor[] descriptors, Configuration[] configs) throws ManagerException {
        // Both arrays are handed to the request as given.
        SetTransportServicesRequest request = new SetTransportServicesRequest(context, domainName, descriptors, configs);
        executeRequest(request);
    }

    public void setRestrictionServices(String domainName, ServiceDescriptor[] descriptors) throws ManagerException {
        // Replaces the domain's restriction services with the given descriptor array in one task.
        SetRestrictionServicesTask task = new SetRestrictionServicesTask(context, domainName, descriptors);
        executeRequest(task);
    }

    public void setEventService(String domainName, ServiceDescriptor descriptor) throws ManagerException {
        SetEventServiceTask task = new SetEventServiceTask(context, domainName, descriptor);
        executeRequest(task);
    }

    public Statistics getStatistics(String domainName) throws ManagerException {
        // Statistics are requested for one named domain at a time.
        StatisticsRequest request = new StatisticsRequest(context, domainName);
        executeRequest(request);
        return request.getStatistics();
    }

    public String getLog(String domainName, int i) throws ManagerException {
        // The int argument is passed to ServiceTask unchanged, and the text comes back from
        // getLog.
        ServiceTask task = new ServiceTask(context, domainName, i);
        executeRequest(task);
        return task.getLog();
    }

    public IPAccessRule[] getAccessRules(String domainName) throws ManagerException {
        GetAccessRulesTask task = new GetAccessRulesTask(context, domainName);
        executeRequest(task);
        // The rules are read through getRules2 on the task.
        return task.getRules2();
    }

    public void setAccessRules(String domainName, IPAccessRule[] rules) throws ManagerException {
        SetAccessRulesTask task = new SetAccessRulesTask(context, domainName, rules);
        executeRequest(task);
    }


    public Account[] getAccounts(String domainName) throws ManagerException {
        GetAccountsTask task = new GetAccountsTask(context, domainName);
        executeRequest(task);
        return task.getAccounts();
    }

    public void addAccount(String domainName, Account account) throws ManagerException {
        // Adding an account uses AccountTask, which receives the domain name and the account
        // object.
        AccountTask request = new AccountTask(context, domainName, account);
        executeRequest(request);
    }

    public void deleteAccount(String domainName, String username) throws ManagerException {
        DeleteAccountTask request = new DeleteAccountTask(context, domainName, username);
        executeRequest(request);
    }

    public Group[] getGroups(String domainName) throws ManagerException {
        GroupListRequest request = new GroupListRequest(context, domainName);
        executeRequest(request);
        // The groups are read through getGroups2 on the request.
        return request.getGroups2();
    }

    public void addGroup(String domainName, Group group) throws ManagerException {
        AddGroupTask request = new AddGroupTask(context, domainName, group);
        executeRequest(request);
    }

    public void deleteGroup(String domainName, String groupName) throws ManagerException {
        DeleteGroupTask request = new DeleteGroupTask(context, domainName, groupName);
        executeRequest(request);
    }

    public void kickUser(String domainName, String username, boolean kickAll) throws ManagerException {
        // The kickAll flag is forwarded to the task unchanged.
        KickUserTask request = new KickUserTask(context, domainName, username, kickAll);
        executeRequest(request);
    }

    public Report[] getReports(String domainName) throws ManagerException {
        ReportsTask request = new ReportsTask(context, domainName);
        executeRequest(request);
        return request.getReports();
    }

    public void addReport(String domainName, Report report) throws ManagerException {
        // Storing a report goes through StoreReportTask, and deleteReport removes one by name.
        StoreReportTask request = new StoreReportTask(context, domainName, report);
        executeRequest(request);
    }

    public void deleteReport(String domainName, String reportName) throws ManagerException {
        DeleteReportTask request = new DeleteReportTask(context, domainName, reportName);
        executeRequest(request);
    }

    public void addResource(String domainName, ResourceDescriptor resource) throws ManagerException {
        // Resources are stored with a full descriptor and removed by name. testResource takes a
        // descriptor with no domain name.
        StoreResourceTask request = new StoreResourceTask(context, domainName, resource);
        executeRequest(request);
    }

    public void deleteResource(String domainName, String resourceName) throws ManagerException {
        DeleteResourceTask request = new DeleteResourceTask(context, domainName, resourceName);
        executeRequest(request);
    }

    public void testResource(ResourceDescriptor descriptor) throws ManagerException {
        TestResourceTask request = new TestResourceTask(context, descriptor);
        executeRequest(request);
    }

    public void addDirectoryMonitor(String domainName, DirectoryMonitor monitor) throws ManagerException {
        // Directory monitors follow the same pattern: add with an object, delete by name, list per
        // domain.
        AddMonitorTask request = new AddMonitorTask(context, domainName, monitor);
        executeRequest(request);
    }

    public void deleteDirectoryMonitor(String domainName, String monitorName) throws ManagerException {
        DeleteMonitorTask request = new DeleteMonitorTask(context, domainName, monitorName);
        executeRequest(request);
    }

    public DirectoryMonitor[] getDirectoryMonitors(String domainName) throws ManagerException {
        GetDirectoryMonitorsTask request = new GetDirectoryMonitorsTask(context, domainName);
        executeRequest(request);
        return request.getMonitors();
    }

    public void startAllDomains() throws ManagerException {
        // Starts every domain with one request. startDomain handles a single named domain.
        StartDomainsRequest request = new StartDomainsRequest(context);
        executeRequest(request);
    }

    public void startDomain(String domainName) throws ManagerException {
        StartDomainRequest request = new StartDomainRequest(context, domainName);
        executeRequest(request);
    }

    public void stopAllDomains() throws ManagerException {
        // Stops every domain with one request. stopDomain handles a single named domain.
        StopDomainsRequest request = new StopDomainsRequest(context);
        executeRequest(request);
    }

    public void stopDomain(String domainName) throws ManagerException {
        StopDomainRequest request = new StopDomainRequest(context, domainName);
        executeRequest(request);
    }


    public synchronized void executeRequest(ManagerTask task) throws ManagerException {
        // Runs the task on the calling thread. Because this method is synchronized, tasks from
        // different threads run one at a time per instance, and they are also excluded while
        // connect, disconnect or the configuration methods hold the same lock.
        task.run();
        // Failure is read from getError after run returns. A non-null error is wrapped in
        // ManagerException, and a null error means success.
        Throwable error = task.getError();
        if (error != null) {
            throw new ManagerException(error);
        }
    }

    /**
     * Returns the one context that every event and task here uses.
     */
    public synchronized CommonEventContext getContext() {
        return context;
    }

    /**
     * Only a one-character input is changed here, with its character XORed with 0x18. Inputs of
     * any other length pass through as they are.
     */
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x18;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five fixed keys, chosen by index modulo 5, so index
     * 0 uses 52 and index 5 uses 52 again. Returns the interned string.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
