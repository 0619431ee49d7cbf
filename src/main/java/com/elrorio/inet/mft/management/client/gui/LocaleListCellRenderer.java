/*
 * Renders Locale entries in a list by their language name in the default locale; other values keep
 * the standard rendering.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.Component;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class LocaleListCellRenderer extends DefaultListCellRenderer {

  public Component getListCellRendererComponent(JList list, Object value, int index,
                                                boolean isSelected, boolean cellHasFocus) {
    Component component = super.getListCellRendererComponent(
        list, value, index, isSelected, cellHasFocus);
    if (value instanceof Locale) {
      Locale locale = (Locale) value;
      // Clears any icon so only the language text is shown.
      setIcon(null);
      setText(locale.getDisplayLanguage());
    }
    return component;
  }
}
