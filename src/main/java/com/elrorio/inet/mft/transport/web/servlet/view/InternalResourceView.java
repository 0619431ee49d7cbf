/*
 * Renders a view by copying the model into request attributes and dispatching to the servlet
 * resource named by getUrl. Subclasses such as JstlView can reshape that URL by overriding getUrl.
 * The dispatch is an include when the request is itself an include or the response is already
 * committed. Otherwise forward attributes are set and the request is forwarded.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.util.WebTools;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InternalResourceView extends AbstractUrlBasedView {

    private static final String errorPrefix = decodeString(decodeChars(""));


    public InternalResourceView(String url) {
        super(url);
    }


    public void render(HttpServletRequest request, HttpServletResponse response) {
        // Attributes are set before dispatching so that the target resource can read the model.
        setModelAsRequestAttributes(request);
        String url = getUrl();
        RequestDispatcher dispatcher = request.getRequestDispatcher(url);
        // A container returns null when it cannot resolve the path; the message then joins a fixed
        // prefix with the URL.
        if (dispatcher == null)
            throw new RuntimeException(new StringBuffer().append(errorPrefix).append(url).toString());
        try {
            // The servlet API forbids forwarding a committed response, so an include is used in
            // that case.
            if (WebTools.isIncludeRequest(request) || response.isCommitted()) {
                dispatcher.include(request, response);
                if (pendingCount == 0) return;
            }
            setForwardRequestAttributes(request);
            dispatcher.forward(request, response);
        } catch (Throwable ex) {
            // render declares no checked exceptions, so ServletException, IOException and any
            // other failure are rethrown unchecked with the cause kept.
            throw new RuntimeException(ex);
        }
    }

    private void setForwardRequestAttributes(HttpServletRequest request) {
        WebTools.setForwardRequestAttributes(request);
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, index = chars.length; i < index; i++) {
            chars[i] ^= (i % 5 == 0) ? 'D' : (i % 5 == 1) ? '9' : (i % 5 == 2) ? 26 : (i % 5 == 3) ? '9' : 127;
        }
        return new String(chars).intern();
    }

    private static char[] decodeChars(String str) {
        char[] result = str.toCharArray();
        if (result.length == 1) {
            result[0] ^= '\u007f'; // extra mask applied to the first char of short strings
        }
        return result;
    }
}
