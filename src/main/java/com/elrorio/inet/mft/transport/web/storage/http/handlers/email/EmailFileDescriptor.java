/*
 * Holds one emailed file link: an id, scheme, login credentials, a path inside that account's
 * folder, recipient, expiration date and size. The string setters pass each value through
 * Assert.isValidString, and the date setter rejects null, while size takes any value. Equality and
 * hash use the id alone, matching how EmailFileRepository keys its map by getId. asFile logs in
 * with the stored credentials and resolves the path under the returned folder.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.vfs.LoginEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;

import java.util.Date;

public class EmailFileDescriptor {

    private String id;
    private String scheme;
    private String login;
    private String password;
    private String path;
    private String recipient;
    private Date expirationDate;
    private long size;

    /**
     * Leaves every field unset, so equals, hashCode and isExpired throw NullPointerException until
     * the id and expiration date are assigned.
     */
    public EmailFileDescriptor() {}

    public EmailFileDescriptor(String id) {
        setId(id);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        Assert.isValidString(id);
        this.id = id;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        Assert.isValidString(scheme);
        this.scheme = scheme;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        Assert.isValidString(login);
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        Assert.isValidString(password);
        this.password = password;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        Assert.isValidString(path);
        this.path = path;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        Assert.isValidString(recipient);
        this.recipient = recipient;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        Assert.notNull(expirationDate);
        this.expirationDate = expirationDate;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public VirtualFile asFile(SessionContext session) throws Exception {
        // completeOrThrow turns a failed login into an exception for the caller, and the path is
        // resolved relative to the folder of the logged-in account.
        return new LoginEvent(session, login, password).completeOrThrow().getFolder().getChild(path);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EmailFileDescriptor that = (EmailFileDescriptor) o;
        // Two descriptors with the same id are equal even if every other field differs.
        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public boolean isExpired() {
        // Strictly later than the expiration instant: at exactly the expiration millisecond the
        // descriptor is not yet expired.
        return System.currentTimeMillis() > expirationDate.getTime();
    }
}
