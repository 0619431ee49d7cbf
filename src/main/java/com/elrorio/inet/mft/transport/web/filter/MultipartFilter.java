/*
 * Replaces multipart requests with a parsed multipart request before the rest of the chain sees
 * them, and releases the parsed upload afterwards. init instantiates the MultipartResolver class
 * named in an init-param, passes it a maximum upload size and a temp directory, and stores an
 * error page path. A MultipartException thrown while resolving or further down the chain forwards
 * to the error page. The finally block cleans up whenever the request was replaced by a
 * MultipartHttpServletRequest, including after an error.
 */
package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.mft.transport.web.multipart.MultipartException;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.multipart.MultipartResolver;
import com.elrorio.util.event.Event;

import java.io.File;
import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MultipartFilter extends OncePerRequestFilter {
    // filter init-params
    private static final String RESOLVER_CLASS_PARAM = decode(toChars(""));
    private static final String MAX_UPLOAD_SIZE_PARAM = decode(toChars(""));
    private static final String UPLOAD_TMP_DIR_PARAM = decode(toChars(""));
    private static final String ERROR_PAGE_PARAM = decode(toChars(""));

    // servlet context tmp-dir key
    private static final String SERVLET_TMP_DIR_KEY = decode(toChars(""));
    /**
     * Used when the size parameter is missing or not a number; it is passed to the resolver as is.
     */
    private static final long DEFAULT_UPLOAD_SIZE = -1L;

    private MultipartResolver resolver;
    private String errorPage;

    private static final String missingDispatcherMessage = decode(toChars(""));

    public void init(FilterConfig fc) throws ServletException {
        boolean flag = OncePerRequestFilter.controlFlag;
        try {
            // A missing class name, an unknown class, a class without a public no-arg constructor
            // or one that is not a MultipartResolver all end in the catch below, so the filter
            // fails to start with a ServletException.
            resolver =
                    (MultipartResolver) Class
                            .forName(fc.getInitParameter(RESOLVER_CLASS_PARAM))
                            .newInstance();
            resolver.setMaxUploadSize(getMaxUploadSize(fc));
            resolver.setUploadTempDir(getUploadTempDir(fc));
            errorPage = fc.getInitParameter(ERROR_PAGE_PARAM);
        } catch (Exception e) {
            throw new ServletException(e);
        }
        if (flag) {
            Event.controlCounter++;
        }
    }

    public void destroy() {
        resolver = null;
        errorPage = null;
    }

    protected void doFilterInternal(
            HttpServletRequest request, HttpServletResponse response, FilterChain chain
    ) throws IOException, ServletException {
        try {
            // replace request with resolved multipart request
            if (resolver.isMultipart(request)) {
                // Reassigning the local request means both the chain and the finally cleanup see
                // the wrapper.
                request = resolver.resolveMultipart(request);
            }
            chain.doFilter(request, response);

        } catch (MultipartException e) {
            // After resolution succeeded, the error page receives the wrapped multipart request.
            handleMultipartError(request, response);

        } finally {
            // Runs after normal completion, after the error forward and when an exception
            // propagates.
            cleanupMultipart(request);
        }
    }

    private void handleMultipartError(
            ServletRequest request, ServletResponse response
    ) throws IOException, ServletException {
        RequestDispatcher rd = request.getRequestDispatcher(errorPage);
        // getRequestDispatcher returns null when the container cannot dispatch to the path.
        if (rd == null) {
            throw new ServletException(new StringBuffer()
                    .append(missingDispatcherMessage).append(errorPage).toString());
        }
        rd.forward(request, response);
    }

    private void cleanupMultipart(HttpServletRequest request) {
        if (request instanceof MultipartHttpServletRequest) {
            resolver.cleanupMultipart((MultipartHttpServletRequest) request);
        }
    }

    private long getMaxUploadSize(FilterConfig fc) {
        long mus = DEFAULT_UPLOAD_SIZE;
        try {
            // Long.parseLong(null) throws NumberFormatException, so a missing parameter also falls
            // back to the default.
            mus = Long.parseLong(fc.getInitParameter(MAX_UPLOAD_SIZE_PARAM));
        } catch (NumberFormatException ignored) {}
        return mus;
    }

    private File getUploadTempDir(FilterConfig fc) {
        String uploadTmpDirPath = fc.getInitParameter(UPLOAD_TMP_DIR_PARAM);
        File servletTmpDir = (File) fc.getServletContext().getAttribute(SERVLET_TMP_DIR_KEY);
        // An explicit init-param path wins over the servlet context's temp directory attribute;
        // the result is null if neither is set.
        return uploadTmpDirPath != null ? new File(uploadTmpDirPath) : servletTmpDir;
    }

    // string constants are stored XOR-encoded with a rolling key
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x64;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
