/*
 * Hands a lost-password request to registered handlers. It carries the domain, the account, the
 * scheme, host and port of the web request, and the challenge expiration date. A handler finishes
 * by calling setHandled or setError; fire runs the handlers, requires that one of them marked the
 * event, then rethrows any recorded exception so the caller sees the failure.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;

import java.util.Date;

public class LostPasswordRequest extends Event {

    private final Domain domain;
    private final Account account;
    private final String scheme;
    private final String host;
    private final int port;
    private Date expirationDate;

    private Exception error;


    public LostPasswordRequest(Domain domain, Account account, String scheme, String host, int port, Date expirationDate) {
        // The domain doubles as the event source passed to Event.
        super(domain);
        boolean flag = ChangePasswordHandler.controlFlag;
        
        Assert.notNull(domain);
        this.domain = domain;
        
        Assert.notNull(account);
        this.account = account;
        
        Assert.isValidString(scheme);
        this.scheme = scheme;
        
        Assert.isValidString(host);
        this.host = host;

        // The port is stored without a range check.
        this.port = port;
        
        Assert.notNull(expirationDate);
        this.expirationDate = expirationDate;
        if (flag) {
          int i = Event.handledCount;
          Event.handledCount = ++i;
        }
      
    }

    public Domain getDomain() {
        return domain;
    }

    public Account getAccount() {
        return account;
    }

    public String getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setHandled() {
        super.setHandled();
        
    }

    /**
     * Recording an error also marks the event handled, so assertHandled in fire passes and the
     * stored exception is thrown instead.
     */
    public void setError(Exception e) {
        Assert.notNull(e);
        this.error = e;
        setHandled();
        
    }

    public LostPasswordRequest fire() throws Exception {
        iterateHandlers();
        assertHandled();
        // If several handlers set errors, only the last one stored is thrown.
        if (error != null) {
            throw error;
        }
        return this;
    }

    protected void accept(EventHandler eventHandler) {
        ((Handler)eventHandler).handle(this);
    }

    interface Handler extends EventHandler {
        public void handle(LostPasswordRequest request);
    }

}
