/*
 * Replaces the services of one domain with a new set and restores the previous set if starting or
 * configuring the new one fails. At construction it takes a snapshot: the domain's current
 * components of the given classes, their descriptors and the domain's configurations. deploy
 * destroys those components, removes their descriptors, starts the new services through a
 * ServiceStarter and fires a ConfigurationEvent. On a HandleException it logs, tears down whatever
 * the starter had started, restarts the snapshot and rethrows. The snapshot is taken once, so it
 * reflects the state at creation rather than at each deploy call.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.ComponentCollectionEvent;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.DestroyableTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceDeployer {
  private final EventContext context;
  private final Domain service;
  /**
   * Components present at construction; deploy destroys these rather than whatever is running at
   * call time.
   */
  private final AbstractAuthenticationModule[] components;
  /**
   * Descriptors of the snapshot components, captured up front so rollback can restart the same
   * services after the components have been destroyed.
   */
  private final ServiceDescriptor[] descriptors;
  /**
   * Domain configurations at construction, reapplied by rollback.
   */
  private final Configuration[] configurations;
  private final Logger logger;
  private static final String[] encodedStrings = new String[2];

  static void decodeStrings(java.lang.String[] target) {
    String[] strings = target;
    strings[0] = decodeChars(encodeChars(""));
    strings[1] = decodeChars(encodeChars(""));
  }

  public ServiceDeployer(EventContext eventContext, Domain domain, Class[] classArray) throws HandleException {
    Assert.notNull(eventContext);
    this.context = eventContext;
    Assert.notNull(domain);
    this.service = domain;
    // Fires a collection event for the domain and keeps only the components of the requested
    // classes.
    this.components = new ComponentCollectionEvent(domain).fire().getComponentsOfClasses(classArray);
    this.descriptors = this.createDescriptors(this.components);
    this.configurations = new ConfigurationsEvent(this.context, domain).dispatch().getConfigurations();
    // Logger name comes from the string table filled by the static initializer.
    this.logger = Logger.getLogger(encodedStrings[1]);
  }

  public void deploy(ServiceDescriptor[] serviceDescriptorArray, Configuration[] configurationArray) throws Throwable {
    // The old services are destroyed and their descriptors removed before the new ones start, so
    // old and new never run side by side.
    DestroyableTools.destroy(this.components);
    this.removeDescriptors(this.service, this.descriptors);
    ServiceStarter serviceStarter = new ServiceStarter(this.context, this.service);
    try {
      serviceStarter.startServices(serviceDescriptorArray, configurationArray);
      ConfigurationEvent configurationEvent = new ConfigurationEvent(this.context, this.service, configurationArray);
      configurationEvent.execute();
    }
    catch (HandleException handleException) {
      this.logger.log(Level.WARNING, encodedStrings[0], handleException);
      this.rollback(serviceStarter);
      // The original exception is rethrown after rollback. If rollback itself throws, that
      // exception propagates in its place.
      throw handleException;
    }
  }

  public void deploy(ServiceDescriptor[] serviceDescriptorArray) throws Throwable {
    // Deploys with no configurations; the ConfigurationEvent is still fired, with an empty array.
    this.deploy(serviceDescriptorArray, new Configuration[0]);
  }

  // Restores the previously deployed services and configurations
  private void rollback(ServiceStarter serviceStarter) throws Throwable {
    // Services the starter managed to start before the failure are destroyed and their descriptors
    // removed first, so the snapshot can then be restarted.
    List list = serviceStarter.getServices();
    DestroyableTools.destroy(list);
    this.removeDescriptors(this.service, this.createDescriptors((AbstractAuthenticationModule[])list.toArray(new AbstractAuthenticationModule[list.size()])));
    serviceStarter.startServices(this.descriptors, this.configurations);
    ConfigurationEvent configurationEvent = new ConfigurationEvent(this.context, this.service, this.configurations);
    configurationEvent.execute();
  }

  private ServiceDescriptor[] createDescriptors(AbstractAuthenticationModule[] abstractAuthenticationModuleArray) throws HandleException {
    boolean shortCircuit = DomainDescriptorStore.shortCircuit;
    // One slot per module, each filled by dispatching a ServiceDescriptorEvent5 for that module;
    // an empty input yields an empty array.
    ServiceDescriptor[] serviceDescriptorArray = new ServiceDescriptor[abstractAuthenticationModuleArray.length];
    int i = 0;
    while (i < abstractAuthenticationModuleArray.length) {
      AbstractAuthenticationModule abstractAuthenticationModule = abstractAuthenticationModuleArray[i];
      serviceDescriptorArray[i] = new ServiceDescriptorEvent5(this.context, abstractAuthenticationModule).dispatch().getServiceDescriptor();
      ++i;
      if (shortCircuit) break;
    }
    return serviceDescriptorArray;
  }

  private void removeDescriptors(Domain domain, ServiceDescriptor[] serviceDescriptorArray) throws HandleException {
    boolean shortCircuit = DomainDescriptorStore.shortCircuit;
    int i = 0;
    while (i < serviceDescriptorArray.length) {
      ServiceDescriptor serviceDescriptor = serviceDescriptorArray[i];
      // Each removal completes a ServiceFailureEvent for the domain.
      // SftpServiceManager.onServiceEvent answers such an event by dropping the descriptor from
      // its stored list.
      new ServiceFailureEvent(this.context, domain, serviceDescriptor).complete();
      ++i;
      if (shortCircuit) break;
    }
  }

  private static char[] encodeChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length != 1) return chars;
    char[] target = chars;
    int index = 0;
    target[index] = (char)(target[index] ^ 83);
    return chars;
  }

  // XOR-decodes an obfuscated string constant with a five-character key
  private static String decodeChars(char[] chars) {
    int i = 0;
    int length = chars.length;
    while (length > i) {
      int index = i++;
      chars[index] = (char)(chars[index] ^ (index % 5 == 0 ? 83 : (index % 5 == 1 ? 38 : (index % 5 == 2 ? 60 : (index % 5 == 3 ? 49 : 83)))));
    }
    return new String(chars).intern();
  }

  static {
    ServiceDeployer.decodeStrings(encodedStrings);
  }
}
