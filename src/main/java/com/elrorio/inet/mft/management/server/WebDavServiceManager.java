/*
 * Runs the WebDAV service on the server side: it answers configuration queries with one shared
 * default WebDavConfiguration, turns incoming service descriptors into running WebDavService
 * instances, and turns running services back into descriptors. Class objects used for permission
 * checks, event binding and handler registration are loaded by name from the strings table the
 * first time they are needed, then cached in static fields. The constructor binds this manager to
 * four event classes in the EventContext, and each synchronized handler method then reacts to one
 * event type. A descriptor request passes isSupported, a permission check, configuration lookup
 * and language correction before createService makes thirty handler registrations on the new
 * service.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavConfiguration;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.mft.security.PasswordChangeHandler;
import com.elrorio.inet.mft.transport.FileTransferHandler;
import com.elrorio.inet.mft.transport.AccountKeyHandler;
import com.elrorio.inet.mft.transport.AccountAccessHandler;
import com.elrorio.inet.mft.transport.ConnectionEventHandler;
import com.elrorio.inet.mft.transport.CommandEventHandler;
import com.elrorio.inet.mft.transport.TransportEventDispatcher;
import com.elrorio.inet.mft.transport.LoginEventHandler;
import com.elrorio.inet.mft.transport.PermissionHandler;
import com.elrorio.inet.mft.transport.web.accounts.LogoutHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageAccountHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageUsersHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageVirtualPathsHandler;
import com.elrorio.inet.mft.transport.web.accounts.password.ChangePasswordHandler;
import com.elrorio.inet.mft.transport.web.storage.WebDavService;
import com.elrorio.inet.mft.transport.web.storage.WebDavService$Importer;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.AppletUiMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.CopyMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.DeleteMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.GetMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.MkcolMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.MoveMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.OptionsMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.PropfindMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.ProppatchMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.PutMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.RefreshMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.SwitchUiMsgHandler;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.util.logging.Level;

/**
 * Server-side service manager for WebDAV web service.
 * <br/>
 * Handles configuration requests and creates new service instances.
 */
public class WebDavServiceManager extends AbstractServiceHandler
  implements ConfigurationListEventHandler, ConfigurationEventListener, ConfigurationEventHandler, StatusEventHandler {

  /**
   * Class names and one log message, picked by index: 0 is the key for every handler registration
   * in createService, 1 the client class, 2 the descriptor class, 3 the configuration class, 4 the
   * warning logged on failure, and 5 to 8 the event classes bound in bindEvents.
   */
  private static final String[] strings = {decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))};
  /**
   * Serializer handed to the default configuration built at the end of the static block; it is
   * created before that block runs because static initializers run in textual order.
   */
  private static final ByteArrayShell serializer = new ByteArrayShell(decodeString(decodeChars("")));
  /**
   * Filled in the static block and used twice: as the only language table of the default
   * configuration, and as the reference passed to correctLanguages on every descriptor request.
   */
  private static final TaggedProperties languageProperties = new TaggedProperties();
  /**
   * Shared default configuration. Because it is final, it can only be assigned once, at the end of
   * the static block. The same instance is returned to every configuration-list query and passed
   * as the fallback to findConfiguration and resolveConfiguration.
   */
  private static final WebDavConfiguration webDavConfiguration;

  // Classes resolved by name on first use.
  static Class clientClass;
  /**
   * Loaded from strings[3]. It names the configuration type that resolveConfiguration and
   * applyConfiguration work with.
   */
  static Class configurationClass;
  /**
   * Loaded from strings[2]. isSupported compares it with the exact class of a descriptor, and
   * handleAccessEvent passes it to checkDenied.
   */
  static Class descriptorClass;
  /**
   * Loaded from strings[7] and used only in bindEvents, like the next three fields, which load
   * strings[8], strings[6] and strings[5].
   */
  static Class webDavEventClass;
  static Class serviceEventClass;
  static Class exportClass;
  static Class listenerClass;
  /**
   * Loaded from strings[0]. It is the key for every bind and bindAppletSessionEvent call in
   * createService, so all thirty registrations share one key class.
   */
  static Class handlerClass;

  static {
    // Every pair must be set before webDavConfiguration is built at the end of this block, so that
    // the configuration starts out with the full table. The key and the value of each pair are
    // decoded at class initialization, in the same way as the strings array.
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    languageProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    // The array holds a single table, so the default configuration has exactly one language entry
    // set. The remaining arguments are constants that are the same for every manager instance.
    webDavConfiguration = new WebDavConfiguration(new TaggedProperties[]{languageProperties}, serializer, true, "", true, true);
  }

  /**
   * bindEvents runs only after super(...) returns, so the registration in bindEvents happens after
   * the inherited state has been set up. It then adds this instance for four more event classes on
   * top of whatever super.bindEvents registers.
   */
  public WebDavServiceManager(EventContext eventContext, String contextName, DataFileFactory factory) {
    super(eventContext, contextName, factory);
    bindEvents();
  }

  /**
   * Builds a new WebDavService from a descriptor. isSupported runs before the try block, so a null
   * descriptor raises NullPointerException to the caller instead of being set as an error. Any
   * other descriptor class is ignored with no response at all. The method is synchronized, so
   * requests to the same manager are served one at a time.
   */
  public synchronized void onDescriptorRequest(ExecuteEvent event) {
    if (!isSupported(event.getServiceDescriptor()))
      return;

    try {
      // The permission check uses the client class. A PermissionException it throws is caught
      // below and turned into a ServerFlags error.
      checkPermission(event, clientClass == null ? (clientClass = truncateMessage(strings[1])) : clientClass);

      // This cast is only reached after isSupported has confirmed the descriptor's exact class.
      WebDavServiceDescriptor serviceDescriptor = (WebDavServiceDescriptor) event.getServiceDescriptor();
      // Looks up a configuration of configurationClass for this event, using the shared default as
      // the fallback. A failed cast here lands in the Throwable handler.
      WebDavConfiguration configuration = (WebDavConfiguration) resolveConfiguration(event, configurationClass == null ? (configurationClass = truncateMessage(strings[3])) : configurationClass, webDavConfiguration);
      // Aligns the resolved configuration's languages with the static table before the adapter
      // reads from it.
      configuration.correctLanguages(languageProperties);
      // The adapter combines configuration and descriptor, and createService receives it as the
      // service's importer. The new service's parent is the event's session.
      WebDavConfigurationAdapter configurationAdapter = WebDavConfigurationAdapter.of(configuration, serviceDescriptor);
      event.setResponse(createService(event.getSession(), configurationAdapter));
    } catch (PermissionException e) {
      // Permission failures are reported as a ServerFlags error and are not logged.
      event.setError(new ServerFlags());
    } catch (Throwable th) {
      // Every other failure is logged at WARNING with strings[4] as the message and sent back
      // wrapped in a ServerException, so no exception leaves this method after the permission
      // check.
      log.log(Level.WARNING, strings[4], th);
      event.setError(new ServerException(th));
    }
  }

  /**
   * Works in the opposite direction to onDescriptorRequest: a running service exports its settings
   * into an empty adapter, and the adapter's descriptor becomes the reply. Requests whose exact
   * class is not the client class are ignored. There is no try block here, so exceptions from
   * export reach the caller.
   */
  public synchronized void handleDescriptorRequest(ServiceDescriptorEvent5 request) {
    if (!isWebDavMessage(request.getRequest()))
      return;

    WebDavService service = (WebDavService) request.getRequest();
    WebDavConfigurationAdapter configurationAdapter = WebDavConfigurationAdapter.createEmpty();
    service.export(configurationAdapter);
    request.setServiceDescriptor(configurationAdapter.getDescriptor());
  }

  public synchronized void handleAccessEvent(ServiceAccessRequest event) {
    // Both classes are loaded lazily, so this call may be the first to load either of them.
    checkDenied(event, descriptorClass == null ? (descriptorClass = truncateMessage(strings[2])) : descriptorClass, clientClass == null ? (clientClass = truncateMessage(strings[1])) : clientClass);
  }

  public synchronized void onEvent(ConfigurationListEvent event) {
    // Adds the same shared instance on every call, not a copy made by this method.
    event.addConfiguration(webDavConfiguration);
  }

  public synchronized void onEvent(ConfigurationsEvent event) {
    // The default configuration goes to findConfiguration as the second argument, beside the
    // event's target.
    event.addConfiguration(findConfiguration(event.getTarget(), webDavConfiguration));
  }

  public synchronized void onEvent(ConfigurationEvent event) {
    // The actual handling is done by the inherited applyConfiguration, which is given the
    // configuration class.
    applyConfiguration(event, configurationClass == null ? (configurationClass = truncateMessage(strings[3])) : configurationClass);
  }

  public synchronized void handleStatusChange(ClassBatchEvent event) {
    // Reports the client class as the class this manager provides status for.
    event.addClass(clientClass == null ? (clientClass = truncateMessage(strings[1])) : clientClass);
  }

  /**
   * Called from the constructor. Each event class is loaded the first time it is bound, and the
   * same object, this manager, is registered for all four of them.
   */
  protected void bindEvents() {
    super.bindEvents();
    eventContext.bind(webDavEventClass == null ? (webDavEventClass = truncateMessage(strings[7])) : webDavEventClass, this);
    eventContext.bind(serviceEventClass == null ? (serviceEventClass = truncateMessage(strings[8])) : serviceEventClass, this);
    eventContext.bind(exportClass == null ? (exportClass = truncateMessage(strings[6])) : exportClass, this);
    eventContext.bind(listenerClass == null ? (listenerClass = truncateMessage(strings[5])) : listenerClass, this);
  }

  /**
   * The test uses equals on getClass, so subclasses of the descriptor class are rejected. The test
   * is exact type identity, not assignability.
   */
  protected boolean isSupported(ServiceDescriptor serviceDescriptor) {
    return (descriptorClass == null ? (descriptorClass = truncateMessage(strings[2])) : descriptorClass).equals(serviceDescriptor.getClass());
  }

  /**
   * Also an exact-class test, against the client class. handleDescriptorRequest then casts the
   * request to WebDavService.
   */
  private boolean isWebDavMessage(AbstractAuthenticationModule event) {
    return (clientClass == null ? (clientClass = truncateMessage(strings[1])) : clientClass).equals(event.getClass());
  }

  /**
   * Registers handlers on two channels of the new service: bind for plain requests and
   * bindAppletSessionEvent for applet sessions. Handlers that take parent are tied to the session
   * domain, while the message handlers take no arguments. The method makes seventeen bind calls
   * and thirteen bindAppletSessionEvent calls.
   */
  private WebDavService createService(Domain parent, WebDavService$Importer importer) {
    WebDavService webdav = new WebDavService(parent, importer);
    webdav.bind(handlerClass == null ? (handlerClass = truncateMessage(strings[0])) : handlerClass, new CopyMsgHandler());
    webdav.bind(handlerClass == null ? (handlerClass = truncateMessage(strings[0])) : handlerClass, new DeleteMsgHandler());
    webdav.bind(handlerClass == null ? (handlerClass = truncateMessage(strings[0])) : handlerClass, new GetMsgHandler());
    webdav.bind(handlerClass == null ? (handlerClass = truncateMessage(strings[0])) : handlerClass, new MkcolMsgHandler());
    webdav.bind(handlerClass == null ? (handlerClass = truncateMessage(strings[0])) : handlerClass, new MoveMsgHandler());
    webdav.bind(handlerClass == null ? (handlerClass = truncateMessage(strings[0])) : handlerClass, new OptionsMsgHandler());
    webdav.bind(handlerClass == null ? (handlerClass = truncateMessage(strings[0])) : handlerClass, new PropfindMsgHandler());
    webdav.bind(handlerClass == null ? (handlerClass = truncateMessage(strings[0])) : handlerClass, new ProppatchMsgHandler());
    webdav.bind(handlerClass == null ? (handlerClass = truncateMessage(strings[0])) : handlerClass, new PutMsgHandler());
    // The next LoginEventHandler, on the applet channel, is a separate instance, so the two
    // channels do not share login handler state.
    webdav.bind(handlerClass == null ? (handlerClass = truncateMessage(strings[0])) : handlerClass, new LoginEventHandler(parent));
    webdav.bindAppletSessionEvent(handlerClass == null ? (handlerClass = truncateMessage(strings[0])) : handlerClass, new SwitchUiMsgHandler());
    webdav.bindAppletSessionEvent(handlerClass == null ? (handlerClass = truncateMessage(strings[0])) : handlerClass, new AppletUiMsgHandler());
    webdav.bindAppletSessionEvent(handlerClass == null ? (handlerClass = truncateMessage(strings[0])) : handlerClass, new RefreshMsgHandler());
    webdav.bindAppletSessionEvent(handlerClass == null ? (handlerClass = truncateMessage(strings[0])) : handlerClass, new LoginEventHandler(parent));
    webdav.bindAppletSessionEvent(handlerClass == null ? (handlerClass = truncateMessage(strings[0])) : handlerClass, new LogoutHandler());
    webdav.bindAppletSessionEvent(handlerClass == null ? (handlerClass = truncateMessage(strings[0])) : handlerClass, new ManageAccountHandler());
    webdav.bindAppletSessionEvent(handlerClass == null ? (handlerClass = truncateMessage(strings[0])) : handlerClass, new ManageUsersHandler());
    webdav.bindAppletSessionEvent(handlerClass == null ? (handlerClass = truncateMessage(strings[0])) : handlerClass, new ManageVirtualPathsHandler());
    webdav.bindAppletSessionEvent(handlerClass == null ? (handlerClass = truncateMessage(strings[0])) : handlerClass, new ChangePasswordHandler());

    // This single instance is registered on both channels, so whatever state it keeps is shared by
    // plain and applet requests.
    AccountAccessHandler loginHandler = new AccountAccessHandler(parent);

    webdav.bind(handlerClass == null ? (handlerClass = truncateMessage(strings[0])) : handlerClass, loginHandler);
    webdav.bindAppletSessionEvent(handlerClass == null ? (handlerClass = truncateMessage(strings[0])) : handlerClass, loginHandler);

    webdav.bind(handlerClass == null ? (handlerClass = truncateMessage(strings[0])) : handlerClass, new PermissionHandler(parent));
    webdav.bind(handlerClass == null ? (handlerClass = truncateMessage(strings[0])) : handlerClass, new TransportEventDispatcher(parent));
    webdav.bind(handlerClass == null ? (handlerClass = truncateMessage(strings[0])) : handlerClass, new ConnectionEventHandler(parent));

    // Like the account access handler, this one instance serves both channels. A separate
    // PasswordChangeHandler is added on the applet channel only.
    AccountKeyHandler changeKeyHandler = new AccountKeyHandler(parent);

    webdav.bind(handlerClass == null ? (handlerClass = truncateMessage(strings[0])) : handlerClass, changeKeyHandler);
    webdav.bindAppletSessionEvent(handlerClass == null ? (handlerClass = truncateMessage(strings[0])) : handlerClass, changeKeyHandler);
    webdav.bindAppletSessionEvent(handlerClass == null ? (handlerClass = truncateMessage(strings[0])) : handlerClass, new PasswordChangeHandler(parent));

    // Shared by both channels, just like the two handlers above. CommandEventHandler follows on
    // the plain channel only.
    FileTransferHandler browseHandler = new FileTransferHandler(parent);

    webdav.bind(handlerClass == null ? (handlerClass = truncateMessage(strings[0])) : handlerClass, browseHandler);
    webdav.bindAppletSessionEvent(handlerClass == null ? (handlerClass = truncateMessage(strings[0])) : handlerClass, browseHandler);
    webdav.bind(handlerClass == null ? (handlerClass = truncateMessage(strings[0])) : handlerClass, new CommandEventHandler(parent));
    return webdav;
  }
  
  /**
   * Loads a class by name with Class.forName, which uses the loader that defined this class and
   * initializes the loaded class. A missing class becomes a NoClassDefFoundError whose cause is
   * the original exception. The outer catch passes that error, or any other Throwable, to
   * sneakyThrow unchanged. Callers store the result in a cache field only after it returns, so a
   * failed load leaves the field null and the next use tries again.
   */
  static Class truncateMessage(String className) {
    try {
      try { return Class.forName(className); } catch (ClassNotFoundException e) {throw new NoClassDefFoundError().initCause(e); }
    } catch (Throwable $ex) {throw sneakyThrow($ex); }
  }
  
  /**
   * Only strings of exactly one character get an extra XOR with '+' before decodeString. Longer
   * strings pass through unchanged. The array comes from toCharArray, so decodeString changes this
   * new copy and never the literal passed in.
   */
  private static char[] decodeChars(String b) {
    char[] arr = b.toCharArray();
    if (arr.length == 1) arr[0] ^= '+';
    return arr;
  }
  
  // XOR-decodes an obfuscated string with a five-character key.
  private static String decodeString(char[] arr) {
    // The key position repeats every five characters. For example, the character at index 7 uses
    // key position 7 % 5 = 2.
    for (int i = 0, l = arr.length; i < l; i++) {
      arr[i] ^= "\003v\002N+".charAt(i % 5);
    }
    // Interning makes every equal decoded string share one instance.
    return new String(arr).intern();
  }

  /**
   * Generic type erasure turns the cast into a no-op at run time, so checked exceptions escape
   * without being declared. The declared RuntimeException return type is never produced; it only
   * lets callers write throw sneakyThrow(...) so the compiler sees the method end there.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
