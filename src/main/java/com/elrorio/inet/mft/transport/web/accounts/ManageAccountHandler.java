/*
 * Serves two web account pages for the session's account: a read-only manage page and an edit
 * form. A context event registers this one object as the handler for both message types, after
 * which each message looks up the session's account and either renders a JSTL view built by
 * createView or, after a save or cancel POST, redirects. A save copies the submitted username and
 * email onto the account and dispatches an update request for the submitted domain before the
 * redirect.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountUpdateRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.Account;

public class ManageAccountHandler extends AccountMessageHandler implements ManageAccountMsg$Handler, EditAccountMsg$Handler {
    
    /**
     * Request parameter names tested by isCancel and isSave; only their presence in a POST
     * matters, not their values.
     */
    private static final String PARAM_CANCEL;
    private static final String PARAM_SAVE;
    /**
     * Cached message classes, null until handle(ContextEvent2) first resolves them from STRINGS[4]
     * and STRINGS[6].
     */
    static Class manageAccountMsgClass;
    static Class editAccountMsgClass;
    /**
     * Used by index: 0 edit view, 1 redirect target, 2 manage view, 3 and 5 session option keys, 4
     * and 6 message class names, 7 success key.
     */
    private static final String[] STRINGS;
    
    /**
     * For each message type it stores the class under an option key, then binds it to this object
     * so later ManageAccountMsg and EditAccountMsg events reach the overloads below. Once a class
     * is cached it is reused; a missing class surfaces as NoClassDefFoundError.
     */
    public void handle(ContextEvent2 ce) {
        SessionContext client = ce.getClient();
        final SessionContext sessionContext = client;
        sessionContext.setOption(ManageAccountHandler.STRINGS[5], (ManageAccountHandler.manageAccountMsgClass != null) ? ManageAccountHandler.manageAccountMsgClass : (ManageAccountHandler.manageAccountMsgClass = classForName(ManageAccountHandler.STRINGS[4])));
        client.bind((ManageAccountHandler.manageAccountMsgClass != null) ? ManageAccountHandler.manageAccountMsgClass : (ManageAccountHandler.manageAccountMsgClass = classForName(ManageAccountHandler.STRINGS[4])), this);
        client.setOption(ManageAccountHandler.STRINGS[3], (ManageAccountHandler.editAccountMsgClass != null) ? ManageAccountHandler.editAccountMsgClass : (ManageAccountHandler.editAccountMsgClass = classForName(ManageAccountHandler.STRINGS[6])));
        client.bind((ManageAccountHandler.editAccountMsgClass != null) ? ManageAccountHandler.editAccountMsgClass : (ManageAccountHandler.editAccountMsgClass = classForName(ManageAccountHandler.STRINGS[6])), this);
    }
    
    /**
     * Nothing is written here; the view is rendered before the message is marked handled.
     */
    public void handle(final ManageAccountMsg msg) {
        final Account account = this.getAccount(msg.getSession());
        final View view = this.createView(ManageAccountHandler.STRINGS[2], account, msg);
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }
    
    public void handle(final EditAccountMsg msg) {
        final Account account = this.getAccount(msg.getSession());
        // The save runs before the view is chosen, so the redirect follows an update that has
        // already been dispatched.
        if (this.isSave(msg)) {
            this.saveAccount(account, msg);
        }
        View view;
        // A GET, or a POST carrying neither parameter, redisplays the edit form; a POST carrying
        // both has already saved above.
        if (this.isCancel(msg) || this.isSave(msg)) {
            view = new RedirectView(ManageAccountHandler.STRINGS[1]);
        }
        else {
            view = this.createView(ManageAccountHandler.STRINGS[0], account, msg);
        }
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }
    
    /**
     * The fields are set before the request is built so the dispatched update carries the new
     * username and email, while the domain comes from the form. The success key is set only after
     * dispatch returns, so an exception from dispatch leaves no success key.
     */
    private void saveAccount(final Account account, final EditAccountMsg eaMsg) {
        account.setUsername(eaMsg.getUsername());
        account.setEmailAddress(eaMsg.getEmail());
        final Domain domainName = eaMsg.getDomain();
        new AccountUpdateRequest(domainName, account).dispatch();
        eaMsg.getResult().setSuccessKey(ManageAccountHandler.STRINGS[7]);
    }
    
    /**
     * Shared by both pages, so either template gets the login-info model, the message result and
     * the account.
     */
    private View createView(final String viewName, final Account account, final AccountMsg msg) {
        final View view = new JstlView(viewName);
        view.addModel(this.createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        view.addObject(account);
        return view;
    }
    
    private boolean isCancel(final AccountMsg msg) {
        return this.isFormSubmission(ManageAccountHandler.PARAM_CANCEL, msg);
    }
    
    private boolean isSave(final AccountMsg msg) {
        return this.isFormSubmission(ManageAccountHandler.PARAM_SAVE, msg);
    }
    
    /**
     * A GET carrying the save or cancel parameter counts as a plain page view, not a submission.
     */
    private boolean isFormSubmission(final String param, final AccountMsg msg) {
        final RequestContext context = msg.getRequestContext();
        return context.isPostMethod() && context.getParameter(param) != null;
    }
    
    /**
     * Wraps the checked exception as the cause of an unchecked error, so callers need no throws
     * clause.
     */
    static Class classForName(final String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
    
    // First stage of the string decoding: single characters get an extra XOR
    private static char[] decodeToChars(final String t) {
        // toCharArray returns a new array, so the XOR below edits that copy and leaves the input
        // string unchanged.
        final char[] charArray = t.toCharArray();
        if (charArray.length == 1) {
            final char[] array = charArray;
            final int n = 0;
            array[n] ^= 'S';
        }
        return charArray;
    }
    
    // Second stage: XOR each character with a five-value repeating key
    private static String decodeToString(final char[] enc) {
        // The key value is picked by i % 5; index 7 gives 7 % 5 = 2 and uses the case 2 value.
        int i = 0;
        final char[] array = enc;
        while (i < array.length) {
            final char[] array2 = enc;
            final int n = i;
            final char[] array3 = enc;
            final int n2 = i;
            final char c = array3[n2];
            char c2 = 0;
            switch (i % 5) {
                case 0: {
                    c2 = '2';
                    break;
                }
                case 1: {
                    c2 = '\u0011';
                    break;
                }
                case 2: {
                    c2 = 'T';
                    break;
                }
                case 3: {
                    c2 = '[';
                    break;
                }
                default: {
                    c2 = 'S';
                    break;
                }
            }
            array2[n] = (char)(c ^ c2);
            ++i;
        }
        return new String(array).intern();
    }
    
    static {
        // Runs once at class initialisation, before any handle call can read these constants.
        final String[] strings = new String[8];
        PARAM_SAVE = decodeToString(decodeToChars(""));
        PARAM_CANCEL = decodeToString(decodeToChars(""));
        strings[0] = decodeToString(decodeToChars(""));
        strings[1] = decodeToString(decodeToChars(""));
        strings[2] = decodeToString(decodeToChars(""));
        strings[3] = decodeToString(decodeToChars(""));
        strings[4] = decodeToString(decodeToChars(""));
        strings[5] = decodeToString(decodeToChars(""));
        strings[6] = decodeToString(decodeToChars(""));
        strings[7] = decodeToString(decodeToChars(""));
        STRINGS = strings;
    }
}
