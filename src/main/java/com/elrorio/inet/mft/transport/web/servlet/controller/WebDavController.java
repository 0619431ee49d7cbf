/*
 * Handles every HTTP method for WebDAV by wrapping the request in a WebDavRequest on a shared
 * event context. Requests lacking a login or password get a 401 response with an authentication
 * challenge header. All other requests are fired, and any failure is logged and answered with 501.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.WebDavRequest;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebDavController extends HttpServlet {

    /**
     * Static initializers run before any instance exists, so the decoded array is already filled
     * when this instance field is set.
     */
    private final Logger logger = Logger.getLogger(WebDavController.decodedStrings[0]);
    private static final String AUTHENTICATE_HEADER = decodeString(decodeChars(""));
    private static final String AUTHENTICATE_BASIC = decodeString(decodeChars(""));

    public static final EventContext EVENT_CONTEXT = new CommonEventContext();

    private static final String[] decodedStrings = {

            decodeString(decodeChars("")),

            decodeString(decodeChars("")),

    };

    /**
     * Only delegates to HttpServlet, which keeps the config available through getServletConfig.
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    /**
     * Overriding service bypasses HttpServlet's per-method dispatch, so GET, PUT, PROPFIND and all
     * other methods arrive here.
     */
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        WebDavRequest webDavRequest = new WebDavRequest(EVENT_CONTEXT, request, response);
        String login = webDavRequest.getLogin();
        String password = webDavRequest.getPassword();
        // If either credential is missing, the challenge is sent and the method returns without
        // firing, leaving the body empty.
        if ((login == null) || (password == null)) {
            webDavRequest.getResponse().setHeader(AUTHENTICATE_HEADER, AUTHENTICATE_BASIC);
            webDavRequest.getResponse().setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
        try {
            // Throwable is caught so that errors as well as exceptions become a 501 rather than
            // reaching the container.
            webDavRequest.fire();
        } catch (Throwable e) {
            logger.log(Level.WARNING, decodedStrings[1], e);
            response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
        }
    }

    /**
     * Same in-place XOR scheme as the other classes, with its own five-value key.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, index = chars.length; i < index; i++) {
            chars[i] ^= (i % 5 == 0) ? 19 : (i % 5 == 1) ? 120 : (i % 5 == 2) ? 33 : (i % 5 == 3) ? 53 : 68;
        }
        return new String(chars).intern();
    }

    private static char[] decodeChars(String str) {
        char[] result = str.toCharArray();
        if (result.length == 1) {
            result[0] ^= 'D'; // extra mask applied to the first char of short strings
        }
        return result;
    }
}
