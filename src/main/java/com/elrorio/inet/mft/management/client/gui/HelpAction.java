package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.help.HelpBroker;
import javax.help.HelpSet;

/**
 * An action that shows help.
 */
final class HelpAction extends ContextAction {
    // The name of this action
    private static final String ACTION_NAME = xorDecode(toXorChars((  "" )));
    // The description of this action
    private static final String ACTION_DESCRIPTION = xorDecode(toXorChars((  "" )));
    // The error message for an invalid help file.
    private static final String INVALID_HELP = xorDecode(toXorChars((  "" )));
    // The help set name.
    private static final String HELP_SET_NAME = xorDecode(toXorChars((  "" )));
    // The error title for an invalid help file.
    private static final String ERROR_TITLE = xorDecode(toXorChars((  "" )));

    // Name of the class whose class loader locates the help set.
    private static final String HELP_CLASS_NAME = xorDecode(toXorChars(( "" )));

    static Class helpClass;

    /**
     * Creates a new instance of this action.
     * @param event event context to use
     */
    public HelpAction( EventContext event ) {
        super( event, ACTION_NAME, ACTION_DESCRIPTION );

        super.setAccelerator(KeyEvent.VK_F1, 0);
    }

    /**
     * Handle the activation of this action.  Locates the help file, loads it
     * into a {@link HelpBroker} and displays it.
     * @param event event that triggered this action
     */
    public void actionPerformed( ActionEvent event ) {
        try {
            Class cls;
            if (helpClass == null) {
                cls = loadClass(HELP_CLASS_NAME);
                helpClass = cls;
            } else {
                cls = helpClass;
            }
            ClassLoader cl = cls.getClassLoader();

            URL url = HelpSet.findHelpSet( cl, HELP_SET_NAME);
            HelpSet hs = new HelpSet( cl, url );
            HelpBroker hb = hs.createHelpBroker();
            hb.setDisplayed( true);
        } catch ( Exception de ) {
            showError();
        }
    }

    private void showError() {
        Notification notification = new Notification( this.context,
                ERROR_TITLE, INVALID_HELP);
        notification.show();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String s) {
        final char[] c = s.toCharArray();

        if (c.length == 1) {
            c[0] ^= '5';
        }
        return c;
    }

    private static String xorDecode(final char[] chars) {
        final int length = chars.length;

        char[] decoded = chars;
        for (int i = 0; i < length; i++) {
            final char current = decoded[i];
            final char key;
            switch (i % 5) {

                case 0 :
                    key = (char)17;
                    break;

                case 1 :
                    key = (char)6;
                    break;

                case 2 :
                    key = (char)89;
                    break;

                case 3 :
                    key = (char)16;
                    break;

                default :
                    key = (char)53;
                    break;
            }
            decoded[i] = (char)(current ^ key);
        }
        return new String(decoded).intern();
    }
}
