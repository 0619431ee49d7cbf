/*
 * Dialog for creating or editing a service descriptor, given an explicit size. The create
 * constructor fills a ServiceDescriptorPanel with handlers obtained by dispatching a
 * DescriptorEvent for the descriptor class. The edit constructor wraps the panel from a dispatched
 * ServiceEvent2 in a ServiceSelectionPanel and builds the title from the content's text.
 * getDescriptor reads the result from whichever content was installed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

final class ServiceDialog extends StandardDialog {
    private static final String TITLE_KEY;
    private static final String EDIT_TITLE_KEY;
    private static final String NAME_LABEL_KEY;
    private static final String DESCRIPTION_LABEL_KEY;
    private static final String OPTIONS_LABEL_KEY;

    public ServiceDialog(EventContext context) {
        // descriptorClass is loaded by name on first use and then cached; the final true goes to
        // the ServiceDescriptorPanel.
        super(null, new StringResource(context, TITLE_KEY).toString(), new ServiceDescriptorPanel(context, new StringResource(context, NAME_LABEL_KEY).toString(), new StringResource(context, DESCRIPTION_LABEL_KEY).toString(), new StringResource(context, OPTIONS_LABEL_KEY).toString(), new DescriptorEvent(context, "", descriptorClass == null ? (descriptorClass = loadClass(descriptorClassName)) : descriptorClass).dispatch().getHandlers(), true), context);
        // packed is cleared before the explicit 450 by 450 size is set.
        super.packed = false;
        setSize(450, 450);
    }

    public ServiceDialog(EventContext context, ServiceDescriptor serviceDescriptor) {
        super(null, "", new ServiceSelectionPanel(context, new StringResource(context, NAME_LABEL_KEY).toString(), new StringResource(context, DESCRIPTION_LABEL_KEY).toString(), new ServiceEvent2(context, "", serviceDescriptor).dispatch().getPanel()), context);
        // Set after super because it formats EDIT_TITLE_KEY with the content's toString, and
        // content exists only once the superclass has stored it.
        setTitle(new StringResource(context, EDIT_TITLE_KEY).toString(super.content.toString()));
        super.packed = false;
        setSize(450, 400);
    }

    public ServiceDescriptor getDescriptor() {
        // The cast requires the installed content to be a ServiceEditor.
        return ((ServiceEditor) content).getService();
    }

    /**
     * Null until the first create-mode construction loads it.
     */
    static Class descriptorClass;

    /**
     * A missing class is rethrown as NoClassDefFoundError carrying the original exception as its
     * cause.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

    private static final String descriptorClassName = decodeXor(toXorChars(""));

    // Decodes the obfuscated string constants.
    private static char[] toXorChars(String source) {
        // Only a one-character input is changed, by XOR with a fixed character.
        char[] chars = source.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ '8');
        return chars;
    }

    private static String decodeXor(char[] chars) {
        char[] ds = chars;
        // XORs each char in place with a key chosen by index modulo 5, then interns the result.
        for (int i = 0, l = ds.length; i < l; i++)
            ds[i] = (char) (ds[i] ^ ((i % 5 == 0) ? 15 : ((i % 5 == 1) ? 75 : ((i % 5 == 2) ? 35 : ((i % 5 == 3) ? 108 : 56)))));
        return (new String(ds)).intern();
    }

    static {
        // The final keys without initializers are assigned here once, at class load.
        DESCRIPTION_LABEL_KEY = decodeXor(toXorChars(""));
        TITLE_KEY = decodeXor(toXorChars(""));
        NAME_LABEL_KEY = decodeXor(toXorChars(""));
        OPTIONS_LABEL_KEY = decodeXor(toXorChars(""));
        EDIT_TITLE_KEY = decodeXor(toXorChars(""));
    }
}
