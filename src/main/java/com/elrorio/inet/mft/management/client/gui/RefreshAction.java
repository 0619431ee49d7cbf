package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

/**
 * Used to refresh the controls of the target panel
 */
class RefreshAction extends ContextAction {

    private final ConnectionLimitsPanel actionTarget;
    private static final String[] strings = {decode(prepare("")),
            decode(prepare(""))};

    /**
     * creates a new RefreshAction
     *
     * @param context the event context
     * @param actionTarget the panel to refresh
     */

    public RefreshAction(EventContext context, ConnectionLimitsPanel actionTarget) {
        super(context, strings[0], strings[1]);
        Assert.notNull(actionTarget);
        this.actionTarget = actionTarget;
    }

    /**
     * updates the controls of the target panel
     *
     * @param event an ActionEvent
     */
    public void actionPerformed(ActionEvent event) {
        actionTarget.updateControlsFromDescriptors();
    }

    // Decodes the string constants of this class.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 6;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
