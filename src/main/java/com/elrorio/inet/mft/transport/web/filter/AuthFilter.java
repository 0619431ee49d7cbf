/*
 * Redirects requests to a configured login page unless the path is on an exclude list or the
 * session holds an authentication token. init reads the login page and the exclude list, and adds
 * the login page itself to the excludes so a redirect to it is not redirected again. The token is
 * recognized as a session attribute named after a class that is loaded lazily by name. The
 * redirect target is built from the context path, the login page, the original query string if
 * any, and the URL-encoded request URI.
 */
package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthFilter implements Filter {
    // filter init-params
    private static final String LOGIN_PAGE_PARAM = decode(toChars(""));
    private static final String EXCLUDES_PARAM = decode(toChars(""));
    private static final String EXCLUDES_DELIM = "";

    // filter state
    private Set excludes;
    private String loginPage;

    private static final String[] decodedStrings = new String[]{
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    public void init(FilterConfig fc) throws ServletException {
        excludes = Collections.synchronizedSet(new HashSet());
        loginPage = fc.getInitParameter(LOGIN_PAGE_PARAM);
        excludes.add(loginPage);
        loadExcludes(fc);
    }

    public void destroy() {
        excludes.clear();
        excludes = null;
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws ServletException, IOException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;

        // Exclusion is tested first, so excluded paths never reach isAuthenticated, whose
        // getSession() call would create a session.
        if (isExclude(httpRequest) || isAuthenticated(httpRequest)) {
            chain.doFilter(request, response);
            if (!OncePerRequestFilter.controlFlag) {
                return;
            }
        }
        String redirectUrl = getRedirectURL(httpRequest);
        // encodeURL can add the session id to the URL for clients that do not accept cookies.
        httpResponse.sendRedirect(httpResponse.encodeURL(redirectUrl));
    }

    private String getRedirectURL(HttpServletRequest httpRequest) {
        String queryString = httpRequest.getQueryString();
        UrlPathHelper helper = new UrlPathHelper(httpRequest);
        StringBuffer redirectUrl = new StringBuffer(helper.getContextPath());
        if (! loginPage.startsWith("")) {
            redirectUrl.append("");
        }
        redirectUrl.append(loginPage);
        redirectUrl.append("");
        // A request without a query string contributes nothing here.
        if (queryString != null) {
            redirectUrl.append(queryString);
            redirectUrl.append("");
        }
        redirectUrl.append(decodedStrings[ 2 ]);
        // The request URI is URL-encoded so its own slashes and query characters cannot break the
        // login URL.
        redirectUrl.append(encodeUrl(helper.getRequestUri()));
        return redirectUrl.toString();
    }

    private boolean isAuthenticated(HttpServletRequest httpRequest) {
        // getSession() with no argument creates a session when none exists; the attribute is keyed
        // by the token class's fully qualified name.
        return httpRequest.getSession().getAttribute(authTokenClass().getName()) != null;
    }

    private boolean isExclude(HttpServletRequest httpRequest) {
        boolean flag = OncePerRequestFilter.controlFlag;
        // Built from context path, servlet path and path info rather than the raw request URI.
        String requestURI = getRequestPath(httpRequest);
        for (Iterator iterator = excludes.iterator(); iterator.hasNext();) {
            String exclude = (String) iterator.next();
            // an entry is a page or a folder of the application, named as the login page is
            String excluded = httpRequest.getContextPath() + (exclude.startsWith("/") ? "" : "/") + exclude;
            // Example: context "/app" and entry "public" give "/app/public", which matches
            // "/app/public" and "/app/public/site.css" but not "/app/publicity".
            if (requestURI.equals(excluded) || requestURI.startsWith(excluded.endsWith("/") ? excluded : excluded + "/")) {
                return true;
            }
            if (flag) {
                break;
            }
        }
        return false;
    }

    /**
     * Null parts are skipped; a root context reports "" for its context path.
     */
    private String getRequestPath(HttpServletRequest httpRequest) {
        String contextPath = httpRequest.getContextPath();
        String servletPath = httpRequest.getServletPath();
        String pathInfo = httpRequest.getPathInfo();
        StringBuffer path = new StringBuffer();
        if (contextPath != null) {
            path.append(contextPath);
        }
        if (servletPath != null) {
            path.append(servletPath);
        }
        if (pathInfo != null) {
            path.append(pathInfo);
        }
        return path.toString();
    }

    private void loadExcludes(FilterConfig fc) {
        boolean flag = OncePerRequestFilter.controlFlag;
        String excls = fc.getInitParameter(EXCLUDES_PARAM);
        if (excls != null) {
            StringTokenizer st = new StringTokenizer(excls, AuthFilter.EXCLUDES_DELIM);
            while (st.hasMoreTokens()) {
                String excl = st.nextToken();
                excludes.add(excl);
                if (flag) {
                    break;
                }
            }
        }
    }

    private String encodeUrl(String url) {
        String encoded = null;
        try {
            // Returns null if the named charset is unsupported, since the exception is swallowed.
            encoded = URLEncoder.encode(url, decodedStrings[ 0 ]);
        } catch (UnsupportedEncodingException ignored) {}
        return encoded;
    }

    /**
     * Cached on first use; an unsynchronized race can only load the same class twice, as
     * Class.forName returns one Class object per loader.
     */
    static Class authTokenClass;

    static Class authTokenClass() {
        return authTokenClass == null ? (authTokenClass = classForName(decodedStrings[ 1 ])) : authTokenClass;
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // The ClassNotFoundException is kept as the cause, so a missing token class surfaces
            // as an Error on the first authentication check.
            throw (NoClassDefFoundError) new NoClassDefFoundError()
                    .initCause(e);
        }
    }

    // string constants are stored XOR-encoded with a rolling key
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3b;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
