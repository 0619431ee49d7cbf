/*
 * Wizard page with a combo box of the given locales, drawn by LocaleListCellRenderer;
 * getSelectedLocale reads the current choice. The localized name and value strings are resolved
 * once in the constructor, registered as the tab's content label, and then returned by toString
 * and getValue. isCorrect accepts any state; with an empty locale array the selection is null.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.resources.StringResource;

import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public final class LocaleSelectionPanel extends AbstractWizardPanel {

    public static final String nameKey = xorToString(xorChars(""));
    public static final String valueKey = xorToString(xorChars(""));

    private static final String labelKey = xorToString(xorChars(""));

    private final JComboBox localeCombo;

    private final String name;
    private final String value;

    public LocaleSelectionPanel(EventContext context, Locale[] locales) {
        super(context, new GridBagPanel());

        // contentPanel is the GridBagPanel given to super, which makes this cast hold.
        GridBagPanel panel = (GridBagPanel) contentPanel;

        localeCombo = new JComboBox(locales);
        localeCombo.setRenderer(new LocaleListCellRenderer());

        panel.addLine(new JLabel(new StringResource(this.context, labelKey).toString()), localeCombo);

        name = new StringResource(this.context, nameKey).toString();
        value = new StringResource(this.context, valueKey).toString();
        tabPane.addContentLabel(name, value);
    }

    public String getValue() {
        return value;
    }

    /**
     * Cast works because the combo holds only the Locale objects passed to the constructor.
     */
    public Locale getSelectedLocale() {
        return (Locale)(localeCombo.getSelectedItem());
    }

    public boolean isCorrect() {
        return true;
    }

    /**
     * Returns the localized page name, not a description of the object.
     */
    public String toString() {
        return name;
    }
    
    /**
     * Returns the characters of str; when the input is a single character, that character is XORed
     * with a fixed value.
     */
    private static char[] xorChars(String str){
      char[] arr = str.toCharArray();
      if(arr.length == 1)
        arr[0] ^= 56;
      return arr;
    }
    
    /**
     * XORs each character in place with one of five fixed values, chosen by index mod 5, and then
     * interns the resulting string.
     */
    private static String xorToString(char[] arr){
      int lim = arr.length;
      for(int i = 0; i < lim; i++)
        arr[i] ^= i % 5 == 0 ? 56 : i % 5 == 1 ? 90 : i % 5 == 2 ? 22 : i % 5 == 3 ? 44 : 56;
      return new String(arr).intern();
    }
}
