/*
 * Base for events that carry one web exchange. The request and response contexts are fixed at
 * construction and are passed to Assert.notNull first. The getters reach through those contexts to
 * the servlet request, the servlet response and the response result, so subclasses share one view
 * of the exchange.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.HandlerEvent;
import com.elrorio.inet.SessionContext;
import com.elrorio.util.Assert;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class WebMsg extends HandlerEvent {
    protected final RequestContext requestContext;
    protected final ResponseContext responseContext;
    public static boolean verbose;
    public static boolean controlFlag;

    /**
     * The request context is dereferenced for its session before the other constructor's null
     * check runs, so a null argument fails here with a NullPointerException rather than at the
     * assertion.
     */
    protected WebMsg(RequestContext requestContext, ResponseContext responseContext) {
        this(requestContext.getSession(), requestContext, responseContext);
    }

    protected WebMsg(SessionContext sessionContext, RequestContext requestContext, ResponseContext responseContext) {
        super(sessionContext);
        Assert.notNull(requestContext);
        this.requestContext = requestContext;
        Assert.notNull(responseContext);
        this.responseContext = responseContext;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public HttpServletRequest getRequest() {
        return requestContext.getRequest();
    }

    public ResponseContext getResponseContext() {
        return responseContext;
    }

    public HttpServletResponse getResponse() {
        return responseContext.getResponse();
    }

    public ResponseResult getResult() {
        return responseContext.getResult();
    }
}
