package com.elrorio.inet.mft.transport.web.servlet.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.mft.transport.web.FakeHttp;
import com.elrorio.inet.mft.transport.web.common.GetDomainImageRequest;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import java.util.ArrayList;
import java.util.List;
import javax.servlet.http.HttpServletResponse;
import org.junit.After;
import org.junit.Test;

/** The servlets that stand before the web services: a domain's images, and WebDAV's login. */
public class WebControllersTest {

    private final List<String> asked = new ArrayList<>();
    private final GetDomainImageRequest.Handler images = request -> {
        asked.add(request.getDomainName() + "/" + request.getImageName());
        request.setImageData(new byte[] {1, 2, 3});
    };

    @After
    public void unbind() {
        DomainImageController.EVENT_CONTEXT.unbind(GetDomainImageRequest.class, images);
    }

    private FakeHttp logo() {
        return new FakeHttp("/web", "/images", "/web/images/logo.png");
    }

    @Test
    public void loggedInUserGetsTheImageOfHisDomain() throws Exception {
        DomainImageController.EVENT_CONTEXT.bind(GetDomainImageRequest.class, images);
        FakeHttp http = logo();
        http.sessionAttributes.put(AuthToken.class.getName(), new AuthToken("sales", "bob", "secret"));
        DomainImageController controller = new DomainImageController();
        controller.init(null);
        controller.service(http.request(), http.response());

        assertEquals(List.of("sales/logo"), asked);
        assertTrue(http.calls.toString(), http.calls.contains("setStatus [" + HttpServletResponse.SC_OK + "]"));
        assertArrayEquals(new byte[] {1, 2, 3}, http.body.toByteArray());
    }

    @Test
    public void imageWithoutALoginIsNotFound() throws Exception {
        DomainImageController.EVENT_CONTEXT.bind(GetDomainImageRequest.class, images);
        FakeHttp http = logo();
        new DomainImageController().service(http.request(), http.response());
        assertEquals(List.of(), asked);
        assertEquals(List.of("sendError [" + HttpServletResponse.SC_NOT_FOUND + "]"), http.calls);
    }

    @Test
    public void webDavAsksForCredentialsItWasNotGiven() throws Exception {
        FakeHttp http = new FakeHttp("/dav", "", "/dav/in/");
        new WebDavController().service(http.request(), http.response());
        assertTrue(http.calls.toString(), http.calls.contains("setStatus [" + HttpServletResponse.SC_UNAUTHORIZED + "]"));
    }
}
