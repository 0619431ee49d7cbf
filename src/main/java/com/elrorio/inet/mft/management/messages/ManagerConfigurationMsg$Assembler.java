/*
 * Converts ManagerConfigurationMsg objects to and from a stream under message type 8. store writes
 * only the message's ManagerConfiguration through XmlObjectAssembler, and restore reads one back
 * and rebuilds the message with the session context and id the caller passes in, so neither the id
 * nor the context is part of this payload. getMessageClass resolves the message class by a name
 * built once in the static initializer and keeps it in a static field for later calls.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ManagerConfigurationMsg$Assembler implements ManagerMsgAssembler {
    public int getMessageType() {
        return 8;
    }

    public Class getMessageClass() {
        // The first call looks the class up through ManagerConfigurationMsg.classForName and
        // stores it; later calls return the stored value. The null check and assignment are not
        // synchronized, so concurrent first calls may each run the lookup.
        return (managerConfigurationMsgClass == null)
                ? (managerConfigurationMsgClass = ManagerConfigurationMsg.classForName(className))
                : managerConfigurationMsgClass;
    }

    public void store(ManagerMsg message, OutputStream outputStream) throws IOException {
        // Passing any other ManagerMsg subtype fails here with ClassCastException before anything
        // is written.
        ManagerConfigurationMsg configurationMessage = (ManagerConfigurationMsg) message;
        XmlObjectAssembler.store(configurationMessage.getConfiguration(), outputStream);
    }

    public ManagerMsg restore(SessionContext sessionContext, long id, InputStream inputStream) throws IOException {
        // The stream must hold what store wrote; if XmlObjectAssembler returns some other type,
        // the cast throws ClassCastException.
        ManagerConfiguration configuration = (ManagerConfiguration) XmlObjectAssembler.restore(inputStream);
        return new ManagerConfigurationMsg(sessionContext, id, configuration);
    }
    
    private static final String className;
    
    static {
        String decoded = decode(stringToChars(""));
        className = decoded;
    }
    
    private static char[] stringToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            // Only a one-character array gets this extra XOR before decode runs; empty and longer
            // arrays pass through unchanged.
            chars[0] ^= 'O';
        }
        return chars;
    }

    // Reverses the XOR obfuscation applied to the string constants
    private static String decode(char[] chars) {
        int i = 0;
        for (int j = chars.length; j > i; i++) {
            // Each position i is XORed in place with one of five key chars picked by i % 5. For
            // example, index 7 gives 7 % 5 = 2 and uses 'o'. The result is interned, so equal
            // strings share one instance.
            chars[i] ^= (i % 5 == 0)
                    ? ':'
                    : (i % 5 == 1)
                            ? 'I'
                            : (i % 5 == 2)
                                    ? 'o'
                                    : (i % 5 == 3)
                                            ? '8'
                                            : 'O';
        }
        return (new String(chars)).intern();
    }
    
    /**
     * Stays null until getMessageClass first runs.
     */
    private static Class managerConfigurationMsgClass;
}
