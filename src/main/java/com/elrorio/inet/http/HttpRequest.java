/*
 * Models an HTTP-style request on top of MimeEntity. It holds a URL, an uppercased method, an
 * ordered list of name/value parameters, and an optional proxy host and credentials. The
 * constructor, setUrl and setProxyHost all go through updateHostHeader, which parses the URL
 * returned by resolveUrl and rewrites the strings2[1] header. buildGetUrl builds a request line
 * from the URL and parameters, and buildPostBody joins the parameters into a body. toBytes adds
 * the body, length, proxy and final headers before the parent serializes. Both constant tables are
 * built once at class load by decodeChars and decodeString and are shared by every instance.
 */
package com.elrorio.inet.http;

import com.elrorio.inet.mime.HeaderException;
import com.elrorio.inet.mime.MimeEntity;
import com.elrorio.inet.mime.ParameterizedHeader;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.ByteBuffer;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HttpRequest extends MimeEntity implements Serializable {
    private static final byte   CR               = (byte)'\r';
    private static final byte   LF               = (byte)'\n';
    /**
     * Cookie name-to-value map filled by setCookie and rebuilt into one header on every call;
     * Hashtable enumeration order is not insertion order, so the joined header's pair order may
     * differ from call order.
     */
    private Hashtable           headers2         = new Hashtable();
    private String              url;
    /**
     * Ordered NameValuePair list; addParam allows duplicate names, putParam replaces them, and
     * buildGetUrl and buildPostBody emit them in this order.
     */
    private Vector              params           = new Vector();
    /**
     * Instance initializers run after static initialization, so strings2 is already filled when
     * this default is read.
     */
    private String              method           = strings2[0];
    private String              proxyHost;
    private String              username;
    private String              password;
    /**
     * Only stored and returned here; no code in this class reads it for sending.
     */
    private int                 timeout;
    /**
     * Appended after strings2[9] as the last piece of every buildGetUrl result; if set to null,
     * string concatenation writes the text "null".
     */
    private String              fragment         = strings2[12];
    /**
     * True selects the table-driven encoder in urlEncodeValue; false falls back to URLEncoder for
     * both query and body encoding.
     */
    private boolean             urlEncode        = true;
    /**
     * 256 entries indexed by byte value, filled in the static block below; urlEncodeValue only
     * computes indices in 0..0xFF.
     */
    final static String[]      percentTable;
    /**
     * 23 shared constants, each built at class load by passing a literal through decodeChars and
     * then decodeString; the rest of the class refers to them only by index.
     */
    private static final String[] strings2 = {
        /*   0 */decodeString(decodeChars("")),
        /*   1 */decodeString(decodeChars("")),
        /*   2 */decodeString(decodeChars("")),
        /*   3 */decodeString(decodeChars("")),
        /*   4 */decodeString(decodeChars("")),
        /*   5 */decodeString(decodeChars("")),
        /*   6 */decodeString(decodeChars("")),
        /*   7 */decodeString(decodeChars("")),
        /*   8 */decodeString(decodeChars("")),
        /*   9 */decodeString(decodeChars("")),
        /*  10 */decodeString(decodeChars("")),
        /*  11 */decodeString(decodeChars("")),
        /*  12 */decodeString(decodeChars("")),
        /*  13 */decodeString(decodeChars("")),
        /*  14 */decodeString(decodeChars("")),
        /*  15 */decodeString(decodeChars("")),
        /*  16 */decodeString(decodeChars("")),
        /*  17 */decodeString(decodeChars("")),
        /*  18 */decodeString(decodeChars("")),
        /*  19 */decodeString(decodeChars("")),
        /*  20 */decodeString(decodeChars("")),
        /*  21 */decodeString(decodeChars("")),
        /*  22 */decodeString(decodeChars("")), };
    static {
        // one entry per byte value, used for percent-encoding
        percentTable = new String[] {
                /* 00 */decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                /* 08 */decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                /* 10 */decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                /* 18 */decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                /* 20 */decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                /* 28 */decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                /* 30 */decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                /* 38 */decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                /* 40 */decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                /* 48 */decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                /* 50 */decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                /* 58 */decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                /* 60 */decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                /* 68 */decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                /* 70 */decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                /* 78 */decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                /* 80 */decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                /* 88 */decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                /* 90 */decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                /* 98 */decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                /* A0 */decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                /* A8 */decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                /* B0 */decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                /* B8 */decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                /* C0 */decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                /* C8 */decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                /* D0 */decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                /* D8 */decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                /* E0 */decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                /* E8 */decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                /* F0 */decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                /* F8 */decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),};
    }
    /**
     * Uses strings2[0] as the method, which is also the default for the field.
     */
    public HttpRequest(String url) throws HttpException {
        this(url, strings2[0]);
    }
    /**
     * The method is uppercased first, so a null method throws NullPointerException before any URL
     * work is done.
     */
    public HttpRequest(String url, String method) throws HttpException {
        this.method = method.toUpperCase();
        try {
            setUrl(url);
            // Sets the strings2[14] header to strings2[13] on every new request; a later
            // setHeaderValue with the same name can replace it.
            setHeaderValue(strings2[14], strings2[13]);
            // setUrl ignores parse failures, so this parse is what makes the constructor reject a
            // malformed URL; the MalformedURLException is rethrown as HttpException.
            new URLParser(url); // check the url.
            updateHostHeader();
        } catch (MalformedURLException e) {
            throw new HttpException(e.getMessage(), e);
        } catch (HeaderException e) {
            throw new HttpException(e.getMessage(), e);
        }
    }
    /**
     * resolveUrl depends on proxyHost, so the host header is recomputed here; any failure is
     * discarded, and the earlier host header stays in place because it is only set after a
     * successful parse.
     */
    public void setProxyHost(String pHost) {
        synchronized (this) {
            proxyHost = pHost;
            try {
                updateHostHeader();
            } catch (Exception e) {
            }
        }
    }
    public String getProxyHost() {
        return proxyHost;
    }
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
    public int getTimeout() {
        return timeout;
    }
    public String getUsername() {
        return username;
    }
    /**
     * Stored under the instance lock; sendProxyAuth reads them only when toBytes runs with a proxy
     * host set.
     */
    public void setCredentials(String user, String pass) {
        synchronized (this) {
            username = user;
            password = pass;
        }
    }
    /**
     * Stores the pair and then rebuilds the whole strings2[22] header from every entry, with
     * strings2[21] placed between entries. Example: after setCookie("a","1") and
     * setCookie("b","2") the header holds both pairs, in whatever order keys() yields. If building
     * the header fails, the stack trace is printed and the map keeps the new pair anyway.
     */
    public void setCookie(String name, String value) {
        headers2.put(name, value);
        try {
            ParameterizedHeader hdr = new ParameterizedHeader();
            hdr.setName(strings2[22]);
            Enumeration keys = headers2.keys();
            StringBuffer newValue = new StringBuffer();
            while (keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                String val = (String)headers2.get(key);
                newValue.append(key).append("").append(val);
                if (keys.hasMoreElements()) {
                    newValue.append(strings2[21]);
                }
            }
            hdr.setValue(newValue.toString());
            setHeader(hdr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Each of these four entry points turns off wrapping before delegating. The add variants call
     * super.addHeader and the set variants call super.setHeader. Internal callers such as
     * setCookie and toBytes use the overridden setHeader, so every header added through this class
     * has wrapping disabled.
     */
    public void addHeader(ParameterizedHeader hdr) {
        hdr.setWrapEnabled(false);
        super.addHeader(hdr);
    }
    public void addHeaderValue(String name, String value)
            throws HeaderException {
        ParameterizedHeader hdr = new ParameterizedHeader(name, value);
        hdr.setWrapEnabled(false);
        super.addHeader(hdr);
    }
    public void setHeader(ParameterizedHeader hdr) {
        hdr.setWrapEnabled(false);
        super.setHeader(hdr);
    }
    public void setHeaderValue(String name, String value)
            throws HeaderException {
        ParameterizedHeader hdr = new ParameterizedHeader(name, value);
        hdr.setWrapEnabled(false);
        super.setHeader(hdr);
    }
    /**
     * Appends even when the name already exists, so the same name can appear several times in the
     * output.
     */
    public void addParam(NameValuePair pair) {
        params.add(pair);
    }
    /**
     * The loop does not stop at the first match, so every pair with this name is replaced.
     * Example: [a=1, b=2, a=3] with putParam(a=9) becomes [a=9, b=2, a=9]. The pair is appended
     * only when nothing matched.
     */
    public void putParam(NameValuePair pair) {
        boolean replaced = false;
        String name = pair.getName();
        for (int i = 0; i < params.size(); i++) {
            NameValuePair p = (NameValuePair)params.get(i);
            if (p.getName().equals(name)) {
                params.set(i, pair);
                replaced = true;
            }
        }
        if (!replaced) {
            addParam(pair);
        }
    }
    public void setParam(String name, String value) {
        putParam(new NameValuePair(name, value));
    }
    public void addParamPair(String name, String value) {
        addParam(new NameValuePair(name, value));
    }
    public void clearParams() {
        params.clear();
    }
    /**
     * Empties only the cookie map; the strings2[22] header already on the entity stays until
     * setCookie rebuilds it.
     */
    public void clearHeaders() {
        headers2.clear();
    }
    /**
     * Returns an enumeration over the current params in list order.
     */
    public Enumeration generateBoundary() {
        return params.elements();
    }
    /**
     * Joins user, ':' and pass, Base64-encodes the bytes in the platform default charset, and sets
     * strings2[15] to strings2[16] followed by that text, replacing any earlier value. A null user
     * or pass becomes the text "null" through concatenation.
     */
    public void setBasicAuth(String user, String pass) throws HttpException {
        synchronized (this) {
            try {
                String authString = "" + user + ':' + pass;
                Base64 b64 = new Base64();
                ParameterizedHeader h = new ParameterizedHeader(strings2[15],
                        strings2[16] + new String(b64.encode(authString.getBytes())));
                setHeader(h);
            } catch (HeaderException e) {
                throw new HttpException(e.getMessage(), e);
            }
        }
    }
    public void setCookieHeader(String cookie) throws HttpException {
        try {
            setHeader(new ParameterizedHeader(strings2[17], cookie));
        } catch (HeaderException e) {
            throw new HttpException(e.getMessage(), e);
        }
    }
    /**
     * Reads back the strings2[17] header written by setCookieHeader; returns null when no such
     * header is present.
     */
    public String getCookieHeader() {
        ParameterizedHeader hdr = findHeader(strings2[17]);
        if (hdr == null) {
            return null;
        }
        return hdr.getQuotedValue();
    }
    /**
     * Replaces the request method with the argument uppercased; a null argument leaves the method
     * unchanged.
     */
    public void indexOfHeader(String url) {
        if (url != null) {
            synchronized (this) {
                this.method = url.toUpperCase();
            }
        }
    }
    public String getMethod() {
        return method;
    }
    /**
     * Shares the instance lock with setProxyHost and setCredentials.
     */
    public void setUrl(String url) {
        synchronized (this) {
            // parse attempt only; failures are ignored
            try {
                new URLParser(url).getQuery();
            } catch (Exception ex) {
            }
            // Stored even when the parse above failed; a later updateHostHeader failure is
            // ignored, so the host header can still reflect the previous URL.
            this.url = url;
            try {
                updateHostHeader();
            } catch (Exception e) {
            }
        }
    }
    public String getUrl() {
        return url;
    }
    /**
     * Without a proxy the stored url is returned unchanged. With a proxy, a protocol equal to
     * strings2[20] (ignoring case) causes the URL string from index 8 onward to be appended to
     * strings2[19]. Example: a 20-character URL string keeps characters 8 through 19. Any other
     * protocol returns url.
     */
    private String resolveUrl() {
        if (getProxyHost() != null) {
            URLParser tmpPar = null;
            try {
                tmpPar = new URLParser(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (tmpPar.getProtocol().equalsIgnoreCase(strings2[20]))
                return strings2[19] + tmpPar.getURLString().substring(8);
            else
                return url;
        } else {
            return url;
        }
    }
    /**
     * Parses the resolved URL, so proxy rewriting affects this header. A port other than 80 puts
     * host and port together, so 8080 yields the host followed by 8080. Port 80 writes the host
     * alone.
     */
    private void updateHostHeader() throws MalformedURLException, HeaderException {
        URLParser parser = new URLParser(resolveUrl());
        if (parser.getPort() != 80) {
            setHeaderValue(strings2[1], parser.getHost() + "" + parser.getPort());
        } else {
            setHeaderValue(strings2[1], parser.getHost());
        }
    }
    /**
     * Only the strings2[0] and strings2[8] methods produce a request line here. For any other
     * method the result is just strings2[9] plus the fragment. Throws MalformedURLException when
     * the assembled URL cannot be parsed.
     */
    protected String buildGetUrl() throws MalformedURLException {
        StringBuffer body = new StringBuffer();
        if (getMethod().equals(strings2[0])) {
            // Starts from the resolved URL, so the proxy protocol rewrite carries into the request
            // line.
            String resUrl = resolveUrl();
            StringBuffer urlTmp = new StringBuffer(resUrl);
            Enumeration enume = params.elements();
            if (enume.hasMoreElements()) {
                // Picks the separator placed before the first parameter by searching the stored
                // url rather than resUrl; nothing is added when there are no params.
                if (url.indexOf("") == -1) {
                    urlTmp.append("");
                } else {
                    urlTmp.append("");
                }
            }
            while (enume.hasMoreElements()) {
                NameValuePair pair = (NameValuePair)enume.nextElement();
                // Pairs reporting isSecure are written raw; all others go through urlEncodeValue.
                // A pair with a null value contributes only its name and the separator that
                // follows the name.
                urlTmp.append(pair.isSecure() ? pair.getName() : urlEncodeValue(pair.getName()));
                urlTmp.append("");
                if (pair.getValue() != null) {
                    urlTmp.append(pair.isSecure() ? pair.getValue() : urlEncodeValue(pair.getValue()));
                }
                if (enume.hasMoreElements()) {
                    urlTmp.append("");
                }
            }
            // Re-parsing the assembled string lets the request line be rebuilt from parser parts
            // rather than from the raw text.
            URLParser urlTmpParser = new URLParser(urlTmp.toString());
            body.append(strings2[11]);
            // With a proxy the full URL string is written; otherwise only the path and the
            // optional query are written.
            if (getProxyHost() != null) {
                body.append(urlTmpParser.getURLString());
            } else {
                if (!urlTmpParser.getPath().startsWith("")) {
                    body.append("");
                }
                body.append(urlTmpParser.getPath());
                String query = urlTmpParser.getQuery();
                if (query != null) {
                    body.append("");
                    body.append(query);
                }
            }
        } else if (getMethod().equals(strings2[8])) {
            // This branch uses the stored url, neither resolved nor extended with params, because
            // buildPostBody carries the params for this method.
            StringBuffer urlTmp = new StringBuffer(getUrl());
            URLParser urlTmpParser = new URLParser(urlTmp.toString());
            body.append(strings2[10]);
            if (getProxyHost() != null) {
                body.append(urlTmpParser.getURLString());
            } else {
                if (!urlTmpParser.getPath().startsWith("")) {
                    body.append("");
                }
                body.append(urlTmpParser.getPath());
                String query = urlTmpParser.getQuery();
                if (query != null) {
                    body.append("");
                    body.append(query);
                }
            }
        }
        // Runs for every method, including those matching neither branch above.
        body.append(strings2[9] + fragment);
        return body.toString();
    }
    /**
     * Unlike buildGetUrl, this encodes every name and value with urlEncodeValue whatever isSecure
     * returns. A null value writes only the name. An empty param list yields an empty string. Any
     * exception, such as a null name, is rethrown as HttpException.
     */
    protected String buildPostBody() throws HttpException {
        StringBuffer body = new StringBuffer();
        synchronized (this) {
            try {
                Enumeration enu = params.elements();
                if (enu.hasMoreElements()) {
                    // The extra prefix is written only when the method is strings2[0].
                    if (method.equals(strings2[0])) {
                        body.append("");
                    }
                    while (enu.hasMoreElements()) {
                        NameValuePair pair = (NameValuePair)enu.nextElement();
                        body.append(urlEncodeValue(pair.getName()));
                        String val = pair.getValue();
                        if (val != null) {
                            body.append("");
                            body.append(urlEncodeValue(val));
                        }
                        if (enu.hasMoreElements()) {
                            body.append("");
                        }
                    }
                }
            } catch (Exception e) {
                throw new HttpException(e.getMessage(), e);
            }
        }
        return body.toString();
    }
    /**
     * Does nothing without a username; otherwise builds the strings2[18] header from username and
     * password the same way setBasicAuth builds its value. A null password becomes the text
     * "null". toBytes calls it only when a proxy host is set.
     */
    private void sendProxyAuth() throws HeaderException {
        if (username != null) {
            String authString = "" + username + "" + password;
            Base64 base64 = new Base64();
            setHeaderValue(strings2[18], strings2[16] + new String(base64.encode(authString.getBytes())));
        }
    }
    /**
     * For the strings2[8] method, the parameters become the entity text first. The entity is then
     * serialized once, only to measure how many bytes follow the separator. The strings2[7] and
     * strings2[5] headers are added only when absent, so a length set by an earlier call is kept
     * on later calls. The proxy or final header is set afterwards, and the entity is serialized
     * again so the result includes everything added here.
     */
    public byte[] toBytes() throws HeaderException {
        if (method.equals(strings2[8])) {
            String body = null;
            try {
                if ((body = buildPostBody()) != null && body.length() > 0) {
                    setText(body);
                }
                ByteBuffer rstBuf = new ByteBuffer(super.toBytes());
                byte[] separator = new byte[]{};
                // indexOf plus the separator length points at the first byte after the separator,
                // and getBuffer takes everything from that point on.
                int index = rstBuf.indexOf(separator) + separator.length;
                ByteBuffer reqBody = rstBuf.getBuffer(index);
                if (findHeader(strings2[7]) == null) {
                    setHeader(new ParameterizedHeader(strings2[7], strings2[6]));
                }
                if (findHeader(strings2[5]) == null) {
                    setHeader(new ParameterizedHeader(strings2[5],
                            Integer.toString(reqBody.toByteArray().length)));
                }
            } catch (HttpException e) {
                throw new HeaderException(e.getMessage(), e);
            }
        }
        // With a proxy, proxy credentials go out and strings2[4] is set to strings2[2]; without
        // one, strings2[3] receives the same value.
        if (proxyHost != null) {
            sendProxyAuth();
            setHeaderValue(strings2[4], strings2[2]);
        } else {
            setHeaderValue(strings2[3], strings2[2]);
        }
        return super.toBytes();
    }
    public String getFragment() {
        return fragment;
    }
    public void setFragment(String fragment) {
        this.fragment = fragment;
    }
    /**
     * Percent-encodes the value; falls back to URLEncoder when custom encoding is off.
     * @param value
     * @return String
     */
    private String urlEncodeValue(String value) {
        // The deprecated URLEncoder.encode overload uses the platform default charset.
        if (!urlEncode)
            return URLEncoder.encode(value);
        StringBuffer result = new StringBuffer();
        int len = value.length();
        for (int i = 0; i < len; i++) {
            char ci = value.charAt(i);
            // Letters, digits and the marks -_.!~*'() are copied as they are, and a space becomes
            // '+'; every other char is mapped through percentTable below.
            if ('A' <= ci && ci <= 'Z') {
                result.append((char)ci);
                continue;
            }
            if ('a' <= ci && ci <= 'z') {
                result.append((char)ci);
                continue;
            }
            if ('0' <= ci && ci <= '9') {
                result.append((char)ci);
                continue;
            }
            if (ci == ' ') {
                result.append('+');
                continue;
            }
            if (ci == '-' || ci == '_' ||
                    ci == '.' || ci == '!' ||
                    ci == '~' || ci == '*' ||
                    ci == '\'' ||
                    ci == '(' || ci == ')') {
                result.append((char)ci);
                continue;
            }
            // Chars up to 0x7F use one entry. Chars up to 0x7FF use two entries laid out like
            // UTF-8 bytes. Example: U+00E9 gives 0xC0|(0xE9>>6) = 0xC3 and 0x80|(0xE9&0x3F) =
            // 0xA9, so entries 0xC3 and 0xA9 are appended.
            if (ci <= 0x007f) {
                result.append(percentTable[(int)ci]);
            } else if (ci <= 0x07FF) {
                result.append(percentTable[0xc0 | (ci >> 6)]);
                result.append(percentTable[0x80 | (ci & 0x3F)]);
            } else {
                // A char is at most 0xFFFF, so the lead index is at most 0xE0|0xF = 0xEF, and
                // every index stays inside the 256-entry table.
                result.append(percentTable[0xe0 | (ci >> 12)]);
                result.append(percentTable[0x80 | ((ci >> 6) & 0x3F)]);
                result.append(percentTable[0x80 | (ci & 0x3F)]);
            }
        }
        return result.toString();
    }
    public boolean isUrlEncode() {
        return urlEncode;
    }
    /**
     * Read on every urlEncodeValue call, so the switch takes effect for the next buildGetUrl or
     * buildPostBody.
     */
    public void setUrlEncode(boolean value) {
        this.urlEncode = value;
    }
    static private char[] decodeChars(String data) {
        // Only a one-char input is XORed with 93 here; longer inputs pass through unchanged to
        // decodeString.
        char[] ichars = data.toCharArray();
        if (ichars.length == 1)
            ichars[0] ^= 93;
        return ichars;
    }
    // XOR-decodes an obfuscated string constant with a five-value key
    static private String decodeString(char[] ichars) {
        // The XOR value cycles by position mod 5: 94, 60, 52, 59, and 93 at position 4. A
        // seven-char input reuses 94 and 60 at positions 5 and 6. A one-char input was already
        // XORed with 93 in decodeChars, so its net change is 93^94 = 3. The result is interned, so
        // equal constants share one instance.
        int clen = ichars.length;
        for (int i = 0; i < clen; i++) {
            int xmask = 93;
            switch (i % 5) {
                case 0:
                    xmask = 94;
                    break;
                case 1:
                    xmask = 60;
                    break;
                case 2:
                    xmask = 52;
                    break;
                case 3:
                    xmask = 59;
                    break;
            }
            ichars[i] = (char)(xmask ^ ichars[i]);
        }
        return new String(ichars).intern();
    }
}
