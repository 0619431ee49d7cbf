/*
 * Represents a user account: a login that identifies it, a password kept only as a digest, the
 * virtual resources it can reach, expiry, quotas, options and optional delegated administration.
 * Passwords enter through setPassword. It hashes the characters, pushes the previous hash as hex
 * onto a newest-first history capped at maxPasswordHistorySize, stamps passwordDate and drops the
 * passwordOptionKey entry from options. accepts and isUsedPassword hash a candidate the same way
 * and compare digests. equals, hashCode and toString use only the login, which is set in the
 * constructors and has no setter.
 */
package com.elrorio.inet.vfs;

import com.elrorio.BlockDigest;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;

import java.util.Arrays;

/**
 * User account.
 *
 */
public final class Account {
    /**
     * Options key removed each time setPassword runs; assigned once in the static initializer when
     * the class loads.
     */
    public static final String passwordOptionKey;

    /**
     * Cap on passwordHistory entries kept by setPassword; once it is exceeded, the oldest entry at
     * the end of the list is dropped.
     */
    private static final int maxPasswordHistorySize = 100;


    private String username;
    private String login;
    /**
     * Digest of the current password. An empty array means no password is set, and accepts then
     * lets any password through.
     */
    private byte[] passwordHash;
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

    private java.util.Date passwordDate;
    /**
     * Earlier password digests as hex strings, newest at index 0; raw List holding Strings.
     */
    private java.util.List passwordHistory;
    private java.util.Map options;


    private String owner;
    private DomainAdministration administration;


    /**
     * The collections are created before setPassword because it writes to passwordHistory and
     * options. passwordHash is still null at that point, so the first password adds no history
     * entry. New accounts start enabled.
     */
    public Account(String username,
                   String login,
                   char[] password,
                   VirtualFileDescriptor[] resources,
                   java.util.Date expirationDate) {

        this.bindedKeys = new String[0];
        this.passwordHistory = new java.util.ArrayList();
        this.options = new java.util.HashMap();

        this.setUsername(username);
        // login has no setter, so this check in the constructors is the only validation it gets.
        Assert.isValidString(login);
        this.login = login;
        setPassword(password);
        this.setResources(resources);
        this.setExpirationDate(expirationDate);
        this.setEnabled(true);
    }


    /**
     * Takes a ready digest instead of a password; it is cloned, so later changes to the caller's
     * array do not reach the account. Unlike setPassword, this path leaves passwordDate null and
     * records no history.
     */
    public Account(String username,
                   String login,
                   byte[] passwordHash,
                   VirtualFileDescriptor[] resources,
                   java.util.Date expirationDate) throws CloneNotSupportedException {

        this.bindedKeys = new String[0];
        this.passwordHistory = new java.util.ArrayList();
        this.options = new java.util.HashMap();

        this.setUsername(username);
        Assert.isValidString(login);
        this.login = login;
        setPasswordHash(passwordHash);
        this.setResources(resources);
        this.setExpirationDate(expirationDate);
        this.setEnabled(true);
    }


    /**
     * The copy gets its own resources and keys arrays, Quota objects, history list, options map
     * and administration. The hash array is shared, but this class only replaces that array and
     * never writes into it, so neither account sees the other's password changes.
     */
    public Account(Account account) {
        this.username = account.username;
        this.login = account.login;
        this.passwordHash = account.passwordHash;
        this.resources = (VirtualFileDescriptor[])account.resources.clone();
        this.expirationDate = account.expirationDate;
        this.secured = account.secured;
        this.enabled = account.enabled;
        this.groupName = account.groupName;
        this.passwordChangingAllowed = account.passwordChangingAllowed;
        this.bindedKeys = (String[])account.bindedKeys.clone();

        this.emailFileTransferAllowed = account.emailFileTransferAllowed;
        this.emailAddress = account.emailAddress;
        this.uploadsQuota = ((account.uploadsQuota != null) ?
            new Quota(account.uploadsQuota) : null);
        this.downloadsQuota = ((account.downloadsQuota != null) ?
            new Quota(account.downloadsQuota) : null);
        this.transfersQuota = ((account.transfersQuota != null) ?
            new Quota(account.transfersQuota) : null);

        this.passwordDate = account.passwordDate;
        this.passwordHistory = new java.util.ArrayList(account.passwordHistory);
        this.options = new java.util.HashMap(account.options);

        this.owner = account.owner;
        this.administration =((account.administration != null) ?
            new DomainAdministration(account.administration) : null);
    }


    public String getUsername() {
        return this.username;
    }


    public void setUsername(String username) {
        Assert.notNull(username);
        this.username = username;
    }


    public String getLogin() {
        return this.login;
    }


    /**
     * Returns a copy so callers cannot alter the stored digest.
     */
    public byte[] getPasswordHash() throws CloneNotSupportedException {
        return (byte[])this.passwordHash.clone();
    }


    public void setPasswordHash(byte[] passwordHash)
            throws CloneNotSupportedException {

        this.passwordHash = (byte[])passwordHash.clone();
    }


    /**
     * An empty password stores an empty hash and so turns off the check in accepts. Only a
     * non-empty previous hash is pushed to history. Example: with 100 entries already stored, the
     * push makes 101 and the last one is removed, leaving 100.
     */
    public void setPassword(char[] password) {
        final byte[] newHash;

        newHash = ((password.length > 0) ? computePasswordHash(password)
            : new byte[0]);

        if (this.passwordHash != null && this.passwordHash.length > 0) {
            this.passwordHistory.add(0, HexFormat.formatData(this.passwordHash));

            if (this.passwordHistory.size() > maxPasswordHistorySize) {
                this.passwordHistory.remove(this.passwordHistory.size() - 1);
            }
        }

        this.passwordHash = newHash;
        this.passwordDate = new java.util.Date();
        this.options.remove(passwordOptionKey);
    }


    /**
     * historySize counts the current password plus historySize - 1 history entries and must be
     * positive. Example: historySize 3 checks history[0], history[1] and then the current hash. A
     * shorter history is checked in full.
     */
    public boolean isUsedPassword(char[] password, int historySize) {
        Assert.greater(historySize, 0L, constants[1]);

        int offset;
        final String passwordHashData;
        int maxSize;

        offset = historySize - 1;
        passwordHashData = HexFormat.formatData((password.length > 0) ?
            computePasswordHash(password) : new byte[0]);
        maxSize = ((offset > this.passwordHistory.size()) ?
            this.passwordHistory.size() : offset);

        for (int i = 0; i < maxSize; i++) {

            if (passwordHashData.equals(this.passwordHistory.get(i))) {
                return true;
            }
        }
        // The current hash takes part only when a password is set.
        return this.passwordHash.length > 0 && passwordHashData.equals(
            HexFormat.formatData(this.passwordHash));
    }


    /**
     * Rejects a null password through the assertion. An account with an empty hash accepts
     * anything; otherwise the digests must match byte for byte.
     */
    public boolean accepts(char[] password) {
        Assert.notNull(password);
        return (this.passwordHash.length == 0 || Arrays.equals(
            this.passwordHash, computePasswordHash(password)));
    }


    /**
     * Both accessors clone the array, but the descriptors inside it are still shared.
     */
    public VirtualFileDescriptor[] getResources() {
        return (VirtualFileDescriptor[])this.resources.clone();
    }


    public void setResources(VirtualFileDescriptor[] resources) {
        this.resources = (VirtualFileDescriptor[])resources.clone();
    }


    public java.util.Date getExpirationDate() {
        return this.expirationDate;
    }


    public void setExpirationDate(java.util.Date expirationDate) {
        this.expirationDate = expirationDate;
    }


    /**
     * A null expiration date never expires; otherwise the account expires once that moment is
     * strictly in the past.
     */
    public boolean isExpired() {
        return (this.expirationDate != null &&
            this.expirationDate.getTime() < System.currentTimeMillis());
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


    public void setPasswordChangingAllowed(boolean allowed) {
        this.passwordChangingAllowed = allowed;
    }


    /**
     * Unlike resources, the keys array is handed out and stored as-is, without a copy.
     */
    public String[] getBindedKeys() {
        return this.bindedKeys;
    }


    public void setBindedKeys(String[] authorizedPublicKeys) {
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


    public java.util.Date getPasswordDate() {
        return this.passwordDate;
    }


    public void setPasswordDate(java.util.Date lastPasswordDate) {
        this.passwordDate = lastPasswordDate;
    }


    /**
     * Returns the live list, so edits by the caller change what isUsedPassword compares against.
     */
    public java.util.List getPasswordHistory() {
        return this.passwordHistory;
    }


    public void setPasswordHistory(java.util.List passwordHistory) {
        // Must not be null, because setPassword and isUsedPassword dereference the list.
        Assert.notNull(passwordHistory);
        this.passwordHistory = passwordHistory;
    }


    public java.util.Map getOptions() {
        return this.options;
    }


    /**
     * options must be non-null by the time setPassword runs, since that method removes a key from
     * it.
     */
    public void setOptions(java.util.Map options) {
        this.options = options;
    }


    public String getOwner() {
        return this.owner;
    }


    public void setOwner(String owner) {
        this.owner = owner;
    }


    public DomainAdministration getAdministration() {
        return this.administration;
    }


    public void setAdministration(DomainAdministration delegation) {
        this.administration = delegation;
    }


    /**
     * Equal only to an object of exactly the same class with the same login, compared
     * case-sensitively.
     */
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;

        } else if (obj != null && this.getClass().equals(obj.getClass())) {
            final Account account;

            account = (Account)obj;
            return this.login.equals(account.login);

        } else {
            return false;
        }
    }


    public int hashCode() {
        return this.login.hashCode();
    }


    public String toString() {
        return this.login;
    }


    /**
     * Turns the characters into bytes using the encoding named by constants[0], then digests those
     * bytes with BlockDigest.
     */
    private byte[] computePasswordHash(char[] password) {
        return (new BlockDigest()).digest(
            StringTools.encode(new String(password), constants[0]));
    }



    static Class cachedClass;
	static Class classForName(String cname) {

		try {
			return Class.forName(cname);
	    } catch (ClassNotFoundException cnfe) {
	    	throw (NoClassDefFoundError) new java.lang.NoClassDefFoundError().initCause(cnfe);
	    }
	}


    static {
		passwordOptionKey=unscold(scold(""));
    }
    private static final String[] constants = {
        unscold(scold("")), unscold(scold("")) };


    // Decoding of the obfuscated string constants
    private static char[] scold(String text) {
        // Flips bits of the single character only when the text is exactly one character long; all
        // other lengths pass through unchanged.
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x69;
        }
        return chars;
    }

    private static String unscold(char[] chars) {
        // Rewrites the array in place, XOR-ing each character with a key that repeats every five
        // positions, then interns the resulting String.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
