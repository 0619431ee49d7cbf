/*
 * Boots the server. main registers the BouncyCastle provider and builds the one instance. The
 * private constructor starts a shared transactional file manager, then creates, in a fixed order,
 * the licensing, keystore, web, settings, domain, security, manager, email, failover, quota and
 * lost-password components; each gets this context, and persisted settings are read through an
 * encrypted file source that goes through the shared file manager. The constructor fires
 * ApplicationInitEvent last and start then fires ApplicationStartedEvent, so listeners always see
 * init before started. Daemon timers run periodic tasks, and a shutdown hook runs
 * ApplicationShutdownTask, while stopFileManager stops the shared manager.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.CryptoParameters;
import com.elrorio.inet.DefaultMessageFactory;
import com.elrorio.inet.DiffieHellmanExchange2;
import com.elrorio.inet.NullCipher2;
import com.elrorio.inet.PacketFactory;
import com.elrorio.inet.PassThroughTransformer;
import com.elrorio.inet.BufferFactory;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.inet.mft.resources.FtpResourceFactory;
import com.elrorio.inet.mft.resources.SftpResourceFactory;
import com.elrorio.inet.mft.resources.WebDavResourceFactory;
import com.elrorio.inet.mft.transport.web.accounts.password.ResetLostPasswordService;
import com.elrorio.inet.mft.workflow.AbortedDownloadTriggerFactory;
import com.elrorio.inet.mft.workflow.ActionEventDispatcher;
import com.elrorio.inet.mft.workflow.ActionRequestHandler;
import com.elrorio.inet.mft.workflow.ActionTaskDispatcher;
import com.elrorio.inet.mft.workflow.BooleanVariableSubstitutor;
import com.elrorio.inet.mft.workflow.ByteParser;
import com.elrorio.inet.mft.workflow.CommandTaskDispatcher;
import com.elrorio.inet.mft.workflow.ConditionWorkflowFactory;
import com.elrorio.inet.mft.workflow.ConnectionCloseHandlerFactory;
import com.elrorio.inet.mft.workflow.ConnectionErrorHandlerFactory;
import com.elrorio.inet.mft.workflow.ConnectionHandlerFactory;
import com.elrorio.inet.mft.workflow.DatabaseTaskFactory;
import com.elrorio.inet.mft.workflow.DefaultWorkflowFactory;
import com.elrorio.inet.mft.workflow.DisconnectTaskFactory;
import com.elrorio.inet.mft.workflow.DownloadTriggerFactory;
import com.elrorio.inet.mft.workflow.EmailTaskFactory;
import com.elrorio.inet.mft.workflow.ErrorTaskFactory;
import com.elrorio.inet.mft.workflow.ExecutionWorkflowFactory;
import com.elrorio.inet.mft.workflow.FileHandlerFactory;
import com.elrorio.inet.mft.workflow.FileTaskFactory;
import com.elrorio.inet.mft.workflow.IntParser;
import com.elrorio.inet.mft.workflow.LogTriggerFactory;
import com.elrorio.inet.mft.workflow.LogoutTriggerFactory;
import com.elrorio.inet.mft.workflow.LongParser;
import com.elrorio.inet.mft.workflow.MonitorTriggerFactory;
import com.elrorio.inet.mft.workflow.MonitorWorkflowFactory;
import com.elrorio.inet.mft.workflow.NodeServiceWorkflowFactory;
import com.elrorio.inet.mft.workflow.NodeTaskWorkflowFactory;
import com.elrorio.inet.mft.workflow.NodeWorkflowFactory;
import com.elrorio.inet.mft.workflow.NotificationWorkflowFactory;
import com.elrorio.inet.mft.workflow.PasswordChangedTriggerFactory;
import com.elrorio.inet.mft.workflow.ProcessTaskDispatcher;
import com.elrorio.inet.mft.workflow.ProxySessionWorkflowFactory;
import com.elrorio.inet.mft.workflow.ProxyWorkflowFactory;
import com.elrorio.inet.mft.workflow.QuotaExceededActionFactory;
import com.elrorio.inet.mft.workflow.QuotaExceededTriggerFactory;
import com.elrorio.inet.mft.workflow.QuotaTriggerFactory;
import com.elrorio.inet.mft.workflow.ReplyTriggerFactory;
import com.elrorio.inet.mft.workflow.ScheduleEventFactory;
import com.elrorio.inet.mft.workflow.ScheduleHandlerFactory;
import com.elrorio.inet.mft.workflow.ScheduleWorkflowFactory;
import com.elrorio.inet.mft.workflow.ScriptTaskDispatcher;
import com.elrorio.inet.mft.workflow.ServiceTriggerFactory;
import com.elrorio.inet.mft.workflow.ServiceWorkflowFactory;
import com.elrorio.inet.mft.workflow.SessionBindingFactory;
import com.elrorio.inet.mft.workflow.SessionHandlerFactory;
import com.elrorio.inet.mft.workflow.SessionWorkflowFactory;
import com.elrorio.inet.mft.workflow.ShortValueType;
import com.elrorio.inet.mft.workflow.StateWorkflowFactory;
import com.elrorio.inet.mft.workflow.StatusWorkflowFactory;
import com.elrorio.inet.mft.workflow.StringValueType;
import com.elrorio.inet.mft.workflow.TimerHandlerFactory;
import com.elrorio.inet.mft.workflow.TransferBindingFactory;
import com.elrorio.inet.mft.workflow.TransferHandlerFactory;
import com.elrorio.inet.mft.workflow.TransferWorkflowFactory;
import com.elrorio.inet.mft.workflow.UploadHandlerFactory;
import com.elrorio.inet.mft.workflow.VariableWorkflowFactory;
import com.elrorio.inet.util.ssl.SSLContextTools;
import com.elrorio.util.application.ApplicationInitEvent;
import com.elrorio.util.application.ApplicationStartedEvent;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.CipherStreamConverter;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.serialization.JdkLoggerFacade;
import com.elrorio.util.serialization.TransactedFileSource;
import com.elrorio.util.serialization.XmlFile;
import com.elrorio.util.serialization.XmlFileFactory;

import java.io.File;
import java.io.IOException;
import java.security.Security;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.transaction.file.FileResourceManager;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Final, and the constructor is private, so only main creates an instance. That instance is the
 * event context handed to every component built below, and none of those components is kept in a
 * field.
 */
public final class ServerApplication extends CommonEventContext {

    /**
     * Each named constant is built once during class initialisation by running a literal through
     * toKeyedChars and then decodeString, and the result is interned. Static fields initialise in
     * textual order, so a constant is only usable by initialisers placed after it.
     */
    private static final String dbDriversPath = decodeString(toKeyedChars(""));
    private static final String licenseFile = decodeString(toKeyedChars(""));
    private static final String heartbeatName = decodeString(toKeyedChars(""));
    private static final String keystoreFile = decodeString(toKeyedChars(""));
    private static final String certificateFile = decodeString(toKeyedChars(""));
    private static final String publicKeyFile = decodeString(toKeyedChars(""));
    private static final String keystorePropertyName = decodeString(toKeyedChars(""));
    private static final String keyPairFile = decodeString(toKeyedChars(""));
    private static final String webConfigFileName = decodeString(toKeyedChars(""));
    private static final String keystorePassword = decodeString(toKeyedChars(""));
    private static final String descriptorName = decodeString(toKeyedChars(""));
    private static final String emailConfigFile = decodeString(toKeyedChars(""));
    private static final String emailPropertiesFile = decodeString(toKeyedChars(""));
    private static final String managerConfigFile = decodeString(toKeyedChars(""));
    private static final String managerAddress = decodeString(toKeyedChars(""));
    private static final String quotaFile = decodeString(toKeyedChars(""));
    private static final String sslConfigName = decodeString(toKeyedChars(""));
    private static final String securityFile = decodeString(toKeyedChars(""));
    private static final String failoverFile = decodeString(toKeyedChars(""));
    private static final String failoverName = decodeString(toKeyedChars(""));
    private static final String lostPasswordFile = decodeString(toKeyedChars(""));
    private static final String tempDirName = decodeString(toKeyedChars(""));
    private static final String unusedName = decodeString(toKeyedChars(""));
    private static final String webConfigName = decodeString(toKeyedChars(""));
    private static final String auditLogDirectory = decodeString(toKeyedChars(""));
    private static final String domainsName = decodeString(toKeyedChars(""));
    private static final String productName = decodeString(toKeyedChars(""));
    /**
     * A plain literal, not passed through the helpers. initWebService gives it as the first
     * argument of TaggedPropertiesStore.
     */
    private static final String EMPTY = "";
    private static final String webOwnerName = decodeString(toKeyedChars(""));
    private static final String webTypeName = decodeString(toKeyedChars(""));
    private static final String webFileName = decodeString(toKeyedChars(""));
    private static final String accountAuthName = decodeString(toKeyedChars(""));
    private static final String dbAccessName = decodeString(toKeyedChars(""));
    private static final String dbAuthName = decodeString(toKeyedChars(""));
    private static final String ldapAuthName = decodeString(toKeyedChars(""));
    private static final String ldapAuth2Name = decodeString(toKeyedChars(""));
    private static final String serverEventName = decodeString(toKeyedChars(""));
    private static final String databaseLogName = decodeString(toKeyedChars(""));
    private static final String fileLogName = decodeString(toKeyedChars(""));
    private static final String dbStoreName = decodeString(toKeyedChars(""));
    private static final String fileStoreName = decodeString(toKeyedChars(""));
    private static final String ftpName = decodeString(toKeyedChars(""));
    private static final String sftpName = decodeString(toKeyedChars(""));
    private static final String httpName = decodeString(toKeyedChars(""));
    private static final String webDavName = decodeString(toKeyedChars(""));
    private static final String eventServiceName = decodeString(toKeyedChars(""));
    private static final String resourceHandlerName = decodeString(toKeyedChars(""));
    private static final String resourceServiceName = decodeString(toKeyedChars(""));
    private static final String accessRulesName = decodeString(toKeyedChars(""));
    private static final String accountAuthzName = decodeString(toKeyedChars(""));
    private static final String accountTemplateName = decodeString(toKeyedChars(""));
    private static final String ipAuthName = decodeString(toKeyedChars(""));
    private static final String dbAccessHandlerName = decodeString(toKeyedChars(""));
    private static final String maxIpConnName = decodeString(toKeyedChars(""));
    private static final String maxFileDownloadName = decodeString(toKeyedChars(""));
    private static final String maxFileUploadName = decodeString(toKeyedChars(""));
    private static final String maxSessionDlName = decodeString(toKeyedChars(""));
    private static final String maxSessionUlName = decodeString(toKeyedChars(""));
    private static final String maxDownloadsName = decodeString(toKeyedChars(""));
    private static final String maxUploadsName = decodeString(toKeyedChars(""));
    private static final String maxTransfersName = decodeString(toKeyedChars(""));
    private static final String maxSessionHandlerName = decodeString(toKeyedChars(""));
    private static final String statsName = decodeString(toKeyedChars(""));
    private static final String passwordName = decodeString(toKeyedChars(""));
    private static final String unusedLabel = decodeString(toKeyedChars(""));
    private static final String managerKey = decodeString(toKeyedChars(""));
    /**
     * Message table filled by the static block below. Index 33 feeds both the License and a
     * registry entry, indices 3 to 29 name the SSH algorithm entries, 0 to 2 name loggers, 1 is
     * the startup failure message and 36 is the stop failure text.
     */
    private static final String[] messages;

    static {
        // Exactly 37 slots, indices 0 to 36. Each is read by a fixed index elsewhere, so adding or
        // reordering entries means changing every use.
        String[] strings = new String[37];
        strings[0] = decodeString(toKeyedChars(""));
        strings[1] = decodeString(toKeyedChars(""));
        strings[2] = decodeString(toKeyedChars(""));
        strings[3] = decodeString(toKeyedChars(""));
        strings[4] = decodeString(toKeyedChars(""));
        strings[5] = decodeString(toKeyedChars(""));
        strings[6] = decodeString(toKeyedChars(""));
        strings[7] = decodeString(toKeyedChars(""));
        strings[8] = decodeString(toKeyedChars(""));
        strings[9] = decodeString(toKeyedChars(""));
        strings[10] = decodeString(toKeyedChars(""));
        strings[11] = decodeString(toKeyedChars(""));
        strings[12] = decodeString(toKeyedChars(""));
        strings[13] = decodeString(toKeyedChars(""));
        strings[14] = decodeString(toKeyedChars(""));
        strings[15] = decodeString(toKeyedChars(""));
        strings[16] = decodeString(toKeyedChars(""));
        strings[17] = decodeString(toKeyedChars(""));
        strings[18] = decodeString(toKeyedChars(""));
        strings[19] = decodeString(toKeyedChars(""));
        strings[20] = decodeString(toKeyedChars(""));
        strings[21] = decodeString(toKeyedChars(""));
        strings[22] = decodeString(toKeyedChars(""));
        strings[23] = decodeString(toKeyedChars(""));
        strings[24] = decodeString(toKeyedChars(""));
        strings[25] = decodeString(toKeyedChars(""));
        strings[26] = decodeString(toKeyedChars(""));
        strings[27] = decodeString(toKeyedChars(""));
        strings[28] = decodeString(toKeyedChars(""));
        strings[29] = decodeString(toKeyedChars(""));
        strings[30] = decodeString(toKeyedChars(""));
        strings[31] = decodeString(toKeyedChars(""));
        strings[32] = decodeString(toKeyedChars(""));
        strings[33] = decodeString(toKeyedChars(""));
        strings[34] = decodeString(toKeyedChars(""));
        strings[35] = decodeString(toKeyedChars(""));
        strings[36] = decodeString(toKeyedChars(""));
        // Assigned only after all slots are filled, so no initialiser sees a partly built table.
        messages = strings;
    }

    /**
     * Depends on messages already being assigned. Moving this field above the static block that
     * fills messages would make messages[33] throw NullPointerException during class
     * initialisation.
     */
    private static final License license = new License(productName, messages[33], messages[33], null, null);
    /**
     * Set in the following static block and later handed to LicenseManager. It is a separate
     * SftpClassRegistry from the one initLicenseService registers under messages[33].
     */
    private static final ClassListProvider classProvider;

    static {
        classProvider = new SftpClassRegistry();
    }

    /**
     * Key material, used in A/B pairs. Each pair goes to one createBlowfishConverter or
     * XmlFileFactory call, so each settings file is encrypted with its own pair, except the email
     * pair, which serves both email files. Changing a pair makes files already written with it
     * unreadable.
     */
    private static final byte[] failoverKeyA = new byte[0];
    private static final byte[] failoverKeyB = new byte[0];
    private static final byte[] httpKeyA = new byte[0];
    private static final byte[] httpKeyB = new byte[0];
    private static final byte[] accountQuotaKeyA = new byte[0];
    private static final byte[] accountQuotaKeyB = new byte[0];
    private static final byte[] emailKeyA = new byte[0];
    private static final byte[] emailKeyB = new byte[0];
    private static final byte[] factoryKeyA = new byte[0];
    private static final byte[] factoryKeyB = new byte[0];
    private static final byte[] securityKeyA = new byte[0];
    private static final byte[] securityKeyB = new byte[0];
    private static final byte[] lostPasswordKeyA = new byte[0];
    private static final byte[] lostPasswordKeyB = new byte[0];

    /**
     * Used twice: as the period of the garbage-collection task and as the timeout for stopping the
     * file manager. Changing it alters both.
     */
    private static final long shutdownTimeoutMillis = 5000;
    /**
     * Shared by every TransactedFileSource and XmlFileFactory created here. It must be started
     * before any of them is built, which is why the constructor starts it first.
     */
    private final FileResourceManager fileManager;
    /**
     * Daemon timer, so it never keeps the JVM alive by itself.
     */
    private Timer gcTimer;
    /**
     * One char array per keystore file. The constructor turns each into the single-key Blowfish
     * converter for one of the four keystore sources.
     */
    private static final char[] keystoreCharsA =
            decodeString(toKeyedChars("")).toCharArray();
    private static final char[] keystoreCharsB =
            decodeString(toKeyedChars("")).toCharArray();
    private static final char[] keystoreCharsC =
            decodeString(toKeyedChars("")).toCharArray();
    private static final char[] keystoreCharsD =
            decodeString(toKeyedChars("")).toCharArray();

    public static void main(String[] args) throws Exception {
    	// Registered before anything else runs, so that provider lookups made while the
    	// constructor builds ciphers and SSL defaults can find it.
    	Security.addProvider(new BouncyCastleProvider());
        // Logger named by messages[0], which is why the message table must be ready before main
        // runs. Class initialisation guarantees this.
        Logger logger = Logger.getLogger(messages[0]);
        try {
            // Any exception from the constructor or start is caught and logged at SEVERE with
            // messages[1]. main then returns normally and does not rethrow it.
            new ServerApplication().start();
        } catch (Exception e) {
            logger.log(Level.SEVERE, messages[1], e);
        }
    }


    /**
     * Order matters: the file manager must be running before any transacted source, and SSL
     * defaults are set before the web and manager servers are created. The init event is fired
     * last, so every listener registered by the components below receives it.
     */
    private ServerApplication() throws Exception {
        // the store directory is the root, since the transacted files are named by absolute paths
        fileManager = new FileResourceManager(
            File.separator, tempDirName, false,
            new JdkLoggerFacade(messages[2])
        );
        // Started before the first TransactedFileSource is created; the sources below all depend
        // on a running manager.
        fileManager.start();
        SSLContextTools.initDefaults(sslConfigName);
        new DBDriversService(this, new TransactedFileSource(new File(dbDriversPath), fileManager));
        initLicenseService();
        // Four keystore-related files, each wrapped in its own converter keyed by one of
        // keystoreCharsA to D. All four share the transactional file manager, and the property
        // name comes last.
        new KeystoreService(this,
            new TransactedFileSource(
                new File(keystoreFile), CipherStreamConverter.createBlowfishConverter(keystoreCharsA), fileManager),
            new TransactedFileSource(
                new File(certificateFile), CipherStreamConverter.createBlowfishConverter(keystoreCharsB), fileManager),
            new TransactedFileSource(
                new File(publicKeyFile), CipherStreamConverter.createBlowfishConverter(keystoreCharsC), fileManager),
            new TransactedFileSource(
                new File(keyPairFile), CipherStreamConverter.createBlowfishConverter(keystoreCharsD), fileManager),
            keystorePropertyName
        );
        initWebService();
        // The true flag and auditLogDirectory are passed straight through; what the flag controls
        // is decided inside ApplicationSettingsLoader.
        new ApplicationSettingsLoader(this, auditLogDirectory, true);
        // Runs the whole service-factory and restriction setup before DomainManager is created.
        initDomainManager();
        new SecurityServiceManager(this,
            new XmlFile(new TransactedFileSource(
                new File(securityFile), CipherStreamConverter.createBlowfishConverter(securityKeyA, securityKeyB), fileManager
            ))
        );
        new ManagerServer(this,
            managerAddress, managerKey, new ManagerConfigurationFile(managerConfigFile, fileManager)
        );
        // Both email files use the same emailKeyA/emailKeyB pair, unlike the other settings files.
        new EmailServiceManager(this,
            new XmlFile(new TransactedFileSource(
                new File(emailConfigFile), CipherStreamConverter.createBlowfishConverter(emailKeyA, emailKeyB), fileManager
            )),
            new XmlFile(new TransactedFileSource(
                new File(emailPropertiesFile), CipherStreamConverter.createBlowfishConverter(emailKeyA, emailKeyB), fileManager
            ))
        );
        // Receives managerKey as well, the same value ManagerServer was given above.
        new FailoverServiceHandler(this,
            new XmlFile(new TransactedFileSource(
                new File(failoverFile), CipherStreamConverter.createBlowfishConverter(failoverKeyA, failoverKeyB), fileManager
            )), failoverName, managerKey
        );
        new AccountQuotaManager(this,
            new XmlFile(new TransactedFileSource(
                new File(quotaFile), CipherStreamConverter.createBlowfishConverter(accountQuotaKeyA, accountQuotaKeyB), fileManager
            ))
        );
        new ResetLostPasswordService(this,
            new XmlFile(new TransactedFileSource(
                new File(lostPasswordFile), CipherStreamConverter.createBlowfishConverter(lostPasswordKeyA, lostPasswordKeyB), fileManager
            ))
        );
        // Created here rather than in the field initialiser, then scheduled at once. It is daemon,
        // so the JVM can still exit while it runs.
        gcTimer = new Timer(true);
        scheduleGcTimer();
        setShutdownHook();
        // Fired as the final step of construction; ApplicationStartedEvent follows only when main
        // calls start.
        new ApplicationInitEvent(this).fire();
    }

    /**
     * Loads the license file, then adds product, local-host and license checks. It fills the
     * PermissionRegistry before LicenseManager is created, and starts the heartbeat task last.
     */
    private void initLicenseService() throws IOException {
        new LicenseLoader(this, licenseFile);
        new ProductPermissionChecker(this, productName);
        new LocalHostAccessHandler(this);
        new LicenseChecker(this);
        PermissionRegistry registry = new PermissionRegistry(this);
        // Registrations are keyed by message-table entries. Index 33 is the same value the static
        // License was built with.
        registry.register        (messages[33], new SftpClassRegistry());
        registry.register        (messages[32], new ClassCatalog());
        registry.register        (messages[35], new MessageClassRegistry());
        registry.register        (messages[34], new ServerEvent());
        registry.register        (messages[31], new ServerClassList());
        registry.register        (messages[30], new DefaultClassPolicy());
        new LicenseManager(this, license, classProvider);
        new SftpHeartbeatTask(this, heartbeatName);
    }

    /**
     * The web properties store shares httpName with the HttpServiceManager created later in
     * initServiceFactories.
     */
    private void initWebService() throws Exception {
        TaggedPropertiesStore store = new TaggedPropertiesStore(
            EMPTY, httpName, webConfigName, webOwnerName, webTypeName, webFileName
        );
        new WebServerManager(this, store, keystorePassword, new WebConfigurationFile(webConfigFileName, fileManager));
    }

    /**
     * Creates the management and test handlers, then all service factories, then the restrictions,
     * and DomainManager last, after everything else it is built alongside.
     */
    private void initDomainManager() throws IOException {
        new ManagementServerHandler(this);
        new ServiceTestHandler(this);
        initServiceFactories();
        initRestrictions();
        new DomainManager(this, domainsName, descriptorName);
    }

    private void initServiceFactories() {
        // Single factory keyed by factoryKeyA/B, shared by every service below. Only
        // HttpServiceManager also gets a second factory with its own httpKeyA/B pair.
        XmlFileFactory factory = new XmlFileFactory(fileManager, factoryKeyA, factoryKeyB);
        new AccountAuthenticationServiceHandler(this, accountAuthName, factory);
        new DbAccessAuthenticationService(this, dbAccessName, factory);
        new DbAuthenticationService(this, dbAuthName, factory);
        new LdapAuthenticationHandler(this, ldapAuthName, factory);
        new LdapAuthenticationHandler2(this, ldapAuth2Name, factory);
        new CustomAuthenticationService(this, serverEventName, factory);
        // Unlike its neighbours, this handler gets an extra true argument.
        new DatabaseLogServiceHandler(this, databaseLogName, factory, true);
        new FileLogServiceHandler(this, fileLogName, factory);
        new WebConfigurationProvider(this, dbStoreName, factory);
        new FileStoreServiceHandler(this, fileStoreName, factory);
        new FtpServiceManager(this, ftpName, factory);
        // SSH algorithm setup runs between the FTP and HTTP managers.
        initSftpServiceFactory(factory);
        new HttpServiceManager(this, httpName, factory, new XmlFileFactory(fileManager, httpKeyA, httpKeyB));
        new WebDavServiceManager(this, webDavName, factory);
        // Builds all workflow parts before ResourceSettingsService; the event service itself is
        // created at the end of that method.
        initEventProcessingService(factory);
        new ResourceSettingsService(this, resourceHandlerName, factory);
        initResourceServiceFactory(factory);
        new AccessRulesManager(this, accessRulesName, factory);
        new AccountAuthorizationServiceHandler(this, accountAuthzName, factory);
        new AccountTemplateService(this, accountTemplateName, factory);
        new IPAuthorizationHandler(this, ipAuthName, factory);
        new ReportServiceHandler(this, dbAccessHandlerName, factory);
        new MaxIPConnectionsService(this, maxIpConnName, factory);
        new MaxFileDownloadSizeService(this, maxFileDownloadName, factory);
        new MaxFileUploadSizeHandler(this, maxFileUploadName, factory);
        new MaxSessionDownloadsPermissionHandler(this, maxSessionDlName, factory);
        new MaxSessionUploadsServiceHandler(this, maxSessionUlName, factory);
        new MaxDownloadsServiceHandler(this, maxDownloadsName, factory);
        new MaxUploadsServiceHandler(this, maxUploadsName, factory);
        new MaxTransfersServiceHandler(this, maxTransfersName, factory);
        new MaxConnectionsHandler(this, maxSessionHandlerName, factory);
        new StatisticsManagementService(this, statsName, factory);
        new PasswordService(this, passwordName, factory);
    }

    /**
     * Value types and parsers are created first, then triggers, workflows and task dispatchers.
     * EventService comes last and is the only one of these given the data file factory.
     */
    private void initEventProcessingService(DataFileFactory factory) {
        new BooleanVariableSubstitutor(this);
        new ByteParser(this);
        new IntParser(this);
        new LongParser(this);
        new ShortValueType(this);
        new StringValueType(this);
        new ActionRequestHandler(this);
        new MonitorTriggerFactory(this);
        new ProcessTaskDispatcher(this);
        new QuotaTriggerFactory(this);
        new ServiceTriggerFactory(this);
        new NodeWorkflowFactory(this);
        new NodeServiceWorkflowFactory(this);
        new NodeTaskWorkflowFactory(this);
        new FileHandlerFactory(this);
        new StateWorkflowFactory(this);
        new ConditionWorkflowFactory(this);
        new StatusWorkflowFactory(this);
        new SessionBindingFactory(this);
        new SessionHandlerFactory(this);
        new AbortedDownloadTriggerFactory(this);
        new PasswordChangedTriggerFactory(this);
        new QuotaExceededTriggerFactory(this);
        new ExecutionWorkflowFactory(this);
        new MonitorWorkflowFactory(this);
        new ScheduleWorkflowFactory(this);
        new ScheduleHandlerFactory(this);
        new TimerHandlerFactory(this);
        new DatabaseTaskFactory(this);
        new EmailTaskFactory(this);
        new FileTaskFactory(this);
        new ActionTaskDispatcher(this);
        new ScriptTaskDispatcher(this);
        new CommandTaskDispatcher(this);
        new LogTriggerFactory(this);
        new ReplyTriggerFactory(this);
        new SessionWorkflowFactory(this);
        new ProxyWorkflowFactory(this);
        new ProxySessionWorkflowFactory(this);
        new ScheduleEventFactory(this);
        new TransferBindingFactory(this);
        new TransferHandlerFactory(this);
        new UploadHandlerFactory(this);
        new QuotaExceededActionFactory(this);
        new TransferWorkflowFactory(this);
        new NotificationWorkflowFactory(this);
        new ActionEventDispatcher(this);
        new ConnectionHandlerFactory(this);
        new ConnectionCloseHandlerFactory(this);
        new ConnectionErrorHandlerFactory(this);
        new DisconnectTaskFactory(this);
        new ErrorTaskFactory(this);
        new VariableWorkflowFactory(this);
        new ServiceWorkflowFactory(this);
        new DownloadTriggerFactory(this);
        new LogoutTriggerFactory(this);
        new DefaultWorkflowFactory(this);
        new EventService(this, eventServiceName, factory);
    }

    /**
     * All three resource factories exist before ResourceServiceHandler, the only one here given
     * the data file factory.
     */
    private void initResourceServiceFactory(DataFileFactory factory) {
        new FtpResourceFactory(this);
        new SftpResourceFactory(this);
        new WebDavResourceFactory(this);
        new ResourceServiceHandler(this, resourceServiceName, factory);
    }

    /**
     * Registers one key exchange, thirteen ciphers, three MACs and two host-key entries on the
     * SFTP manager. Each call takes a name from the message table, an implementation and a boolean
     * flag.
     */
    private void initSftpServiceFactory(DataFileFactory factory) {
    	
        SftpServiceManager manager = new SftpServiceManager(this, sftpName, factory);
        // DH exchange built from the library's default generator and prime. messages[5] is also
        // passed to every CryptoParameters and PacketFactory below.
        manager.addKeyExchange(
                messages[9], new DiffieHellmanExchange2(
                        DiffieHellmanExchange2.DEFAULT_GENERATOR, DiffieHellmanExchange2.DEFAULT_PRIME, messages[5]
                ), true
        );
        // Only this cipher and the next pass true; the other eleven pass false.
        manager.addCipher(
            messages[15], new CryptoParameters(messages[19], messages[5], 16, 8), true
        );
        manager.addCipher(
            messages[17], new CryptoParameters(messages[3], messages[5], 24, 8), true
        );
        // Same algorithm and sizes as the messages[25] entry below; only the registered name
        // differs.
        manager.addCipher(
            messages[14], new CryptoParameters(messages[29], messages[5], 32, 16), false
        );
        manager.addCipher(
            messages[25], new CryptoParameters(messages[29], messages[5], 32, 16), false
        );
        manager.addCipher(
            messages[7], new CryptoParameters(messages[16], messages[5], 32, 16), false
        );
        manager.addCipher(
            messages[28], new CryptoParameters(messages[16], messages[5], 24, 16), false
        );
        manager.addCipher(
            messages[12], new CryptoParameters(messages[16], messages[5], 16, 16), false
        );
        manager.addCipher(
            messages[6], new CryptoParameters(messages[21], messages[5], 32, 16), false
        );
        manager.addCipher(
            messages[4], new CryptoParameters(messages[21], messages[5], 24, 16), false
        );
        manager.addCipher(
            messages[13], new CryptoParameters(messages[21], messages[5], 16, 16), false
        );
        manager.addCipher(
            messages[22], new CryptoParameters(messages[24], messages[5], 16, 8), false
        );
        manager.addCipher(
            messages[8], new CryptoParameters(messages[23], messages[5], 16, 8), false
        );
        // messages[27] is reused as the name of this cipher, the MAC and the second host key, so
        // the same name appears in three separate lists.
        manager.addCipher(
            messages[27], new NullCipher2(), false
        );
        // The two PacketFactory entries pass true and differ in algorithm name and the size
        // argument, 20 versus 16; the pass-through MAC passes false.
        manager.addMac(
            messages[20], new PacketFactory(messages[10], messages[5], 20), true
        );
        manager.addMac(
            messages[11], new PacketFactory(messages[18], messages[5], 16), true
        );
        manager.addMac(
            messages[27], new PassThroughTransformer(), false
        );
        // Both host-key entries pass true.
        manager.addHostKey(messages[26], new BufferFactory(), true);
        manager.addHostKey(messages[27], new DefaultMessageFactory(), true);
        
    }

    private void initRestrictions() {
        new ServiceDenialFilter(this);
        new EventPermissionGuard(this);
        new ClassDenialHandler(this);
        new RuntimeFlags(this);
    }

    private void scheduleGcTimer() {
        // First run after 60000 ms, then every shutdownTimeoutMillis (5000 ms).
        gcTimer.schedule(new GarbageCollectionTask(this), 60000, shutdownTimeoutMillis);
    }

    /**
     * Called only after construction succeeds. The one-second timer is daemon and not kept, so it
     * cannot be cancelled from here.
     */
    private void start() {
        new ApplicationStartedEvent(this).fire();
        new Timer(true).schedule(new CurrentTimeTimerTask(this), 1000, 1000);
    }

    private void setShutdownHook() {
        // The hook thread runs ApplicationShutdownTask with this context when the JVM shuts down.
        Runtime.getRuntime().addShutdownHook(new Thread(new ApplicationShutdownTask(this)));
    }

    /**
     * Package-private, so other classes in this package can reach it. The stop waits up to
     * shutdownTimeoutMillis; any exception is swallowed and only messages[36] is printed to
     * standard output, without the exception.
     */
    void stopFileManager() {
        try {
            fileManager.stop(0, shutdownTimeoutMillis);
        } catch (Exception e) {
            System.out.println(messages[36]); //NON-NLS
        }
    }

    /**
     * Changes the input only when it has exactly one character, XORing it with 68. decodeString
     * then XORs index 0 with 83, so a one-character input ends up XORed with 68 ^ 83 = 23. Longer
     * inputs pass through unchanged.
     */
    private static char[] toKeyedChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 68;
        }
        return chars;
    }

    // Reverses the position-keyed XOR applied to the string constants.
    private static String decodeString(char[] string) {
        // The key cycles by i % 5 over 83, 25, 88, 17 and 68. For example, index 7 gives 7 % 5 = 2
        // and is XORed with 88. The array is overwritten in place, and an empty array returns an
        // empty string.
        for (int i = 0, length = string.length; length > i; i++) {
            switch (i % 5) {
                case 0:
                    string[i] = (char) (string[i] ^ 83);
                    break;
                case 1:
                    string[i] = (char) (string[i] ^ 25);
                    break;
                case 2:
                    string[i] = (char) (string[i] ^ 88);
                    break;
                case 3:
                    string[i] = (char) (string[i] ^ 17);
                    break;
                default:
                    string[i] = (char) (string[i] ^ 68);
            }
        }
        // Interning makes equal constants the same String instance.
        return new String(string).intern();
    }

}
