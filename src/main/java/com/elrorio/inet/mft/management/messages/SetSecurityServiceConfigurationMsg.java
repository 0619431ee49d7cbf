/*
 * Immutable request carrying one SecurityServiceConfiguration, on top of the context and id kept
 * by ManagerMsg. createOutgoing gets a fresh id from GetIdRequest, while the public constructor
 * takes an explicit id, as the assembler's restore does. accept hands the message to
 * SetSecurityServiceConfigurationMsg$Handler. getName and getParametersString build their text
 * from two constants computed during class initialization.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetSecurityServiceConfigurationMsg extends ManagerMsg {

    /**
     * Both constants are built in order when the class initializes.
     */
    private static final String[] STRINGS = {decode(prepare("")), decode(prepare(""))};

    private final SecurityServiceConfiguration configuration;

    public static SetSecurityServiceConfigurationMsg createOutgoing(SessionContext context, SecurityServiceConfiguration configuration) {
        // Issues the id request and reads getId from its result before constructing the message.
        return new SetSecurityServiceConfigurationMsg(context, new GetIdRequest(context).fire().getId(), configuration);
    }

    public SetSecurityServiceConfigurationMsg(SessionContext context, long id, SecurityServiceConfiguration configuration) {
        super(context, id);
        // The configuration is checked with Assert.notNull before it is assigned to the final
        // field.
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public SecurityServiceConfiguration getConfiguration() {
        // Returns the stored reference itself, not a copy.
        return configuration;
    }

    public String getName() {
        return STRINGS[0];
    }

    public String getParametersString() {
        // Appends the inherited id to the second constant: id 100 adds the characters 100.
        return STRINGS[1] + id;
    }

    /**
     * A handler that is not a SetSecurityServiceConfigurationMsg$Handler makes this cast throw
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((SetSecurityServiceConfigurationMsg$Handler) handler).handle(this);
    }

    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // A single character is XORed with 0x26; other lengths are returned unchanged.
            chars[0] ^= 0x26;
        }
        return chars;
    }

    // Unmasks an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 2 gives 2 % 5 = 2 and key 104, and index 5 wraps to key 45. Repeating the pass
            // restores the input.
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning shares one instance among equal strings.
        return new String(chars).intern();
    }
}
