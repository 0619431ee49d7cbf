/*
 * Serves per-domain image bytes for every HTTP method, with support for conditional GET. service
 * passes each request to processRequest, which takes the image name from the path and the domain
 * from the AuthToken in the session. It fetches the bytes through a GetDomainImageRequest on the
 * shared EVENT_CONTEXT and answers 404 when the name or the token is missing. If both the client's
 * If-Modified-Since and If-None-Match headers match the image, it replies 304 with no body;
 * otherwise writeImage sends the headers and the bytes.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.GetDomainImageRequest;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Calendar;

import javax.activation.MimetypesFileTypeMap;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DomainImageController extends HttpServlet {

    /**
     * Header names read from the request in isBrowserCacheExpired and written to the response in
     * writeImage.
     */
    private static final String HEADER_CONTENT_LENGTH = decode(toChars(""));
    private static final String HEADER_LAST_MODIFIED = decode(toChars(""));
    private static final String HEADER_IF_NONE_MATCH = decode(toChars(""));
    private static final String HEADER_ETAG = decode(toChars(""));
    private static final String HEADER_IF_MODIFIED_SINCE = decode(toChars(""));

    /**
     * This field is public and static, so all instances share this one context and every image
     * lookup fires through it.
     */
    public static final EventContext EVENT_CONTEXT = new CommonEventContext();

    /**
     * Created in init and only read afterwards; writeImage depends on init having run first.
     */
    private MimetypesFileTypeMap mimeTypes;


    public void init(ServletConfig inConfig) throws ServletException {
        super.init(inConfig);
        mimeTypes = new MimetypesFileTypeMap();
    }


    /**
     * Because service is overridden instead of doGet, every method, HEAD included, reaches the
     * same handler and gets the same full response.
     */
    protected void service(HttpServletRequest inRequest, HttpServletResponse inResponse) throws ServletException, IOException {
        processRequest(inRequest, inResponse);
    }

    private void processRequest(HttpServletRequest inRequest, HttpServletResponse inResponse) throws IOException {
        DomainImage domainImage = findImage(inRequest);
        // Null means either no usable image name or no AuthToken in the session.
        if (domainImage == null) {
            inResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
        else {
            // The check runs before anything is written, so a 304 reply carries no body or image
            // headers.
            if (!isBrowserCacheExpired(domainImage, inRequest)) {
                inResponse.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
            }
            else {
                writeImage(domainImage, inResponse);
            }
        }
    }


    private DomainImage findImage(HttpServletRequest inRequest) {
        String imageName = getImageName(inRequest);
        String sessionAttrName = AuthToken.class.getName();
        // getSession() creates a session when none exists, so a first-time visitor gets a session
        // with no token and therefore a 404.
        AuthToken authToken = (AuthToken) inRequest.getSession().getAttribute(sessionAttrName);
        if (imageName != null && authToken != null) {
            String domain = authToken.getDomain();
            // The domain comes from the session token, not from the request path; the path
            // supplies only the image name.
            byte[] data = new GetDomainImageRequest(EVENT_CONTEXT, domain, imageName).fire().getImageData();
            return new DomainImage(imageName, data);
        }
        return null;
    }

    private String getImageName(HttpServletRequest inRequest) {
        UrlPathHelper pathHelper = new UrlPathHelper(inRequest);
        String iName = pathHelper.getPathWithinServletMapping();
        if (iName.startsWith("")) {
            iName = iName.substring(1);
        }
        // The last extension is cut off, so "logo.png" becomes "logo"; at index 0, as in ".png",
        // the name is kept whole.
        int idx = iName.lastIndexOf('.');
        if (idx > 0) {
            iName = iName.substring(0, idx);
        }
        return StringTools.isValidString(iName) ? iName : null;
    }

    /**
     * The ETag is the last-modified millisecond value in double quotes: 1234567 gives "1234567",
     * quotes included.
     */
    private String getETag(DomainImage inDomainImage) {
        StringBuffer sb = new StringBuffer();
        sb.append('\"');
        sb.append(inDomainImage.getLastModified());
        sb.append('\"');
        return sb.toString();
    }

    private boolean isBrowserCacheExpired(DomainImage inDomainImage, HttpServletRequest inRequest) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(inDomainImage.getLastModified());
        calendar.set(Calendar.MILLISECOND, 0);  // compare at whole-second precision
        long ifModifiedSince = inRequest.getDateHeader(HEADER_IF_MODIFIED_SINCE);
        String ifNoneMatch = inRequest.getHeader(HEADER_IF_NONE_MATCH);
        // Returns false (send 304) only when If-Modified-Since is present and equal to the
        // second-truncated time, and If-None-Match is exactly the ETag. For lastModified 1234567,
        // that needs If-Modified-Since 1234000 and If-None-Match "1234567" with quotes; if either
        // header is missing or different, the full image is sent.
        return ifModifiedSince == -1 || (ifModifiedSince != calendar.getTimeInMillis() || ifNoneMatch == null || !getETag(inDomainImage).equals(ifNoneMatch));
    }

    private void writeImage(DomainImage inDomainImage, HttpServletResponse inResponse) throws IOException {
        inResponse.setContentType(mimeTypes.getContentType(inDomainImage.getName()));
        // The length is the size of the byte array, which is exactly what the copy below writes.
        inResponse.setHeader(HEADER_CONTENT_LENGTH, String.valueOf(inDomainImage.getData().length));
        inResponse.setDateHeader(HEADER_LAST_MODIFIED, inDomainImage.getLastModified());
        inResponse.setHeader(HEADER_ETAG, getETag(inDomainImage));
        // The status and all headers are set before the output stream is written, because once
        // buffered body bytes reach the client the response is committed and headers can no longer
        // change.
        inResponse.setStatus(HttpServletResponse.SC_OK);
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(new ByteArrayInputStream(inDomainImage.getData()));
            bos = new BufferedOutputStream(inResponse.getOutputStream());
            IOTools.copy(bis, bos);
        } finally {
            // Both streams are handed to IOTools.close in finally, so they are closed even when
            // the copy throws.
            IOTools.close(bis);
            IOTools.close(bos);
        }
    }

    // first step of decoding an obfuscated string constant
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7e;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] chars) {
        // Each character is XORed with a key chosen by its index modulo 5, and the result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
