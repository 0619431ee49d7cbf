/*
 * Authenticates web and WebDAV clients of one domain and hands each authenticated request to a
 * handler class that is looked up per command in the session. The constructor binds the instance
 * to domain events and to the event contexts of three servlet controllers, and destroy undoes
 * those controller bindings. A login builds a SessionContext, runs permission, credential and
 * filesystem checks, then writes marker, UI and auth tokens into the HTTP session so that later
 * requests are recognised by isCommandRequest. Applet sessions are kept in the synchronized
 * sessions list and leave it through handle(BindEvent). WebDAV requests log in again on every call
 * and close their session when the call ends. The EventContext methods all forward to impl.
 */
package com.elrorio.inet.mft.transport.web.storage;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.ChannelEvent;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.DefaultException;
import com.elrorio.inet.HandlerEvent;
import com.elrorio.inet.MessageEventHandler;
import com.elrorio.inet.PermissionDeniedException;
import com.elrorio.inet.PermissionDeniedException2;
import com.elrorio.inet.PermissionCheckRequest;
import com.elrorio.inet.ServerShutdown;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.StatusMessage2;
import com.elrorio.inet.ValueEvent2;
import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainEventHandler;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStartedListener;
import com.elrorio.inet.mft.common.DomainStopListener;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.server.WebConfigurationEvent;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.mft.transport.web.common.GetAllowedWebUiRequest;
import com.elrorio.inet.mft.transport.web.common.GetDomainImageRequest;
import com.elrorio.inet.mft.transport.web.common.GetDomainResourcesRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.UiSelectionRequest;
import com.elrorio.inet.mft.transport.web.common.WebConnection;
import com.elrorio.inet.mft.transport.web.common.WebDavRequest;
import com.elrorio.inet.mft.transport.web.common.WebDavRequest$Handler;
import com.elrorio.inet.mft.transport.web.common.WebRequest;
import com.elrorio.inet.mft.transport.web.common.WebRequest$Handler;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.controller.DomainImageController;
import com.elrorio.inet.mft.transport.web.servlet.controller.FrontController;
import com.elrorio.inet.mft.transport.web.servlet.controller.WebDavController;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.UiToken;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.vfs.LoginEvent;
import com.elrorio.inet.vfs.InvalidFileException;
import com.elrorio.inet.vfs.MissingFileException;
import com.elrorio.util.StringTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

/**
 * Serves one domain: every request handler first compares the request's domain name with
 * domain.getName() and ignores requests for other domains, so one instance per domain can be bound
 * to the same controller contexts.
 */
public class WebDavService extends AbstractAuthenticationModule implements EventContext, DomainStartedListener, DomainStopListener, DomainEventHandler, WebRequest$Handler, WebDavRequest$Handler, GetAllowedWebUiRequest.Handler, GetDomainResourcesRequest.Handler, GetDomainImageRequest.Handler, MessageEventHandler {

    private static final String HTTP_SCHEME;
    private static final String HTTPS_SCHEME;
    private static final String GET_METHOD;
    private static final String LOGIN_CMD;
    private static final String DEFAULT_URL;

    /**
     * Built after the superclass constructor has run, so domain is already set; every EventContext
     * method of this class forwards here.
     */
    private final EventContext impl = new CommonEventContext(domain);
    private final boolean httpAllowed;
    private final boolean httpsAllowed;
    private final boolean appletAllowed;
    private final boolean showLoginInfo;
    private final boolean showAccountLink;
    private final String redirectionUrl;
    /**
     * Resource bundles keyed by locale language code, read in handle(GetDomainResourcesRequest).
     */
    private final Map languages;
    /**
     * Image bytes keyed by image name, read in handle(GetDomainImageRequest).
     */
    private final Map icons;
    /**
     * Parent context for applet sessions created by login(WebRequest); other code can subscribe to
     * their events through bindAppletSessionEvent.
     */
    private final EventContext appletSessionContext;
    /**
     * Holds the applet sessions opened by login(WebRequest); read by hasCorrespondedWebSession and
     * trimmed by handle(BindEvent).
     */
    private final List sessions;

    /**
     * Each Class field starts as null, is resolved on first use through classForName, and is
     * cached for later bind and unbind calls.
     */
    static Class webRequestClass;
    static Class webDavRequestClass;
    static Class domainResourcesRequestClass;
    static Class domainImageRequestClass;
    static Class domainStartedEventClass;
    static Class domainStoppedEventClass;
    static Class allowedWebUiRequestClass;
    static Class domainDestroyedEventClass;
    static Class sessionClosedEventClass;
    static Class uiTokenClass;
    static Class authTokenClass;
    static Class requestContextClass;
    static Class responseContextClass;

    /**
     * Copies every setting from the importer into final fields before binding anything, so no
     * handler can run while the settings are unset.
     */
    public WebDavService(Domain domain, WebDavService$Importer importer) {
        super(domain);
        boolean guard = loopGuard;
        httpAllowed = importer.getHttpAllowed();
        httpsAllowed = importer.getHttpsAllowed();
        appletAllowed = importer.getAppletAllowed();
        showLoginInfo = importer.getShowLoginInfo();
        showAccountLink = importer.getShowAccountLink();
        redirectionUrl = importer.getRedirectionUrl();
        languages = importer.getLanguages();
        icons = importer.getIcons();
        appletSessionContext = new CommonEventContext(this.domain);
        // A synchronized list, because login threads add to it while close events remove from it.
        sessions = Collections.synchronizedList(new ArrayList());
        
        logger.log(Level.INFO, stringTable[44] + this.domain);
        
        // Domain-level events are bound first, then this instance is registered for the request
        // types of the three controllers; destroy removes these same four registrations.
        bindEvents();
        FrontController.EVENT_CONTEXT.bind(webRequestClass == null ? (webRequestClass = classForName(stringTable[41]))  : webRequestClass, this);
        WebDavController.EVENT_CONTEXT.bind(webDavRequestClass == null ? (webDavRequestClass = classForName(stringTable[42]))  : webDavRequestClass, this);
        FrontController.EVENT_CONTEXT.bind(domainResourcesRequestClass == null ? (domainResourcesRequestClass = classForName(stringTable[43]))  : domainResourcesRequestClass, this);
        DomainImageController.EVENT_CONTEXT.bind(domainImageRequestClass == null ? (domainImageRequestClass = classForName(stringTable[40]))  : domainImageRequestClass, this);
        if (guard) {
            Event.counter++;
        }
    }

    /**
     * Writes back only the six scalar settings; languages, icons and redirection state beyond the
     * URL are not passed to the exporter.
     */
    public void export(WebDavService$Exporter exporter) {
        exporter.setHttpAllowed(httpAllowed);
        exporter.setHttpsAllowed(httpsAllowed);
        exporter.setAppletAllowed(appletAllowed);
        exporter.setRedirectionUrl(redirectionUrl);
        exporter.setShowLoginInfo(showLoginInfo);
        exporter.setShowAccountLink(showAccountLink);
    }

    public String getName() {
        return impl.getName();
    }

    public EventContext getEnclosedContext() {
        return impl.getEnclosedContext();
    }

    public void setEnclosedContext(EventContext eventcontext) {
        impl.setEnclosedContext(eventcontext);
    }

    public void bind(Class eventClass, Object source, EventHandler eventhandler) {
        impl.bind(eventClass, source, eventhandler);
    }

    public void bind(Class eventClass, EventHandler eventhandler) {
        impl.bind(eventClass, eventhandler);
    }

    public void unbind(Class eventClass, Object source, EventHandler eventhandler) {
        impl.unbind(eventClass, source, eventhandler);
    }

    public void unbind(Class eventClass, EventHandler eventhandler) {
        impl.unbind(eventClass, eventhandler);
    }

    public List getHandlers(Class eventClass, Object source) {
        return impl.getHandlers(eventClass, source);
    }

    public List getHandlers(Class eventClass) {
        return impl.getHandlers(eventClass);
    }

    public Map getOptions() {
        return impl.getOptions();
    }

    public Object getOption(Object key) {
        return impl.getOption(key);
    }

    public void setOption(Object key, Object value) {
        impl.setOption(key, value);
    }

    public void removeOption(Object key) {
        impl.removeOption(key);
    }

    /**
     * Announces the service as started, using toString() as its name.
     */
    public void handle(DomainStartedEvent domainstartedevent) {
        new ServiceStartEvent(domain, toString(), null, 0, true).fire();
    }

    /**
     * Handlers bound here receive events from applet sessions, because those sessions are created
     * with appletSessionContext as their parent.
     */
    public void bindAppletSessionEvent(Class eventClass, EventHandler eventhandler) {
        appletSessionContext.bind(eventClass, eventhandler);
    }

    public void unbindAppletSessionEvent(Class eventClass, EventHandler eventhandler) {
        appletSessionContext.unbind(eventClass, eventhandler);
    }

    /**
     * Dispatches ServerShutdown with this service as source before firing ServiceStopEvent.
     */
    public void handle(DomainStoppedEvent domainstoppedevent) {
        (new ServerShutdown(this)).dispatch();
        new ServiceStopEvent(domain, toString(), null, 0).fire();
    }

    /**
     * The destroyed event is bound on the enclosed context, which may deliver events for other
     * domains, so only this domain's own destruction calls destroy.
     */
    public void handle(DomainDestroyedEvent domaindestroyedevent) {
        if (domain == domaindestroyedevent.getDomain()) {
            destroy();
        }
    }

    /**
     * Ignores requests that are not for the applet UI or that name another domain.
     */
    public void handle(WebRequest webrequest) {
        if (!(webrequest.isAppletUi()) || !(domain.getName().equals(webrequest.getDomain()))) {
            return;
        }
        String string = webrequest.getRequestContext().getCommandName();
        // A login command is handled in full by processLoginRequest; it falls through to the
        // command check only when loopGuard is set.
        if (LOGIN_CMD.equals(string)) {
            processLoginRequest(webrequest);
            if (!loopGuard) {
                return;
            }
        }
        // Any other command is dispatched only if this service's marker is in the HTTP session and
        // the session is still open.
        if (isCommandRequest(webrequest)) {
            proccessSessionRequest(string, webrequest);
        }
    }

    /**
     * Each WebDAV call logs in from scratch, dispatches the handler registered in the session
     * under the HTTP method name, and closes its session in the finally block.
     */
    public void handle(WebDavRequest webdavrequest) {
        if (!(domain.getName().equals(webdavrequest.getDomain()))) {
            return;
        }
        SessionContext sessioncontext = null;
        try {
            assertDomainStarted();
            sessioncontext = login(webdavrequest);
            (createMessage(webdavrequest.getRequest().getMethod(), new RequestContext(webdavrequest.getRequest()), new ResponseContext(webdavrequest.getResponse()))).dispatch();
        } catch (Throwable ex) {
            // Every failure, including a stopped domain, refused permissions and bad credentials,
            // is answered with status 503.
            webdavrequest.getResponse().setStatus(503);
        } finally {
            if (sessioncontext != null) {
                sessioncontext.close();
            }
            // Marked handled in every case, so no other handler processes the request after this
            // one.
            webdavrequest.setHandled();
        }
    }

    public void handle(GetAllowedWebUiRequest getallowedwebuirequest) {
        // The applet UI is offered only if applets are enabled and the request's scheme passes
        // isAllowedScheme.
        getallowedwebuirequest.setAppletUiAllowed(appletAllowed && isAllowedScheme(getallowedwebuirequest.getScheme()));
    }

    public void handle(GetDomainResourcesRequest getdomainresourcesrequest) {
        if (!(getdomainresourcesrequest.isAppletUi()) || !(domain.getName().equals(getdomainresourcesrequest.getDomain()))) {
            return;
        }
        // Looks up the bundle for the locale's language code; for a language with no entry of its
        // own, it falls back to the entry stored under the empty-string key, which may also be
        // null.
        TaggedProperties taggedproperties = (TaggedProperties)languages.get(getdomainresourcesrequest.getLocale().getLanguage());
        if (taggedproperties == null) {
            taggedproperties = (TaggedProperties)languages.get("");
        }
        getdomainresourcesrequest.setResources(taggedproperties);
    }

    public void handle(GetDomainImageRequest getdomainimagerequest) {
        if (!(domain.getName().equals(getdomainimagerequest.getDomainName()))) {
            return;
        }
        // An image name that is not in icons leaves the request without data instead of setting
        // null.
        byte[] imageData = (byte[])icons.get(getdomainimagerequest.getImageName());
        if (imageData != null) {
            getdomainimagerequest.setImageData(imageData);
        }
    }

    /**
     * Undoes the four controller bindings made in the constructor, in the same order, before the
     * superclass destroy runs.
     */
    public void destroy() {
        FrontController.EVENT_CONTEXT.unbind(webRequestClass == null ? (webRequestClass = classForName(stringTable[41]))  : webRequestClass, this);
        WebDavController.EVENT_CONTEXT.unbind(webDavRequestClass == null ? (webDavRequestClass = classForName(stringTable[42]))  : webDavRequestClass, this);
        FrontController.EVENT_CONTEXT.unbind(domainResourcesRequestClass == null ? (domainResourcesRequestClass = classForName(stringTable[43]))  : domainResourcesRequestClass, this);
        DomainImageController.EVENT_CONTEXT.unbind(domainImageRequestClass == null ? (domainImageRequestClass = classForName(stringTable[40]))  : domainImageRequestClass, this);
        super.destroy();
    }

    /**
     * Removes the event's session from sessions; login(WebRequest) binds this instance for each
     * session it adds to that list.
     */
    public void handle(BindEvent bindevent) {
        sessions.remove(bindevent.getSession());
    }

    /**
     * Used as the service name in the start and stop events.
     */
    public String toString() {
        return stringTable[4];
    }

    /**
     * Calls the superclass bindings first, then binds domain start, stop and allowed-UI events on
     * the domain itself; the destroyed event is bound only when an enclosed context exists.
     */
    protected void bindEvents() {
        super.bindEvents();
        domain.bind(domainStartedEventClass == null ? (domainStartedEventClass = classForName(stringTable[7]))  : domainStartedEventClass, this);
        domain.bind(domainStoppedEventClass == null ? (domainStoppedEventClass = classForName(stringTable[9]))  : domainStoppedEventClass, this);
        domain.bind(allowedWebUiRequestClass == null ? (allowedWebUiRequestClass = classForName(stringTable[6]))  : allowedWebUiRequestClass, this);
        EventContext eventcontext = domain.getEnclosedContext();
        if (eventcontext != null) {
            eventcontext.bind(domainDestroyedEventClass == null ? (domainDestroyedEventClass = classForName(stringTable[8]))  : domainDestroyedEventClass, this);
        }
    }

    /**
     * Mirrors bindEvents but runs the superclass step last, so teardown is in reverse order of
     * setup.
     */
    protected synchronized void unbindEvents() {
        domain.unbind(domainStartedEventClass == null ? (domainStartedEventClass = classForName(stringTable[7]))  : domainStartedEventClass, this);
        domain.unbind(domainStoppedEventClass == null ? (domainStoppedEventClass = classForName(stringTable[9]))  : domainStoppedEventClass, this);
        domain.unbind(allowedWebUiRequestClass == null ? (allowedWebUiRequestClass = classForName(stringTable[6]))  : allowedWebUiRequestClass, this);
        EventContext eventcontext = domain.getEnclosedContext();
        if (eventcontext != null) {
            eventcontext.unbind(domainDestroyedEventClass == null ? (domainDestroyedEventClass = classForName(stringTable[8]))  : domainDestroyedEventClass, this);
        }
        super.unbindEvents();
    }

    /**
     * Throws a ProcessException carrying the message and error key when the condition is false;
     * both may be null.
     */
    private void assertIsTrue(boolean condition, String message, String errorKey)
            throws ProcessException {
        if (!condition) {
            throw new ProcessException(message, errorKey);
        } else {
            return;
        }
    }

    /**
     * Only a Domain instance can be checked; for any other type the check passes.
     */
    private void assertDomainStarted()
            throws ProcessException {
        if (domain instanceof Domain) {
            assertIsTrue(((Domain)domain).isStarted(), stringTable[3], stringTable[2]);
        }
    }

    /**
     * Any previous session on the request is closed before the new login, so a failed login does
     * not leave the old one in use.
     */
    private void processLoginRequest(WebRequest webrequest) {
        try {
            assertDomainStarted();
            RequestContext requestcontext = new RequestContext(webrequest.getRequest());
            requestcontext.closeSession();
            verifyCircumstances(webrequest, requestcontext);
            login(webrequest);
            (new RedirectView(getUrl(webrequest))).render(webrequest.getRequest(), webrequest.getResponse());
        } catch (ProcessException processexception) {
            logger.log(Level.INFO, stringTable[5], processexception);
            processexception.setupResult(webrequest.getResponseResult());
            View view = createLoginView(webrequest);
            view.render(webrequest.getRequest(), webrequest.getResponse());
        } finally {
            webrequest.setHandled();
        }
        return;
    }

    private void verifyCircumstances(WebRequest webrequest, RequestContext requestcontext)
            throws ProcessException {
        // A GET is accepted only as an auto-login; a POST always passes this check. Checks run in
        // order, so the first one that fails decides the error key: a GET with a login but no
        // domain fails here with a null key.
        assertIsTrue(!(isGetMethod(requestcontext)) || (isAutoLogin(webrequest)), null, null);
        assertIsTrue(StringTools.isValidString(webrequest.getLogin()), stringTable[34], stringTable[33]);
        assertIsTrue(!(isHttpScheme(requestcontext)) || httpAllowed, stringTable[28], stringTable[31]);
        assertIsTrue(!(isHttpsScheme(requestcontext)) || httpsAllowed, stringTable[32], stringTable[35]);
        assertIsTrue(appletAllowed, stringTable[29], stringTable[30]);
    }

    /**
     * Falls back to DEFAULT_URL when the requested URL is empty or not local.
     */
    private String getUrl(WebRequest webrequest) {
        String url = webrequest.getUrl();
        return ((StringTools.isValidString(url) && isLocalUrl(url, webrequest.getRequest())) ? url : DEFAULT_URL);
    }

    private boolean isLocalUrl(String url, HttpServletRequest request) {
        // A backslash is rejected outright, before URI parsing.
        if (url.indexOf('\\') >= 0) {
            return false;
        }
        try {
            URI uri = new URI(url);
            // A URL with neither scheme nor authority is relative: for example "/home?x=1" returns
            // true.
            if (uri.getScheme() == null && uri.getRawAuthority() == null) {
                return true;
            }
            // An absolute URL must name the same host as the request, ignoring case, and use one
            // of the two schemes checked by isHttpScheme and isHttpsScheme; an unparsable URL
            // returns false.
            return uri.getHost() != null && uri.getHost().equalsIgnoreCase(request.getServerName())
                    && (isHttpScheme(uri.getScheme()) || isHttpsScheme(uri.getScheme()));
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * Builds the login page with the current response result, whether UI selection is denied, and
     * whether lost-password support is enabled in the domain's web configuration.
     */
    private View createLoginView(WebRequest webrequest) {
        View view = new JstlView(stringTable[49]);
        view.addObject(webrequest.getResponseResult());
        view.addObject(stringTable[48], Boolean.valueOf((new UiSelectionRequest(FrontController.EVENT_CONTEXT)).fire().isDenied()));
        view.addObject(stringTable[47], Boolean.valueOf((new WebConfigurationEvent(domain.getEnclosedContext())).dispatch().getWebConfiguration().getLostPasswordEnabled()));
        return view;
    }

    /**
     * True only for a GET that carries both a domain and a login.
     */
    private boolean isAutoLogin(WebRequest webrequest) {
        return isGetMethod(webrequest.getRequestContext()) && StringTools.isValidString(webrequest.getDomain()) && StringTools.isValidString(webrequest.getLogin());
    }

    private void login(WebRequest webrequest)
            throws ProcessException {
        // The session is added to sessions before any check runs, and every failure path below
        // closes it before mapping the error.
        SessionContext sessioncontext = createSession(webrequest.getRequest(), appletSessionContext);
        sessioncontext.bind(sessionClosedEventClass == null ? (sessionClosedEventClass = classForName(stringTable[27]))  : sessionClosedEventClass, this);
        sessions.add(sessioncontext);
        try {
            verifyConnectionPermissions(sessioncontext, true);
            authenticate(sessioncontext, webrequest.getLogin(), webrequest.getPassword());
            setupFilesystem(sessioncontext, webrequest.getLogin(), webrequest.getPassword(), webrequest.getRequest().getScheme());
            setupHttpSession(webrequest, sessioncontext);
        } catch (PermissionDeniedException2 ex) {
            sessioncontext.close();
            throw new ProcessException(stringTable[16], stringTable[18]);
        } catch (PermissionDeniedException ex) {
            sessioncontext.close();
            throw new ProcessException(stringTable[24], stringTable[26]);
        } catch (DefaultException ex) {
            sessioncontext.close();
            throw new ProcessException(stringTable[19], stringTable[17]);
        } catch (MissingFileException ex) {
            sessioncontext.close();
            throw new ProcessException(stringTable[15], stringTable[22]);
        } catch (InvalidFileException ex) {
            sessioncontext.close();
            throw new ProcessException(stringTable[23], stringTable[13]);
        } catch (SecurityException ex) {
            sessioncontext.close();
            throw new ProcessException(stringTable[25], stringTable[20]);
        } catch (Exception exception) {
            sessioncontext.close();
            throw new ProcessException(stringTable[21] + exception, stringTable[14]);
        }
    }

    /**
     * Sets the redirection URL and the two display flags as session options, then dispatches
     * ContextEvent2 with the parent context and ChannelEvent for the new session.
     */
    private SessionContext createSession(HttpServletRequest httpservletrequest, EventContext eventcontext) {
        SessionContext sessioncontext = new ConnectionContext(eventcontext, new WebConnection(httpservletrequest, null, null), true);
        sessioncontext.setOption(stringTable[36], redirectionUrl);
        sessioncontext.setOption(stringTable[38], showLoginInfo);
        sessioncontext.setOption(stringTable[37], showAccountLink);
        (new ContextEvent2(eventcontext, sessioncontext)).dispatch();
        (new ChannelEvent(sessioncontext)).dispatch();
        return sessioncontext;
    }

    /**
     * The flag is passed through unchanged: applet logins always pass true, WebDAV logins pass
     * true only when no applet session exists from the same address.
     */
    private void verifyConnectionPermissions(SessionContext sessioncontext, boolean flag)
            throws PermissionException {
        PermissionCheckRequest verifyconnrequest = new PermissionCheckRequest(sessioncontext, sessioncontext.getConnection().getRemoteAddress(), sessioncontext.getConnection().getRemotePort(), flag);
        verifyconnrequest.check();
    }

    /**
     * Fires a success status after dispatch; on failure it fires a failure status and rethrows the
     * original exception so that login can map it.
     */
    private void authenticate(SessionContext sessioncontext, String login, String password)
            throws Exception {
        try {
            (new ValueEvent2(sessioncontext, login, password)).dispatch();
            (new StatusMessage2(sessioncontext, login, true)).fire();
        } catch (Exception exception) {
            (new StatusMessage2(sessioncontext, login, false)).fire();
            throw exception;
        }
    }

    private void setupFilesystem(SessionContext sessioncontext, String login, String password, String scheme)
            throws Exception {
        // completeOrThrow propagates filesystem errors such as MissingFileException to the
        // caller's catch blocks.
        LoginEvent loginevent = (new LoginEvent(sessioncontext, login, password)).completeOrThrow();
        if (loginevent.getAccount().isSecured() && isHttpScheme(scheme)) {
            throw new SecurityException();
        }
        // Account, group and folder from the login event are stored as session options.
        sessioncontext.setOption(stringTable[11], loginevent.getAccount());
        sessioncontext.setOption(stringTable[12], loginevent.getGroup());
        sessioncontext.setOption(stringTable[10], loginevent.getFolder());
    }

    /**
     * Uses the request's own context, so the session is attached to it; the attribute under this
     * class's name is the marker that isCommandRequest looks for.
     */
    private void setupHttpSession(WebRequest webrequest, SessionContext sessioncontext) {
        RequestContext requestcontext = webrequest.getRequestContext();
        requestcontext.setSession(sessioncontext);
        requestcontext.setHttpSessionAttribute(getClass().getName(), Boolean.TRUE);
        requestcontext.setHttpSessionAttribute(((uiTokenClass == null) ? (uiTokenClass = classForName(stringTable[1]))  : uiTokenClass).getName(), new UiToken(webrequest.getUiType()));
        requestcontext.setHttpSessionAttribute(((authTokenClass == null) ? (authTokenClass = classForName(stringTable[0]))  : authTokenClass).getName(), new AuthToken(webrequest.getDomain(), webrequest.getLogin(), webrequest.getPassword()));
    }

    /**
     * Copies any ResponseResult already stored for the request into the response before
     * dispatching the command's handler.
     */
    private void proccessSessionRequest(String commandName, WebRequest webrequest) {
        try {
            assertDomainStarted();
            RequestContext requestcontext = new RequestContext(webrequest.getRequest());
            ResponseContext responsecontext = new ResponseContext(webrequest.getResponse());
            ResponseResult responseresult = WebTools.getResponseResult(webrequest.getRequest());
            if (responseresult != null) {
                responsecontext.setResult(responseresult);
            }
            (createMessage(commandName, requestcontext, responsecontext)).dispatch();
        } catch (ProcessException processexception) {
            logger.log(Level.INFO, (stringTable[39] + commandName), processexception);
            processexception.setupResult(webrequest.getResponseResult());
            View view = createLoginView(webrequest);
            view.render(webrequest.getRequest(), webrequest.getResponse());
        } catch (Throwable throwable) {
            logger.log(Level.WARNING, (stringTable[39] + commandName), throwable);
            webrequest.getResponseResult().setErrorKey(stringTable[14]);
            View view = createLoginView(webrequest);
            view.render(webrequest.getRequest(), webrequest.getResponse());
        } finally {
            webrequest.setHandled();
        }
        
    }

    /**
     * The session option named by the command must be a Class with a public constructor taking
     * RequestContext and ResponseContext; a missing option or a missing constructor makes this
     * method throw.
     */
    private HandlerEvent createMessage(String commandName, RequestContext requestcontext, ResponseContext responsecontext)
            throws Exception {
        return (HandlerEvent)((Class)requestcontext.getSession().getOption(commandName)).getConstructor(new Class[] { (requestContextClass == null) ? (requestContextClass = classForName(stringTable[46]))  : requestContextClass, (responseContextClass == null) ? (responseContextClass = classForName(stringTable[45]))  : responseContextClass }).newInstance(new Object[] { requestcontext, responsecontext });
    }

    /**
     * The session's parent is this service, not appletSessionContext, and it is never added to
     * sessions; the caller closes it after the request.
     */
    private SessionContext login(WebDavRequest webdavrequest)
            throws Exception {
        SessionContext sessioncontext = createSession(webdavrequest.getRequest(), this);
        verifyConnectionPermissions(sessioncontext, (!hasCorrespondedWebSession(sessioncontext)));
        authenticate(sessioncontext, webdavrequest.getLogin(), webdavrequest.getPassword());
        setupFilesystem(sessioncontext, webdavrequest.getLogin(), webdavrequest.getPassword(), webdavrequest.getRequest().getScheme());
        setupHttpSession(webdavrequest, sessioncontext);
        return sessioncontext;
    }

    private boolean hasCorrespondedWebSession(SessionContext sessioncontext) {
        boolean guard = loopGuard;
        // Synchronizes on the list while iterating, because a synchronized list locks only its
        // single calls. Example: with an applet session from address A, a WebDAV request from A
        // returns true, so the permission check receives false.
        synchronized (sessions) {
            for (int i = 0; i < sessions.size(); i++) {
                if (((SessionContext)sessions.get(i)).getConnection().getRemoteAddress().equals(sessioncontext.getConnection().getRemoteAddress())) {
                    return true;
                }
                // With loopGuard set, only the first session in the list is compared.
                if (guard) {
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Unlike the WebRequest variant, this one builds a fresh RequestContext and always stores
     * UiToken.APPLET as the UI token.
     */
    private void setupHttpSession(WebDavRequest webdavrequest, SessionContext sessioncontext) {
        RequestContext requestcontext = new RequestContext(webdavrequest.getRequest());
        requestcontext.setSession(sessioncontext);
        requestcontext.setHttpSessionAttribute(getClass().getName(), Boolean.TRUE);
        requestcontext.setHttpSessionAttribute(((uiTokenClass == null) ? (uiTokenClass = classForName(stringTable[1]))  : uiTokenClass).getName(), UiToken.APPLET);
        requestcontext.setHttpSessionAttribute(((authTokenClass == null) ? (authTokenClass = classForName(stringTable[0]))  : authTokenClass).getName(), new AuthToken(webdavrequest.getDomain(), webdavrequest.getLogin(), webdavrequest.getPassword()));
    }

    /**
     * All three must hold: an HTTP session, this service's marker in it, and an attached session
     * that is not closed.
     */
    private boolean isCommandRequest(WebRequest webrequest) {
        return webrequest.getRequest().getSession() != null && webrequest.getRequestContext().getHttpSessionAttribute(getClass().getName()) != null && !(webrequest.getRequestContext().getSession().isClosed());
    }

    /**
     * Compared case-insensitively, so "get" and "GET" both match.
     */
    private boolean isGetMethod(RequestContext requestcontext) {
        return GET_METHOD.equalsIgnoreCase(requestcontext.getRequest().getMethod());
    }

    private boolean isHttpScheme(RequestContext requestcontext) {
        return isHttpScheme(requestcontext.getRequest().getScheme());
    }

    private boolean isHttpScheme(String scheme) {
        return HTTP_SCHEME.equalsIgnoreCase(scheme);
    }

    private boolean isHttpsScheme(RequestContext requestcontext) {
        return isHttpsScheme(requestcontext.getRequest().getScheme());
    }

    private boolean isHttpsScheme(String scheme) {
        return HTTPS_SCHEME.equalsIgnoreCase(scheme);
    }

    /**
     * Example: a scheme matching HTTPS_SCHEME while httpsAllowed is false returns false, even if
     * httpAllowed is true.
     */
    private boolean isAllowedScheme(String scheme) {
        return (isHttpScheme(scheme) && httpAllowed) || (isHttpsScheme(scheme) && httpsAllowed);
    }

    
    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the cause attached, so callers
     * need no checked handling. Two threads may resolve the same field at once; both store the
     * same Class.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }
    
    /**
     * Read by the constructor, by handle(WebRequest) and by hasCorrespondedWebSession, where it
     * changes control flow.
     */
    public static boolean loopGuard;
    private static final String[] stringTable;
    
   
    static {
        
        // Fills all fifty table entries through decode before the scheme, method, default URL and
        // login constants are set.
        String strings[] = new String[50];
        
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        strings[6] = decode("");
        strings[7] = decode("");
        strings[8] = decode("");
        strings[9] = decode("");
        strings[10] = decode("");
        strings[11] = decode("");
        strings[12] = decode("");
        strings[13] = decode("");
        strings[14] = decode("");
        strings[15] = decode("");
        strings[16] = decode("");
        strings[17] = decode("");
        strings[18] = decode("");
        strings[19] = decode("");
        strings[20] = decode("");
        strings[21] = decode("");
        strings[22] = decode("");
        strings[23] = decode("");
        strings[24] = decode("");
        strings[25] = decode("");
        strings[26] = decode("");
        strings[27] = decode("");
        strings[28] = decode("");
        strings[29] = decode("");
        strings[30] = decode("");
        strings[31] = decode("");
        strings[32] = decode("");
        strings[33] = decode("");
        strings[34] = decode("");
        strings[35] = decode("");
        strings[36] = decode("");
        strings[37] = decode("");
        strings[38] = decode("");
        strings[39] = decode("");
        strings[40] = decode("");
        strings[41] = decode("");
        strings[42] = decode("");
        strings[43] = decode("");
        strings[44] = decode("");
        strings[45] = decode("");
        strings[46] = decode("");
        strings[47] = decode("");
        strings[48] = decode("");
        strings[49] = decode("");
        stringTable = strings;
        
        HTTP_SCHEME = decode("");
        GET_METHOD = decode("");
        HTTPS_SCHEME = decode("");
        DEFAULT_URL = decode("");
        LOGIN_CMD = decode("");
    }
    
    // XORs each character with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        // A one-character string is XORed with 'F' first, and then again by the loop with the key
        // for index 0.
        if (chars.length == 1) {
            chars[0] ^= 'F';
        }
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index modulo five picks the key, so indexes 0 and 5 share the first key and indexes
            // 4 and 9 share the last.
            switch (i % 5) {
                case 0:
                    key = '0';
                    break;
                case 1:
                    key = '\007';
                    break;
                case 2:
                    key = '>';
                    break;
                case 3:
                    key = 'f';
                    break;
                default:
                    key = 'F';
                    break;
            }
            chars[i] ^= key;
        }

        // The result is interned, so equal decoded values are the same String object.
        return (new String(chars)).intern();
    }
    
}
