/*
 * A tree node that is also a tab panel, showing one information label. It hands the tree its
 * toString text, an icon shared by all instances and an id of its own. The id is requested from
 * the event context as each instance is built. The icon is loaded once, at class initialization,
 * through loadClass and getResource.
 */
package com.elrorio.inet.mft.management.client.gui.pgpkeys;

import com.elrorio.inet.mft.management.client.gui.AbstractTabPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.resources.StringResource;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class KeyRingTreeItem extends AbstractTabPanel implements TreeItem, Identifiable {

    /**
     * The class returned by loadClass performs the resource lookup, and ImageIcon is given an
     * empty description.
     */
    private static final Icon ICON = new ImageIcon(loadClass(xorToString(xorChars(""))).getResource(xorToString(xorChars(""))), "");

    /**
     * This field initializer runs after the superclass constructor, so the inherited context is
     * set. Each instance fires its own request for an id.
     */
    private final String id = new GetIdRequest(context).fire().getId().toString();

    public KeyRingTreeItem(EventContext context, String name, String infoLabelResource) {
        super(context, name);

        // The label text is looked up from the caller's resource key, and finish() is called only
        // after the label has been added.
        addLabel(STRING, new StringResource(this.context, infoLabelResource).toString());

        finish();
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return ICON;
    }

    public String getId() {
        return id;
    }

    private static final String STRING = xorToString(xorChars(""));

    /**
     * Cache for loadClass. Once it is set, later calls return it whatever name they pass.
     */
    static Class loadedClass;

    /**
     * Resolves the named class on the first call only. A missing class is rethrown as
     * NoClassDefFoundError, with the ClassNotFoundException as its cause.
     */
    static Class loadClass(final String className) {
        try {
            if (loadedClass == null) loadedClass = Class.forName(className);
            return loadedClass;
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

	// Decodes an obfuscated string constant.
	private static char[] xorChars(final String str) {
		final char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 39;
		}

		return chars;
	}

	private static String xorToString(final char[] chars) {
		for(int i = 0, len = chars.length; i < len; i++) {
			// The key cycles by index modulo 5 through 99, 53, 123, 90 and 39. A one-character
			// input, already XORed with 39 in xorChars, is XORed again with 99.
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 99 : i % 5 == 1 ? 53 : i % 5 == 2 ? 123 : i % 5 == 3 ? 90 : 39));
		}
		return new String(chars).intern();
	}

}
