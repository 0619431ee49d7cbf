/*
 * Refuses a change to a selectable list element when that element is the only selected one. For
 * each requested change, changeAllowed counts selected elements in the list model. If the element
 * is selected and the count is at most one, it shows a warning notification and returns false. A
 * change to an element that is not selected is always allowed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SelectableElement;
import com.elrorio.util.gui.tools.SelectableListListener;

import javax.swing.JList;
import javax.swing.ListModel;

public class MinimumSelectionListener extends SelectableListListener {
    
    /**
     * Warning title and message, built once in the static initializer below.
     */
    private final static String warningMessage;
    private final static String warningTitle;
    
    private final EventContext eventContext;

    static {
        warningTitle = xorDecode(stringToChars(""));
        warningMessage = xorDecode(stringToChars(""));
    }
    
    public MinimumSelectionListener(JList list, EventContext eventContext) {
        super(list);
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
    }

    protected boolean changeAllowed(SelectableElement element) {
        if (element.isSelected()) {
            // The count includes the element itself: with two selected, 2 is not at most 1, so
            // deselecting one is allowed; with one selected, the change is blocked.
            if (countSelected() <= 1) {
                Notification notification = new Notification(eventContext, 
                        warningTitle, 
                        warningMessage,
                        2);
                notification.show();
                return false;
            }
        }
        return true;
    }

    /**
     * Walks the list model from index 0 and counts entries whose isSelected is true; each entry
     * must be a SelectableElement, or the cast throws.
     */
    private int countSelected() {
        int flag = SelectionPanel.flag;
        int n = 0;
        ListModel model = list.getModel();
        for (int i = 0, max = model.getSize(); i < max; i++) {
            SelectableElement element = (SelectableElement)model.getElementAt(i);
            if (element.isSelected()) {
                n++;
            }
            if (flag != 0) break;
        }
        return n;
    }

    /**
     * Only a single-character input is changed, by XORing it with 2.
     */
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] = (char)(chars[0] ^ 2);
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5 from five fixed values, then
     * interns the result.
     */
    private static String xorDecode(char[] chars) {
        char[] original = chars;
        for (int i = 0, len = original.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 4; break;
                case 1: key = 14; break;
                case 2: key = 59; break;
                case 3: key = 119; break;
                default: key = 2; break;
            }
            original[i] ^= key;
        }
        return new String(original).intern();
    }
}
