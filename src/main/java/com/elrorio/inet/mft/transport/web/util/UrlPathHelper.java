/*
 * Derives the path parts of one servlet request: each part is first read from a request attribute
 * used for included requests and, when that attribute is absent, from the request itself.
 * getPathWithinApplication removes the context path from the request URI,
 * getPathWithinServletMapping then removes the servlet path, and lookupPathForRequest chooses
 * between those two results. The attribute names are built at class load by the private character
 * XOR routines.
 */
package com.elrorio.inet.mft.transport.web.util;

import com.elrorio.util.Assert;

import javax.servlet.http.HttpServletRequest;

public class UrlPathHelper {

    private static final String INCLUDE_REQUEST_URI_ATTR = xorDecodeToString(toXorChars(
            ""));

    private static final String INCLUDE_CONTEXT_PATH_ATTR = xorDecodeToString(toXorChars(
            ""));

    private static final String INCLUDE_SERVLET_PATH_ATTR = xorDecodeToString(toXorChars(
            ""));

    private static final String INCLUDE_PATH_INFO_ATTR = xorDecodeToString(toXorChars(
            ""));

    private static final char SEMICOLON = ';';

    private HttpServletRequest request;

    /**
     * The request is checked with Assert.notNull and held for the helper's whole lifetime; every
     * getter reads from it.
     */
    public UrlPathHelper(HttpServletRequest request) {
        Assert.notNull(request);
        this.request = request;
    }

    public String getRequestUri() {
        String uri = (String) request.getAttribute(INCLUDE_REQUEST_URI_ATTR);
        if (uri == null) {
            uri = request.getRequestURI();
        }

        // strip out URL path parameters

        int paramStart = uri.indexOf(SEMICOLON);
        // Everything from the first semicolon on is dropped, later segments included:
        // "/ctx/files;v=1/a" becomes "/ctx/files".
        if (paramStart != -1) {
            return uri.substring(0, paramStart);
        }
        return uri;
    }

    public String getServletPath() {
        String servletPath = (String) request.getAttribute(INCLUDE_SERVLET_PATH_ATTR);
        if (servletPath == null) {
            servletPath = request.getServletPath();
        }
        return servletPath;
    }

    public String getContextPath() {
        String contextPath = (String) request.getAttribute(INCLUDE_CONTEXT_PATH_ATTR);
        if (contextPath == null) {
            contextPath = request.getContextPath();
        }
        return contextPath;
    }

    public String getPathInfo() {
        String pathInfo = (String) request.getAttribute(INCLUDE_PATH_INFO_ATTR);
        if (pathInfo == null) {
            pathInfo = request.getPathInfo();
        }
        return pathInfo;
    }

    public String getPathWithinServletMapping() {
        String pathWithinApp = getPathWithinApplication();
        String servletPath = getServletPath();
        // For example, a path within the application of "/svc/upload/x" and a servlet path of
        // "/svc" give "/upload/x"; when the path does not start with the servlet path, the servlet
        // path itself is returned.
        if (pathWithinApp.startsWith(servletPath)) {
            return pathWithinApp.substring(servletPath.length());
        }
        return servletPath;
    }

    public String getPathWithinApplication() {
        String contextPath = getContextPath();
        String requestUri = getRequestUri();
        // The prefix test ignores case, but the cut uses the context path's length on the original
        // URI: context "/App" and URI "/app/list" give "/list". An empty context path matches
        // every URI and returns it whole.
        if (requestUri.toLowerCase().startsWith(contextPath.toLowerCase())) {
            return requestUri.substring(contextPath.length());
        }
        return requestUri;
    }

    public String lookupPathForRequest() {
        String lookupPath = getPathWithinServletMapping();
        // The mapping path is empty when the servlet path covers the whole path, for example
        // servlet path "/upload" under context "/ctx" with URI "/ctx/upload"; the path within the
        // application, "/upload", is used instead.
        if ("".equals(lookupPath)) {
            lookupPath = getPathWithinApplication();
        }
        return lookupPath;
    }

    /**
     * Only a one-character array is XORed here; other lengths pass through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] temp = s.toCharArray();
        if (temp.length == 1) {
            temp[0] = (char) (temp[0] ^ 74);
        }
        return temp;
    }

    /**
     * XORs each character in place with a key picked by position modulo 5 and returns the interned
     * string.
     */
    private static String xorDecodeToString(char[] temp) {
        int n = temp.length;
        for (int i = 0; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 74;
                    break;
            }
            temp[i] = (char) (temp[i] ^ key);
        }
        return new String(temp).intern();
    }
}
