/*
 * Holds default settings for new accounts under a template name and stamps them onto fresh Account
 * objects in createAccount. Its getters and setters store and return arrays and the options map
 * as-is. createAccount is where copies are made: it clones resources and keys, builds new Quota
 * objects and a new options map. As a result, accounts built from one template share no arrays,
 * quotas or options map with it or with each other. Templates are equal when their names match
 * ignoring case.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

/**
 * Account template.
 *
 */
public class AccountTemplate {
    private String name;
    private VirtualFileDescriptor[] resources;
    private java.util.Date expirationDate;
    private boolean secured;
    private boolean enabled;
    private String groupName;
    private boolean passwordChangingAllowed;
    private String[] bindedKeys;

    private boolean emailFileTransferAllowed;
    private String emailAddress;
    private Quota uploadsQuota;
    private Quota downloadsQuota;
    private Quota transfersQuota;

    private String owner;
    private java.util.Map options;


    /**
     * bindedKeys and options are created here because createAccount clones or copies them and
     * would throw on null.
     */
    public AccountTemplate(String name, VirtualFileDescriptor[] resources) {
        this.setName(name);
        this.setResources(resources);
        this.bindedKeys = new String[0];
        this.options = new java.util.HashMap();
    }


    /**
     * Leaves the name, resources, keys and options null. They must all be set before createAccount
     * runs, and the name before equals, hashCode or toString.
     */
    public AccountTemplate() {
    }


    public String getName() {
        return this.name;
    }


    public void setName(String name) {
        Assert.isValidString(name);
        this.name = name;
    }


    public VirtualFileDescriptor[] getResources() {
        return this.resources;
    }


    public void setResources(VirtualFileDescriptor[] resources) {
        Assert.notNull(resources);
        this.resources = resources;
    }


    public java.util.Date getExpirationDate() {
        return this.expirationDate;
    }


    public void setExpirationDate(java.util.Date expirationDate) {
        this.expirationDate = expirationDate;
    }


    public boolean isSecured() {
        return this.secured;
    }


    public void setSecured(boolean secured) {
        this.secured = secured;
    }


    public boolean isEnabled() {
        return this.enabled;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public String getGroupName() {
        return this.groupName;
    }


    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }


    public boolean getPasswordChangingAllowed() {
        return this.passwordChangingAllowed;
    }


    public void setPasswordChangingAllowed(boolean passwordChangingAllowed) {
        this.passwordChangingAllowed = passwordChangingAllowed;
    }


    public String[] getBindedKeys() {
        return this.bindedKeys;
    }


    public void setBindedKeys(String[] authorizedPublicKeys) {
        Assert.notNull(authorizedPublicKeys);
        this.bindedKeys = authorizedPublicKeys;
    }


    public boolean isEmailFileTransferAllowed() {
        return this.emailFileTransferAllowed;
    }


    public void setEmailFileTransferAllowed(boolean emailFileTransferAllowed) {
        this.emailFileTransferAllowed = emailFileTransferAllowed;
    }


    public String getEmailAddress() {
        return this.emailAddress;
    }


    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }


    public Quota getUploadsQuota() {
        return this.uploadsQuota;
    }


    public void setUploadsQuota(Quota uploadsQuota) {
        this.uploadsQuota = uploadsQuota;
    }


    public Quota getDownloadsQuota() {
        return this.downloadsQuota;
    }


    public void setDownloadsQuota(Quota downloadsQuota) {
        this.downloadsQuota = downloadsQuota;
    }


    public Quota getTransfersQuota() {
        return this.transfersQuota;
    }


    public void setTransfersQuota(Quota transfersQuota) {
        this.transfersQuota = transfersQuota;
    }


    public String getOwner() {
        return this.owner;
    }


    public void setOwner(String owner) {
        this.owner = owner;
    }


    public java.util.Map getOptions() {
        return this.options;
    }


    public void setOptions(java.util.Map options) {
        Assert.notNull(options);
        this.options = options;
    }


    /**
     * Builds the account through the password constructor, so the password is hashed and history
     * starts empty. The caller supplies username, login and password. Account fields that have no
     * template counterpart, such as passwordDate's stamp, history and administration, keep the
     * values that constructor gives them.
     */
    public Account createAccount(String username, String login,
        char[] password) {

        final Account account;

        account = new Account(username, login, password,
            (VirtualFileDescriptor[]) this.resources.clone(),
            this.expirationDate);
        account.setSecured(this.secured);
        // Overrides the enabled state Account's constructor sets. A template whose enabled flag
        // was never set is false, so its accounts come out disabled.
        account.setEnabled(this.enabled);
        account.setGroupName(this.groupName);
        account.setPasswordChangingAllowed(this.passwordChangingAllowed);
        account.setBindedKeys((String[]) this.bindedKeys.clone());

        account.setEmailFileTransferAllowed(this.emailFileTransferAllowed);
        account.setEmailAddress(this.emailAddress);
        account.setUploadsQuota((this.uploadsQuota != null) ?
            (new Quota(this.uploadsQuota)) : null);
        account.setDownloadsQuota((this.downloadsQuota != null) ?
            (new Quota(this.downloadsQuota)) : null);
        account.setTransfersQuota((this.transfersQuota != null) ?
            (new Quota(this.transfersQuota)) : null);

        account.setOwner(this.owner);
        // Gives each account its own options map; the values inside are shared with the template.
        account.setOptions(new java.util.HashMap(this.options));

        return account;
    }


    /**
     * Same class and names equal ignoring case.
     */
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;

        } else if (obj != null && this.getClass().equals(obj.getClass())) {
            final AccountTemplate accountTemplate;

            accountTemplate = (AccountTemplate)obj;
            return this.name.equalsIgnoreCase(accountTemplate.name);

        } else {
            return false;
        }
    }


    public int hashCode() {
        return this.name.hashCode();
    }


    public String toString() {
        return this.name;
    }
}
