/*
 * Asks for a password in a dialog and authenticates it for a named session and account through
 * AuthenticationEvent. The dialog is reshown after each failure until authentication succeeds or
 * the user cancels. Password-policy failures are turned into notifications by handleFailure and
 * buildMessage, and an accepted password is then available from getPassword.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;

final class PasswordAction
        extends ContextAction {

    private static final String[] labels = new String[]{
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))
    };
    private final String target;
    private final Account account;
    /**
     * Holds the last password that AuthenticationEvent accepted; it is reset to null at the start
     * of each run, so getPassword returns null after a cancel.
     */
    private char[] password;

    public PasswordAction(EventContext eventContext, String sessionName, Account account    ) {
        // labels[5] and labels[6] become the action name and description.
        super(eventContext, labels[5], labels[6]);
        Assert.notNull(sessionName);
        this.target = sessionName;
        Assert.notNull(account);
        this.account = account;
    }

    public void actionPerformed(ActionEvent e) {
        password = null;
        PasswordPanel panel = new PasswordPanel(context, new StringResource(context, labels[2]).toString(),
                new StringResource(context, labels[4]).toString());
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, labels[1]).toString(), panel,
                context);
        // Exits only on cancel or on a dispatch that throws nothing; every caught failure shows a
        // message and then reopens the dialog.
        while (true) {
            if (showDialog(dialog)) break;
            try {
                new AuthenticationEvent(context, target, account, panel.getPassword()).dispatch();
                // Stored only after dispatch returns normally, so a rejected password never
                // becomes visible through getPassword.
                password = panel.getPassword();
                break;
            } catch (AccountCreationException ex) {
                handleFailure(ex);
            } catch (IndexHolder ex1) {
                // The failing index is boxed into an Integer to serve as the notification's format
                // argument.
                new Notification(context, labels[3], labels[0]).show(new Object[]{new Integer(ex1.getIndex())});
            } catch (Exception ex2) {
                new ErrorEvent(context, ex2, true).fire();
            }
        }
    }

    public char[] getPassword() {
        return password;
    }

    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private void handleFailure(AccountCreationException exception) {
        // Read once; when it is zero, handleFailure shows only the first matching notification,
        // and otherwise every matching one is shown.
        int value = PasswordPanel.instanceCount;

        // Example: minimum length 8 with character rules and value 0 shows only the labels[7]
        // notice with {8, rule text}; with value nonzero, the labels[9] and labels[8] notices
        // follow as well.
        if (exception.getMinPasswordLength() != null && exception.hasCharacterRules()) {
            new Notification(context, labels[3], labels[7]).show(
                    new Object[]{exception.getMinPasswordLength(), buildMessage(exception)});
            if (value == 0) return;
        }

        if (exception.getMinPasswordLength() != null) {
            new Notification(context, labels[3], labels[9]).show(
                    new Object[]{exception.getMinPasswordLength()});
            if (value == 0) return;
        }

        if (exception.hasCharacterRules())
            new Notification(context, labels[3], labels[8]).show(
                    new Object[]{buildMessage(exception)});
    }

    /**
     * Joins the required character classes in a fixed order (uppercase, lowercase, numeric,
     * non-alphanumeric) and returns an empty string when no rule is required.
     */
    private String buildMessage(AccountCreationException exception) {
        StringBuffer buffer = new StringBuffer();
        if (exception.isUppercaseRequired()) {
            buffer.append(new StringResource(context, labels[11]));
        }
        if (exception.isLowercaseRequired()) {
            // labels[10] is inserted only when text is already present; lowercase plus numeric
            // gives lowercase text, the separator, then numeric text. The separator is appended as
            // is, not through StringResource.
            buffer.append(buffer.length() > 0 ? labels[10] : "").
                    append(new StringResource(context, labels[14]));
        }
        if (exception.isNumericRequired()) {
            buffer.append(buffer.length() > 0 ? labels[10] : "").
                    append(new StringResource(context, labels[13]));
        }
        if (exception.isNonAlphaNumericRequired()) {
            buffer.append(buffer.length() > 0 ? labels[10] : "").
                    append(new StringResource(context, labels[12]));
        }
        return buffer.toString();
    }

    /**
     * Only a one-character input is pre-XORed with 'g', so that char is XORed twice in total.
     */
    private static char[] xorChars(String s) {
        char[] charArr = s.toCharArray();
        if (charArr.length == 1) charArr[0] = (char) (charArr[0] ^ 'g');
        return charArr;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5 (53, 49, 41, 50, 'g'), then
     * interns the result.
     */
    private static String xorDecode(char[] charArr) {
        for (int i = 0, l = charArr.length; i < l; i++) {
            charArr[i] = (char) (charArr[i] ^ (i % 5 == 0 ? 53 :
                    (i % 5 == 1 ? 49 :
                            (i % 5 == 2 ? 41 :
                                    (i % 5 == 3 ? 50 :
                                            (char) 'g')))));
        }
        return new String(charArr).intern();
    }

}
