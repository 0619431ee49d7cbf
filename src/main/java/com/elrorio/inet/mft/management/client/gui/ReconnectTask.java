/*
 * Connects the client to the management server as a long task, asking the user for login details
 * when needed. If the stored configuration lacks a valid password, execute first shows the login
 * dialog and sends a connect request. It then dispatches ConnectEvent until that succeeds. After
 * each failure the user must confirm a retry and complete the dialog; declining either rethrows
 * the failure.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ConfigurationEvent;
import com.elrorio.inet.mft.management.client.ConnectEvent;
import com.elrorio.inet.mft.management.client.ConnectRequestEvent;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.LongTask;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

final class ReconnectTask extends LongTask {

    private final EventContext context;

    /**
     * Passed with confirmKey to the retry Confirmation.
     */
    private static final String strings;

    static {
        // The static block assigns the finals declared below it, which Java allows because none of
        // them is read before assignment. They are set before any constructor reads titleKey.
        strings = decodeString(toXorChars(""));
        titleKey = decodeString(toXorChars(""));
        connectTitleKey = decodeString(toXorChars(""));
        confirmKey = decodeString(toXorChars(""));
        reconnectTitleKey = decodeString(toXorChars(""));
    }

    private static final String reconnectTitleKey;
    private static final String connectTitleKey;
    private static final String confirmKey;
    private static final String titleKey;

    public ReconnectTask(EventContext context) {
        super(new StringResource(context, titleKey).toString(), true);
        this.context = context;
    }

    public boolean startAndCheck() {
        start();
        // Success is judged by the inherited error field being null once start returns.
        return error == null;
    }

    protected void execute() throws Exception {
        if (hasNoPassword()) {
            if (!configureAndConnect(true)) {
                // A cancelled first login aborts the task with a plain Exception.
                throw new Exception();
            }
        }
        while (true) {
            try {
                new ConnectEvent(context).dispatch();
                break;
            } catch (HandleException e) {
                // Short-circuit evaluation means a declined retry never opens the login dialog;
                // the loop exits only by a successful connect or a throw.
                if (!confirmRetry() || !configureAndConnect(false)) throw e;
            }
        }
    }

    private boolean hasNoPassword() {
        // A new ConfigurationEvent is dispatched on each call, so the check reads the current
        // configuration.
        return !StringTools.isValidString(new ConfigurationEvent(context).dispatch().getConfiguration().getPassword());
    }

    private boolean confirmRetry() {
        return new Confirmation(context, confirmKey, strings, 0, 0).show();
    }

    /**
     * acceptTimeout is true on the missing-password path and false on retries. It selects the
     * dialog title and is passed to the panel.
     */
    private boolean configureAndConnect(boolean acceptTimeout) {
        ConfigurationEvent configEvent = new ConfigurationEvent(context).dispatch();
        ManagerConfiguration config = configEvent.getConfiguration();
        ServerLoginPanel panel = new ServerLoginPanel(context, config.getHost(), config.getPort(), config.getPassword(), acceptTimeout);
        String title = new StringResource(context, acceptTimeout ? reconnectTitleKey : connectTitleKey).toString();
        if (showDialog(new StandardDialog(null, title, panel, context))) {
            // On cancel, the configuration is not changed and no connect request is sent.
            return false;
        }
        config.setHost(panel.getHost());
        config.setPort(panel.getPort());
        config.setPassword(panel.getPassword());
        // The missing-password flag comes from the configuration event dispatched before the
        // dialog's values were applied.
        new ConnectRequestEvent(context, config, configEvent.isPasswordMissing()).dispatch();
        return true;
    }

    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private static char[] toXorChars(String string) {
        char[] stringChars = string.toCharArray();
        if (stringChars.length == 1) {
            stringChars[0] ^= 105;
        }
        return stringChars;
    }

    /**
     * Same positional XOR scheme; index 2, and every fifth index after it, uses key 126.
     */
    private static String decodeString(char[] chars) {
        for (int index = 0; chars.length > index; index++) {
            switch (index % 5) {
                case 0:
                    chars[index] ^= 9;
                    break;
                case 1:
                    chars[index] ^= 21;
                    break;
                case 2:
                    chars[index] ^= 126;
                    break;
                case 3:
                    chars[index] ^= 40;
                    break;
                default:
                    chars[index] ^= 105;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
