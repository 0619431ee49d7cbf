/*
 * Swing table model that keeps account rows, each wrapped in an AccountEntry, together with a
 * separate map of transfer quotas keyed by login. setAccounts, addAccount, replaceAccount and
 * removeAccount change the rows, and each of them fires a full data-changed event so attached
 * tables redraw. setQuotas must be called before getQuota or replaceAccount, because both read or
 * write that map. Column 3 shows one of two localized labels, chosen by the selection flag that
 * setSelectedLogins sets; the header names and those labels are looked up through the event
 * context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

final class AccountTableModel extends AbstractTableModel {

    /**
     * Resource keys for the column-3 label of selected and unselected rows.
     */
    private static final String enabledLabelKey = decodeString(encodeChars(""));
    private static final String disabledLabelKey = decodeString(encodeChars(""));
    /**
     * The array length sets the column count, so adding a key here adds a column that getValueAt
     * must also handle.
     */
    private static final String[] columnNameKeys = {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
    };

    private final EventContext context;
    /**
     * AccountEntry objects in display order, so a list index equals the table row index.
     */
    private final List rows;
    /**
     * Null until setQuotas is called.
     */
    private Map quotas;

    public AccountTableModel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.rows = new ArrayList();
    }

    /**
     * Builds a new array on each call by unwrapping each entry in row order; an empty model gives
     * a zero-length array.
     */
    public Account[] getAccounts() {
        Account[] result = new Account[rows.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = getAccount(i);
        }
        return result;
    }

    /**
     * Clears every earlier row but leaves the quota map as it is.
     */
    public void setAccounts(Account[] accounts) {
        rows.clear();
        for (int i = 0; i < accounts.length; i++) {
            rows.add(new AccountEntry(accounts[i]));
        }
        fireTableDataChanged();
    }

    public Account getAccount(int index) {
        return ((AccountEntry)rows.get(index)).getAccount();
    }

    public void addAccount(Account account) {
        rows.add(new AccountEntry(account));
        fireTableDataChanged();
    }

    /**
     * The row is replaced first so that getQuota looks up the new account's login. The resulting
     * quota is stored under that login. If the login changed, the entry under the old login stays
     * in the map.
     */
    public void replaceAccount(int index, Account account) {
        rows.set(index, new AccountEntry(account));

        AccountTransferQuota current = getQuota(index);
        AccountTransferQuota quota = new AccountTransferQuota(current, account);
        quotas.put(account.getLogin(), quota);

        fireTableDataChanged();
    }

    public void removeAccount(int index) {
        rows.remove(index);
        fireTableDataChanged();
    }

    /**
     * Wraps the account in a new AccountEntry and compares it with the stored entries, so the
     * result depends on AccountEntry equality.
     */
    public boolean containsAccount(Account account) {
        return rows.contains(new AccountEntry(account));
    }

    public Map getQuotas() {
        return quotas;
    }

    public void setQuotas(Map quotas) {
        Assert.notNull(quotas);
        this.quotas = quotas;
    }

    /**
     * When the map has no entry for the login, a fresh quota is built from the account and
     * returned without being stored.
     */
    public AccountTransferQuota getQuota(int index) {
        Account account = getAccount(index);
        AccountTransferQuota quota = (AccountTransferQuota)quotas.get(account.getLogin());
        return (quota != null) ? quota : new AccountTransferQuota(account);
    }

    /**
     * Rows whose login is not in the array are deselected, and logins with no matching row are
     * ignored. No table event is fired here.
     */
    public void setSelectedLogins(String[] logins) {
        List selectedLogins = Arrays.asList(logins);
        int rowCount = rows.size();
        for (int i = 0; i < rowCount; i++) {
            AccountEntry entry = (AccountEntry)rows.get(i);
            entry.setSelected(selectedLogins.contains(entry.getLogin()));
        }
    }

    public int getColumnCount() {
        return columnNameKeys.length;
    }

    public int getRowCount() {
        return rows.size();
    }

    /**
     * Any column other than 0 to 3 falls out of the switch and throws.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        AccountEntry entry = (AccountEntry)rows.get(rowIndex);
        switch (columnIndex) {
            case 0: return entry.getUsername();
            case 1: return entry.getLogin();
            case 2: return entry.getOwner();
            case 3:
                String key = entry.isSelected() ? enabledLabelKey : disabledLabelKey;
                return new StringResource(context, key).toString();
        }
        throw new IndexOutOfBoundsException();
    }

    public String getColumnName(int column) {
        return new StringResource(context, columnNameKeys[column]).toString();
    }
    
    /**
     * Returns the characters of str; when the input is a single character, that character is XORed
     * with a fixed value.
     */
    private static char[] encodeChars(String str){
      char[] arr = str.toCharArray();
      if(arr.length == 1)
        arr[0] ^= 32;
      return arr;
    }
    
    /**
     * XORs each character in place with one of five fixed values, chosen by index mod 5, and then
     * interns the resulting string.
     */
    private static String decodeString(char[] arr){
      int lim = arr.length;
      for(int i = 0; i < lim; i++)
        arr[i] ^= i % 5 == 0 ? 116 : i % 5 == 1 ? 111 : i % 5 == 2 ? 118 : i % 5 == 3 ? 112 : 32;
      return new String(arr).intern();
    }
}
