/*
 * Opens a KeyStoreDialog filled from the current KeyStoreOptions and the names of the registry's
 * domain tabs. On confirmation, it copies the dialog's certificates, public keys, key pairs and
 * settings back into the options and calls generateKeys. When the loaded WebConfigurationProvider
 * reports security disabled, a warning is shown first. A failure while applying or generating is
 * reported through an ErrorEvent and the dialog opens again. Failures while loading or building
 * the dialog are reported the same way and end the action.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.DomainTab;
import com.elrorio.inet.mft.management.client.DomainTabRegistry;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

final class ProfileSaveAction extends ContextAction {

    private static final String actionName = xorDecode(xorChars(""));
    private static final String actionDescription = xorDecode(xorChars(""));
    private final static String warningMessage = xorDecode(xorChars(""));
    private final static String warningTitle = xorDecode(xorChars(""));

    /**
     * Source of the tab names offered to the dialog; it must not be null.
     */
    private final DomainTabRegistry provider;

    public ProfileSaveAction(EventContext context, DomainTabRegistry provider) {
        super(context, actionName, actionDescription);
        setAccelerator(77, 10);
        Assert.notNull(provider);
        this.provider = provider;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // Options and client configuration are loaded once per action, so every pass of the
            // loop below updates the same options object.
            KeyStoreOptions options = KeyStoreOptions.load(context);
            WebConfigurationProvider clientConfiguration = WebConfigurationProvider.load(context);
            KeyStoreDialog dialog = new KeyStoreDialog(
                    context,
                    options.getCertificateMap(),
                    options.getPublicKeyMap(),
                    options.getKeyPairMap(),
                    options.getKeyMaterial(),
                    collectNames());
            // Repeats until the user cancels or one pass applies the values and generates keys
            // without throwing.
            while (true) {
                if (!showDialog(dialog)) {
                    try {
                        // The setters run before generateKeys, so if generation throws, the
                        // options already hold the dialog's values when the dialog reopens.
                        options.setCertificateMap(dialog.getCertificates());
                        options.setPublicKeyMap(dialog.getPublicKeys());
                        options.setKeyPairMap(dialog.getKeyPairs());
                        options.setKeyMaterial(dialog.getSettings());
                        // The warning only informs; key generation still follows.
                        if (!clientConfiguration.isSecurityEnabled()) {
                            showWarning();
                        }
                        options.generateKeys();
                        break;
                    } catch (Throwable ex) {
                        ErrorEvent errorEvent = new ErrorEvent(context, ex, true);
                        errorEvent.fire();
                    }
                } else break;
            }
        } catch (Throwable ex ) {
            ErrorEvent errorEvent = new ErrorEvent(context, ex, true);
            errorEvent.fire();
        }
    }

    private String[] collectNames() {
        int flag = MainFrame.stopFlag;
        DomainTab[] tabs = provider.getTabs();
        // The array has one slot per tab, in the registry's tab order.
        String[] names = new String[tabs.length];
        for (int i = 0; i < names.length; i++) {
            DomainTab tab = tabs[i];
            names[i] = tab.getName();
            if (flag != 0) break;
        }
        return names;
    }

    /**
     * Returns true on cancel, which is why the loop applies the values on a false result.
     */
    private boolean showDialog(KeyStoreDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private void showWarning() {
        Notification notification = new Notification(
                context,
                warningTitle,
                warningMessage,
                2);
        notification.show();
    }

    /**
     * A one-character input has its character XORed with 10; any other input is returned unchanged
     * as chars.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] = (char)(chars[0] ^ 10);
        return chars;
    }

    /**
     * Each char is XORed in place with a key from a fixed five-entry cycle chosen by index modulo
     * 5; the String is interned.
     */
    private static String xorDecode(char[] chars) {
        char[] original = chars;
        for (int i = 0, len = original.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 48; break;
                case 1: key = 112; break;
                case 2: key = 18; break;
                case 3: key = 79; break;
                default: key = 10; break;
            }
            original[i] ^= key;
        }
        return new String(original).intern();
    }
}
