/*
 * Serves web requests by wrapping each one in a WebRequest on a shared event context and firing
 * it. If firing throws, the failure is logged and a login page is rendered instead. For POST
 * requests, the page's model carries an error key chosen from the posted domain parameter. It also
 * carries a service name chosen by the request's UI kind and scheme, plus two Boolean flags
 * fetched through application-context events at render time. handleRequest is not supported, so
 * doService is the working entry point.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.common.DomainAccountLister;
import com.elrorio.inet.mft.management.server.WebConfigurationEvent;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.UiSelectionRequest;
import com.elrorio.inet.mft.transport.web.common.WebRequest;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FrontController extends AbstractController {

    /**
     * Shared by every WebRequest this controller builds and by the UI-selection lookup, so both
     * see the same event handlers.
     */
    public static final EventContext EVENT_CONTEXT = new CommonEventContext();

    private static final String PARAM_DOMAIN = decode(toKeyChars(""));

    /**
     * Indices 0 to 12 are read below: index 0 names the logger, index 4 names the login view, and
     * the others serve as model keys, error keys, service names and log messages.
     */
    private static final String[] decodedStrings = {

            decode(toKeyChars("")),

            decode(toKeyChars("")),

            decode(toKeyChars("")),

            decode(toKeyChars("")),

            decode(toKeyChars("")),

            decode(toKeyChars("")),

            decode(toKeyChars("")),

            decode(toKeyChars("")),

            decode(toKeyChars("")),

            decode(toKeyChars("")),

            decode(toKeyChars("")),

            decode(toKeyChars("")),

            decode(toKeyChars("")),

    };

    public FrontController() {
        super(Logger.getLogger(decodedStrings[0]));
    }

    /**
     * Not supported by this controller; always throws.
     * {@inheritDoc}
     */
    public View handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        throw new UnsupportedOperationException();
    }

    /**
     * Disables caching, fires the web request, and displays the login page when the request is not handled
     * or its handling fails.
     * {@inheritDoc}
     */
    protected void doService(HttpServletRequest rawRequest, HttpServletResponse response)
            throws Exception {
        // Called before the request is fired, so the setting is in place whether the request
        // succeeds or falls back to the login view.
        applyCacheSeconds(response, 0);
        WebRequest request = new WebRequest(EVENT_CONTEXT, rawRequest, response);
        try {
            request.fire();
        } catch (HandleException e) {
            logger.log(Level.FINE, decodedStrings[11]);
            renderLoginView(request);
        } catch (Throwable e) {
            logger.log(Level.INFO, decodedStrings[12], e);
            renderLoginView(request);
        }
    }

    private void renderLoginView(WebRequest request) throws IOException, ServletException {
        ResponseResult result = new ResponseContext(request.getResponse()).getResult();
        String domain = request.getRequest().getParameter(PARAM_DOMAIN);
        // A GET shows the login form without an error key; only a posted form gets one.
        if (isPostMethod(request.getRequest())) {
            if (isBadDomain(domain)) {
                // Example: a POST with no domain parameter is a bad domain, and isValidString
                // fails, so index 5 is used. A domain that is present but resolves to nothing uses
                // index 3. A domain that resolves uses index 2 with the service name as its
                // argument.
                result.setErrorKey(StringTools.isValidString(domain) ? decodedStrings[3] : decodedStrings[5]);
                if (bypassCaching) {
                    result.setErrorKey(decodedStrings[2], new Object[]{getServiceName(request)});
                }
            } else {
                result.setErrorKey(decodedStrings[2], new Object[]{getServiceName(request)});
            }
        }
        // The result is stored under a key derived from its class name by AbstractView.addObject,
        // while the two flags use explicit keys.
        View view = new JstlView(decodedStrings[4]);
        view.addObject(result);
        view.addObject(decodedStrings[1], isUiSelectionDenied());
        view.addObject(decodedStrings[6], isShowLostPassword());

		view.render(request.getRequest(), request.getResponse());
    }

    private boolean isBadDomain(String domain) {
        // The null check short-circuits, so no DomainAccountLister event is fired when the
        // parameter is absent.
        return (domain == null) || (new DomainAccountLister(getApplicationContext(), domain).fire().getDomain() == null);
    }

	private String getServiceName(WebRequest request) {
		// Four combinations give four service names: applet UI or not, crossed with HTTP scheme or
		// not.
		if (request.isAppletUi()) {
			return request.isHttpScheme() ? decodedStrings[10] : decodedStrings[9];
		} else {
			return request.isHttpScheme() ? decodedStrings[8] : decodedStrings[7];
		}
	}

    /**
     * A fresh event is dispatched on each render, so configuration changes show up on the next
     * login page without a restart.
     */
    private Boolean isShowLostPassword() {
        return new WebConfigurationEvent(getApplicationContext())
                .dispatch().getWebConfiguration().getLostPasswordEnabled();
    }

    private Boolean isUiSelectionDenied() {
        return new UiSelectionRequest(EVENT_CONTEXT).fire().isDenied();
    }



    /**
     * XORs each char in place with a key that cycles every five positions and returns the interned
     * result, so equal decoded values share one String instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0, index = chars.length; i < index; i++) {
            chars[i] ^= (i % 5 == 0) ? 50 : (i % 5 == 1) ? 29 : (i % 5 == 2) ? 14 : (i % 5 == 3) ? '\b' : 'k';
        }
        return new String(chars).intern();
    }

    private static char[] toKeyChars(String str) {
        // toCharArray returns a new array, so decode's in-place changes never touch the literal.
        char[] result = str.toCharArray();
        if (result.length == 1) {
            result[0] ^= 'k'; // extra mask applied to the first char of short strings
        }
        return result;
    }
}
