/*
 * Serves the browser (non-applet) web interface for one domain. It registers with the front
 * controller and image controller event contexts. For each WebRequest addressed to its own domain,
 * it logs the user in, serves an e-mailed file download, or dispatches a command to a WebMsg class
 * looked up in the session options. Login builds a SessionContext, runs permission, authentication
 * and filesystem events on it, and stores the session plus tokens in the HTTP session; later
 * command requests are served only when that HTTP session carries the marker attribute set at
 * login. Settings are read once from an importer into final fields.
 */
package com.elrorio.inet.mft.transport.web.storage;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ChannelEvent;
import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.DefaultException;
import com.elrorio.inet.DefaultProtocolException;
import com.elrorio.inet.DefaultVariant;
import com.elrorio.inet.PermissionCheckRequest;
import com.elrorio.inet.PermissionDeniedException;
import com.elrorio.inet.PermissionDeniedException2;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.ServerShutdown;
import com.elrorio.inet.StatusMessage2;
import com.elrorio.inet.ValueEvent2;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainEventHandler;
import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.DomainStartedListener;
import com.elrorio.inet.mft.common.DomainStopListener;
import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;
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
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.common.WebRequest;
import com.elrorio.inet.mft.transport.web.common.WebRequest$Handler;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.controller.DomainImageController;
import com.elrorio.inet.mft.transport.web.servlet.controller.FrontController;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileDownloadMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.AutoLogoutToken;
import com.elrorio.inet.mft.transport.web.tokens.UiToken;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.vfs.MissingFileException;
import com.elrorio.inet.vfs.InvalidFileException;
import com.elrorio.inet.vfs.LoginEvent;
import com.elrorio.util.StringTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The constructor binds this instance into the static FrontController and DomainImageController
 * contexts, so it stays reachable from them until destroy() unbinds it. EventContext calls are all
 * forwarded to an inner CommonEventContext.
 */
public class HttpService extends AbstractAuthenticationModule implements EventContext, DomainStartedListener, DomainStopListener, DomainEventHandler, WebRequest$Handler, GetAllowedWebUiRequest.Handler, GetDomainResourcesRequest.Handler, GetDomainImageRequest.Handler {
    /**
     * Constants matched against the request command name, HTTP method and scheme. Each is compared
     * as constant.equals(...) or equalsIgnoreCase(...), so a null command, method or scheme simply
     * fails to match instead of throwing.
     */
    private static final String LOGIN_CMD = decodeToString(toXorCharArray(""));
    private static final String GET_METHOD = decodeToString(toXorCharArray(""));
    private static final String DOWNLOAD_CMD = decodeToString(toXorCharArray(""));
    private static final String HTTPS_SCHEME = decodeToString(toXorCharArray(""));
    private static final String HTTP_SCHEME = decodeToString(toXorCharArray(""));
    /**
     * Used twice: as the redirect target when a login request carries no valid URL, and as the key
     * of the fallback entry in the languages map.
     */
    private static final String DEFAULT_URL = "";

    /**
     * Instance field initializers run after super(domain) returns, so the inherited domain is
     * already set when the delegate context is created. Every EventContext method below forwards
     * to this object.
     */
    private final EventContext impl = new CommonEventContext(domain);
    private final boolean httpAllowed;
    private final boolean httpsAllowed;
    private final String redirectionUrl;
    private final boolean showLoginInfo;
    private final boolean showAccountLink;
    private final boolean showButtonsShortcuts;
    private final boolean showTransferType;
    private final long connectionTimeout;
    /**
     * Maps a language code to TaggedProperties; read by the resources handler.
     */
    private final Map languages;
    /**
     * Maps an image name to raw image bytes; read by the image handler.
     */
    private final Map icons;
    /**
     * May be null; in that case login stores no AutoLogoutToken in the HTTP session.
     */
    private final AutoLogoutTimeout autoLogoutTimeout;

    public HttpService(Domain domain, HttpService$Importer importer) {
        super(domain);
        this.httpAllowed = importer.getHttpAllowed();
        this.httpsAllowed = importer.getHttpsAllowed();
        this.redirectionUrl = importer.getRedirectionUrl();
        this.showLoginInfo = importer.getShowLoginInfo();
        this.showAccountLink = importer.getShowAccountLink();
        this.showButtonsShortcuts = importer.getShowButtonsShortcuts();
        this.showTransferType = importer.getShowTransferType();
        this.connectionTimeout = importer.getConnectionTimeout();
        this.languages = importer.getLanguages();
        this.icons = importer.getIcons();
        this.autoLogoutTimeout = importer.getAutoLogoutTimeout();

        // Logging and bindEvents() run only after every final field is assigned, so a handler
        // triggered during binding sees complete configuration.
        logger.log(Level.INFO, strings[46] + this.domain);

        bindEvents();
        FrontController.EVENT_CONTEXT.bind(WebRequest.class, this);
        FrontController.EVENT_CONTEXT.bind(GetDomainResourcesRequest.class, this);
        DomainImageController.EVENT_CONTEXT.bind(GetDomainImageRequest.class, this);
    }

    /**
     * Only the two scheme flags are written to the exporter; the other imported settings are not
     * exported here.
     */
    public void export(HttpService$Exporter exporter) {
        exporter.setHttpAllowed(httpAllowed);
        exporter.setHttpsAllowed(httpsAllowed);
    }

    /**
     * Pure delegation to impl; the same holds for each EventContext method down to removeOption.
     */
    public String getName() {
        return impl.getName();
    }

    public EventContext getEnclosedContext() {
        return impl.getEnclosedContext();
    }

    public void setEnclosedContext(EventContext context) {
        impl.setEnclosedContext(context);
    }

    public void bind(Class eventClass, Object tag, EventHandler handler) {
        impl.bind(eventClass, tag, handler);
    }

    public void bind(Class eventClass, EventHandler handler) {
        impl.bind(eventClass, handler);
    }

    public void unbind(Class eventClass, Object tag, EventHandler handler) {
        impl.unbind(eventClass, tag, handler);
    }

    public void unbind(Class eventClass, EventHandler fileEventHandlers) {
        impl.unbind(eventClass, fileEventHandlers);
    }

    public List getHandlers(Class eventClass, Object tag) {
        return impl.getHandlers(eventClass, tag);
    }

    public List getHandlers(Class eventClass) {
        return impl.getHandlers(eventClass);
    }

    public Map getOptions() {
        return impl.getOptions();
    }

    public Object getOption(Object option) {
        return impl.getOption(option);
    }

    public void setOption(Object option, Object value) {
        impl.setOption(option, value);
    }

    public void removeOption(Object option) {
        impl.removeOption(option);
    }

    public void handle(DomainStartedEvent event) {
        // Reports this service as started to the domain's listeners, naming it by toString().
        new ServiceStartEvent(domain, this.toString(), null, 0, true).fire();
    }
    
    public void handle(DomainStoppedEvent event) {
        // The shutdown notice is dispatched before the stop event is fired, so listeners of the
        // shutdown see it while the service is still reported as running.
        new ServerShutdown(this).dispatch();
        new ServiceStopEvent(domain, this.toString(), null, 0).fire();     
    }
    
    public void handle(DomainDestroyedEvent event) {
        // DomainDestroyedEvent is bound on the enclosing context, which can carry events for other
        // domains; the identity check makes only this service's own domain trigger destroy().
        if (domain == event.getDomain()) {
            destroy();
        }
    }

    public void handle(WebRequest request) {
        // Applet-UI requests and requests for other domains return without setHandled(), so other
        // handlers on the front controller can still take them. The three branches are tried in
        // order: login, download, then session command.
        if (!request.isAppletUi() && domain.getName().equals(request.getDomain())) {  //web ui only, ignore by domain
            String command = request.getRequestContext().getCommandName();
            if (LOGIN_CMD.equals(command)) {
                processLoginRequest(request);
                return;
            }

            if (DOWNLOAD_CMD.equals(command)) {
                proccessDownloadRequest(request);
                return;
            }

            // Any other command is served only when isCommandRequest finds the marker and an open
            // session left by a successful login; otherwise the request is left untouched.
            if (isCommandRequest(request)) {
                proccessSessionRequest(command, request);
            }
        }

    }

    public void handle(GetAllowedWebUiRequest request) {
        // True only when the scheme is one of the two known schemes and that scheme's flag is
        // enabled.
        request.setHtmlUiAllowed(isAllowedScheme(request.getScheme()));
    }

    public void handle(GetDomainResourcesRequest request) {
        if (!request.isAppletUi() && domain.getName().equals(request.getDomain())) { //web ui only, ignore by domain
            // Lookup is by the locale's language code; when no entry exists, the DEFAULT_URL entry
            // is used. If that is also missing, the request receives null resources.
            TaggedProperties resources = (TaggedProperties) languages.get(request.getLocale().getLanguage());
            if (resources == null) {
                resources = (TaggedProperties) languages.get(DEFAULT_URL);
            }
            request.setResources(resources);
        }
    }

    public void handle(GetDomainImageRequest request) {
        if (!domain.getName().equals(request.getDomainName())) {
            return;
        }

        // An unknown image name leaves the request unchanged rather than setting empty data, so
        // the caller can tell the image was not found.
        byte[] img = (byte[]) icons.get(request.getImageName());
        if (img != null) {
            request.setImageData(img);
        }
    }

    public void destroy() {
        // Reverses the three bindings made in the constructor before the superclass cleans up;
        // without this, the static controller contexts would keep routing requests to this
        // instance.
        FrontController.EVENT_CONTEXT.unbind(WebRequest.class, this);
        FrontController.EVENT_CONTEXT.unbind(GetDomainResourcesRequest.class, this);
        DomainImageController.EVENT_CONTEXT.unbind(GetDomainImageRequest.class, this);
        super.destroy();
    }

    public String toString() {
        return strings[2];
    }

    /**
     * The superclass bindings come first. The destroy listener is registered only when the domain
     * has an enclosing context, so without one destroy() is never triggered by an event.
     */
    protected void bindEvents() {
        super.bindEvents();
        domain.bind(DomainStartedEvent.class, this);
        domain.bind(DomainStoppedEvent.class, this);
        domain.bind(GetAllowedWebUiRequest.class, this);
        EventContext parent = domain.getEnclosedContext();
        if (parent != null) {
            parent.bind(DomainDestroyedEvent.class, this);
        }
    }

    /**
     * Mirrors bindEvents in reverse: this class's bindings are removed before the superclass
     * unbinds its own.
     */
    protected synchronized void unbindEvents() {
        domain.unbind(DomainStartedEvent.class, this);
        domain.unbind(DomainStoppedEvent.class, this);
        domain.unbind(GetAllowedWebUiRequest.class, this);
        EventContext parent = domain.getEnclosedContext();
        if (parent != null) {
            parent.unbind(DomainDestroyedEvent.class, this);
        }
        super.unbindEvents();
    }

    //
    //private
    //
    private void assertIsTrue(boolean exp, String errorMsgKey, String reason) throws ProcessException {
        // Converts a failed condition into a ProcessException carrying an error key and a reason.
        // Callers catch it to show the login view or to answer 403.
        if (!exp) {
            throw new ProcessException(errorMsgKey, reason);
        }
    }

    private void assertDomainStarted() throws ProcessException {
        if (domain instanceof Domain) {
            assertIsTrue(((Domain) domain).isStarted(), strings[47], strings[48]);
        }
    }

    /**
     * The previous session is closed before any check, so a failed login attempt still ends the
     * earlier session. On success the browser is redirected; on a ProcessException the error is
     * put into the response result and the login page is rendered again. The finally block marks
     * the request handled on every path, including when rendering itself throws.
     */
    private void processLoginRequest(WebRequest request) {
        try {
            assertDomainStarted();
            RequestContext requestContext = new RequestContext(request.getRequest());
            requestContext.closeSession();
            verifyCircumstances(request, requestContext);
            login(request);
            new RedirectView(getUrl(request)).render(request.getRequest(), request.getResponse());
        } catch (ProcessException e) {
            logger.log(Level.INFO, strings[36], e);
            e.setupResult(request.getResponseResult());
            createLoginView(request).render(request.getRequest(), request.getResponse());
        } finally {
            request.setHandled();
        }
    }

    private void verifyCircumstances(WebRequest request, RequestContext requestContext) throws ProcessException {
        // A GET login is accepted only as an auto login. For example, a POST passes this check; a
        // GET without a login name fails it with null key and reason.
        assertIsTrue(!isGetMethod(requestContext) || isAutoLogin(request), null, null);
        assertIsTrue(StringTools.isValidString(request.getLogin()), strings[54], strings[53]);
        // Each scheme check passes whenever the request uses the other scheme. An http request
        // with httpAllowed false fails here, and the same applies to https with httpsAllowed
        // false.
        assertIsTrue(!isHttpScheme(requestContext) || httpAllowed, strings[52], strings[51]);
        assertIsTrue(!isHttpsScheme(requestContext) || httpsAllowed, strings[50], strings[49]);
    }

    private String getUrl(WebRequest request) {
        String url = request.getUrl();
        // A null or invalid URL falls back to DEFAULT_URL.
        return StringTools.isValidString(url) ? url : DEFAULT_URL;
    }

    private boolean isAutoLogin(WebRequest request) {
        // All three conditions must hold: GET method, a valid domain name and a valid login name.
        return isGetMethod(request.getRequestContext()) //auto login only from URL
                && StringTools.isValidString(request.getDomain()) //domain specified
                && StringTools.isValidString(request.getLogin()); //user name specified
    }

    private View createLoginView(WebRequest request) {
        // The view receives the current response result, a flag telling whether UI selection is
        // denied, and the lost-password setting. The last of these is queried from the enclosing
        // context on every render.
        View view = new JstlView(strings[38]);

        view.addObject(request.getResponseResult());
        view.addObject(strings[37], Boolean.valueOf(new UiSelectionRequest(FrontController.EVENT_CONTEXT).fire().isDenied()));

        WebConfigurationEvent resetPasswordCtrl = new WebConfigurationEvent(domain.getEnclosedContext());
        boolean lostPassword = resetPasswordCtrl.dispatch().getWebConfiguration().getLostPasswordEnabled();
        view.addObject(strings[39], Boolean.valueOf(lostPassword));

        return view;
    }

    /**
     * Order matters: connection permission, then authentication, then filesystem setup, then
     * binding to the HTTP session. Each catch clause closes the session before rethrowing, so a
     * failed login never leaves an open SessionContext. Only the success path keeps the session,
     * now bound to the HTTP session. Clauses are tried top to bottom, and Exception last maps
     * anything unmatched to a generic error key plus the exception text.
     */
    private void login(WebRequest request) throws ProcessException {
        SessionContext session = createSession(request.getRequest());

        try {
            verifyConnectionPermissions(session);
            authenticate(session, request.getLogin(), request.getPassword());

            setupFilesystem(session, request);
            setupHttpSession(request, session);
        } catch (PermissionDeniedException2 e) {
            session.close();
            throw new ProcessException(strings[15], strings[21]);
        } catch (PermissionDeniedException e) {
            session.close();
            throw new ProcessException(strings[22], strings[10]);
        } catch (DefaultException e) {
            session.close();
            throw new ProcessException(strings[11], strings[19]);
        } catch (DefaultVariant e) {
            session.close();
            throw new ProcessException(strings[20], strings[9]);
        } catch (DefaultProtocolException e) {
            session.close();
            throw new ProcessException(strings[6], strings[12]);
        } catch (MissingFileException e) {
            session.close();
            throw new ProcessException(strings[8], strings[17]);
        } catch (InvalidFileException e) {
            session.close();
            throw new ProcessException(strings[7], strings[16]);
        } catch (SecurityException e) {
            session.close();
            throw new ProcessException(strings[14], strings[18]);
        } catch (Exception e) {
            session.close();
            throw new ProcessException(strings[13] + e, strings[1]);
        }
    }

    private SessionContext createSession(HttpServletRequest httpServletRequest) {
        // The new connection wraps only the servlet request. The imported display settings and the
        // timeout are copied into session options before the context and channel events are sent,
        // so listeners of those events can already read them.
        SessionContext session = new ConnectionContext(this, new WebConnection(httpServletRequest, null, null), true);
        session.setOption(strings[26], redirectionUrl);
        session.setOption(strings[27], showLoginInfo);
        session.setOption(strings[24], showAccountLink);
        session.setOption(strings[25], showButtonsShortcuts);
        session.setOption(strings[23], new Long(connectionTimeout));
        session.setOption(strings[28], showTransferType);

        new ContextEvent2(this, session).dispatch();
        new ChannelEvent(session).fire();
        return session;
    }

    private void verifyConnectionPermissions(SessionContext session) throws PermissionException {
        // Checks the client's remote address and port; a rejection propagates as a
        // PermissionException into login's catch clauses.
        new PermissionCheckRequest(session, session.getConnection().getRemoteAddress(), session.getConnection().getRemotePort(), true).check();
    }

    private void authenticate(SessionContext session, String userName, String password) throws Exception {
        try {
            // A status message is fired with true after a successful dispatch, or with false when
            // the dispatch throws; the original exception is then rethrown unchanged.
            new ValueEvent2(session, userName, password).dispatch();
            new StatusMessage2(session, userName, true).fire();
        } catch (Exception e) {
            new StatusMessage2(session, userName, false).fire();
            throw e;
        }
    }

    private void setupFilesystem(SessionContext session, WebRequest request) throws Exception {
        // completeOrThrow surfaces a failed filesystem login as an exception. A secured account
        // reached over the plain http scheme is refused with SecurityException, which login maps
        // to its own error key.
        LoginEvent loginEvent = new LoginEvent(session, request.getLogin(), request.getPassword()).completeOrThrow();
        if (loginEvent.getAccount().isSecured() && isHttpScheme(request.getRequestContext())) {
            throw new SecurityException();
        }

        // Account, group and folder from the login event are stored as session options for later
        // command messages.
        session.setOption(strings[30], loginEvent.getAccount());
        session.setOption(strings[29], loginEvent.getGroup());
        session.setOption(strings[31], loginEvent.getFolder());
    }

    private void setupHttpSession(WebRequest request, SessionContext session) {
        RequestContext requestContext = request.getRequestContext();
        requestContext.setSession(session);
        // This attribute, keyed by the class name, is the marker that isCommandRequest requires
        // before serving any later command.
        requestContext.setHttpSessionAttribute(getClass().getName(), Boolean.TRUE);
        requestContext.setHttpSessionAttribute(UiToken.class.getName(), new UiToken(request.getUiType()));
        // The domain, login and password are kept in the HTTP session as an AuthToken.
        requestContext.setHttpSessionAttribute(AuthToken.class.getName(), new AuthToken(request.getDomain(), request.getLogin(), request.getPassword()));

        if (autoLogoutTimeout != null) {
            AutoLogoutToken autoLogoutTokenValue = new AutoLogoutToken(autoLogoutTimeout.getValue(), autoLogoutTimeout.getCancelTimeout());
            requestContext.setHttpSessionAttribute(AutoLogoutToken.class.getName(), autoLogoutTokenValue);
        }
    }

    /**
     * Download uses a short-lived session: it is created per request and closed in finally
     * whenever it exists. If the domain is not started, the ProcessException occurs before the
     * session is created, so session stays null and only 403 is set. Any other failure answers
     * 500.
     */
    private void proccessDownloadRequest(WebRequest request) {
        SessionContext session = null;
        try {
            assertDomainStarted();
            RequestContext requestContext = new RequestContext(request.getRequest());
            ResponseContext responseContext = new ResponseContext(request.getResponse());
            session = createSession(request.getRequest());
            new EmailFileDownloadMsg(session, requestContext, responseContext, domain).dispatch();
        } catch (ProcessException e) {
            logger.log(Level.INFO, strings[40], e);
            request.getResponse().setStatus(HttpServletResponse.SC_FORBIDDEN);
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[40], e);
            request.getResponse().setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            if (session != null) {
                session.close();
            }
            request.setHandled();
        }
    }

    private void proccessSessionRequest(String command, WebRequest request) {
        try {
            assertDomainStarted();
            RequestContext requestContext = new RequestContext(request.getRequest());
            ResponseContext responseContext = new ResponseContext(request.getResponse());
            // A response result already held by the request is carried into the new response
            // context, so the message handler starts from it rather than from an empty result.
            ResponseResult responseResult = WebTools.getResponseResult(request.getRequest());
            if (responseResult != null) {
                responseContext.setResult(responseResult);
            }
            createMessage(command, requestContext, responseContext).dispatch();
        } catch (ProcessException e) {
            logger.log(Level.INFO, strings[0] + command, e);
            e.setupResult(request.getResponseResult());
            createLoginView(request).render(request.getRequest(), request.getResponse());
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[0] + command, t);
            request.getResponseResult().setErrorKey(strings[1]);
            createLoginView(request).render(request.getRequest(), request.getResponse());
        } finally {
            request.setHandled();
        }
    }

    private WebMsg createMessage(String command, RequestContext requestContext, ResponseContext responseContext) throws Exception {
        // the message class is looked up among the session options by command name
        Class msgClass = (Class) requestContext.getSession().getOption(command);
        return (WebMsg) msgClass.getConstructor(RequestContext.class, ResponseContext.class).newInstance(requestContext, responseContext);
    }

    private boolean isCommandRequest(WebRequest request) {
        // Requires the marker attribute written by setupHttpSession and a session that has not
        // been closed; either missing means the request is ignored.
        return request.getRequest().getSession() != null && 
                request.getRequestContext().getHttpSessionAttribute(this.getClass().getName()) != null &&
                !request.getRequestContext().getSession().isClosed();
    }

    private boolean isGetMethod(RequestContext requestContext) {
        // The method name is compared case-insensitively.
        return GET_METHOD.equalsIgnoreCase(requestContext.getRequest().getMethod());
    }

    private boolean isHttpScheme(RequestContext requestContext) {
        return isHttpScheme(requestContext.getRequest().getScheme());
    }

    private boolean isHttpScheme(String scheme) {
        return HTTP_SCHEME.equalsIgnoreCase(scheme);
    }

    private boolean isHttpsScheme(RequestContext requestContext) {
        return isHttpsScheme(requestContext.getRequest().getScheme());
    }

    private boolean isHttpsScheme(String scheme) {
        return HTTPS_SCHEME.equalsIgnoreCase(scheme);
    }

    private boolean isAllowedScheme(String scheme) {
        // A scheme matching neither constant yields false whatever the flags; a matching scheme
        // yields the value of its own flag.
        return (isHttpScheme(scheme) && httpAllowed) || (isHttpsScheme(scheme) && httpsAllowed);
    }

    static {
        // Builds the shared string table once, when the class is initialized; the constructor's
        // log line and toString() index into it. Its size of 55 must cover the highest index used,
        // 54, or access fails with ArrayIndexOutOfBoundsException.
        String[] values = new String[55];
        values[0] = decodeToString(toXorCharArray(""));
        values[1] = decodeToString(toXorCharArray(""));
        values[2] = decodeToString(toXorCharArray(""));
        values[3] = decodeToString(toXorCharArray(""));
        values[4] = decodeToString(toXorCharArray(""));
        values[5] = decodeToString(toXorCharArray(""));
        values[6] = decodeToString(toXorCharArray(""));
        values[7] = decodeToString(toXorCharArray(""));
        values[8] = decodeToString(toXorCharArray(""));
        values[9] = decodeToString(toXorCharArray(""));
        values[10] = decodeToString(toXorCharArray(""));
        values[11] = decodeToString(toXorCharArray(""));
        values[12] = decodeToString(toXorCharArray(""));
        values[13] = decodeToString(toXorCharArray(""));
        values[14] = decodeToString(toXorCharArray(""));
        values[15] = decodeToString(toXorCharArray(""));
        values[16] = decodeToString(toXorCharArray(""));
        values[17] = decodeToString(toXorCharArray(""));
        values[18] = decodeToString(toXorCharArray(""));
        values[19] = decodeToString(toXorCharArray(""));
        values[20] = decodeToString(toXorCharArray(""));
        values[21] = decodeToString(toXorCharArray(""));
        values[22] = decodeToString(toXorCharArray(""));
        values[23] = decodeToString(toXorCharArray(""));
        values[24] = decodeToString(toXorCharArray(""));
        values[25] = decodeToString(toXorCharArray(""));
        values[26] = decodeToString(toXorCharArray(""));
        values[27] = decodeToString(toXorCharArray(""));
        values[28] = decodeToString(toXorCharArray(""));
        values[29] = decodeToString(toXorCharArray(""));
        values[30] = decodeToString(toXorCharArray(""));
        values[31] = decodeToString(toXorCharArray(""));
        values[32] = decodeToString(toXorCharArray(""));
        values[33] = decodeToString(toXorCharArray(""));
        values[34] = decodeToString(toXorCharArray(""));
        values[35] = decodeToString(toXorCharArray(""));
        values[36] = decodeToString(toXorCharArray(""));
        values[37] = decodeToString(toXorCharArray(""));
        values[38] = decodeToString(toXorCharArray(""));
        values[39] = decodeToString(toXorCharArray(""));
        values[40] = decodeToString(toXorCharArray(""));
        values[41] = decodeToString(toXorCharArray(""));
        values[42] = decodeToString(toXorCharArray(""));
        values[43] = decodeToString(toXorCharArray(""));
        values[44] = decodeToString(toXorCharArray(""));
        values[45] = decodeToString(toXorCharArray(""));
        values[46] = decodeToString(toXorCharArray(""));
        values[47] = decodeToString(toXorCharArray(""));
        values[48] = decodeToString(toXorCharArray(""));
        values[49] = decodeToString(toXorCharArray(""));
        values[50] = decodeToString(toXorCharArray(""));
        values[51] = decodeToString(toXorCharArray(""));
        values[52] = decodeToString(toXorCharArray(""));
        values[53] = decodeToString(toXorCharArray(""));
        values[54] = decodeToString(toXorCharArray(""));
        strings = values;
    }
    
    private static char[] toXorCharArray(String str) {
        // Only a one-character input is changed here, by XOR with 0x13; longer and empty inputs
        // are returned as is, before decodeToString applies its own XOR.
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = ((char) (chars[0] ^ 0x13));
        }
        return chars;
    }

    private static String decodeToString(char[] key) {
        int length = key.length;
        for (int i = 0; length > i; i++) {
            // Each character is XORed in place with a key chosen by its position modulo 5, so
            // positions 0 and 5 use the same key. The array is modified in place, and the result
            // is interned, so equal results share one String instance.
            key[i] = ((char) (key[i] ^ (i % 5 == 0 ? 0x28 : i % 5 == 1 ? 0x24 : i % 5 == 2 ? 0x74 : i % 5 == 3 ? 0x27 : 0x13)));
        }
        return new String(key).intern();
    }

    /**
     * Assigned exactly once, by the static initializer above; that is legal even though this
     * declaration appears later in the source.
     */
    private static final String[] strings;
}
