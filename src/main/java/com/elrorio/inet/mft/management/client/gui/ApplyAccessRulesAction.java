/*
 * Runs the apply step for the IP access rules held by an IPAccessPanel: a license check on a
 * feature class, then a StartupChecker registration check, then an AccessRulesTask with the
 * panel's current rules, and finally saving the rules on the panel and running the checker. Each
 * gate ends the action early, either after a notification or silently. Any Throwable from the
 * sequence, including a failed class lookup, is fired as an ErrorEvent. The string table is filled
 * by prepare and decode during class initialization, before the constructor reads it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class ApplyAccessRulesAction extends ContextAction {

    private final IPAccessPanel ruleSource;
    static Class featureClass;
    private static final String[] strings = {decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    public ApplyAccessRulesAction(EventContext context, IPAccessPanel ruleSource) {
        super(context, strings[0], strings[1]);
        Assert.notNull(ruleSource);
        this.ruleSource = ruleSource;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            if (!checkAccess()) {
                return;
            }

            StartupChecker checker = new StartupChecker(context, ruleSource.getName());
            if (!checker.isRegistered()) {
                return;
            }

            IPAccessRule[] rules = ruleSource.getRules();

            new AccessRulesTask(
              context, ruleSource.getName(), rules
            ).runAndCheck();

            // Saving and checker.execute run only when the task call returns normally; a throw
            // from runAndCheck jumps to the catch and leaves the panel unsaved.
            ruleSource.saveRules();

            checker.execute();
        } catch (Throwable error) {
            new ErrorEvent(context, error, true).fire();
        }
    }

    private boolean checkAccess() throws Throwable {
        WebConfigurationProvider config = WebConfigurationProvider.load(context);
        // The feature class is looked up once and cached in the static featureClass. A lookup
        // failure surfaces as NoClassDefFoundError, which actionPerformed catches as a Throwable.
        if (!config.containsClass(featureClass == null ? (featureClass = loadClass(strings[2])) : featureClass)) {
            showError(
              config.getLicense().getType()
            );
            return false;
        }
        return true;
    }

    private void showError(String evaluation) {
        new Notification(context, strings[3], strings[4], 0)
          .show(evaluation);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Decodes the string constants of this class.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is changed here, XORed with 0x2a; decode then XORs it again
        // with its index-0 key.
        if (chars.length == 1) {
            chars[0] ^= 0x2a;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key picked by its index modulo five, so index 5 reuses the
     * key of index 0. The result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
