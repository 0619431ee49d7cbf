/*
 * Shows two combo boxes, one of themes and one of locales, both filled from the lists that an
 * InitDataEvent dispatched on the panel's context returns. The chosen pair is turned into
 * UserPreferences, and a pair can be loaded back into the boxes. The constructor sets the label
 * texts through StringResource before layoutComponents places each label in front of its combo
 * box, so the panel is complete once construction returns.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.client.InitDataEvent;
import com.elrorio.inet.mft.management.client.UserPreferences;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.ThemeInfo;
import com.elrorio.util.resources.StringResource;

import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

final class LookAndFeelPanel extends ContextPanel {

    private final JLabel themeLabel = new JLabel();
    /**
     * Field initializers run right after super(context), so context here is the inherited field,
     * which is already set. Each combo box dispatches its own InitDataEvent, so the event runs
     * twice per panel.
     */
    private final JComboBox themeComboBox = new JComboBox(new InitDataEvent(context)
        .dispatch().getThemes());

    private final JLabel localeLabel = new JLabel();
    private final JComboBox localeComboBox = new JComboBox(new InitDataEvent(context)
        .dispatch().getLocales());

    public LookAndFeelPanel(EventContext context) {
        super(context);
        applyLabels();
        layoutComponents();
    }

    /**
     * Both selections are cast to the types UserPreferences expects, and a box with nothing
     * selected passes null through.
     */
    public UserPreferences getSelection() {
        return new UserPreferences((ThemeInfo) themeComboBox.getSelectedItem(),
            (Locale) localeComboBox.getSelectedItem());
    }

    /**
     * For a non-editable JComboBox, a value that is not among its items leaves the current
     * selection unchanged.
     */
    public void setSelection(UserPreferences preferences) {
        themeComboBox.setSelectedItem(preferences.getTheme());
        localeComboBox.setSelectedItem(preferences.getLocale());
    }

    public String toString() {
        return new StringResource(context, strings[5]).toString();
    }

    private void applyLabels() {
        themeLabel.setText(new StringResource(context, strings[4]).toString());
        localeLabel.setText(new StringResource(context, strings[3]).toString());
    }

    private void layoutComponents() {
        setLayout(new MigLayout("", strings[1], strings[0]));
        add(themeLabel);
        add(themeComboBox, strings[2]);
        add(localeLabel);
        add(localeComboBox);
    }

    // Scrambled resource keys are restored by these two steps.
    private static char[] prepare(String s) {
        // A one-character input gets an extra XOR here with the value decode uses at position 4,
        // so its single character is flipped twice.
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x4A;
        return chars;
    }

    private static String decode(char[] chars) {
        int length = chars.length;
        char[] result = chars;
        // The array from prepare is changed in place: each character is XORed with one of five
        // values picked by its index mod 5. Interning makes equal results share one instance.
        for (int i = 0; length > i; i++) {
            result[i] ^= i % 5 == 0 ? 0x62 : i % 5 == 1 ? 0x55 : i % 5 == 2 ? 0x67 : i % 5 == 3 ? 0x3C : 0x4A;
        }
        return new String(result).intern();
    }

    private static final String[] strings = {
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")) };
}
