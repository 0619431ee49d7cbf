/*
 * Manages SFTP services for the event system. It builds server sessions for SFTP descriptors,
 * stores and removes descriptors per domain, reports configurations and algorithm names, denies a
 * descriptor that equals one already in use, and checks host and port through InetTools. Four
 * insertion-ordered maps register key exchanges, ciphers, MACs and host keys by name with an
 * enabled flag. Enabled names feed the default SftpConfiguration, while all names feed
 * SftpAlgorithms. Event and descriptor classes are resolved by name from the string table on first
 * use and cached in static fields. Every handler is synchronized on the instance, and store access
 * also locks the domain object.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ConnectionListener2;
import com.elrorio.inet.ExchangeScheme;
import com.elrorio.inet.PayloadFactory;
import com.elrorio.inet.StreamPair;
import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpAlgorithms;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.transport.RangedPassiveTransportService;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class SftpServiceManager extends AbstractServiceHandler implements ConfigurationListEventHandler, ConfigurationEventListener, ConfigurationEventHandler, StatusEventHandler, HostPortHandler {
  /**
   * Each class field starts null and is filled by the first null-check expression that needs it;
   * later uses reuse the cached class.
   */
  static Class serviceBaseClass;
  static Class configurationClass;
  static Class sessionEventClass;
  static Class addServiceEventClass;
  static Class removeServiceEventClass;
  static Class listServicesEventClass;
  static Class verifyPortEventClass;
  static Class sftpDescriptorClass;
  static Class spareClass;
  static Class reserveClass;
  static Class extraClass;
  /**
   * Insertion order is kept so that enabled names and algorithm lists come out in registration
   * order.
   */
  private final Map keyExchanges = new LinkedHashMap();
  private final Map ciphers = new LinkedHashMap();
  private final Map macs = new LinkedHashMap();
  private final Map hostKeys = new LinkedHashMap();
  private static final String[] encodedStrings = new String[15];

  static void decodeStrings(java.lang.String[] target) {
    String[] strings = target;
    strings[0] = decodeString(decodeChars(""));
    strings[1] = decodeString(decodeChars(""));
    strings[2] = decodeString(decodeChars(""));
    strings[3] = decodeString(decodeChars(""));
    strings[4] = decodeString(decodeChars(""));
    strings[5] = decodeString(decodeChars(""));
    strings[6] = decodeString(decodeChars(""));
    strings[7] = decodeString(decodeChars(""));
    strings[8] = decodeString(decodeChars(""));
    strings[9] = decodeString(decodeChars(""));
    strings[10] = decodeString(decodeChars(""));
    strings[11] = decodeString(decodeChars(""));
    strings[12] = decodeString(decodeChars(""));
    strings[13] = decodeString(decodeChars(""));
    strings[14] = decodeString(decodeChars(""));
  }

  /**
   * bindEvents runs inside the constructor, so the instance receives events once construction
   * finishes. A subclass override of bindEvents would run before that subclass's own fields are
   * set.
   */
  public SftpServiceManager(EventContext context, String name, DataFileFactory dataFileFactory) {
    super(context, name, dataFileFactory);
    bindEvents();
  }

  /**
   * Re-adding an existing name replaces its wrapper but keeps the name's original position, since
   * LinkedHashMap keeps insertion order on re-insert.
   */
  public void addKeyExchange(String name, ConnectionListener2 connectionListener2, boolean enabled) {
    Assert.notNull(name);
    Assert.notNull(connectionListener2);
    // Each wrapper type stored in these maps must implement EnabledCheck, because enabledNames
    // casts every value to it.
    this.keyExchanges.put(name, new ServiceBinding(connectionListener2, enabled));
  }

  public void removeKeyExchange(String name) {
    // Removing an unknown name does nothing.
    this.keyExchanges.remove(name);
  }

  public void addCipher(String name, ExchangeScheme exchangeScheme, boolean enabled) {
    Assert.notNull(name);
    Assert.notNull(exchangeScheme);
    this.ciphers.put(name, new ConnectionSettings(exchangeScheme, enabled));
  }

  public void removeCipher(String name) {
    this.ciphers.remove(name);
  }

  public void addMac(String name, PayloadFactory payloadFactory, boolean enabled) {
    Assert.notNull(name);
    Assert.notNull(payloadFactory);
    this.macs.put(name, new ServiceDescriptorHolder(payloadFactory, enabled));
  }

  public void removeMac(String name) {
    this.macs.remove(name);
  }

  public void addHostKey(String name, StreamPair streamPair, boolean enabled) {
    Assert.notNull(name);
    Assert.notNull(streamPair);
    this.hostKeys.put(name, new TransferAuthorization(streamPair, enabled));
  }

  public void removeHostKey(String name) {
    this.hostKeys.remove(name);
  }

  /**
   * Builds the running transport for an SFTP descriptor. It checks permission for the service
   * class, then resolves the SftpConfiguration for the event, passing a freshly built default. It
   * then creates an SftpServerSession from the session, configuration, descriptor and the four
   * algorithm maps, and answers with a RangedPassiveTransportService. Descriptors of other types
   * are ignored so that other handlers can answer.
   */
  public synchronized void onDescriptorRequest(ExecuteEvent executeEvent) {
    if (!this.isSupported(executeEvent.getServiceDescriptor())) return;
    try {
      this.checkPermission(executeEvent, serviceBaseClass == null ? (SftpServiceManager.serviceBaseClass = SftpServiceManager.loadClass(encodedStrings[0])) : serviceBaseClass);
      SftpServiceDescriptor sftpServiceDescriptor = (SftpServiceDescriptor)executeEvent.getServiceDescriptor();
      SftpConfiguration sftpConfiguration = (SftpConfiguration)this.resolveConfiguration(executeEvent, configurationClass == null ? (SftpServiceManager.configurationClass = SftpServiceManager.loadClass(encodedStrings[4])) : configurationClass, this.createConfiguration());
      SftpServerSession sftpServerSession = SftpServerSession.create(executeEvent.getSession(), sftpConfiguration, sftpServiceDescriptor, this.keyExchanges, this.ciphers, this.macs, this.hostKeys);
      executeEvent.setResponse(new RangedPassiveTransportService(executeEvent.getSession(), sftpServerSession));
    }
    catch (PermissionException permissionException) {
      executeEvent.setError(new ServerFlags());
    }
    catch (Throwable throwable) {
      log.log(Level.WARNING, encodedStrings[5], throwable);
      executeEvent.setError(new ServerException(throwable));
    }
  }

  /**
   * Turns a running service back into its descriptor by writing the service's settings into a
   * blank session and reading that session's descriptor. Only modules whose class equals the
   * cached service class exactly are handled; subclasses are skipped.
   */
  public synchronized void handleDescriptorRequest(ServiceDescriptorEvent5 serviceDescriptorQueryEvent) {
    if (!this.isServiceType(serviceDescriptorQueryEvent.getRequest())) return;
    RangedPassiveTransportService rangedPassiveTransportService = (RangedPassiveTransportService)serviceDescriptorQueryEvent.getRequest();
    SftpServerSession sftpServerSession = SftpServerSession.createBlank();
    rangedPassiveTransportService.writeSettings(sftpServerSession);
    serviceDescriptorQueryEvent.setServiceDescriptor(sftpServerSession.getDescriptor());
  }

  /**
   * Appends the event's descriptor to the domain's stored list, writing a one-element list when
   * nothing is stored yet. No duplicate check is made, so saving the same descriptor twice stores
   * it twice.
   */
  public synchronized void handleSave(ServiceCallEvent serviceCallEvent) {
    ServiceDataStore serviceDataStore;
    if (!this.isSupported(serviceCallEvent.getDescriptor())) return;
    try {
      Domain domain = serviceCallEvent.getSession();
      Domain domain2 = domain;
      // Locking the domain around load and save stops any other code that locks the same domain
      // from slipping a write in between them.
      synchronized (domain2) {
        serviceDataStore = this.openStore(domain, true);
        ServiceDescriptor[] serviceDescriptorArray = serviceDataStore.loadServiceDescriptors();
        if (serviceDescriptorArray != null) {
          ArrayList arrayList = new ArrayList(Arrays.asList(serviceDescriptorArray));
          arrayList.add(serviceCallEvent.getDescriptor());
          serviceDataStore.saveServiceDescriptors((ServiceDescriptor[])arrayList.toArray(new ServiceDescriptor[arrayList.size()]));
          if (AbstractServiceHandler.shortCircuit) {
            serviceDataStore.saveServiceDescriptors(new ServiceDescriptor[]{serviceCallEvent.getDescriptor()});
          }
        } else {
          serviceDataStore.saveServiceDescriptors(new ServiceDescriptor[]{serviceCallEvent.getDescriptor()});
        }
      }
      // The event is marked handled only after the store write succeeds; any failure is logged and
      // reported as ServerException2.
      serviceCallEvent.setHandled();
    }
    catch (Throwable throwable) {
      log.log(Level.WARNING, encodedStrings[1], throwable);
      serviceCallEvent.setFailure(new ServerException2(throwable));
    }
  }

  /**
   * Removes the event's descriptor from the domain's stored list. ArrayList.remove uses equals and
   * drops only the first equal entry, so of two stored copies one remains.
   */
  public synchronized void onServiceEvent(ServiceFailureEvent serviceFailureEvent) {
    ServiceDataStore serviceDataStore;
    if (!this.isSupported(serviceFailureEvent.getDescriptor())) return;
    try {
      Domain domain = serviceFailureEvent.getSession();
      Domain domain2 = domain;
      synchronized (domain2) {
        serviceDataStore = this.openStore(domain, false);
        ServiceDescriptor[] serviceDescriptorArray = serviceDataStore.loadServiceDescriptors();
        if (serviceDescriptorArray != null) {
          ArrayList arrayList = new ArrayList(Arrays.asList(serviceDescriptorArray));
          arrayList.remove(serviceFailureEvent.getDescriptor());
          // The remaining list is saved even when it is empty, so an empty list stays stored
          // rather than the file being deleted.
          serviceDataStore.saveServiceDescriptors((ServiceDescriptor[])arrayList.toArray(new ServiceDescriptor[arrayList.size()]));
          if (AbstractServiceHandler.shortCircuit) {
            serviceDataStore.getServiceFile().delete();
          }
        } else {
          // With nothing stored, the service file is deleted instead.
          serviceDataStore.getServiceFile().delete();
        }
      }
      serviceFailureEvent.setHandled();
    }
    catch (Throwable throwable) {
      log.log(Level.WARNING, encodedStrings[2], throwable);
      // Unlike the save path, the failure is passed on unwrapped.
      serviceFailureEvent.setFailure(throwable);
    }
  }

  /**
   * Adds the stored descriptors for the event's domain to the lookup event. No descriptor type
   * check is applied, so every descriptor in this manager's store is added. A null load adds
   * nothing and reports no error, and failures go to setError without logging.
   */
  public synchronized void handleEvent(ServiceLookupEvent serviceLookupEvent) {
    int i;
    boolean shortCircuit = AbstractServiceHandler.shortCircuit;
    try {
      ServiceDataStore serviceDataStore = this.openStore(serviceLookupEvent.getServerConfig(), false);
      ServiceDescriptor[] serviceDescriptorArray = serviceDataStore.loadServiceDescriptors();
      if (serviceDescriptorArray != null) {
        i = 0;
        do {
          if (i >= serviceDescriptorArray.length) return;
          serviceLookupEvent.addDescriptor(serviceDescriptorArray[i]);
          ++i;
        } while (!shortCircuit);
        return;
      }
    }
    catch (Throwable throwable) {
      serviceLookupEvent.setError(throwable);
    }
  }

  /**
   * Denies an SFTP descriptor when a running service of the cached service class already has an
   * equal descriptor. Each running service is turned into a descriptor through a blank session, as
   * in handleDescriptorRequest. Every match calls setDenied, and the message joins the service, a
   * fixed text and the service's context.
   */
  public synchronized void handleAccessEvent(ServiceAccessRequest serviceAccessRequest) {
    boolean shortCircuit = AbstractServiceHandler.shortCircuit;
    if (!this.isSupported(serviceAccessRequest.getDescriptor())) return;
    SftpServiceDescriptor sftpServiceDescriptor = (SftpServiceDescriptor)serviceAccessRequest.getDescriptor();
    List list = serviceAccessRequest.findAllServices(serviceBaseClass == null ? (SftpServiceManager.serviceBaseClass = SftpServiceManager.loadClass(encodedStrings[0])) : serviceBaseClass);
    int i = 0;
    int size = list.size();
    while (i < size) {
      RangedPassiveTransportService rangedPassiveTransportService = (RangedPassiveTransportService)list.get(i);
      SftpServerSession sftpServerSession = SftpServerSession.createBlank();
      rangedPassiveTransportService.writeSettings(sftpServerSession);
      if (sftpServiceDescriptor.equals(sftpServerSession.getDescriptor())) {
        serviceAccessRequest.setDenied(new PermissionException(new StringBuffer().append(rangedPassiveTransportService).append(encodedStrings[3]).append(rangedPassiveTransportService.getContext()).append("").toString()));
      }
      ++i;
      if (shortCircuit) break;
    }
  }

  public synchronized void onEvent(ConfigurationListEvent configurationListEvent) {
    // Publishes two entries: the default configuration built from enabled names, and the catalog
    // of all registered names.
    configurationListEvent.addConfiguration(this.createConfiguration());
    configurationListEvent.addConfiguration(this.buildAlgorithms());
  }

  public synchronized void onEvent(ConfigurationsEvent configurationsEvent) {
    // Contributes the configuration found for the event's target, passing the default
    // configuration to the lookup.
    configurationsEvent.addConfiguration(this.findConfiguration(configurationsEvent.getTarget(), this.createConfiguration()));
  }

  public synchronized void onEvent(ConfigurationEvent configurationEvent) {
    this.applyConfiguration(configurationEvent, configurationClass == null ? (SftpServiceManager.configurationClass = SftpServiceManager.loadClass(encodedStrings[4])) : configurationClass);
  }

  public synchronized void handleStatusChange(ClassBatchEvent classBatchEvent) {
    // Adds the cached service class to the batch.
    classBatchEvent.addClass(serviceBaseClass == null ? (SftpServiceManager.serviceBaseClass = SftpServiceManager.loadClass(encodedStrings[0])) : serviceBaseClass);
  }

  public synchronized void handleVerifyPort(ServiceDescriptorRequest verifyPortEvent) {
    if (!this.isSupported(verifyPortEvent.getDescriptor())) return;
    SftpServiceDescriptor sftpServiceDescriptor = (SftpServiceDescriptor)verifyPortEvent.getDescriptor();
    // InetTools.verifyPort accepting the host and port leaves the request untouched; otherwise it
    // is denied with a message made of two fixed texts around host and port.
    if (InetTools.verifyPort(sftpServiceDescriptor.getHost(), sftpServiceDescriptor.getPort(), false)) return;
    verifyPortEvent.setDenied(new PermissionException(new StringBuffer().append(encodedStrings[8]).append(sftpServiceDescriptor.getHost()).append("").append(sftpServiceDescriptor.getPort()).append(encodedStrings[9]).toString()));
  }

  protected void bindEvents() {
    // Superclass bindings are made first; this class then adds five more, one per event class
    // cached below.
    super.bindEvents();
    this.eventContext.bind(sessionEventClass == null ? (SftpServiceManager.sessionEventClass = SftpServiceManager.loadClass(encodedStrings[14])) : sessionEventClass, this);
    this.eventContext.bind(addServiceEventClass == null ? (SftpServiceManager.addServiceEventClass = SftpServiceManager.loadClass(encodedStrings[10])) : addServiceEventClass, this);
    this.eventContext.bind(removeServiceEventClass == null ? (SftpServiceManager.removeServiceEventClass = SftpServiceManager.loadClass(encodedStrings[11])) : removeServiceEventClass, this);
    this.eventContext.bind(listServicesEventClass == null ? (SftpServiceManager.listServicesEventClass = SftpServiceManager.loadClass(encodedStrings[13])) : listServicesEventClass, this);
    this.eventContext.bind(verifyPortEventClass == null ? (SftpServiceManager.verifyPortEventClass = SftpServiceManager.loadClass(encodedStrings[12])) : verifyPortEventClass, this);
  }

  /**
   * Exact class match: a subclass of the SFTP descriptor class is not supported, and a null
   * descriptor throws NullPointerException from getClass.
   */
  protected boolean isSupported(ServiceDescriptor serviceDescriptor) {
    return (sftpDescriptorClass == null ? (SftpServiceManager.sftpDescriptorClass = SftpServiceManager.loadClass(encodedStrings[6])) : sftpDescriptorClass).equals(serviceDescriptor.getClass());
  }

  private boolean isServiceType(AbstractAuthenticationModule abstractAuthenticationModule) {
    Class moduleClass = abstractAuthenticationModule.getClass();
    if ((serviceBaseClass == null ? (SftpServiceManager.serviceBaseClass = SftpServiceManager.loadClass(encodedStrings[0])) : serviceBaseClass).equals(moduleClass)) return true;
    return false;
  }

  private SftpConfiguration createConfiguration() {
    // The algorithm lists are the enabled names of the four maps, so the default changes as
    // entries are added, removed or toggled.
    return new SftpConfiguration("", encodedStrings[7], "", this.enabledNames(this.keyExchanges), this.enabledNames(this.ciphers), this.enabledNames(this.macs), this.enabledNames(this.hostKeys), 300000L, null, null);
  }

  /**
   * Collects the keys whose wrapper reports enabled, in map order. For example, entries a
   * (enabled), b (disabled) and c (enabled) give [a, c]; an empty map gives an empty array.
   */
  private String[] enabledNames(Map map) {
    boolean shortCircuit = AbstractServiceHandler.shortCircuit;
    ArrayList arrayList = new ArrayList();
    Iterator iterator = map.entrySet().iterator();
    do {
      if (!iterator.hasNext()) return (String[])arrayList.toArray(new String[arrayList.size()]);
      Map.Entry entry = (Map.Entry)iterator.next();
      if (((EnabledCheck)entry.getValue()).isEnabled()) {
        arrayList.add(entry.getKey());
      }
      if (shortCircuit) return (String[])arrayList.toArray(new String[arrayList.size()]);
    } while (true);
  }

  private SftpAlgorithms buildAlgorithms() {
    // Unlike createConfiguration, this takes every registered name, enabled or not.
    Collection collection = this.keyExchanges.keySet();
    Collection collection2 = this.ciphers.keySet();
    Collection collection3 = this.macs.keySet();
    Collection collection4 = this.hostKeys.keySet();
    return new SftpAlgorithms((String[])collection.toArray(new String[collection.size()]), (String[])collection2.toArray(new String[collection2.size()]), (String[])collection3.toArray(new String[collection3.size()]), (String[])collection4.toArray(new String[collection4.size()]));
  }

  // Resolves a class by name for the lazily filled class caches
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException classNotFoundException) {
      // Wraps the checked exception in an Error with its cause kept, so the inline class-cache
      // expressions need no try blocks.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
    }
  }

  private static char[] decodeChars(String value) {
    char[] chars = value.toCharArray();
    // Only a one-character value is altered here; any other length passes through unchanged.
    if (chars.length != 1) return chars;
    char[] target = chars;
    int index = 0;
    target[index] = (char)(target[index] ^ 46);
    return chars;
  }

  // XOR-decodes an obfuscated string constant with a five-character key
  private static String decodeString(char[] chars) {
    int i = 0;
    int length = chars.length;
    while (length > i) {
      int index = i++;
      chars[index] = (char)(chars[index] ^ (index % 5 == 0 ? 60 : (index % 5 == 1 ? 119 : (index % 5 == 2 ? 39 : (index % 5 == 3 ? 31 : 46)))));
    }
    // Interning lets equal constants share one String instance.
    return new String(chars).intern();
  }

  static {
    // Fills the string table at class load, before any class-cache lookup or constructor reads it.
    SftpServiceManager.decodeStrings(encodedStrings);
  }
}
