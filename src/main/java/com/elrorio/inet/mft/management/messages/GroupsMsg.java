/*
 * Defines a message that carries an array of Group objects along with its session and id. The
 * constructor rejects a null array and keeps the array it is given. getGroups returns that same
 * array, so changes made through it are seen by later readers, including the assembler's store.
 * accept casts the handler to GroupsMsg$Handler before calling handle. messageClass is the cache
 * that the assembler fills.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class GroupsMsg extends ManagerMsg
{

    /**
     * Holds the caller's array, not a copy. Only the reference is final.
     */
    private final Group groups[];

    // Lazily resolved class reference, cached for the assembler
    static Class messageClass;

    private static final String[] strings = {
        decode(prepare("")),
        decode(prepare(""))
    };

    public GroupsMsg(SessionContext sessionContext, long id, Group groups[])
    {
        super(sessionContext, id);
        // The check runs before the field is assigned, so an instance never holds a null array.
        Assert.notNull(groups);
        this.groups = groups;
    }

    public Group[] getGroups()
    {
        return groups;
    }

    public String getName()
    {
        // getName uses strings[0] and the parameter string uses strings[1].
        return strings[0];
    }

    public String getParametersString()
    {
        // Appends the decimal text of id to strings[1].
        return (new StringBuffer()).append(strings[1]).append(id).toString();
    }

    protected void accept(EventHandler eventHandler)
    {
        ((GroupsMsg$Handler)eventHandler).handle(this);
    }

    static Class loadClass(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into an Error whose cause is the original exception.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // XOR-masked string constants
    private static char[] prepare(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x15;
        }
        return chars;
    }

    private static String decode(char[] chars)
    {
        // The XOR is done in place with a five-key cycle by index, and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
