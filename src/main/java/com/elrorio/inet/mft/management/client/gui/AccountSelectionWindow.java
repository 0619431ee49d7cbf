/*
 * Runs a GetAccountsTask for one service inside the LongTaskBase progress window and exposes what
 * the task collected. Callers build the window and call open(), which runs the task and rethrows
 * its failure. They then read getAccounts() or getAccountMap(). Both getters read the same task
 * object held in the inherited task field, so their results depend on open() having completed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.GetAccountsTask;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import java.util.Map;

final class AccountSelectionWindow extends LongTaskBase {

    /**
     * Resource key for the window title, resolved through StringResource against the event context
     * in the constructor.
     */
    private static final String titleKey = xorDecode(toXorChars(""));

    public AccountSelectionWindow(EventContext eventContext, String serviceName) {
        super(eventContext, new StringResource(eventContext, titleKey).toString(),
                new GetAccountsTask(eventContext, serviceName));
    }

    public Account[] getAccounts() {
        // The cast holds because the constructor always hands a GetAccountsTask to the base class.
        return ((GetAccountsTask)task).getAccounts();
    }

    public Map getAccountMap() {
        // Returns the task's quota map under the name account map.
        return ((GetAccountsTask)task).getQuotas();
    }

    public AccountSelectionWindow open() throws Throwable {
        start();
        // The check runs after start(), so a failed task surfaces here as a thrown exception
        // before any result is read.
        assertSuccess();
        return this;
    }

    // Decodes a string constant stored XOR-masked.
    private static char[] toXorChars(String string){
        char chars[] = string.toCharArray();
        // Only a one-character input gets this extra XOR, which is applied before xorDecode's own
        // key for position 0.
        if (chars.length == 1)
            chars[0] ^= '\004';
        return chars;
    }

    /**
     * XORs each char in place with a key that repeats every five positions (chosen by i % 5), then
     * returns the interned string.
     */
    private static String xorDecode(char chars[]){
        for (int i = 0; i < chars.length; i++) {
            char key;
            switch (i % 5) {
                case 0: // '\0'
                    key = '\020';
                    break;

                case 1: // '\001'
                    key = '\034';
                    break;

                case 2: // '\002'
                    key = 'N';
                    break;

                case 3: // '\003'
                    key = '1';
                    break;

                default:
                    key = 4;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }
}
