package com.elrorio.inet.mft.transport.web;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/** Test helper: a servlet request answered from maps, and a response that records what is done to it. */
public final class FakeHttp {

    /** The request's own values (getRequestURI, getContextPath, ...), by method name. */
    public final Map<String, Object> values = new HashMap<>();
    public final Map<String, Object> attributes = new HashMap<>();
    public final Map<String, Object> sessionAttributes = new HashMap<>();
    /** What the response was told, one line a call. */
    public final List<String> calls = new ArrayList<>();
    public final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public FakeHttp(String contextPath, String servletPath, String requestUri) {
        values.put("getContextPath", contextPath);
        values.put("getServletPath", servletPath);
        values.put("getRequestURI", requestUri);
    }

    public HttpServletRequest request() {
        HttpSession session = proxy(HttpSession.class, (name, args) -> name.equals("getAttribute")
                ? sessionAttributes.get(args[0]) : null);
        return proxy(HttpServletRequest.class, (name, args) -> {
            switch (name) {
                case "getAttribute": return attributes.get(args[0]);
                case "setAttribute": return attributes.put((String) args[0], args[1]);
                case "getSession": return session;
                case "getDateHeader": return -1L;
                default: return values.get(name);
            }
        });
    }

    public HttpServletResponse response() {
        ServletOutputStream out = new ServletOutputStream() {
            public void write(int b) {
                body.write(b);
            }
        };
        return proxy(HttpServletResponse.class, (name, args) -> {
            calls.add(name + (args == null ? "" : " " + Arrays.asList(args)));
            switch (name) {
                case "encodeRedirectURL": return args[0];
                case "getOutputStream": return out;
                default: return null;
            }
        });
    }

    private interface Answer {
        Object answer(String method, Object[] args) throws Exception;
    }

    private static <T> T proxy(Class<T> type, Answer answer) {
        return type.cast(Proxy.newProxyInstance(FakeHttp.class.getClassLoader(), new Class[] {type},
                (p, m, a) -> {
                    Object result = m.getName().equals("hashCode") ? System.identityHashCode(p) : answer.answer(m.getName(), a);
                    return result != null || !m.getReturnType().isPrimitive() ? result
                            : m.getReturnType() == boolean.class ? (Object) false : m.getReturnType() == long.class ? (Object) 0L : (Object) 0;
                }));
    }
}
