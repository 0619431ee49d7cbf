package com.elrorio.inet.mft.transport.web.util;

import static org.junit.Assert.assertEquals;

import com.elrorio.inet.mft.transport.web.FakeHttp;
import org.junit.Test;

/** The paths that the web controllers, redirects and downloads read from a request. */
public class WebPathsTest {

    private static UrlPathHelper helper(String contextPath, String servletPath, String uri) {
        return new UrlPathHelper(new FakeHttp(contextPath, servletPath, uri).request());
    }

    @Test
    public void pathIsTakenWithinTheApplicationAndServletWithoutPathParameters() {
        UrlPathHelper files = helper("/web", "/files", "/WEB/files/docs/a.txt;jsessionid=42");
        assertEquals("/WEB/files/docs/a.txt", files.getRequestUri());
        assertEquals("/files/docs/a.txt", files.getPathWithinApplication());
        assertEquals("/docs/a.txt", files.lookupPathForRequest());
    }

    @Test
    public void servletAddressedByItsOwnPathOrByAWelcomePageIsLookedUpWhole() {
        assertEquals("/files", helper("/web", "/files", "/web/files").lookupPathForRequest());
        assertEquals("/index.html", helper("/web", "/index.html", "/web/").getPathWithinServletMapping());
    }
}
