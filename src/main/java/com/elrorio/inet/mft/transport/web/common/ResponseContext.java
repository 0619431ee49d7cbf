/*
 * Pairs a servlet response with the ResponseResult that records a request's outcome. The
 * no-argument form starts with no response and a fresh successful result, and both setters check
 * their argument with Assert.notNull.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.Assert;

import javax.servlet.http.HttpServletResponse;

public class ResponseContext {

    private HttpServletResponse response;
    private ResponseResult responseResult;

    public ResponseContext() {
        response = null;
        setResult(new ResponseResult());
    }

    public ResponseContext(HttpServletResponse response) {
        this();
        setResponse(response);
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public void setResponse(HttpServletResponse response) {
        Assert.notNull(response);
        this.response = response;
    }

    public ResponseResult getResult() {
        return responseResult;
    }

    public void setResult(ResponseResult responseResult) {
        Assert.notNull(responseResult);
        this.responseResult = responseResult;
    }
}
