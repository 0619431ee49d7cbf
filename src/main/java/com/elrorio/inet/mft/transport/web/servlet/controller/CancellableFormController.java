package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.util.Assert;

/**
 * Form controller that features an explicit cancel button.
 * <p/>
 * The cancel button is detected like any other request parameter;
 * merely the processing is different. If the cancel parameter is
 * present in the request, the controller calls and returns
 * <code>onCancel</code> instead of the regular submission processing.
 * <p/>
 * The default implementation of <code>onCancel</code> returns the
 * specified <code>cancelView</code>. This allows for simply setting
 * a cancelView property in the controller, instead of writing
 * custom onCancel implementations.
 * <p/>
 *
 * @see #isCancel
 * @see #onCancel
 * @see #setCancelView
 */
public class CancellableFormController extends SimpleFormController {

    /**
     * Default name of the cancel parameter.
     */
    private static final String PARAM_CANCEL = decode(toChars(""));
    private static final String cancelMessage = decode(toChars(""));

    private String cancelParam;
    private View cancelView;


    /**
     * Create a new CancellableFormController.
     */
    public CancellableFormController() {
        setCancelParam(PARAM_CANCEL);
    }

    /**
     * Returns the cancel view, if any.
     */
    public View getCancelView() {
        return cancelView;
    }

    /**
     * Set the view to return on cancel.
     */
    public void setCancelView(View cancelView) {
        Assert.notNull(cancelView);
        this.cancelView = cancelView;
    }

    /**
     * Returns the cancel param (usually submit button name).
     * This should match the cancel button on the form.
     */
    public String getCancelParam() {
        return cancelParam;
    }

    /**
     * Set the cancel parameter, specifying a parameter in the
     * request that will cancel form processing.
     */
    protected void setCancelParam(String cancelParam) {
        Assert.isValidString(cancelParam);
        this.cancelParam = cancelParam;
    }


    /**
     * Overridden to check for a cancel request and call onCancel in that case.
     */

    protected View processFormSubmission(RequestContext inRequestContext, ResponseContext inResponseContext) {
        return isCancel(inRequestContext) ? onCancel(inRequestContext, inResponseContext) : super.processFormSubmission(inRequestContext, inResponseContext);
    }

    /**
     * Overridden to also treat a cancel request as a form submission.
     */

    protected boolean isFormSubmission(RequestContext inRequestContext) {
        return super.isFormSubmission(inRequestContext) || isCancel(inRequestContext);
    }

    /**
     * Default implementation: Return the specified cancel view.
     * Can be overridden in subclasses to perform custom cancel actions.
     *
     * @see #isCancel
     */

    protected View onCancel(RequestContext inRequestContext, ResponseContext inResponseContext) {
        View cancelView = getCancelView();
        Assert.notNull(cancelView, cancelMessage);
        return cancelView;
    }

    /**
     * Was request a cancel request? Default implementation checks
     * for existence of cancel parameter.
     *
     * @see #onCancel
     */
    private boolean isCancel(RequestContext inRequestContext) {
        return inRequestContext.getParameter(getCancelParam()) != null;
    }

    // first step of decoding an obfuscated string constant
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3c;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
