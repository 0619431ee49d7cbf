/*
 * Context action for one named target whose label and behavior follow a selected flag set through
 * setSelected. When triggered while selected, it runs StartTask2, and also ResourceStringTask if
 * StatisticsAction.stopFlag is non-zero. When not selected, it runs only ResourceStringTask. After
 * either branch it runs a StatisticsAction for the same target, and any Throwable is reported
 * through an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;

public final class ToggleActionHandler extends ContextAction {
    private final String target;
    /**
     * The flag starts false until setSelected is called, and actionPerformed chooses its branch
     * from it.
     */
    private boolean selected;

    public ToggleActionHandler(EventContext context, String target) {
        super(context, name, description);
        Assert.notNull(target);
        this.target = target;
    }

    public void setSelected(boolean selected) {
        // The label is resolved from the resource key for the new state and stored under nameKey.
        String key = selected ? selectedName : name;
        putValue(nameKey, new StringResource(context, key).toString());
        this.selected = selected;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            if (selected) {
                new StartTask2(context, target).run4();
                if (StatisticsAction.stopFlag != 0)
                    new ResourceStringTask(context, target).runAndWait();
            }
            else {
                new ResourceStringTask(context, target).runAndWait();
            }
            // This runs after either branch, but is skipped if a task above throws, because
            // control then jumps to the catch.
            new StatisticsAction(context, target).actionPerformed(e);
        }
        catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    private static final String name = xorDecode(xorChars(""));
    private static final String selectedName = xorDecode(xorChars(""));
    private static final String nameKey = xorDecode(xorChars(""));
    private static final String description = xorDecode(xorChars(""));

    // Decodes the obfuscated string constants of this class
    private static char[] xorChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x21;
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (char) (i % 5 == 3 ? 36 : (i % 5 == 1 ? 13 : (i % 5 == 2 ? 67 : (i % 5 == 4 ? 33 : 15))));
        }
        return new String(chars).intern();
    }
}
