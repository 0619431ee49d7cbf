package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.Event;

import java.util.Collections;
import java.util.Map;

/**
 * Form controller that shows a form view and, once the submitted form passes validation, a success view.
 */
public class SimpleFormController extends AbstractFormController {

    /**
     * View used when showing the form.
     */
    private View formView;

    /**
     * View used when a form was accepted successfully.
     */
    private View successView;


    /**
     * Returns the view used for form handling.
     * @return said form view
     */
    public View getFormView() {
        return formView;
    }

    /**
     * Initializes the form view.
     * @param formView the form view to be set
     */
    public void setFormView(View formView) {
        Assert.notNull(formView);
        this.formView = formView;
    }

    /**
     * Returns the view to be used when a form submission was successful.
     * @return the success view
     */
    public View getSuccessView() {
        return successView;
    }

    /**
     * Initializes the success view.
     * @param successView the success view to be set
     */
    public void setSuccessView(View successView) {
        Assert.notNull(successView);
        this.successView = successView;
    }

    /**
     * Shows the {@linkplain #setFormView form view}, populating it according to {@linkplain #referenceData(RequestContext, ResponseContext)}.
     * {@inheritDoc}
     */
    protected View showForm(RequestContext context, ResponseContext response) {
        boolean bypassed = bypassCaching;
        View result = getFormView();

        result.addObject(response.getResult());
        result.addModel(referenceData(context, response));
        if ((Event.handledCount != 0)) {
            bypassCaching = !bypassed;
        }

        return result;
    }

    /**
     * Returns any extra data to be injected into a handled form view.
     *
     * @param context the request context
     * @param response the response context
     * @return a map suitable for {@linkplain com.elrorio.inet.mft.transport.web.servlet.View#addModel}, never null
     */
    @SuppressWarnings({"unchecked", "UnusedParameters"})
    protected Map referenceData(RequestContext context, ResponseContext response) {
        return Collections.EMPTY_MAP;
    }

    /**
     * Processes the form submission, ie. validates it and shows the form again or the success page.
     * {@inheritDoc}
     */
    protected View processFormSubmission(RequestContext context, ResponseContext response) {
        ResponseResult result = response.getResult();

        validate(context, result);
        if (result.isError()) {
            return showForm(context, response);
        }
        return onSubmit(context, response);
    }

    /**
     * Called when a form has been accepted successfully.
     *
     * @param context the request context
     * @param response the response so far
     * @return the success view with the response result added
     */
    @SuppressWarnings({"UnusedParameters"})
    protected View onSubmit(RequestContext context, ResponseContext response) {
        return getSuccessView().addObject(response.getResult());
    }

    /**
     * Called to perform form validation.
     *
     * @param context the request context
     * @param result the response result to be populated with errors (if any)
     */
    @SuppressWarnings({"UnusedParameters"})
    protected void validate(RequestContext context, ResponseResult result) {
    }

    /**
     * Returns messages for this form, made JSTL aware through
     * {@linkplain WebTools#getJstlAwareProperties}.
     *
     * @param context the request context
     * @return the messages
     */
    protected TaggedProperties getMessages(RequestContext context) {
        return WebTools.getJstlAwareProperties(context.getRequest(), new TaggedProperties());
    }

}
