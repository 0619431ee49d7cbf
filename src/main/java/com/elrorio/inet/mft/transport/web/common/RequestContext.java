/*
 * Wraps one HttpServletRequest for the web layer. It gives locked access to HTTP session
 * attributes, resolves the command name from the request path, overlays locally set parameters on
 * the request's own, and looks up localised messages through a GetDomainResourcesRequest event.
 * Construction changes the session: a stored SessionContext, if any, gets a WebConnection for this
 * request, and a SortOrderToken built from the sort parameters is written under SortOrderToken's
 * class name. The SessionContext is stored under its own class name, which setSession, getSession
 * and closeSession all share.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.transport.web.servlet.controller.FrontController;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.SortOrderToken;
import com.elrorio.inet.mft.transport.web.tokens.Token;
import com.elrorio.inet.mft.transport.web.tokens.UiToken;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class RequestContext {

	private static final String[] strings;
	private static final String ACTION_PARAM;

	private static final String POST_METHOD;

	private static final String PARAM_SORTED_COLUMN_INDEX;
	private static final String PARAM_SORTED_ASCENDING;
	private static final String GET_METHOD;

	/**
	 * Used when the sort column parameter is missing or is not an integer: column 1, ascending.
	 */
	private static final Token DEFAULT_SORT_ORDER = new SortOrderToken(0x1, true);

	private static final String SLASH = "";

	public static boolean controlFlag;
	
	static {
		String[] encStr = new String[4];
		ACTION_PARAM = decodeString(toCharArrayKeyed(""));
		POST_METHOD = decodeString(toCharArrayKeyed(""));
		PARAM_SORTED_COLUMN_INDEX = decodeString(toCharArrayKeyed(""));
		PARAM_SORTED_ASCENDING = decodeString(toCharArrayKeyed(""));
		GET_METHOD = decodeString(toCharArrayKeyed(""));
		encStr[0] = decodeString(toCharArrayKeyed(""));
		encStr[1] = decodeString(toCharArrayKeyed(""));
		encStr[2] = decodeString(toCharArrayKeyed(""));
		encStr[3] = decodeString(toCharArrayKeyed(""));
		strings = encStr;
	}

	private final HttpServletRequest request;

	private final UrlPathHelper urlPathHelper;

	/**
	 * Values from setParameter; getParameter prefers them over request parameters, but
	 * getParameters never sees them.
	 */
	private final Map parameters;

	/**
	 * Both init steps run during construction, before any setParameter call is possible, so they
	 * see only the raw request parameters.
	 */
	public RequestContext(HttpServletRequest request) {
		Assert.notNull(request);
		this.request = request;
		this.urlPathHelper = new UrlPathHelper(this.request);
		this.parameters = new HashMap();
		initSessionConnection();
		initSortOrder();
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	/**
	 * Each session access locks on the HttpSession object, and request.getSession() creates a
	 * session if none exists yet.
	 */
	public Object getHttpSessionAttribute(String attrName) {
		HttpSession session = request.getSession();
		synchronized(session) {
			return session.getAttribute(attrName);
		}
	}

	public void setHttpSessionAttribute(String attrName, Object attrValue) {
		HttpSession session = request.getSession();
		synchronized(session) {
			session.setAttribute(attrName, attrValue);
		}
	}

	public void removeHttpSessionAttribute(String attrName) {
		HttpSession session = request.getSession();
		synchronized(session) {
			session.removeAttribute(attrName);
		}
	}

	public SessionContext getSession() {
		HttpSession session = request.getSession();
		synchronized(session) {
			return (SessionContext)session.getAttribute(SessionContext.class.getName());
		}
	}

	public void setSession(SessionContext session) {
		Assert.notNull(session);
		setHttpSessionAttribute(SessionContext.class.getName(),(SessionContext)session);
	}

	public void closeSession() {
		SessionContext session = getSession();
		if (session != null) {
			session.close();
			removeHttpSessionAttribute(SessionContext.class.getName());
		}
	}

	/**
	 * Removes one leading SLASH, then keeps the path up to the next SLASH. If what remains is
	 * empty, the ACTION_PARAM parameter is used instead, and an empty string is returned when that
	 * is absent too.
	 */
	public String getCommandName() {
		String path = urlPathHelper.lookupPathForRequest();
		path = path.startsWith(SLASH) 
			? path.substring(SLASH.length())
			: path;
		int separatorIdx = path.indexOf(SLASH);
		path = separatorIdx != -1 
			? path.substring(0, separatorIdx)
			: path;
		
		if (path.length() == 0) {
			String action = getParameter(ACTION_PARAM);
			return action != null ? action : path;
		}
		return path;
	}
	
	public String getContextPath() {
		return urlPathHelper.getContextPath();
	}

	public String getParameter(String name) {
		String result = (String)parameters.get(name);
		return (result != null) ? result : getRequest().getParameter(name);
	}
	public void setParameter(String name, String value) {
		parameters.put(name, value);
	}

	public String[] getParameters(String name) {
		return getRequest().getParameterValues(name);
	}

	/**
	 * Needs both an AuthToken and a UiToken in the HTTP session, since getDomainResources yields
	 * null without them.
	 */
	public String getMessage(String key) {
		TaggedProperties domainResources = getDomainResources();
		String message = domainResources.getProperty(key);
		return message;
	}

	public String getMessage(String pattern, Object replacement) {
		return getMessage(pattern, new Object[] {replacement});
	}

	/**
	 * The pattern argument is a resource key, not a format. Its message is looked up first and
	 * then filled by MessageFormat, so a message "{0} files" with replacement 3 gives "3 files".
	 */
	public String getMessage(String pattern, Object[] replacement) {
		String value = getMessage(pattern);
		MessageFormat format = new MessageFormat(value);
		return format.format(replacement);
	}

	public boolean isGetMethod() {
		return GET_METHOD.equalsIgnoreCase(this.request.getMethod());
	}

	public boolean isPostMethod() {
		return POST_METHOD.equalsIgnoreCase(this.request.getMethod());
	}

	/**
	 * Fires a GetDomainResourcesRequest for the token's domain, the request locale and the UI
	 * kind, and returns the resources it carries.
	 */
	public TaggedProperties getDomainResources() {
		AuthToken authToken= (AuthToken)this.getHttpSessionAttribute(AuthToken.class.getName());
		UiToken uiToken = (UiToken)this.getHttpSessionAttribute(UiToken.class.getName());
		if (authToken != null && uiToken != null) {
			GetDomainResourcesRequest evt = new GetDomainResourcesRequest(FrontController.EVENT_CONTEXT, authToken.getDomain(), request.getLocale(), uiToken.isAppletUi());
			TaggedProperties properties = evt.fire().getResources();
			return properties;
		} else {
			return null;
		}
	}

	/**
	 * The connection gets no streams, so its stream getters throw IOException.
	 */
	private void initSessionConnection() {
		SessionContext session = getSession();
		if (session != null) {
			Object plug = new WebConnection(request, null, null);
			session.setConnection((WebConnection)plug);
		}
	}
	/**
	 * A missing column parameter becomes the string "null" through String.valueOf, fails parseInt
	 * and falls back to DEFAULT_SORT_ORDER. The ascending flag is true only for "true" in any
	 * case, so column "2" with no ascending parameter gives SortOrderToken(2, false).
	 */
	private void initSortOrder() {
		Token sortOrder = null;
		try {
			int columnIdx = Integer.parseInt(String.valueOf(getParameter(PARAM_SORTED_COLUMN_INDEX)));
			boolean ascending = Boolean.valueOf(String.valueOf(getParameter(PARAM_SORTED_ASCENDING))).booleanValue();
			sortOrder = new SortOrderToken(columnIdx, ascending);			
		} catch(NumberFormatException ex) {
			sortOrder = DEFAULT_SORT_ORDER;
		}
		this.setHttpSessionAttribute(SortOrderToken.class.getName(), sortOrder);
	}

	// String manipulations
	private static char[] toCharArrayKeyed(String str) {
		// Only single-character strings are XORed with this key; longer ones pass through
		// unchanged to decodeString.
		int magic = 63;
		char[] result = str.toCharArray();
		if (result.length == 1) {
			result[0] = (char)(result[0] ^ magic);
		}
		return result;
	}

	/**
	 * XORs each character in place with a mask chosen by its index modulo 5; index 7, for example,
	 * uses the remainder-2 mask of 32. The result is interned.
	 */
	private static String decodeString(char[] encryptedString) {
		int encMask = 0;
		char[] arrayOfChar;
		arrayOfChar = encryptedString;
		int k = encryptedString.length;
		for (int str = 0; str < k; str += 1) {
			char symbol = arrayOfChar[str];
			switch (str % 5) {
			case 0:  encMask = 34;  break;
			case 1:  encMask = 88;  break;
			case 2:  encMask = 32;  break;
			case 3:  encMask = 17;  break;
			default:  encMask = 63; }
			int decryptedSymbol = symbol ^ encMask;
			arrayOfChar[str] = (char)decryptedSymbol;
		}
		return new String(encryptedString).intern();
	}
}
