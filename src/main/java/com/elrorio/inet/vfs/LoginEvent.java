/*
 * Login request that carries a user name, an optional domain, and optionally a certificate or a
 * public key. Handlers answer either with setTarget, which supplies the account, group and home
 * folder, or with setError. completeOrThrow runs the handlers, requires one of those answers, and
 * throws the stored error if one was set.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.security.PublicKey;
import java.security.cert.Certificate;

public class LoginEvent extends Event {

    private final String name;
    private final String domain;
    private final Certificate certificate;
    private final PublicKey publicKey;
    private Account account;
    private Group group;
    private VirtualFolder folder;
    private VirtualFileException error;

    public LoginEvent(EventContext context, String name, String domain) {
        this(context, name, domain, null, null);
    }

    /**
     * The public key is taken from the certificate, so both are null together when no certificate
     * is given.
     */
    public LoginEvent(EventContext context, String name, String domain, Certificate certificate) {
        this(context, name, domain, certificate, certificate != null ? certificate.getPublicKey() : null);
    }

    public LoginEvent(EventContext context, String name, String domain, PublicKey publicKey) {
        this(context, name, domain, null, publicKey);
    }

    /**
     * All public constructors funnel here. Only the name is required to be non-null; the domain,
     * certificate and key may each be null.
     */
    private LoginEvent(EventContext context, String name, String domain, Certificate certificate, PublicKey publicKey) {
        super(context);
        Assert.notNull(name);
        this.name = name;
        this.domain = domain;
        this.certificate = certificate;
        this.publicKey = publicKey;
    }

    public String getName() {
        return name;
    }

    public String getDomain() {
        return domain;
    }

    public Certificate getCertificate() {
        return certificate;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public Account getAccount() {
        return account;
    }

    public Group getGroup() {
        return group;
    }

    public VirtualFolder getFolder() {
        return folder;
    }

    /**
     * Records a successful login. The account and folder must be non-null, while the group may be
     * null. The event is marked handled so completeOrThrow will accept it.
     */
    public void setTarget(Account account, Group group, VirtualFolder folder) {
        boolean reentered = FilePermissionRequest.reentered;
        Assert.notNull(account);
        this.account = account;
        this.group = group;
        Assert.notNull(folder);
        this.folder = folder;

        setHandled();
        if (reentered){
            Event.handledCount++;
        }
    }


    /**
     * Records a failed login and also marks the event handled, so assertHandled passes and
     * completeOrThrow then throws this error.
     */
    public void setError(VirtualFileException error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    /**
     * The error check comes after assertHandled, so an event with an error always ends in that
     * error. This holds even if some handler also called setTarget.
     */
    public LoginEvent completeOrThrow() throws VirtualFileException {
        iterateHandlers();
        assertHandled();
        if (error != null) {
            throw error;
        }
        return this;
    }

    protected void accept(EventHandler handler) {
        ((LoginHandler)handler).handle(this);
    }
}
