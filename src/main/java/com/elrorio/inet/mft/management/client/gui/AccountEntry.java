/*
 * Wraps a non-null account so it can be shown and ticked in a list or table, passing username,
 * login and owner through to the account and keeping its own mutable selected flag. Equality and
 * hash code come from the wrapped account alone, so the selected flag never affects whether two
 * entries match.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

public class AccountEntry {
    private final Account account;
    private boolean selected;

    public AccountEntry(Account account) {
        // Rejecting null here lets the delegating getters, equals and hashCode use the account
        // without null checks.
        Assert.notNull(account);
        this.account = account;
    }

    public Account getAccount() {
        return this.account;
    }

    public String getUsername() {
        return this.account.getUsername();
    }

    public String getLogin() {
        return this.account.getLogin();
    }

    public String getOwner() {
        return this.account.getOwner();
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if ((o == null) || (this.getClass() != o.getClass()))
            return false;
        AccountEntry accountentry = (AccountEntry) o;
        return this.account.equals(accountentry.account);
    }

    @Override
    public int hashCode() {
        return this.account.hashCode();
    }
}
