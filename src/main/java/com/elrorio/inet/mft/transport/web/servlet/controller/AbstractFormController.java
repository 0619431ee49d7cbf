package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.servlet.View;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Abstract form controller class, for typical form controllers. Typically
 * used for input forms like registration or product create forms.
 */
public abstract class AbstractFormController extends AbstractController {

    protected AbstractFormController() {
        setCacheSeconds(0);
    }


    /**
     * Template method that branches to either processFormSubmission
     * or showNewForm.
     *
     * @param inRequest request
     * @param inResponse response
     * @return view
     * @throws Exception if error occurs while handling request
     */
    public View handleRequest(HttpServletRequest inRequest, HttpServletResponse inResponse) throws Exception {
        RequestContext requestContext = new RequestContext(inRequest);
        ResponseContext responseContext = new ResponseContext(inResponse);
        return isFormSubmission(requestContext) ? processFormSubmission(requestContext, responseContext) : showNewForm(requestContext, responseContext);
    }

    protected abstract View showForm(RequestContext inRequestContext, ResponseContext inResponseContext);

    protected abstract View processFormSubmission(RequestContext inRequest, ResponseContext inResponseContext);

    protected View showNewForm(RequestContext inRequestContext, ResponseContext inResponseContext) {
        return showForm(inRequestContext, inResponseContext);
    }

    /**
     * Determine whether the submitted request is a form submission.
     * Called by <code>handleRequest</code>.
     * <p>The default implementation treats POST requests as form submissions.
     *
     * @param inRequestContext current HTTP request context
     * @return if the request is recognized as form submission
     */
    protected boolean isFormSubmission(RequestContext inRequestContext) {
        return isPostMethod(inRequestContext.getRequest());
    }

}
