/*
 * Carries a ManagerConfiguration as a manager message tied to a session context and an id. The
 * constructor rejects a null configuration through Assert.notNull, and the final field has no
 * setter. getName and getParametersString read a two-entry string table filled once in the static
 * initializer. accept dispatches to a ManagerConfigurationMsg$Handler, and classForName is the
 * package-level lookup that the assembler uses to resolve this class by name.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ManagerConfigurationMsg extends ManagerMsg {
    private final ManagerConfiguration configuration;
    
    public ManagerConfigurationMsg(SessionContext sessionContext, long id, ManagerConfiguration configuration) {
        super(sessionContext, id);
        // The null check runs after super, so the base fields are set even when the configuration
        // is rejected.
        Assert.notNull(configuration);
        this.configuration = configuration;
    }
    
    public ManagerConfiguration getConfiguration() {
        return configuration;
    }
    
    public String getName() {
        return strings[0];
    }
    
    public String getParametersString() {
        // Appends the id inherited from ManagerMsg to the second table entry, so an id of 42 adds
        // "42" at the end.
        return strings[1] + id;
    }

    /**
     * The handler must implement ManagerConfigurationMsg$Handler; any other EventHandler throws
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((ManagerConfigurationMsg$Handler) eventHandler).handle(this);
    }
    
    private static final String[] strings;
    
    static {
        // Entry 1 is filled before entry 0, but each call decodes its own fresh array, so the
        // order does not change the results.
        String[] tmp = new String[2];
        tmp[1] = decode(stringToChars(""));
        tmp[0] = decode(stringToChars(""));
        strings = tmp;
    }
    
    static Class classForName(String s) {
        try {
            // ClassNotFoundException is rethrown as NoClassDefFoundError with the original as its
            // cause, so callers have no checked exception to handle.
            return Class.forName(s);
        } catch (ClassNotFoundException classNotFoundException) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
        }
    }
    
    private static char[] stringToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '-';
        }
        return chars;
    }

    // Reverses the XOR obfuscation applied to the string constants
    private static String decode(char[] chars) {
        int i = 0;
        for (int j = chars.length; j > i; i++) {
            // Same five-key cyclic XOR as in the assembler, but with this class's own keys. For
            // example, index 4 (4 % 5 = 4) uses '-'.
            chars[i] ^= (i % 5 == 0)
                    ? 'H'
                    : (i % 5 == 1)
                            ? '\025'
                            : (i % 5 == 2)
                                    ? '\014'
                                    : (i % 5 == 3)
                                            ? 'e'
                                            : '-';
        }
        return (new String(chars)).intern();
    }
}
