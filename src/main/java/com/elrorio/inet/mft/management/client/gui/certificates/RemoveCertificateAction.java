/*
 * Removes the selected certificate entry from the KeyStorePanel once several checks pass. It first
 * dispatches a StringValueEvent carrying the key name; a non-null result stops the removal and is
 * reported together with the name. Otherwise it loads the web configuration. If HTTPS is enabled
 * and uses this alias as its key, a warning is shown instead of removing. In all other cases the
 * user must confirm. Any Throwable is fired as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui.certificates;

import com.elrorio.inet.mft.management.client.gui.StringValueEvent;
import com.elrorio.inet.mft.management.client.gui.WebConfigurationProvider;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

final class RemoveCertificateAction extends ContextAction {

    private static final String confirmTitle = xorDecode(xorChars(""));
    private static final String confirmMessage = xorDecode(xorChars(""));
    private static final String successMessage = xorDecode(xorChars(""));
    private static final String noticeTitle = xorDecode(xorChars(""));
    private static final String actionDescription = xorDecode(xorChars(""));
    private static final String actionName = xorDecode(xorChars(""));
    /**
     * Supplies the selected panel and performs the removal. The constructor checks that it is
     * non-null.
     */
    private final KeyStorePanel selection;
    private static final String httpsMessage = xorDecode(xorChars(""));

    public RemoveCertificateAction(EventContext ctx, KeyStorePanel selection) {
        super(ctx, actionName, actionDescription);
        Assert.notNull(selection);
        this.selection = selection;
    }

    public void actionPerformed(ActionEvent event) {
        CertificatePanel panel = selection.getSelectedPanel();
        if (panel == null) {
            return;
        }

        // The key name serves both as the text shown to the user and as the value compared with
        // the web configuration's key alias.
        String caption = panel.getKeyName();
        // a non-null result blocks the removal
        String newAlias = new StringValueEvent(context, caption).dispatch().getResult();
        if (newAlias != null) {
            showSuccess(caption, newAlias);
            return;
        }
        try {
            // The configuration is loaded on every invocation, so the HTTPS check sees the values
            // current at that moment.
            WebConfigurationProvider webConfigurationProvider = WebConfigurationProvider.load(context);
            WebConfiguration webConfiguration = webConfigurationProvider.getWebConfiguration();
            // Both conditions must hold. With HTTPS disabled, an alias equal to the key alias can
            // still be removed after confirmation.
            if (webConfiguration.getHttpsEnabled() && caption.equals(webConfiguration.getKeyAlias())) {
                showHttpsWarning(caption);
            } else if (confirmRemoval(caption)) {
                selection.removePanel(panel);
            }
        } catch (Throwable e) {
            // Failures while loading or checking the configuration, or while removing the panel,
            // are fired as an ErrorEvent rather than shown in a notification here.
            new ErrorEvent(context, e, true).fire();
        }
    }

    private boolean confirmRemoval(String caption) {
        return new Confirmation(context, confirmTitle, confirmMessage).show(caption);
    }

    /**
     * The name and the event result are passed together to Notification.show as a two-element
     * array.
     */
    private void showSuccess(String capt, String newAlias) {
        (new Notification(context, noticeTitle, successMessage, 0)).show(new Object[]{ capt, newAlias });
    }

    private void showHttpsWarning(String capt) {
        (new Notification(context, noticeTitle, httpsMessage, 0)).show(capt);
    }
    
    /**
     * XORs the character with a fixed value only when the input is exactly one character long.
     * Input of any other length is returned unchanged.
     */
    private static char[] xorChars(String enc) {
        char[] chars = enc.toCharArray();
        char xor = '\u005F';
        
        if(chars.length == 1) {
            chars[0] ^= xor;
        }
        
        return chars;
    }

    /**
     * XORs each character in place with a value picked by index mod 5, then interns the string.
     * For example, index 4 uses 95 and index 6 uses 25.
     */
    private static String xorDecode(char[] array) {
        for(int i = 0, len = array.length ; i < len ; i++) {
            int mod = i % 5;
            if(mod == 0) {
                array[i] ^= 70;
            } else if(mod == 1) {
                array[i] ^= 25;
            } else if(mod == 2) {
                array[i] ^= 108;
            } else if(mod == 3) {
                array[i] ^= 16;
            } else {
                array[i] ^= 95;
            }
        }
        return new String(array).intern();
    }
}
