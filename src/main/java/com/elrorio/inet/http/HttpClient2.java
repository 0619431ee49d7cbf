/*
 * Sends HTTP requests through a replaceable connection while keeping a per-host cookie store and
 * following 302 redirects. execute drives the flow: it switches between a plain and an SSL
 * connection by URL prefix, attaches stored cookies through applyCookies, sends the request,
 * records response cookies through storeCookies, and sends again for each redirect. Relative
 * redirect locations are rebuilt from the first request's URL. Cookies live in a Hashtable keyed
 * by host or domain string, each key holding a Vector of Cookie objects, and getCookies gathers
 * from every key that domain-matches. Public request methods and getCookies lock the instance, and
 * a debug flag gates logging and is copied onto each new connection.
 */
package com.elrorio.inet.http;

import com.elrorio.inet.mime.HeaderException;
import com.elrorio.inet.ssl2.SslConnection;
import com.elrorio.inet.util.URLParser;

import java.io.PrintStream;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Http Client. Handles cookies and ssl redirects
 *
 */
public class HttpClient2 {

    /**
     * Maps a stored host or domain string, with its case kept as given, to a Vector of Cookie;
     * storeCookies overwrites same-named cookies instead of appending duplicates.
     */
    private Hashtable cookies = new Hashtable();

    /**
     * execute replaces this whenever the URL scheme and the connection type disagree.
     */
    private HttpClient connection;

    /**
     * Turning this off stops only the storing of response cookies; stored cookies are still sent
     * by applyCookies.
     */
    private boolean cookieHandling = true;

    private boolean debug = false;

    private PrintStream log = System.out;

    /**
     * Built once at class load by encodeChars and then decodeString; the entries serve as log
     * prefixes and URL prefixes in execute, applyCookies and storeCookies.
     */
    private static final String[] strings = {
      decodeString(encodeChars("")),
      decodeString(encodeChars("")),
      decodeString(encodeChars("")),
      decodeString(encodeChars("")),
      decodeString(encodeChars("")),
      decodeString(encodeChars("")),
      decodeString(encodeChars("")),
      decodeString(encodeChars("")),
      decodeString(encodeChars("")),
      decodeString(encodeChars("")),
      decodeString(encodeChars("")),
      decodeString(encodeChars("")),
      decodeString(encodeChars("")),
      decodeString(encodeChars("")),
      decodeString(encodeChars("")),
      decodeString(encodeChars("")),
      decodeString(encodeChars("")),
      decodeString(encodeChars(""))
    };

    public HttpClient2() {
        connection = new HttpClient();
    }

    /**
     * A connection passed here is kept only while request URLs match its type; execute swaps it on
     * the first mismatch.
     */
    public HttpClient2(HttpClient connection) {
        this.connection = connection;
    }

    /**
     * The lock is re-entrant, so the nested synchronized block in execute cannot deadlock.
     */
    public MessagePart fetchAuthenticated(String url, String authorization) throws HttpException {
        synchronized (this) {
            return execute(new HttpRequest(url, authorization));
        }
    }

    public MessagePart fetch(String url) throws HttpException {
        synchronized (this) {
            logMessage((new StringBuffer()).append(strings[17]).append(url).toString());
            return execute(new HttpRequest(url));
        }
    }

    public MessagePart execute(HttpRequest in) throws HttpException {
        synchronized (this) {
            String url = in.getUrl();
            // The URL is lowercased before the prefix check, and a new connection is made only on
            // a type mismatch, so consecutive same-scheme requests reuse one connection; each new
            // one gets the current debug flag.
            if (url.toLowerCase().startsWith(strings[13])) {
                if (!(connection instanceof SslConnection)) {
                    connection = new SslConnection();
                    connection.setVerbose(debug);
                }
            }
            else if ((connection instanceof SslConnection)) {
                connection = new HttpClient();
                connection.setVerbose(debug);
            }
            applyCookies(in);
            MessagePart resp = connection.execute(in);
            if (cookieHandling) {
                try {
                    // HeaderException is wrapped so callers see only HttpException, with the
                    // original kept as its cause.
                    storeCookies(in, resp);
                }
                catch (HeaderException e) {
                    throw new HttpException(e.getMessage(), e);
                }
            }
            // Each pass follows one hop, and the loop continues for as long as getSize reports
            // 302; the first response that is not 302 is returned.
            while (resp.getSize() == 302) {
                String temp = resp.findHeader(strings[4]).getQuotedValue();
                logMessage((new StringBuffer()).append(strings[10]).append(temp).toString());
                // A location without either absolute prefix is rebuilt from the protocol, host,
                // optional port and path of url, which stays the first request's URL rather than
                // the latest hop.
                if (!temp.toLowerCase().startsWith(strings[7]) && !temp.toLowerCase().startsWith(strings[9])) {
                    try {
                        URLParser parser = new URLParser(url);
                        StringBuffer loc = new StringBuffer();
                        loc.append(parser.getProtocol());
                        loc.append(strings[3]);
                        loc.append(parser.getHost());
                        // The default ports 80 and 443 are left out, so a request on port 8080
                        // keeps its port in the rebuilt location while one on 443 does not.
                        if (parser.getPort() != 80 && parser.getPort() != 443) {
                            loc.append((new StringBuffer()).append("").append(parser.getPort()).toString());
                        }
                        if (temp.startsWith("")) {
                            loc.append(temp);
                        }
                        else {
                            loc.append((new StringBuffer()).append(parser.getPath()).append("").append(temp).toString());
                        }
                        temp = loc.toString();
                        logMessage((new StringBuffer()).append(strings[6]).append(temp).toString());
                    }
                    catch (MalformedURLException mue) {
                        throw new HttpException(mue.getMessage(), mue);
                    }
                }
                logMessage((new StringBuffer()).append(strings[11]).append(temp).toString());
                // The redirect request is built from the location alone, so the original request's
                // authorization is not passed on; cookies are applied again for the new host.
                HttpRequest req = new HttpRequest(temp);
                applyCookies(req);
                try {
                    logMessage((new StringBuffer()).append(strings[12]).append(resp.getHeaders()).toString());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                // The request bytes are built for logging even when debug is off, and any failure
                // here is only printed, so logging never stops a redirect.
                try {
                    logMessage(strings[8]);
                    logMessage(new String(req.toBytes()));
                    logMessage(strings[5]);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                // The connection chosen before the loop is reused for every hop.
                resp = connection.execute(req);
                try {
                    logMessage((new StringBuffer()).append(strings[2]).append(resp.getHeaders()).toString());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                if (cookieHandling) {
                    try {
                        logMessage((new StringBuffer()).append(strings[1]).append(req.getUrl()).toString());
                        // Cookies from a redirect response are stored against the redirect URL's
                        // host.
                        storeCookies(req, resp);
                    }
                    catch (HeaderException e) {
                        throw new HttpException(e.getMessage(), e);
                    }
                }
            }
            return resp;
        }
    }

    /**
     * Sends each stored cookie whose key domain-matches the request host, skipping secure cookies
     * unless the URL has the same secure prefix that execute checks. Any exception, such as an
     * unparsable URL, is printed and the remaining cookies are not sent.
     */
    private void applyCookies(HttpRequest in) {
        try {
            URLParser parser = new URLParser(in.getUrl());
            String host = parser.getHost().toLowerCase();
            boolean secureChannel = in.getUrl().toLowerCase().startsWith(strings[13]);
            Vector domainCookies = getCookies(host);
            for (int i = 0; i < domainCookies.size(); i++) {
                Cookie c = (Cookie)domainCookies.elementAt(i);
                if (c.isSecure() && !secureChannel) {
                    continue;
                }
                in.setCookie(c.getName5(), c.getValue2());
                logMessage((new StringBuffer()).append(strings[0]).append(c.getName5()).append("").append(c.getValue2()).toString());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The storage key for each response cookie is its getPath value, falling back to the request
     * host when that value is null or fails to domain-match the request host. Matching cookies are
     * gathered, every same-named entry is overwritten or else the cookie is appended, and the
     * result is put under the key.
     */
    private void storeCookies(HttpRequest in, MessagePart resp) throws HeaderException {
        Enumeration newCookies = resp.getCookies();
        while (newCookies.hasMoreElements()) {
            Cookie cookie = (Cookie)newCookies.nextElement();
            logMessage((new StringBuffer()).append(strings[14]).append(cookie.getName5()).append("").append(cookie.getValue2()).toString());
            String host = cookie.getPath();
            String requestHost = null;
            try {
                URLParser urlParser = new URLParser(in.getUrl());
                requestHost = urlParser.getHost();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            if (host == null) {
                host = requestHost;
                logMessage((new StringBuffer()).append(strings[15]).append(host).toString());
            }
            else if (requestHost != null && !domainMatches(requestHost.toLowerCase(), host.toLowerCase())) {
                host = requestHost;
            }
            Vector domainCookies = getCookies(host);
            boolean cookieReplaced = false;
            for (int i = 0; i < domainCookies.size(); i++) {
                if (((Cookie)domainCookies.get(i)).getName5().equals(cookie.getName5())) {
                    domainCookies.set(i, cookie);
                    cookieReplaced = true;
                }
            }
            if (!cookieReplaced) {
                domainCookies.add(cookie);
            }
            logMessage((new StringBuffer()).append(strings[16]).append(host).append("").append(domainCookies.size()).toString());
            cookies.put(host, domainCookies);
        }
    }

    /**
     * Returns a new Vector, so callers can change it without touching the store, though the Cookie
     * objects are shared; both the target and each key are lowercased before matching.
     */
    public Vector getCookies(String targetDomain) {
        Vector matchingCookies = new Vector();
        synchronized (this) {
            Enumeration domainEnum = cookies.keys();
            while (domainEnum.hasMoreElements()) {
                String key = (String)domainEnum.nextElement();
                String domain = key.toLowerCase();
                if (domainMatches(targetDomain.toLowerCase(), domain)) {
                    Vector vc = (Vector)cookies.get(key);
                    for (int i = 0; i < vc.size(); i++) {
                        matchingCookies.addElement(vc.get(i));
                    }
                }
            }
        }
        return matchingCookies;
    }

    private static boolean domainMatches(String host, String domain) {
        if (domain.startsWith(".")) {
            domain = domain.substring(1);
        }
        if (domain.length() == 0) {
            return false;
        }
        return host.equals(domain) || host.endsWith("." + domain);
    }

    public boolean isCookieHandling() {
        return cookieHandling;
    }

    public void setCookieHandling(boolean cookieHandling) {
        this.cookieHandling = cookieHandling;
    }

    /**
     * Callers build the message string even when debug is off.
     */
    private void logMessage(String message) {
        if (debug) {
            log.println(message);
        }
    }

    /**
     * Only the current connection gets the flag here; execute copies it onto any connection it
     * creates later.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
        connection.setVerbose(debug);
    }

    public boolean isDebug() {
        return debug;
    }

    public void setLog(PrintStream log) {
        this.log = log;
    }

    public PrintStream getLog() {
        return log;
    }

    private static char[] encodeChars(String str) {
        char[] array = str.toCharArray();
        if (array.length == 1) {
            int n = 0;
            array[n] = (char)(array[n] ^ '\024');
        }
        return array;
    }

    // XOR each char with a key repeating every five positions
    private static String decodeString(char[] array) {
        // Same scheme as in Cookie but with its own keys: position i uses key i % 5, so index 9
        // uses the fifth key, 20, and encodeChars changes only one-character arrays.
        int i = 0;
        for (int n = array.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 20;
                    break;
            }
            array[i] = (char)(array[i] ^ key);
        }
        return (new String(array)).intern();
    }
}
