/*
 * Opens a dialog, sized 400 by 400, where the user moves a group's accounts between two lists held
 * by an AccountTransferPanel. The constructor fills both lists from the arrays it is given. After
 * the dialog closes, callers read the source list back as the selected accounts and the target
 * list as the unselected ones.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

import java.awt.Dimension;

final class AccountsDialog extends StandardDialog {

    private final AccountTransferPanel panel;

    /**
     * Resource key for the title; the group name is passed to StringResource as a formatting
     * argument.
     */
    private final static String titleKey = decode(prepare(""));
    private final static Dimension defaultSize = new Dimension(400, 400);

    public AccountsDialog(EventContext context, Group group, Account[] sourceAccounts, Account[] targetAccounts) {
        super(null,
              new StringResource(context, titleKey).toString(group.getName()),
              new AccountTransferPanel(context),
              context);
        
        // The superclass stores the content panel passed to it in content, and the cast recovers
        // it so the lists can be filled.
        panel = (AccountTransferPanel) content;
        panel.setSourceAccounts(sourceAccounts);
        panel.setTargetAccounts(targetAccounts);
        packed = false;
        setSize(defaultSize);
    }

    public Account[] getSelectedAccounts() {
        return panel.getSourceAccounts();
    }

    public Account[] getUnselectedAccounts() {
        return panel.getTargetAccounts();
    }

    private static char[] prepare(String s) {
        char[] chs = s.toCharArray();
        if (chs.length == 1) chs[0] ^= 61 & 0xFF;
        return chs;
    }

    // Restores a masked string constant.
    private static String decode(char[] chs) {
        // Each character is XORed with one of five keys, chosen by its index modulo 5. Interning
        // returns the shared canonical String instance.
        for (int i = 0, sz = chs.length; i < sz; i++) {
            switch (i % 5) {
                case 0: chs[i] = (char)(chs[i] ^ 15);
                break;
                case 1: chs[i] = (char)(chs[i] ^ 25);
                break;
                case 2: chs[i] = (char)(chs[i] ^ 32);
                break;
                case 3: chs[i] = (char)(chs[i] ^ 43);
                break;
                default: chs[i] = (char)(chs[i] ^ 61);
            }
        }
        return new String(chs).intern();
    }

}
