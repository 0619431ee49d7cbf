/*
 * Serializes StopDomainMsg under message type 111 as a single string, the domain name. That string
 * is written and read with ByteBlock, and lookupStrings[0] is the second argument on both sides.
 * restore rebuilds the message from the caller's context and id plus the name it reads.
 * getMessageClass resolves the class named by lookupStrings[1] through StopDomainMsg.classForName
 * and caches it in StopDomainMsg.stopDomainMsgClass.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StopDomainMsg$Assembler implements ManagerMsgAssembler {

    /**
     * Index 0 goes to ByteBlock on both write and read, so the two must stay identical; index 1
     * names the message class.
     */
    private static final String lookupStrings[] = {
        decodeString(prepareChars("")),
        decodeString(prepareChars(""))
    };

    public int getMessageType() {
        return 111;
    }

    public Class getMessageClass() {
        if(StopDomainMsg.stopDomainMsgClass == null)
          StopDomainMsg.stopDomainMsgClass = StopDomainMsg.classForName(lookupStrings[1]);
        return StopDomainMsg.stopDomainMsgClass;
    }

    public void store(ManagerMsg msg, OutputStream out)
    throws IOException {
        // The cast throws ClassCastException for any other message type.
        ByteBlock.writeString(((StopDomainMsg)msg).getDomainName(), lookupStrings[0], out);
    }

    public ManagerMsg restore(SessionContext context, long id, InputStream in)
    throws IOException {
        // The StopDomainMsg constructor asserts that the name read here is non-null.
        String domainName = ByteBlock.readString(in, lookupStrings[0]);
        return new StopDomainMsg(context, id, domainName);
    }

    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        // Only a one-character input is XORed, with 14.
        if(chars.length == 1)
          chars[0] ^= 14;
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decodeString(char[] chars) {
        for(int i = 0; i < chars.length; i++) {
            int key;
            // Index 3 gives key 22; index 5 wraps back to case 0, key 41.
            switch(i % 5) {
                case 0:
                    key = 41;
                    break;

                case 1:
                    key = 39;
                    break;

                case 2:
                    key = 17;
                    break;

                case 3:
                    key = 22;
                    break;

                default:
                    key = 14;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return (new String(chars)).intern();
    }
}
