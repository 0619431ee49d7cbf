/*
 * Shows statistics for the accounts on one server. An account selection window is opened, and its
 * accounts and account map are pushed into the table model. Server statistics are then fetched,
 * and their users become the selected logins. Any failure fires an ErrorEvent, and the remaining
 * steps are skipped.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class ViewStatisticsAction extends ContextAction {

    private final String serverName;

    private final AccountTableModel statsView;

    private static final String name = xorDecode(xorChars(""));

    private static final String description = xorDecode(xorChars(""));

    public ViewStatisticsAction(EventContext context, String serverName, AccountTableModel statsView) {
        super(context, name, description);
        Assert.notNull(serverName);
        this.serverName = serverName;
        Assert.notNull(statsView);
        this.statsView = statsView;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        try {
            AccountSelectionWindow accounts = new AccountSelectionWindow(context, serverName).open();
            // Accounts are set before quotas and selected logins. If a later step throws, the
            // model keeps the accounts without the updated selection.
            statsView.setAccounts(accounts.getAccounts());
            statsView.setQuotas(accounts.getAccountMap());
            // The statistics are fetched only after the account data has been applied to the
            // model.
            Statistics stats = new StatisticsTask(context, serverName).execute5().getStatistics();
            statsView.setSelectedLogins(stats.getUsers());
        } catch (Throwable e) {
            // Catching Throwable keeps every failure inside the action and reports it through the
            // context's ErrorEvent.
            new ErrorEvent(context, e, true).fire();
        }
    }

    private static char[] xorChars(String string) {
        char[] stringChars = string.toCharArray();
        if (stringChars.length == 1) {
            stringChars[0] ^= 76;
        }
        return stringChars;
    }

    /**
     * In-place positional XOR; indices 0 and 2 share the key 19, so positions 0, 2, 5 and 7 get
     * the same XOR.
     */
    private static String xorDecode(char[] chars) {
        for (int index = 0; chars.length > index; index++) {
            switch (index % 5) {
                case 0:
                    chars[index] ^= 19;
                    break;
                case 1:
                    chars[index] ^= 106;
                    break;
                case 2:
                    chars[index] ^= 19;
                    break;
                case 3:
                    chars[index] ^= 109;
                    break;
                default:
                    chars[index] ^= 76;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
