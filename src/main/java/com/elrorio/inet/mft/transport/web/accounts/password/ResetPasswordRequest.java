/*
 * Event that carries a Challenge and a new password to handlers. Firing runs the handlers,
 * requires that one marked the event handled, and rethrows any error a handler recorded.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ResetPasswordRequest extends Event {

    private final Challenge challenge;
    private final String newPassword;
    private Exception error;

    public ResetPasswordRequest(EventContext eventContext, Challenge challenge, String newPassword) {
        super(eventContext);
        Assert.notNull(challenge);
        this.challenge = challenge;
        this.newPassword = newPassword;
    }

    public Challenge getChallenge() {
        return challenge;
    }

    public String getNewPassword() {
        return newPassword;
    }

    /**
     * Also marks the event handled, so assertHandled in fire passes before the error is thrown.
     */
    public void setError(Exception error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    public void setHandled() {
        super.setHandled();
    }

    /**
     * If no handler called setHandled or setError, assertHandled fails before any error check.
     */
    public void fire() throws Exception {
        iterateHandlers();
        assertHandled();
        if (error != null)
            throw error;
    }

    /**
     * Every handler bound for this event must implement ResetPasswordRequest$Handler, or the cast
     * fails.
     */
    protected void accept(EventHandler eventHandler) {
        ((ResetPasswordRequest$Handler) eventHandler).handle(this);
    }

}
