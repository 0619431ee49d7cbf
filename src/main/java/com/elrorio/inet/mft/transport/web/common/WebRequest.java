/*
 * Wraps one servlet request and response as an event, building a request context and a response
 * context around them. The getters read login fields from request parameters and fall back to
 * tokens stored in the HTTP session, keyed by the token's class name. fire() passes this object to
 * each handler through accept and then calls assertHandled. Parameter names and token class names
 * are string constants built once during class initialisation.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.UiToken;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebRequest extends Event {
    private static final String DOMAIN_PARAM;
    private static final String LOGIN_PARAM;
    private static final String PASSWORD_PARAM;
    private static final String UI_PARAM;
    private static final String APPLET_UI;
    private static final String URL_PARAM;
    private final HttpServletRequest request;
    private final RequestContext requestContext;
    private final HttpServletResponse response;
    private final ResponseContext responseContext;
    /**
     * Class objects for the token types are cached after the first lookup by name, and each
     * class's name serves as its session attribute key.
     */
    static Class authTokenClass;
    static Class uiTokenClass;
    /**
     * Built during class initialisation, before the static block runs. Entry 1 is loaded as the
     * auth token class, entry 2 as the UI token class, and entry 0 is compared with the request
     * scheme.
     */
    private static final String[] decodedStrings = new String[] {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    public WebRequest(EventContext eventContext, HttpServletRequest request, HttpServletResponse response) {
        super(eventContext);
        Assert.notNull(request);
        this.request = request;
        requestContext = new RequestContext(this.request);
        Assert.notNull(response);
        this.response = response;
        responseContext = new ResponseContext(this.response);
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public ResponseContext getResponseContext() {
        return responseContext;
    }

    public ResponseResult getResponseResult() {
        return responseContext.getResult();
    }

    /**
     * A domain request parameter wins; otherwise the domain comes from the session's auth token,
     * and null results when neither exists. request.getSession() creates a session if none exists
     * yet.
     */
    public String getDomain() {
        String domainParam = requestContext.getParameter(DOMAIN_PARAM);

        if (domainParam != null) {
            return domainParam;
        } else {
            AuthToken token = (AuthToken) request.getSession().getAttribute((authTokenClass == null? (authTokenClass = loadClass(decodedStrings[1])): authTokenClass).getName());
            return token != null
                    ? token.getDomain()
                    : null;
        }
    }

    public String getLogin() {
        return requestContext.getParameter(LOGIN_PARAM);
    }

    public String getPassword() {
        String param = requestContext.getParameter(PASSWORD_PARAM);
        if (param == null) {
            // a switch of the user interface sends none: the session's login of the same user holds it
            AuthToken token = (AuthToken) request.getSession().getAttribute((authTokenClass == null? (authTokenClass = loadClass(decodedStrings[1])): authTokenClass).getName());
            // The stored password is reused only when the token's user and domain match this
            // request's login and domain. getDomain may itself have come from the same token.
            param = token != null && token.getUsername().equals(getLogin()) && token.getDomain().equals(getDomain()) ? token.getPassword() : null;
        }
        // Never returns null: a password that is found nowhere becomes an empty string.
        return param != null
                ? param
                : "";
    }

    public String getUiType() {
        return requestContext.getParameter(UI_PARAM);
    }

    /**
     * An explicit UI parameter decides by exact match against APPLET_UI. Only without that
     * parameter does the session's UI token decide, and the result is false when there is no
     * token.
     */
    public boolean isAppletUi() {
        String uiType = getUiType();

        if (uiType != null) {
            return APPLET_UI.equals(uiType);
        } else {
            UiToken uiToken = (UiToken) request.getSession().getAttribute((uiTokenClass == null? (uiTokenClass = loadClass(decodedStrings[2])): uiTokenClass).getName());
            return uiToken != null && uiToken.isAppletUi();
        }
    }

    public String getUrl() {
        return requestContext.getParameter(URL_PARAM);
    }

    public boolean isHttpScheme() {
        return decodedStrings[0].equalsIgnoreCase(request.getScheme());
    }

    public void setHandled() {
        super.setHandled();
    }

    /**
     * Dispatches to the handlers through accept, then calls assertHandled, and returns this so
     * callers can chain.
     */
    public WebRequest fire() throws Exception {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Every registered handler must implement WebRequest$Handler, or this cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((WebRequest$Handler) eventHandler).handle(this);
    }

    /**
     * Turns a missing class into a NoClassDefFoundError with the original exception as its cause,
     * so callers handle no checked exception.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

    /**
     * Only a one-char input gets an extra XOR with 2; longer input goes on to decodeString
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] ^= 2;
        return ac;
    }

    /**
     * XORs each char in place with a key chosen by its position modulo 5, then interns the result.
     */
    private static String decodeString(char ac[]) {
        for (int i = 0; i < ac.length; i++) {
            ac[i] ^= i % 5 != 0? i % 5 != 1? i % 5 != 2? i % 5 != 3? 2: 12: 94: 87: 95;
        }

        return (new String(ac)).intern();
    }

    static {
        // This block runs after decodedStrings is set, because static initialisers execute in
        // source order.
        APPLET_UI = decodeString(toXorChars(""));
        DOMAIN_PARAM = decodeString(toXorChars(""));
        LOGIN_PARAM = decodeString(toXorChars(""));
        URL_PARAM = decodeString(toXorChars(""));
        UI_PARAM = decodeString(toXorChars(""));
        PASSWORD_PARAM = decodeString(toXorChars(""));
    }
}
