/*
 * Decides at construction what to do for a domain's service based on whether a statistics task
 * reports it as running. If it is running, the user must confirm before a start task and a
 * statistics action run. isRegistered reports the outcome. execute then calls a
 * ToggleActionHandler, but only if the start path completed. Any Throwable from the tasks
 * propagates out of the constructor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.Confirmation;

public class StartupChecker {

    private final EventContext context;
    private final String domainName;

    private boolean registered;
    private boolean started;

    private static final int[] keys = {38, 67, 120, 94, 2};

    private static final String confirmTitle = xorToString(xorChars(""));
    private static final String confirmMessage = xorToString(xorChars(""));

    public StartupChecker(EventContext context, String domainName) throws Throwable {

        this.context = context;
        this.domainName = domainName;

        // registered stays false only when the user declines the confirmation. Every other path
        // sets it true, including the early return at the TabbedContentPanel.enabled check.
        // started becomes true only after startService returns without throwing.
        if (isServiceRunning()) {
            if (!confirmStart()) {
                return;
            }
            registered = true;
            startService();
            started = true;
            if (!TabbedContentPanel.enabled) return;
        }
        registered = true;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void execute() {
        if (started) {
            new ToggleActionHandler(context, domainName).actionPerformed(null);
        }
    }

    private boolean isServiceRunning() throws Throwable {
        return new StatisticsTask(context, domainName).execute5().getStatistics().isRunning();
    }

    private boolean confirmStart() {
        return new Confirmation(
                context, StartupChecker.confirmTitle, StartupChecker.confirmMessage, 2, 2
        ).show();
    }

    private void startService() throws Throwable {
        new StartTask2(context, domainName).run4();
        new StatisticsAction(context, domainName).actionPerformed(null);
    }

    // Decodes an XOR-obfuscated string constant.
    private static char[] xorChars(String s) {
        // A one-character input gets this extra XOR before xorToString applies the repeating
        // five-value key.
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 2;
        return chars;
    }

    private static String xorToString(char[] cs) {
        for (int i = 0, n = cs.length; i < n; ++i) {
            cs[i] ^= keys[i % 5];
        }
        return new String(cs).intern();
    }

}
