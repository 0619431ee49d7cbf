package com.incors.plaf.alloy;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Stand-in for the Alloy look and feel, which no registry serves: Swing's own Metal look and
 * feel, with the property and theme calls of the GUI client.
 */
public class AlloyLookAndFeel extends MetalLookAndFeel {

    public static void setProperty(String key, String value) {
        UIManager.put(key, value);
    }

    public void setTheme(AlloyTheme theme, boolean apply) throws UnsupportedLookAndFeelException {
        setCurrentTheme(theme);
        if (apply) {
            UIManager.setLookAndFeel(this);
        }
    }
}
