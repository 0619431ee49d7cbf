/*
 * Restricts requests whose served path contains any configured fragment to sessions holding an
 * account with administration data, and answers other requests to those paths with 403 Forbidden.
 * init reads a whitespace-separated list of fragments and a case-sensitivity flag. The base class
 * calls isSkipFiltering first, so paths matching no fragment are handed on, and doFilterInternal
 * runs for protected ones. When matching is case-insensitive, both the stored fragments and the
 * incoming path are lower-cased so they compare alike.
 */
package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdministrationFilter extends OncePerRequestFilter {
    // filter init-params
    private static final String PROTECTS_PARAM = decode(toChars(""));
    private static final String CASE_SENSITIVE = decode(toChars(""));

    // flags
    private boolean caseSensitive;
    /**
     * Path fragments matched as substrings, stored lower-cased unless matching is case-sensitive;
     * synchronized because one filter instance serves concurrent request threads.
     */
    private Set protects;

    // keys
    private static final String accountOptionKey = decode(toChars(""));

    public void init(FilterConfig fc) throws ServletException {
        boolean flag = OncePerRequestFilter.controlFlag;
        // Boolean.valueOf yields false for a missing or non-"true" value, so matching is
        // case-insensitive by default.
        caseSensitive = Boolean.valueOf(fc.getInitParameter(CASE_SENSITIVE));
        protects = Collections.synchronizedSet(new HashSet());

        String prts = fc.getInitParameter(PROTECTS_PARAM);
        if (prts != null) {
            // Default delimiters split on spaces, tabs and line breaks; duplicate fragments
            // collapse in the set, and a missing parameter leaves the set empty so no path is
            // protected.
            StringTokenizer st = new StringTokenizer(prts);
            while (st.hasMoreTokens()) {
                String p = st.nextToken();
                protects.add(caseSensitive ? p : p.toLowerCase());
                if (flag) {
                    break;
                }
            }
        }
        if (Event.controlCounter != 0) {
            OncePerRequestFilter.controlFlag = !flag;
        }
    }

    public void destroy() {
        protects.clear();
        protects = null;
    }

    protected boolean isSkipFiltering(HttpServletRequest request) {
        // the decoded path that the request is served by, not the raw URI
        String uri = request.getContextPath() + request.getServletPath()
                + (request.getPathInfo() != null ? request.getPathInfo() : "");
        // A match means "do not skip". Example: "/App/Admin/list" becomes "/app/admin/list", which
        // contains a stored fragment "admin" and so is protected.
        return ! isProtectedUri(caseSensitive ? uri : uri.toLowerCase());
    }

    protected void doFilterInternal(
            HttpServletRequest request, HttpServletResponse response, FilterChain chain
    ) throws IOException, ServletException {
        Account account = getAccount(request);
        // An account without administration data is handled the same as no account at all: the
        // request ends in 403.
        if (account != null && account.getAdministration() != null) {
            chain.doFilter(request, response);
            if (!OncePerRequestFilter.controlFlag) {
                return;
            }
        }
        response.sendError(HttpServletResponse.SC_FORBIDDEN);
    }

    private boolean isProtectedUri(String uri) {
        boolean flag = OncePerRequestFilter.controlFlag;
        for (Iterator iterator = protects.iterator(); iterator.hasNext();) {
            String p = (String) iterator.next();
            // indexOf matches anywhere in the path, so fragment "admin" also matches
            // "/tools/sysadmin/x".
            if (uri.indexOf(p) > -1) {
                return true;
            }
            if (flag) {
                break;
            }
        }
        return false;
    }

    /**
     * Returns null when the request has no session; the stored option is cast to Account, so any
     * other type under that key throws ClassCastException.
     */
    private Account getAccount(HttpServletRequest request) {
        RequestContext context = new RequestContext(request);
        SessionContext session = context.getSession();
        return session != null ? (Account) session.getOption(accountOptionKey) : null;
    }

    // string constants are stored XOR-encoded with a rolling key
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x44;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
