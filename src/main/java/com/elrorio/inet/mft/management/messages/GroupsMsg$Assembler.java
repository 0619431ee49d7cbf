/*
 * Converts GroupsMsg, type 51, to and from a stream by passing its Group array to
 * XmlObjectAssembler. store casts the message and writes the array. restore reads one object back,
 * casts it to Group[] and wraps it with the given session and id. getMessageClass resolves the
 * class from className on first use and caches it in GroupsMsg.messageClass, the same static field
 * that GroupsMsg.loadClass serves.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.vfs.Group;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GroupsMsg$Assembler
    implements ManagerMsgAssembler
{

    /**
     * Built once when the class loads, by running prepare and then decode.
     */
    private static final String className = decode(prepare(""));

    public GroupsMsg$Assembler()
    {
    }

    public int getMessageType()
    {
        return 51;
    }

    public Class getMessageClass()
    {
        // Once GroupsMsg.messageClass is set, this returns it without another lookup.
        return GroupsMsg.messageClass != null ? GroupsMsg.messageClass : (GroupsMsg.messageClass = GroupsMsg.loadClass(className));
    }

    public void store(ManagerMsg message, OutputStream stream)
        throws IOException
    {
        // A message of any other class fails here with ClassCastException, before any bytes are
        // written.
        GroupsMsg groupsMsg = (GroupsMsg)message;
        XmlObjectAssembler.store(groupsMsg.getGroups(), stream);
    }

    public ManagerMsg restore(SessionContext sessionContext, long id, InputStream stream)
        throws IOException
    {
        // The restored object must be a Group array, or the cast throws. A null result reaches the
        // constructor's Assert.notNull check.
        Group groups[] = (Group[])XmlObjectAssembler.restore(stream);
        return new GroupsMsg(sessionContext, id, groups);
    }

    // XOR-masked string constants
    private static char[] prepare(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is XORed here. Other lengths are returned as they are.
            chars[0] ^= 0x31;
        }
        return chars;
    }

    private static String decode(char[] chars)
    {
        // Each char is XORed with the key for its position mod 5. For example, position 3 uses the
        // case 3 key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
