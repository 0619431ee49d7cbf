package com.elrorio.inet.mft.transport.web.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.mft.transport.web.FakeHttp;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.http.HttpServletRequest;
import org.junit.After;
import org.junit.Test;

/** The filters that keep the web pages from users who are not logged in, and the administration from users. */
public class AccessFiltersTest {

    private final List<String> passed = new ArrayList<>();
    private final FilterChain chain = (request, response) -> passed.add(((HttpServletRequest) request).getRequestURI());

    /** Each init parameter (their names are hidden here) reads the given value. */
    private static void init(Filter filter, String value) throws Exception {
        filter.init((FilterConfig) Proxy.newProxyInstance(FilterConfig.class.getClassLoader(),
                new Class[] {FilterConfig.class}, (p, m, a) -> value));
    }

    private static FakeHttp get(String servletPath, String pathInfo, String uri) {
        FakeHttp http = new FakeHttp("/web", servletPath, uri);
        http.values.put("getPathInfo", pathInfo);
        return http;
    }

    @After
    public void forgetTokenClass() {
        AuthFilter.authTokenClass = null;
    }

    @Test
    public void onlyTheExcludedPageItselfPassesWithoutALogin() throws Exception {
        AuthFilter.authTokenClass = AuthToken.class;
        AuthFilter filter = new AuthFilter();
        init(filter, "/login.jsp");

        FakeHttp login = get("/login.jsp", null, "/web/login.jsp");
        filter.doFilter(login.request(), login.response(), chain);
        FakeHttp file = get("/files", "/docs/login.jsp", "/web/files/docs/login.jsp");
        filter.doFilter(file.request(), file.response(), chain);

        assertEquals(List.of("/web/login.jsp"), passed);
        assertTrue(file.calls.toString(), file.calls.get(file.calls.size() - 1).startsWith("sendRedirect"));
    }

    @Test
    public void anAdministrationPageAskedForWithAnEncodedLetterIsStillRefused() throws Exception {
        AdministrationFilter filter = new AdministrationFilter();
        init(filter, "/admin");

        FakeHttp admin = get("/admin", "/users", "/web/%61dmin/users");
        filter.doFilter(admin.request(), admin.response(), chain);
        FakeHttp files = get("/files", "/docs", "/web/files/docs");
        filter.doFilter(files.request(), files.response(), chain);

        assertEquals(List.of("/web/files/docs"), passed);
        assertEquals(List.of("sendError [403]"), admin.calls);
    }
}
