/*
 * Serves manager-session requests and application lifecycle events that create, change, start,
 * stop and delete domains, keeping each domain in its own subdirectory of a domains directory with
 * a descriptor file holding its description. On application init, domains are rebuilt from a
 * descriptors file if one exists; otherwise each subdirectory is loaded. After that, the file is
 * renamed so that later inits scan the directories. Application start and destroy events start or
 * stop every domain. Each session context event binds this handler to the session's message
 * classes and registers the message assemblers. The lifecycle and message handlers are
 * synchronized on this instance, so they run one at a time; the session binding handler is not
 * synchronized.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainAccountLister;
import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.ComponentCollectionEvent;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DefaultConfigurationsMsg;
import com.elrorio.inet.mft.management.messages.DeleteDomainMsg;
import com.elrorio.inet.mft.management.messages.DomainsMsg;
import com.elrorio.inet.mft.management.messages.DomainsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetDefaultConfigurationsMsg;
import com.elrorio.inet.mft.management.messages.GetDefaultConfigurationsMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetDefaultConfigurationsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetAuthenticationServiceMsg;
import com.elrorio.inet.mft.management.messages.SetAuthenticationServiceMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetAuthenticationServiceMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetDatastoreServiceMsg;
import com.elrorio.inet.mft.management.messages.SetDatastoreServiceMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetDatastoreServiceMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetDomainParametersMsg;
import com.elrorio.inet.mft.management.messages.SetDomainParametersMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetDomainParametersMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetEventServiceMsg;
import com.elrorio.inet.mft.management.messages.SetEventServiceMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetEventServiceMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetLogServiceMsg;
import com.elrorio.inet.mft.management.messages.SetLogServiceMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetLogServiceMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetPasswordServiceMsg;
import com.elrorio.inet.mft.management.messages.SetPasswordServiceMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetPasswordServiceMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetRestrictionServicesMsg;
import com.elrorio.inet.mft.management.messages.SetRestrictionServicesMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetRestrictionServicesMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetTransportServicesMsg;
import com.elrorio.inet.mft.management.messages.SetTransportServicesMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetTransportServicesMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StartDomainMsg;
import com.elrorio.inet.mft.management.messages.StartDomainMsg$Handler;
import com.elrorio.inet.mft.management.messages.StartDomainMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StartDomainsMsg;
import com.elrorio.inet.mft.management.messages.StartDomainsMsg$Handler;
import com.elrorio.inet.mft.management.messages.StartDomainsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StopDomainMsg;
import com.elrorio.inet.mft.management.messages.StopDomainMsg$Handler;
import com.elrorio.inet.mft.management.messages.StopDomainMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StopDomainsMsg;
import com.elrorio.inet.mft.management.messages.StopDomainsMsg$Handler;
import com.elrorio.inet.mft.management.messages.StopDomainsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StoreDomainMsg;
import com.elrorio.inet.mft.management.messages.StoreDomainMsg$Handler;
import com.elrorio.inet.mft.management.messages.StoreDomainMsg$Assembler;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.application.ApplicationDestroyedEvent;
import com.elrorio.util.application.ApplicationDestroyedEvent$Handler;
import com.elrorio.util.application.ApplicationInitEvent;
import com.elrorio.util.application.ApplicationInitEvent$Handler;
import com.elrorio.util.application.ApplicationStartedEvent;
import com.elrorio.util.application.ApplicationStartedEvent$Handler;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

/**
 * Manager service responsible for creation, modification, removal, and startup of domains.
 */
public class DomainManager extends ManagerRequestHandler implements ApplicationInitEvent$Handler, ApplicationStartedEvent$Handler, ApplicationDestroyedEvent$Handler, ServerEventHandler, SessionEventHandler, GetDomainsMsg$Handler, StoreDomainMsg$Handler, DeleteDomainMsg.Handler, SetDomainParametersMsg$Handler, StartDomainMsg$Handler, StopDomainMsg$Handler, StartDomainsMsg$Handler, StopDomainsMsg$Handler, SetAuthenticationServiceMsg$Handler, SetDatastoreServiceMsg$Handler, SetLogServiceMsg$Handler, SetTransportServicesMsg$Handler, SetRestrictionServicesMsg$Handler, SetEventServiceMsg$Handler, SetPasswordServiceMsg$Handler, GetDefaultConfigurationsMsg$Handler {

	/**
	 * Root under which each domain gets a subdirectory named after it; domainDirectory refuses any
	 * name that resolves outside it.
	 */
	private final File domainsDirectory;
	/**
	 * File read once at init to rebuild domains; it is renamed afterwards whether or not the load
	 * worked.
	 */
	private final File descriptorsFile;

	/**
	 * Fails with IOException if the domains directory cannot be created, so no instance exists
	 * without that directory.
	 */
	public DomainManager(EventContext eventContext, String domainsDirectory, String descriptorsFile) throws IOException {
        super(eventContext);
        this.domainsDirectory = new File(domainsDirectory);
        this.descriptorsFile = new File(descriptorsFile);
        ensureDomainsDirectory();
		logger.log(Level.INFO, decodedStrings[6]);
        // Done last, after both fields are set, so events delivered to this handler find the
        // fields assigned.
        bindServiceEvents();
    }

	/**
	 * restoreDomainsFromDescriptorFile returns false both when the file is absent and when loading
	 * it threw, and in both cases the domain directories are scanned instead.
	 */
	public synchronized void handle(ApplicationInitEvent applicationInitEvent) {
		if (!restoreDomainsFromDescriptorFile()) {
			loadDomainDirectories();
		}
	}

	public synchronized void handle(ApplicationStartedEvent applicationStartedEvent) {
		startAllDomains();
	}

	public synchronized void handle(ApplicationDestroyedEvent applicationDestroyedEvent) {
		stopAllDomains();
	}

	/**
	 * Fills the event's file with the task domain's directory, creating that directory if needed;
	 * on any failure the error is logged and the event's file is left as it was.
	 */
	public synchronized void handleKey(FileEvent fileEvent) {
		Domain Domain = fileEvent.getTask();
		try {
			fileEvent.setFile(domainDirectory(Domain.getName()));
		}
		catch (Throwable t) {
			logger.log(Level.WARNING, decodedStrings[9], t);
		}
	}

	/**
	 * Binds this handler on the new session for sixteen classes, each loaded by name on first use
	 * and cached in a static field, then registers the assemblers the session needs to encode and
	 * decode domain messages.
	 */
	public void handle(ContextEvent2 contextEvent) {
		SessionContext sessionContext = contextEvent.getClient();
		sessionContext.bind(boundClassK==null ? (boundClassK = loadClass(decodedStrings[20])) : boundClassK, this);
		sessionContext.bind(boundClassL==null ? (boundClassL = loadClass(decodedStrings[19])) : boundClassL, this);
		sessionContext.bind(boundClassM==null ? (boundClassM = loadClass(decodedStrings[24])) : boundClassM, this);
		sessionContext.bind(boundClassN==null ? (boundClassN = loadClass(decodedStrings[17])) : boundClassN, this);
		sessionContext.bind(boundClassO==null ? (boundClassO = loadClass(decodedStrings[18])) : boundClassO, this);
		sessionContext.bind(boundClassP==null ? (boundClassP = loadClass(decodedStrings[27])) : boundClassP, this);
		sessionContext.bind(boundClassQ==null ? (boundClassQ = loadClass(decodedStrings[28])) : boundClassQ, this);
		sessionContext.bind(boundClassR==null ? (boundClassR = loadClass(decodedStrings[32])) : boundClassR, this);
		sessionContext.bind(boundClassS==null ? (boundClassS = loadClass(decodedStrings[21])) : boundClassS, this);
		sessionContext.bind(boundClassT==null ? (boundClassT = loadClass(decodedStrings[23])) : boundClassT, this);
		sessionContext.bind(boundClassU==null ? (boundClassU = loadClass(decodedStrings[25])) : boundClassU, this);
		sessionContext.bind(boundClassV==null ? (boundClassV = loadClass(decodedStrings[26])) : boundClassV, this);
		sessionContext.bind(boundClassW==null ? (boundClassW = loadClass(decodedStrings[29])) : boundClassW, this);
		sessionContext.bind(boundClassX==null ? (boundClassX = loadClass(decodedStrings[31])) : boundClassX, this);
		sessionContext.bind(boundClassY==null ? (boundClassY = loadClass(decodedStrings[22])) : boundClassY, this);
		sessionContext.bind(boundClassZ==null ? (boundClassZ = loadClass(decodedStrings[30])) : boundClassZ, this);
		registerAssemblers(sessionContext, messageAssemblers);
	}

	/**
	 * Replies with one descriptor per domain, in the order loadDescriptors gives them, each with
	 * name, description, configurations and service descriptors. Any failure for any domain aborts
	 * the whole reply: with three domains where the second throws, only an error reply is sent,
	 * never a partial list.
	 */
	public synchronized void handle(GetDomainsMsg getDomainsMsg) {
		try {
			Domain[] Domains = loadDescriptors();
			DomainDescriptor[] DomainDescriptors = new DomainDescriptor[Domains.length];
			for (int i = 0; i < Domains.length; i++) {
				Domain Domain = Domains[i];
				DomainDescriptors[i] = new DomainDescriptor(Domain.getName(), Domain.getDescription());
				ConfigurationsEvent configurationsTask = new ConfigurationsEvent(eventContext, Domain);
				Configuration[] configurations = configurationsTask.dispatch().getConfigurations();
				DomainDescriptors[i].setConfigurations(configurations);
				ComponentCollectionEvent serviceLookupTask = new ComponentCollectionEvent(Domain);
				// The components found for the domain are turned into descriptors one by one,
				// keeping the same order and count.
				ServiceDescriptor[] serviceDescriptors = toServiceDescriptors(serviceLookupTask.fire().getComponents());
				DomainDescriptors[i].setServiceDescriptors(serviceDescriptors);
			}
			new DomainsMsg(getDomainsMsg.getSession(), getDomainsMsg.getId(), DomainDescriptors).send();
		}
		catch (Throwable t) {
			logger.log(Level.WARNING, decodedStrings[2], t);
			sendError(getDomainsMsg.getSession(), getDomainsMsg.getId(), "", t);
		}
		finally {
			getDomainsMsg.setHandled();
		}
	}

	/**
	 * Creates a domain only when no domain with the descriptor's name is found; a name already in
	 * use gets an error reply and nothing changes.
	 */
	public synchronized void handle(StoreDomainMsg storeDomainMsg) {
		try {
			DomainDescriptor descriptor = storeDomainMsg.getDescriptor();

			DomainAccountLister findDomainTask = new DomainAccountLister(eventContext, descriptor.getName());
			Object existingDomain = findDomainTask.fire().getDomain();

			if (existingDomain == null) {
				// The false flag means the descriptor's own service list is started as given,
				// without the default services that are added at load time.
				createDomain(descriptor, false);
				sendOk(storeDomainMsg.getSession(), storeDomainMsg.getId());
			}
			else {
				sendError(storeDomainMsg.getSession(), storeDomainMsg.getId(), decodedStrings[1], "");
			}
		}
		catch (Throwable t) {
			// Covers failures of the lookup and of createDomain, which has already destroyed the
			// half-built domain before rethrowing.
			sendError(storeDomainMsg.getSession(), storeDomainMsg.getId(), decodedStrings[0], t);
		}
		finally {
			storeDomainMsg.setHandled();
		}
	}

	/**
	 * Destroys the domain first, then deletes its directory tree while holding the domain's
	 * monitor, and only then announces the change, so listeners see a domain that is already gone
	 * from disk.
	 */
	public synchronized void handle(DeleteDomainMsg deleteDomainMsg) {
		try {
			Domain Domain = findDescriptor(deleteDomainMsg.getDomainName());
			Domain.destroy();
			synchronized (Domain) {
				// domainDirectory creates the directory again if it is already missing, so the
				// recursive delete always has a target.
				FileTools.delete(domainDirectory(Domain.getName()), true);
			}
			PayloadChangeEvent payloadChangeEvent = new PayloadChangeEvent(eventContext, Domain);
			payloadChangeEvent.dispatch();
		}
		catch (Exception e) {
			// Errors are only logged here; the OK reply below is in finally.
			logger.log(Level.WARNING, decodedStrings[2], e);
		}
		finally {
			sendOk(deleteDomainMsg.getSession(), deleteDomainMsg.getId());
			deleteDomainMsg.setHandled();
		}
	}

	/**
	 * The description is changed in memory before the descriptor file is written, so a failed
	 * write leaves the in-memory description different from the file.
	 */
	public synchronized void handle(SetDomainParametersMsg setDomainParametersMsg) {
		try {
			Domain Domain = findDescriptor(setDomainParametersMsg.getDomainName());
			Domain.setDescription(setDomainParametersMsg.getNewDescription());
			writeDescriptor(Domain.getDescription(), domainDirectory(Domain.getName()));
			sendOk(setDomainParametersMsg.getSession(), setDomainParametersMsg.getId());
		}
		catch (ServiceException e) {
			// ServiceException gets a reply without message text, while other exceptions get a
			// reply that carries the exception.
			sendEmptyError(setDomainParametersMsg.getSession(), setDomainParametersMsg.getId());
		}
		catch (Exception e) {
			sendError(setDomainParametersMsg.getSession(), setDomainParametersMsg.getId(), decodedStrings[0], e);
		}
		finally {
			setDomainParametersMsg.setHandled();
		}
	}

	/**
	 * Only ServiceException is turned into a reply; any other exception leaves this method after
	 * the message is marked handled, with no reply sent.
	 */
	public synchronized void handle(StartDomainMsg startDomainMsg) {
		try {
			Domain Domain = findDescriptor(startDomainMsg.getDomainName());
			Domain.start();
			sendOk(startDomainMsg.getSession(), startDomainMsg.getId());
		}
		catch (ServiceException e) {
			sendEmptyError(startDomainMsg.getSession(), startDomainMsg.getId());
		}
		finally {
			startDomainMsg.setHandled();
		}
	}

	public synchronized void handle(StopDomainMsg stopDomainMsg) {
		try {
			Domain Domain = findDescriptor(stopDomainMsg.getDomainName());
			Domain.stop();
			sendOk(stopDomainMsg.getSession(), stopDomainMsg.getId());
		}
		catch (ServiceException e) {
			sendEmptyError(stopDomainMsg.getSession(), stopDomainMsg.getId());
		}
		finally {
			stopDomainMsg.setHandled();
		}
	}

	/**
	 * Nothing is caught here: an exception from one domain's start ends the loop, leaving later
	 * domains unstarted and the reply unsent.
	 */
	public synchronized void handle(StartDomainsMsg startDomainsMsg) {
		startAllDomains();
		sendOk(startDomainsMsg.getSession(), startDomainsMsg.getId());
		startDomainsMsg.setHandled();
	}

	public synchronized void handle(StopDomainsMsg stopDomainsMsg) {
		stopAllDomains();
		sendOk(stopDomainsMsg.getSession(), stopDomainsMsg.getId());
		stopDomainsMsg.setHandled();
	}

	/**
	 * Set-service handlers share one sequence: find the domain, fetch the candidate classes
	 * through an event, deploy the descriptor with ServiceDeployer against those classes, fire an
	 * event so listeners take up the new descriptor, then reply. A failure at any step skips the
	 * later steps.
	 */
	public synchronized void handle(SetAuthenticationServiceMsg setAuthenticationServiceMsg) {
		try {
			Domain Domain = findDescriptor(setAuthenticationServiceMsg.getDomainName());

			ClassListEvent authenticatorLookupTask = new ClassListEvent(eventContext);
			Class[] classes = authenticatorLookupTask.dispatch().getClasses();

			// ServiceDeployer takes an array, so the single descriptor is wrapped in a one-element
			// array.
			ServiceDescriptor[] descriptors = {setAuthenticationServiceMsg.getDescriptor()};
			ServiceDeployer deployer = new ServiceDeployer(eventContext, Domain, classes);
			deployer.deploy(descriptors);

			ServiceDescriptorEvent descriptorEvent = new ServiceDescriptorEvent(Domain, setAuthenticationServiceMsg.getDescriptor());
			descriptorEvent.fire();

			sendOk(setAuthenticationServiceMsg.getSession(), setAuthenticationServiceMsg.getId());
		}
		catch (ServiceException e) {
			sendEmptyError(setAuthenticationServiceMsg.getSession(), setAuthenticationServiceMsg.getId());
		}
		catch (Throwable t) {
			sendError(setAuthenticationServiceMsg.getSession(), setAuthenticationServiceMsg.getId(), decodedStrings[5], t);
		}
		finally {
			setAuthenticationServiceMsg.setHandled();
		}
	}

	/**
	 * Same sequence as the authentication handler, using its own class-list event and announcement
	 * event.
	 */
	public synchronized void handle(SetDatastoreServiceMsg setDatastoreServiceMsg) {
		try {
			Domain Domain = findDescriptor(setDatastoreServiceMsg.getDomainName());

			ClassListEvent2 classListEvent = new ClassListEvent2(eventContext);
			Class[] classes = classListEvent.dispatch().getClasses();

			ServiceDescriptor[] descriptors = {setDatastoreServiceMsg.getDescriptor()};
			ServiceDeployer deployer = new ServiceDeployer(eventContext, Domain, classes);
			deployer.deploy(descriptors);

			DomainServiceDescriptorEvent descriptorEvent = new DomainServiceDescriptorEvent(Domain, setDatastoreServiceMsg.getDescriptor());
			descriptorEvent.fire();

			sendOk(setDatastoreServiceMsg.getSession(), setDatastoreServiceMsg.getId());
		}
		catch (ServiceException e) {
			sendEmptyError(setDatastoreServiceMsg.getSession(), setDatastoreServiceMsg.getId());
		}
		catch (Throwable t) {
			sendError(setDatastoreServiceMsg.getSession(), setDatastoreServiceMsg.getId(), decodedStrings[5], t);
		}
		finally {
			setDatastoreServiceMsg.setHandled();
		}
	}

	/**
	 * Unlike the other single-service handlers, this one deploys the descriptor together with its
	 * configuration and passes both on in the event it fires.
	 */
	public synchronized void handle(SetLogServiceMsg setLogServiceMsg) {
		try {
			Domain Domain = findDescriptor(setLogServiceMsg.getDomainName());

			ClassListEvent4 classListEvent = new ClassListEvent4(eventContext);
			Class[] classes = classListEvent.dispatch().getClasses();

			ServiceDescriptor[] descriptors = {setLogServiceMsg.getDescriptor()};
			Configuration[] configurations = {setLogServiceMsg.getConfiguration()};
			ServiceDeployer deployer = new ServiceDeployer(eventContext, Domain, classes);
			deployer.deploy(descriptors, configurations);

			ShutdownEvent shutdownEvent = new ShutdownEvent(Domain, setLogServiceMsg.getDescriptor(), setLogServiceMsg.getConfiguration());
			shutdownEvent.fire();

			sendOk(setLogServiceMsg.getSession(), setLogServiceMsg.getId());
		}
		catch (ServiceException e) {
			sendEmptyError(setLogServiceMsg.getSession(), setLogServiceMsg.getId());
		}
		catch (Throwable t) {
			sendError(setLogServiceMsg.getSession(), setLogServiceMsg.getId(), decodedStrings[5], t);
		}
		finally {
			setLogServiceMsg.setHandled();
		}
	}

	/**
	 * Takes several descriptors with their configurations in one message.
	 */
	public synchronized void handle(SetTransportServicesMsg setTransportServicesMsg) {
		try {
			Domain Domain = findDescriptor(setTransportServicesMsg.getDomainName());

			// Every descriptor is permission-checked before any class lookup or deployment, so one
			// denied descriptor stops the whole batch with nothing deployed.
			checkServicePermissions(setTransportServicesMsg.getDescriptors());

			ClassBatchEvent classBatchEvent = new ClassBatchEvent(eventContext);
			Class[] classes = classBatchEvent.dispatch().getClasses();

			ServiceDeployer deployer = new ServiceDeployer(eventContext, Domain, classes);
			deployer.deploy(setTransportServicesMsg.getDescriptors(), setTransportServicesMsg.getConfigurations());

			ServiceConfigurationEvent sce = new ServiceConfigurationEvent(
				Domain,
				setTransportServicesMsg.getDescriptors(),
				setTransportServicesMsg.getConfigurations()
			);
			sce.fire();

			sendOk(setTransportServicesMsg.getSession(), setTransportServicesMsg.getId());
		}
		catch (ServiceException e) {
			sendEmptyError(setTransportServicesMsg.getSession(), setTransportServicesMsg.getId());
		}
		catch (Throwable t) {
			sendError(setTransportServicesMsg.getSession(), setTransportServicesMsg.getId(), decodedStrings[5], t);
		}
		finally {
			setTransportServicesMsg.setHandled();
		}
	}

	/**
	 * Deploys several descriptors at once, without configurations.
	 */
	public synchronized void handle(SetRestrictionServicesMsg setRestrictionServicesMsg) {
		try {
			Domain Domain = findDescriptor(setRestrictionServicesMsg.getDomainName());

			ClassCollectionEvent classCollectionEvent = new ClassCollectionEvent(eventContext);
			Class[] classes = classCollectionEvent.dispatch().getClasses();

			ServiceDeployer deployer = new ServiceDeployer(eventContext, Domain, classes);
			deployer.deploy(setRestrictionServicesMsg.getDescriptors());

			ServiceDescriptorsEvent descriptorsEvent = new ServiceDescriptorsEvent(Domain, setRestrictionServicesMsg.getDescriptors());
			descriptorsEvent.fire();

			sendOk(setRestrictionServicesMsg.getSession(), setRestrictionServicesMsg.getId());
		}
		catch (ServiceException e) {
			sendEmptyError(setRestrictionServicesMsg.getSession(), setRestrictionServicesMsg.getId());
		}
		catch (Throwable t) {
			sendError(setRestrictionServicesMsg.getSession(), setRestrictionServicesMsg.getId(), decodedStrings[5], t);
		}
		finally {
			setRestrictionServicesMsg.setHandled();
		}
	}

	public synchronized void handle(SetEventServiceMsg setEventServiceMsg) {
		try {
			Domain Domain = findDescriptor(setEventServiceMsg.getDomainName());

			ClassListQueryEvent classListEvent = new ClassListQueryEvent(eventContext);
			Class[] classes = classListEvent.dispatch().getClasses();

			ServiceDescriptor[] descriptors = {setEventServiceMsg.getDescriptor()};
			ServiceDeployer deployer = new ServiceDeployer(eventContext, Domain, classes);
			deployer.deploy(descriptors);

			ServiceDescriptorEvent3 descriptorEvent = new ServiceDescriptorEvent3(Domain, setEventServiceMsg.getDescriptor());
			descriptorEvent.fire();

			sendOk(setEventServiceMsg.getSession(), setEventServiceMsg.getId());
		}
		catch (ServiceException e) {
			sendEmptyError(setEventServiceMsg.getSession(), setEventServiceMsg.getId());
		}
		catch (Throwable t) {
			sendError(setEventServiceMsg.getSession(), setEventServiceMsg.getId(), decodedStrings[5], t);
		}
		finally {
			setEventServiceMsg.setHandled();
		}
	}

	/**
	 * The class list is obtained with fire rather than dispatch, unlike the other set-service
	 * handlers.
	 */
	public synchronized void handle(SetPasswordServiceMsg setPasswordServiceMsg) {
		try {
			Domain Domain = findDescriptor(setPasswordServiceMsg.getDomainName());

			PasswordClassEvent classEvent = new PasswordClassEvent(eventContext);
			Class[] classes = classEvent.fire().getClasses();

			ServiceDescriptor[] descriptors = {setPasswordServiceMsg.getDescriptor()};
			ServiceDeployer deployer = new ServiceDeployer(eventContext, Domain, classes);
			deployer.deploy(descriptors);

			ServiceDescriptorEvent4 descriptorEvent = new ServiceDescriptorEvent4(Domain, setPasswordServiceMsg.getDescriptor());
			descriptorEvent.fire();

			sendOk(setPasswordServiceMsg.getSession(), setPasswordServiceMsg.getId());
		}
		catch (ServiceException e) {
			sendEmptyError(setPasswordServiceMsg.getSession(), setPasswordServiceMsg.getId());
		}
		catch (Throwable t) {
			sendError(setPasswordServiceMsg.getSession(), setPasswordServiceMsg.getId(), decodedStrings[5], t);
		}
		finally {
			setPasswordServiceMsg.setHandled();
		}
	}

	/**
	 * No exception is caught, so a failing lookup leaves the request unanswered and not marked
	 * handled.
	 */
	public synchronized void handle(GetDefaultConfigurationsMsg getDefaultConfigurationsMsg) {
		ConfigurationListEvent configurationListTask = new ConfigurationListEvent(eventContext);
		ConfigurationListEvent configurationListGotEvent = configurationListTask.dispatch();
		DefaultConfigurationsMsg defaultConfigurationsMsg = new DefaultConfigurationsMsg(
			getDefaultConfigurationsMsg.getSession(), 
			getDefaultConfigurationsMsg.getId(), 
			configurationListGotEvent.getConfigurations());
		defaultConfigurationsMsg.send();
		getDefaultConfigurationsMsg.setHandled();
	}

	public String toString() {
		return decodedStrings[15];
	}

	/**
	 * An existing directory is kept as is; otherwise mkdirs builds the full path, and a false
	 * result, including when the path exists as a plain file, becomes an IOException naming the
	 * absolute path.
	 */
	private void ensureDomainsDirectory() throws IOException {
		if (domainsDirectory.isDirectory()) {
			return;
		}
		if (!domainsDirectory.mkdirs()) {
			throw new IOException(decodedStrings[34] + domainsDirectory.getAbsolutePath());
		}
	}

	/**
	 * Registers this handler with the event context for five event classes, each loaded by name on
	 * first use and cached in a static field.
	 */
	private void bindServiceEvents() {
		eventContext.bind(serviceEventClassA==null ? (serviceEventClassA = loadClass(decodedStrings[12])) : serviceEventClassA, this);
		eventContext.bind(serviceEventClassB==null ? (serviceEventClassB = loadClass(decodedStrings[14])) : serviceEventClassB, this);
		eventContext.bind(serviceEventClassC==null ? (serviceEventClassC = loadClass(decodedStrings[10])) : serviceEventClassC, this);
		eventContext.bind(serviceEventClassD==null ? (serviceEventClassD = loadClass(decodedStrings[11])) : serviceEventClassD, this);
		eventContext.bind(serviceEventClassE==null ? (serviceEventClassE = loadClass(decodedStrings[13])) : serviceEventClassE, this);
	}

	/**
	 * Returns the domain's subdirectory, creating it if needed. A name that resolves outside the
	 * domains directory, such as "../other", is rejected before anything is created. mkdir creates
	 * only the last level, so a name like "a/b" fails with an IOException when "a" is missing.
	 */
	private File domainDirectory(String DomainName) throws IOException {
        File Domain = new File(domainsDirectory, DomainName);
		if (!isInsideDomainsDirectory(Domain)) {
			throw new IOException("Domain directory outside of domains directory: " + DomainName);
		}
		if (Domain.isDirectory()) {
			return Domain;
		}
		else if (!Domain.mkdir()) {
			throw new IOException(decodedStrings[16]);
		}
        return Domain;
	}

	/**
	 * Compares canonical paths, which resolves "." and ".." segments and symbolic links. The
	 * trailing separator stops a sibling such as "/srv/domains2" from passing as inside
	 * "/srv/domains". The length check rejects a path equal to the prefix: with the domains
	 * directory at the root "/", the root itself gives a prefix and path of equal length and
	 * fails.
	 */
	private boolean isInsideDomainsDirectory(File file) throws IOException {
		String basePath = domainsDirectory.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(prefix) && filePath.length() > prefix.length();
	}

	/**
	 * Each stored domain is created with the default services added. If one creation throws, the
	 * ones already created remain and the method reports false.
	 */
	private boolean restoreDomainsFromDescriptorFile() {
		if (!descriptorsFile.exists()) {
			return false;
		}
		DomainDescriptorStore domainDescriptorStore = new DomainDescriptorStore(descriptorsFile);
		try {
			DomainDescriptor[] ddss = domainDescriptorStore.load();
			for (int i = 0; i < ddss.length; i++) {
				DomainDescriptor dds = ddss[i];
				createDomain(dds, true);
			}
			return true;
		}
		catch (Throwable t) {
			logger.log(Level.WARNING, decodedStrings[7], t);
			return false;
		}
		finally {
			// Runs on success and failure alike, appending a fixed suffix to the file name so the
			// next init does not read it again.
			descriptorsFile.renameTo(new File(descriptorsFile.getAbsolutePath() + decodedStrings[8]));
		}
	}

	/**
	 * Loads every subdirectory as a domain; loadDomain handles its own errors, so one bad
	 * directory does not stop the others.
	 */
	private void loadDomainDirectories() {
		File[] DomainDirectories = listDomainDirectories();
		for (int i = 0; i < DomainDirectories.length; i++) {
			File Domain = DomainDirectories[i];
			loadDomain(Domain);
		}
	}

	/**
	 * Only directories are listed; an exception while listing is logged and yields an empty array,
	 * so no domains are loaded.
	 */
	private File[] listDomainDirectories() {
		try {
			return domainsDirectory.listFiles(new FileTools.DirectoryFilter());
		} catch (Exception e) {
			logger.log(Level.WARNING, decodedStrings[33], e);
			return new File[0];
		}
	}

	/**
	 * The domain's name is the directory name and its description is the descriptor file's text.
	 * The stored service descriptors, extended with the defaults, are executed one by one against
	 * the domain's configurations. A ServerFlags failure on one service is logged and that service
	 * skipped; any other exception abandons the whole domain and destroys it if it was already
	 * built.
	 */
	private void loadDomain(File domainDirectory) {
		Domain Domain = null;
		try {
			String descriptor = readDescriptor(domainDirectory);
			Domain = new Domain(eventContext, domainDirectory.getName(), descriptor);
			PayloadEvent payloadTask = new PayloadEvent(eventContext, Domain);
			payloadTask.dispatch();

			PermissionCheckRequest2 permissionCheckRequest = new PermissionCheckRequest2(eventContext);
			permissionCheckRequest.check();

			ServiceLookupEvent lookupTask = new ServiceLookupEvent(eventContext, Domain);
			ServiceDescriptor[] serviceDescriptors = withDefaultServices(lookupTask.dispatch().getDescriptors());

			ConfigurationsEvent configurationsTask = new ConfigurationsEvent(eventContext, Domain);
			Configuration[] configurations = configurationsTask.dispatch().getConfigurations();

			for (int i = 0; i < serviceDescriptors.length; i++) {
				ServiceDescriptor serviceDescriptor = serviceDescriptors[i];
				try {
					ExecuteEvent executeTask = new ExecuteEvent(eventContext, Domain, serviceDescriptor, configurations, true);
					executeTask.execute();
				}
				catch (ServerFlags e) {
					logger.log(Level.INFO, decodedStrings[4] + serviceDescriptor);
				}
			}

			MessagePayloadEvent messagePayloadTask = new MessagePayloadEvent(eventContext, Domain);
			messagePayloadTask.fire();
		}
		catch (Exception e) {
			logger.log(Level.WARNING, decodedStrings[3], e);
			if (Domain != null) {
				Domain.destroy();
			}
		}
	}

	/**
	 * Returns the given descriptors in their order, followed by each default whose exact class is
	 * not already present, in table order. With a stored list holding a PasswordServiceDescriptor
	 * and one other descriptor, the result is those two followed by the statistics and
	 * account-template defaults. The appended defaults are the shared static instances, so every
	 * domain lacking one receives the same object.
	 */
	private ServiceDescriptor[] withDefaultServices(ServiceDescriptor[] serviceDescriptors) {
		List descriptors = new ArrayList(Arrays.asList(serviceDescriptors));
		for (int j = 0; j < defaultServiceDescriptors.length; j++) {
			Object found = new ObjectFinder(new ClassEqualityCriterion(defaultServiceDescriptors[j].getClass())).find(descriptors);
			if (found == null) {
				descriptors.add(defaultServiceDescriptors[j]);
			}
		}
		return (ServiceDescriptor[]) descriptors.toArray(new ServiceDescriptor[descriptors.size()]);
	}

	/**
	 * Builds and starts a domain from a descriptor: the domain object is made and announced,
	 * permission is checked, the directory and descriptor file are written, services are started,
	 * configurations applied, and completion announced.
	 */
	private void createDomain(DomainDescriptor Domain, boolean onLoad) throws Exception {
		Domain dsm = new Domain(eventContext, Domain.getName(), Domain.getDescription());
		PayloadEvent payloadTask = new PayloadEvent(eventContext, dsm);
		// This dispatch is outside the try, so if it throws the new domain is not destroyed here.
		payloadTask.dispatch();

		try {
			PermissionCheckRequest2 permissionCheckRequest = new PermissionCheckRequest2(eventContext);
			permissionCheckRequest.check();

			File DomainDir = domainDirectory(dsm.getName());

			String descriptor = dsm.getDescription();
			writeDescriptor(descriptor, DomainDir);

			ServiceDescriptor[] serviceDescriptors = Domain.getServiceDescriptors();
			// Defaults are added only when rebuilding from the descriptors file; a domain stored
			// by request starts exactly the services it was given.
			if (onLoad) {
				serviceDescriptors = withDefaultServices(serviceDescriptors);
			}
			ServiceStarter serviceStarter = new ServiceStarter(eventContext, dsm);
			serviceStarter.startServices(serviceDescriptors, Domain.getConfigurations());

			ConfigurationEvent configurationTask = new ConfigurationEvent(eventContext, dsm, Domain.getConfigurations());
			configurationTask.execute();

			MessagePayloadEvent messagePayloadTask = new MessagePayloadEvent(eventContext, dsm);
			messagePayloadTask.fire();
		}
		catch (Exception e) {
			// Any failure after the domain object exists destroys it before the exception moves on
			// to the caller.
			dsm.destroy();
			throw e;
		}
	}

	/**
	 * The descriptor file lives directly in the domain directory under a fixed name and character
	 * encoding shared with readDescriptor, so the two stay symmetric.
	 */
	private void writeDescriptor(String descriptor, File DomainDir) throws IOException {
		IOTools.writeFile(new File(DomainDir, descriptorFileName), descriptor, encoding);
	}

	private String readDescriptor(File DomainDir) throws IOException {
		return IOTools.readFile(new File(DomainDir, descriptorFileName), encoding);
	}

	/**
	 * An exception from one domain ends the loop, so later domains are not started.
	 */
	private void startAllDomains() {
		Domain[] DSMs = loadDescriptors();
		for (int i = 0; i < DSMs.length; i++) {
			DSMs[i].start();
		}
	}

	private void stopAllDomains() {
		Domain[] DSMs = loadDescriptors();
		for (int i = 0; i < DSMs.length; i++) {
			DSMs[i].stop();
		}
	}

	/**
	 * Stops at the first descriptor whose permission assertion throws; later descriptors are not
	 * checked.
	 */
	private void checkServicePermissions(ServiceDescriptor[] descriptors) throws PermissionException {
		for (int i = 0; i < descriptors.length; i++) {
			new ServiceDescriptorRequest(eventContext, descriptors[i]).assertPermitted();
		}
	}

	/**
	 * Each module is mapped to its descriptor through a dispatched event, keeping array order and
	 * length.
	 */
	private ServiceDescriptor[] toServiceDescriptors(AbstractAuthenticationModule[] modules) throws HandleException {
		ServiceDescriptor[] result = new ServiceDescriptor[modules.length];
		for (int i = 0; i < modules.length; i++) {
			AbstractAuthenticationModule module = modules[i];
			ServiceDescriptorEvent5 task = new ServiceDescriptorEvent5(eventContext, module);
			result[i] = task.dispatch().getServiceDescriptor();
		}
		return result;
	}

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError carrying the original
	 * exception as its cause, so callers in field initialisers and handlers need no throws clause.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	/**
	 * A single-character input is XORed once with a fixed value here before decode applies its own
	 * key; longer inputs pass through unchanged.
	 */
	private static char[] toChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x4f;
		}
		return chars;
	}

	/**
	 * XORs each character in place with a key chosen by its position modulo 5 from a fixed cycle
	 * of five values; index 7, for instance, uses the key in case 2. The result is interned, so
	 * equal results share one String instance.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 126;
					break;
				case 1:
					key = 3;
					break;
				case 2:
					key = 27;
					break;
				case 3:
					key = 71;
					break;
				default:
					key = 79;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Both values are computed once at class load and used by writeDescriptor and readDescriptor.
	 */
	private final static String descriptorFileName = decode(toChars(""));
	private final static String encoding = decode(toChars(""));
	/**
	 * Holds assemblers for both the request messages this class handles and the reply messages it
	 * sends; registered on every session in handle(ContextEvent2). Eighteen entries.
	 */
	private final static ManagerMsgAssembler[] messageAssemblers = {
            new GetDomainsMsg$Assembler(),
            new DomainsMsg$Assembler(),
            new StoreDomainMsg$Assembler(),
            new DeleteDomainMsg.Assembler(),
            new SetDomainParametersMsg$Assembler(),
            new SetAuthenticationServiceMsg$Assembler(),
			new SetDatastoreServiceMsg$Assembler(),
			new SetLogServiceMsg$Assembler(),
			new SetTransportServicesMsg$Assembler(),
			new SetRestrictionServicesMsg$Assembler(),
			new SetEventServiceMsg$Assembler(),
			new SetPasswordServiceMsg$Assembler(),
			new StartDomainMsg$Assembler(),
			new StopDomainMsg$Assembler(),
			new StartDomainsMsg$Assembler(),
			new StopDomainsMsg$Assembler(),
			new GetDefaultConfigurationsMsg$Assembler(),
			new DefaultConfigurationsMsg.Assembler(),
    };
	/**
	 * Service descriptors added at load time to any domain lacking one of the same exact class.
	 */
	private final static ServiceDescriptor[] defaultServiceDescriptors = {
			new StatisticsServiceDescriptor(),
			new PasswordServiceDescriptor(),
            new AccountTemplateServiceDescriptor(),
	};

	/**
	 * Class caches for the session bindings, static and so shared by all instances, each filled on
	 * first use.
	 */
	static Class boundClassK;
	static Class boundClassL;
	static Class boundClassM;
	static Class boundClassN;
	static Class boundClassO;
	static Class boundClassP;
	static Class boundClassQ;
	static Class boundClassR;
	static Class boundClassS;
	static Class boundClassT;
	static Class boundClassU;
	static Class boundClassV;
	static Class boundClassW;
	static Class boundClassX;
	static Class boundClassY;
	static Class boundClassZ;
	/**
	 * Class caches for the event-context bindings made in bindServiceEvents.
	 */
	static Class serviceEventClassA;
	static Class serviceEventClassB;
	static Class serviceEventClassC;
	static Class serviceEventClassD;
	static Class serviceEventClassE;

	/**
	 * Fixed texts indexed throughout the class: log messages, error-reply texts, class names for
	 * binding, the rename suffix and the toString value.
	 */
	private final static String[] decodedStrings;

	static {
		// Sized 35 so that indices 0 through 34, each assigned below, all fit.
		String[] strings = new String[35];
		strings[0] = decode(toChars(""));
		strings[1] = decode(toChars(""));
		strings[2] = decode(toChars(""));
		strings[3] = decode(toChars(""));
		strings[4] = decode(toChars(""));
		strings[5] = decode(toChars(""));
		strings[6] = decode(toChars(""));
		strings[7] = decode(toChars(""));
		strings[8] = decode(toChars(""));
		strings[9] = decode(toChars(""));
		strings[10] = decode(toChars(""));
		strings[11] = decode(toChars(""));
		strings[12] = decode(toChars(""));
		strings[13] = decode(toChars(""));
		strings[14] = decode(toChars(""));
		strings[15] = decode(toChars(""));
		strings[16] = decode(toChars(""));
		strings[17] = decode(toChars(""));
		strings[18] = decode(toChars(""));
		strings[19] = decode(toChars(""));
		strings[20] = decode(toChars(""));
		strings[21] = decode(toChars(""));
		strings[22] = decode(toChars(""));
		strings[23] = decode(toChars(""));
		strings[24] = decode(toChars(""));
		strings[25] = decode(toChars(""));
		strings[26] = decode(toChars(""));
		strings[27] = decode(toChars(""));
		strings[28] = decode(toChars(""));
		strings[29] = decode(toChars(""));
		strings[30] = decode(toChars(""));
		strings[31] = decode(toChars(""));
		strings[32] = decode(toChars(""));
		strings[33] = decode(toChars(""));
		strings[34] = decode(toChars(""));
		decodedStrings = strings;
	}
}
