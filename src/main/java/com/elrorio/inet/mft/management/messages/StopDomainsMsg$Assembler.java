/*
 * Handles message type 113, StopDomainsMsg, which has no payload beyond its id. store writes no
 * bytes; it only asserts that the message's runtime class equals getMessageClass. restore builds a
 * new StopDomainsMsg from the context and id without reading the stream. getMessageClass resolves
 * the class named by lookupStrings[0] and caches it in StopDomainsMsg.stopDomainsMsgClass.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StopDomainsMsg$Assembler implements ManagerMsgAssembler {

    /**
     * Index 0 is the class name; index 1 is the message passed to the assertion in store.
     */
    private static final String lookupStrings[] = {
        decodeString(prepareChars("")),
        decodeString(prepareChars(""))
    };

    public int getMessageType() {
        return 113;
    }

    public Class getMessageClass() {
        if(StopDomainsMsg.stopDomainsMsgClass == null)
          StopDomainsMsg.stopDomainsMsgClass = StopDomainsMsg.classForName(lookupStrings[0]);
        return StopDomainsMsg.stopDomainsMsgClass;
    }

    public void store(ManagerMsg msg, OutputStream out)
    throws IOException {
        // Compares exact runtime classes, so a subclass of StopDomainsMsg fails the check; calling
        // getMessageClass here also fills the cache.
        Assert.areEqual(
            getMessageClass(),
            msg.getClass(),
            lookupStrings[1]
        );
    }

    public ManagerMsg restore(SessionContext context, long id, InputStream in)
    throws IOException {
        // The stream is not read, because store writes nothing.
        return new StopDomainsMsg(context, id);
    }

    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        // Only a one-character input is XORed, with 33.
        if(chars.length == 1)
          chars[0] ^= 33;
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decodeString(char[] chars) {
        for(int i = 0; i < chars.length; i++) {
            int key;
            // Index 1 and index 6 both give key 103.
            switch(i % 5) {
                case 0:
                    key = 71;
                    break;

                case 1:
                    key = 103;
                    break;

                case 2:
                    key = 80;
                    break;

                case 3:
                    key = 124;
                    break;

                default:
                    key = 33;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return (new String(chars)).intern();
    }
}
