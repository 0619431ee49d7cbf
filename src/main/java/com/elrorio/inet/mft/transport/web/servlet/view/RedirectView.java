/*
 * Sends the client to the view's URL, optionally prefixed with the request's context path, with
 * every model entry appended as a URL-encoded query parameter and any trailing fragment kept last.
 * The constructor flag picks between the container's sendRedirect and an explicit 303 status with
 * a location header.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * View that redirects the client to its URL, appending the model entries
 * as URL-encoded query parameters.
 */
public class RedirectView extends AbstractUrlBasedView {

    /**
     * Header name for the 303 branch of sendRedirect, built once at class load.
     */
    private static final String HEADER_LOCATION = decodeString(decodeChars(""));

    /**
     * Encoding handed to URLEncoder; an unsupported name raises UnsupportedEncodingException,
     * which is an IOException and so is rethrown unchecked by render.
     */
    private static final String ENCODING = decodeString(decodeChars(""));

    private boolean http10Compatible = true;

    public RedirectView( String url) {
        this(url, true);
    }

    public RedirectView( String url,  boolean http10Compatible) {
        super(url);
        this.http10Compatible = http10Compatible;
    }

    /**
     * Builds context path, URL and query string into one buffer before sending, so the redirect
     * goes out once with the full target; any IOException becomes a RuntimeException.
     */
    public void render(HttpServletRequest request, HttpServletResponse response) {
        int flag = AbstractView.flowFlag;
        StringBuffer targetUrl = new StringBuffer();
        if (getUrl().startsWith("")) {
            UrlPathHelper pathHelper = new UrlPathHelper(request);
            targetUrl.append(pathHelper.getContextPath());
        }
        targetUrl.append(getUrl());
        try {
            appenQueryString(getModel(), targetUrl);
            sendRedirect(response, targetUrl.toString(), http10Compatible);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        if (Event.flowFlag != 0) {
            flag++;
            AbstractView.flowFlag = flag;
        }
    }

    /**
     * Cuts off the tail from the anchor index, adds '?' only when no query exists and the model
     * has entries, writes name=value pairs joined by '&' in map iteration order, then restores the
     * tail; a model of {a=1, b=null} gives a=1&b=.
     */
    private void appenQueryString(Map model, StringBuffer targetUrl) throws UnsupportedEncodingException {
        int flag = AbstractView.flowFlag;
        String fragment = "";
        int anchorIndex = targetUrl.indexOf("");
        if (anchorIndex != -1) {
            fragment = targetUrl.substring(anchorIndex);
            targetUrl.delete(anchorIndex, targetUrl.length());
        }
        if (targetUrl.indexOf("") == -1 && !model.isEmpty()) {
            targetUrl.append('?');
        }
        for (Iterator it = model.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();
            String name = entry.getKey().toString();
            Object value = entry.getValue();
            targetUrl.append(URLEncoder.encode(name, ENCODING));
            targetUrl.append('=');
            targetUrl.append(value != null ? URLEncoder.encode(value.toString(), ENCODING) : "");
            if (it.hasNext()) targetUrl.append('&');
            if (flag != 0) {
                break;
            }
        }
        targetUrl.append(fragment);
    }

    /**
     * True passes the URL through encodeRedirectURL to the container's sendRedirect; false sets
     * status 303 and puts the encoded URL in the HEADER_LOCATION header.
     */
    private void sendRedirect( HttpServletResponse response,  String targetUrl,  boolean http10Compatible) throws IOException {
        if (http10Compatible)
         {
// Always send status code 302.
            String encodedURL = response.encodeRedirectURL(targetUrl);
            response.sendRedirect(encodedURL);
            if (AbstractView.flowFlag == 0) {
                return;
            }
        }
// Send status code 303.
        response.setStatus(303);
        response.setHeader(HEADER_LOCATION, response.encodeRedirectURL(targetUrl));
    }

    private static char[] decodeChars( String data) {
        char[] chars = data.toCharArray();
        if (chars.length == 1) chars[0] = (char)(chars[0] ^ 81);
        return chars;
    }

    /**
     * XORs each character with a key picked by its index modulo 5, after decodeChars has adjusted
     * a one-character input, and interns the result.
     */
    private static String decodeString( char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) chars[i] = (char)(chars[i] ^ (i%5 == 0?80:i%5 == 1?10:i%5 == 2?77:i%5 == 3?76:81));
        return new String(chars).intern();
    }
}
