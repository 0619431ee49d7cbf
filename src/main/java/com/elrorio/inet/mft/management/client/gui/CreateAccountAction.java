/*
 * Lets the user create an account in one domain through a dialog. actionPerformed first collects
 * the domain's groups, the key-store aliases, resource descriptors and account templates, and
 * builds an AccountEditPanel2 inside a StandardDialog. The dialog is shown again and again until
 * the user cancels or an account has been created. A confirmed account goes through an
 * AuthenticationEvent, gets its password, is created by AccountTaskRunner, and only then is added
 * to the shared AccountTableModel. Password-policy failures become notifications built by
 * showFailure and buildFailureMessage; other errors become ErrorEvents and the dialog opens again.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class CreateAccountAction extends ContextAction {

    /**
     * Thirteen strings decoded once, when the class loads. Index 9 and 10 go to the ContextAction
     * constructor, 12 is the dialog title key, 6 is the notification argument shared by all
     * notifications, 11 is the duplicate-login text, and 0 to 5, 7 and 8 feed the password
     * messages.
     */
    private static final String[] messages = {
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars(""))
    };

    /**
     * Checked for a duplicate before any creation call, and given the account only after the
     * creation task has finished.
     */
    private final AccountTableModel accountRegistry;
    private final String domainName;
    private final AccountTemplateTableModel descriptorSource;

    public CreateAccountAction(EventContext context, String domainName, AccountTableModel accountRegistry, AccountTemplateTableModel descriptorSource) {
        // super must come first, so the null checks below run only after the superclass is built.
        super(context, messages[10], messages[9]);
        Assert.notNull(accountRegistry);
        this.accountRegistry = accountRegistry;
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(descriptorSource);
        this.descriptorSource = descriptorSource;
    }

    public void actionPerformed(ActionEvent event) {
        // When this is zero, a duplicate login sends the loop straight back to the dialog, and
        // showFailure stops after the first notification that applies.
        int flag = PasswordPanel.instanceCount;
        try {
            // A failure while gathering data here or building the dialog below goes to the outer
            // catch, and the dialog is never shown.
            Group[] groups = new GroupsSelectedEvent(context, domainName).notifyHandlers().getGroups();
            KeyStoreOptions keyStoreOptions = KeyStoreOptions.load(context);
            ResourceDescriptor[] descriptors = new ResourcesEvent(context, domainName).dispatch().getResources();
            AccountEditPanel2 editPanel = new AccountEditPanel2(context, groups, collectAliases(keyStoreOptions), descriptors, descriptorSource.getTemplates());
            StandardDialog dialog = new StandardDialog(null, new StringResource(context, messages[12]).toString(), editPanel, context);
            // showDialog returns true on cancel, so the loop body runs only after the user
            // confirms; the same panel and dialog are reused on each pass.
            while (!showDialog(dialog)) {
                Account account = editPanel.getAccount();
                if (accountRegistry.containsAccount(account)) {
                    notifyAccountLogin(account);
                    if (flag == 0) {
                        continue;
                    }
                }
                try {
                    // Dispatched before the password is set; if it throws, nothing is created and
                    // the dialog reopens.
                    new AuthenticationEvent(context, domainName, account, editPanel.getPassword()).dispatch();
                    account.setPassword(editPanel.getPassword());
                    // Blocks until the creation task completes; only then is the account
                    // registered and the loop left by return.
                    new AccountTaskRunner(context, domainName, account).runAndWait();
                    accountRegistry.addAccount(account);
                    return;
                } catch (AccountCreationException creationException) {
                    // Policy rejections are explained to the user, and the loop reopens the dialog
                    // so the password can be corrected.
                    showFailure(creationException);
                } catch (Throwable e) {
                    // Any other failure is reported, and the loop still shows the dialog again.
                    new ErrorEvent(context, e, true).fire();
                }
            }
            return;
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
            return;
        }
    }

    /**
     * Picks the text by which limits the exception carries: both a minimum length and character
     * rules use messages[7] with two arguments, the length alone uses messages[5], and the rules
     * alone use messages[8]. For example, a minimum length of 8 plus required uppercase shows
     * messages[7] with {8, uppercase text}.
     */
    private void showFailure(AccountCreationException exception) {
        int flag = PasswordPanel.instanceCount;
        if (exception.getMinPasswordLength() != null && exception.hasCharacterRules()) {
            new Notification(context, messages[6], messages[7])
                    .show(new Object[] { exception.getMinPasswordLength(), buildFailureMessage(exception )});
            if (flag == 0) {
                return;
            }
        }
        if (exception.getMinPasswordLength() != null) {
            new Notification(context, messages[6], messages[5])
                    .show(new Object[] { exception.getMinPasswordLength()});
            if (flag == 0) {
                return;
            }
        }
        if (exception.hasCharacterRules()) {
            new Notification(context, messages[6], messages[8])
                    .show(new Object[] { buildFailureMessage(exception)});
        }
    }

    /**
     * Joins the localized names of the required character classes in a fixed order: uppercase,
     * lowercase, numeric, then non-alphanumeric. messages[1] is placed only before the second and
     * later items; for lowercase plus numeric the result is text(messages[0]) + messages[1] +
     * text(messages[2]). With no flag set, it returns an empty string.
     */
    private String buildFailureMessage(AccountCreationException exception) {
        StringBuffer buffer = new StringBuffer();
        if (exception.isUppercaseRequired()) {
            buffer.append(new StringResource(context, messages[3]));
        }
        if (exception.isLowercaseRequired()) {
            buffer.append(buffer.length() > 0 ? messages[1] : "")
                    .append(new StringResource(context, messages[0]));
        }
        if (exception.isNumericRequired()) {
            buffer.append(buffer.length() > 0 ? messages[1] : "")
                    .append(new StringResource(context, messages[2]));
        }
        if (exception.isNonAlphaNumericRequired()) {
            buffer.append(buffer.length() > 0 ? messages[1] : "")
                    .append(new StringResource(context, messages[4]));
        }
        return buffer.toString();
    }

    /**
     * Returns true when the user cancelled. isCanceled is read after dispose, so the flag must
     * outlive disposal.
     */
    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private void notifyAccountLogin(Account account) {
        new Notification(context, messages[6], messages[11])
                .show(account.getLogin());
    }

    /**
     * Key-pair aliases come first, then public-key aliases. A name found in both maps appears
     * twice.
     */
    private String[] collectAliases(KeyStoreOptions keyStoreOptions) {
        List list = new ArrayList(Arrays.asList(keyStoreOptions.getKeyPairMap().getAliases()));
        list.addAll(Arrays.asList(keyStoreOptions.getPublicKeyMap().getAliases()));
        return (String[]) ((String[]) list.toArray(new String[list.size()]));
    }

    // Decodes a string stored with a repeating five-value XOR key.
    private static String fromXorChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // The key index cycles with i % 5; for example, character 7 is XORed with 0x08, the
            // third key value.
            chars[i] ^= ((char[]) new char[] {0x66, 0x3C, 0x8, 0x15, 0x13})[i % 5];
        }
        // intern makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    private static char[] toXorChars(String text) {
        // toCharArray returns a new array, so the in-place XOR in fromXorChars leaves the literal
        // unchanged.
        char[] chars = text.toCharArray();
        // Only a one-character input is pre-XORed, with 19. Longer inputs pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 19;
        }
        return chars;
    }
}
