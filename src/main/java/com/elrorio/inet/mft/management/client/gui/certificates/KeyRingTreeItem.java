/*
 * A tab panel that stands in the tree for the key ring: its constructor gives the base panel a
 * name key, adds one label with a localized title, and then calls finish. Like the other tree
 * items, it exposes a shared icon and an id fetched once per instance, and it builds its string
 * constants through the same toChars and decode pair.
 */
package com.elrorio.inet.mft.management.client.gui.certificates;

import com.elrorio.inet.mft.management.client.gui.AbstractTabPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.resources.StringResource;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class KeyRingTreeItem extends AbstractTabPanel implements TreeItem, Identifiable {

    private static final String nameKey = decode(toChars(""));
    private static final String titleKey = decode(toChars(""));
    private static final String iconPath = decode(toChars(""));
    private static final Icon icon = new ImageIcon(loadClass(decode(toChars(""))).getClassLoader().getResource(iconPath), "");

    /**
     * Field initializers run after the super constructor returns, so the context the base class
     * sets is already there when the request is fired.
     */
    private final String id = new GetIdRequest(context).fire().getId().toString();


    public KeyRingTreeItem(EventContext context) {
        super(context, nameKey);
        addLabel(nameKey, new StringResource(this.context, titleKey).toString());
        // Called last, after the label has been added.
        finish();
    }


    public String getText() {
        return toString();
    }


    public Icon getIcon() {
        return icon;
    }


    public String getId() {
        return id;
    }


    /**
     * Turns ClassNotFoundException into NoClassDefFoundError with the cause kept, so the static
     * icon initializer needs no checked handling.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }


    // Decodes the masked string constants of this class.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR before decode.
        if (chars.length == 1) {
            chars[0] ^= 0x65;
        }
        return chars;
    }


    /**
     * The masks cycle through 94, 55, 93, 37 and 101 by index modulo 5; for example, index 6 gives
     * 6 % 5 = 1, so mask 55.
     */
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 94;
                    break;
                case 1:
                    mask = 55;
                    break;
                case 2:
                    mask = 93;
                    break;
                case 3:
                    mask = 37;
                    break;
                default:
                    mask = 101;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }
}
