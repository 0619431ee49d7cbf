/*
 * Converts SecurityServiceConfigurationMsg objects to and from a stream under message type 154.
 * store writes only the SecurityServiceConfiguration through XmlObjectAssembler, and restore reads
 * one back and builds a new message with the session context and id supplied by the caller. The
 * message class is resolved from a name set up in the static initializer the first time
 * getMessageClass is called, and then cached in a static field.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SecurityServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {
    public int getMessageType() {
        return 154;
    }

    public Class getMessageClass() {
        // Looks the class up lazily and stores it. The check is not synchronized, so simultaneous
        // first calls may each perform the lookup.
        return (securityServiceConfigurationMsgClass == null)
                ? (securityServiceConfigurationMsgClass = SecurityServiceConfigurationMsg.classForName(className)) 
                : securityServiceConfigurationMsgClass;
    }

    public void store(ManagerMsg message, OutputStream outputStream) throws IOException {
        // Any other message type fails this cast with ClassCastException before anything is
        // written.
        SecurityServiceConfigurationMsg configurationMessage = (SecurityServiceConfigurationMsg) message;
        XmlObjectAssembler.store(configurationMessage.getConfiguration(), outputStream);
    }

    public ManagerMsg restore(SessionContext sessionContext, long id, InputStream inputStream) throws IOException {
        // The stream must carry a SecurityServiceConfiguration written by store; any other type
        // fails the cast.
        SecurityServiceConfiguration configuration = (SecurityServiceConfiguration) XmlObjectAssembler.restore(inputStream);
        return new SecurityServiceConfigurationMsg(sessionContext, id, configuration);
    }
    
    private static final String className;
    
    static {
        String decoded = decode(stringToChars(""));
        className = decoded;
    }
    
    private static char[] stringToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            // The extra XOR applies only to one-character arrays. Empty and longer input is left
            // for decode alone.
            chars[0] ^= '1';
        }
        return chars;
    }

    // Reverses the XOR obfuscation applied to the string constants
    private static String decode(char[] chars) {
        int i = 0;
        for (int j = chars.length; j > i; i++) {
            // The key repeats every five positions. For example, index 9 gives 9 % 5 = 4 and uses
            // '1'.
            chars[i] ^= (i % 5 == 0)
                    ? 'z'
                    : (i % 5 == 1)
                            ? ']'
                            : (i % 5 == 2)
                                    ? '<'
                                    : (i % 5 == 3)
                                            ? '\t'
                                            : '1';
        }
        return (new String(chars)).intern();
    }
    
    /**
     * Stays null until the first getMessageClass call.
     */
    private static Class securityServiceConfigurationMsgClass;
}
