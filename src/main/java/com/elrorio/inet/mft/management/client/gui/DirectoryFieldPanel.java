/*
 * Provides a property editor for a directory-valued property: a text field holding the path, plus
 * a button that opens a directories-only file chooser wired to that field. The constructor fills
 * the field from the property's default through reset. It then builds the chooser and lays out the
 * label, field and button. The text field is the only state: getValue and setValue read and write
 * its text directly, so whatever the user types or the chooser puts there is the value.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.resources.StringResource;

import java.awt.GridBagConstraints;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public final class DirectoryFieldPanel extends PropertyPanel {

  private static final String buttonText = decode(toXorArray(""));

  private static final String buttonMnemonicText = decode(toXorArray(""));

  private static final String chooserTitle = decode(toXorArray(""));

  private static final int columnCount = 20;

  private final JTextField pathField;

  public DirectoryFieldPanel(EventContext context, PropertyDescriptor property) {
    super(context, property);
    pathField = new JTextField(columnCount);
    // reset must run after pathField is assigned, because it writes the default into that field;
    // calling it one line earlier would fail on a null field.
    reset();
    final JFileChooser chooser = new JFileChooser();
    chooser.setDialogTitle(new StringResource(context, chooserTitle).toString());
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    // The mnemonic is the first character of the resolved resource text, so charAt(0) throws if
    // that resource resolves to an empty string.
    final JButton chooserButton = new JButton(new FileChooserAction(new StringResource(context, buttonText).toString(), new StringResource(context, buttonMnemonicText).toString().charAt(0), chooser, pathField));
    int column = 0;
    addLabel(labelComponent);
    // The path field sits in column 0 with weightX 1.0 and horizontal fill, so it takes all extra
    // width; the button in column 1 keeps its preferred size.
    add(pathField, new GBC().setGridX(column).setGridY(1).setWeightX(1.0).setInsets(5, 0, 0, 0).setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.WEST));
    column++;
    add(chooserButton, new GBC().setGridX(column).setGridY(1).setInsets(5, 5, 0, 0).setAnchor(GridBagConstraints.WEST));
  }

  public String getValue() {
    return pathField.getText();
  }

  public void setValue(String value) {
    pathField.setText(value);
  }

  public void reset() {
    // The property's field type must be a DirectoryField; any other type makes this cast throw
    // ClassCastException.
    final DirectoryField field = (DirectoryField) property.getFieldType();
    pathField.setText(field.getDefaultValue());
  }

  private static char[] toXorArray(String string) {
    // A one-character string has its single char XORed with a fixed value; longer strings, and the
    // empty string, pass through unchanged as a char array.
    return (string.toCharArray().length == 1 ? new char[]{(char) (string.toCharArray()[0] ^ 101)} : string.toCharArray());
  }

  // XORs each character with a key chosen by its position modulo 5
  private static String decode(char[] cryptic) {
    // The array is XORed in place rather than copied, so the caller's array is changed; the result
    // is interned.
    char[] result = cryptic;
    for (int idx = 0, len = result.length; idx < len; idx++) {
      result[idx] ^= (idx % 5 == 0 ? 102 : (idx % 5 == 1 ? 48 : (idx % 5 == 2 ? 79 : (idx % 5 == 3 ? 91 : 101))));
    }
    return new String(result).intern();
  }
}
