/*
 * Property editor for a file path: a label, a 20-column text field and a button that opens a
 * files-only JFileChooser through a FileChooserAction that is also given the text field. The value
 * is the field's text, read and written as plain text with no check that the file exists. reset
 * restores the default from the property's FileField type. The three lookup keys are decoded once
 * at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.resources.StringResource;

import java.awt.GridBagConstraints;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public final class FileFieldEditor extends PropertyPanel {
    private static final String dialogTitleKey = decode(toXorArray(""));
    private static final String buttonTextKey = decode(toXorArray(""));
    private static final String buttonMnemonicKey = decode(toXorArray(""));
    private static final int fieldColumns = 20;

    private final JTextField pathField = new JTextField(fieldColumns);

    public FileFieldEditor(EventContext context, PropertyDescriptor property) {
        super(context, property);
        // Fills the field with the default before the components are added; the property's field
        // type must be a FileField, or the cast in reset throws ClassCastException.
        reset();

        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(this.context, dialogTitleKey).toString());
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        // The mnemonic is the first char of the resolved string, so that text must not be empty or
        // charAt(0) throws.
        JButton selectButton = new JButton(new FileChooserAction(
                new StringResource(this.context, buttonTextKey).toString(),
                new StringResource(this.context, buttonMnemonicKey).toString().charAt(0),
                fileChooser,
                pathField));

        addLabel(labelComponent);
        // Row 1 under the label: the field takes all extra width (weightx 1.0, horizontal fill),
        // while the button in column 1 keeps its size 5 pixels to the right.
        add(
                pathField,
                new GBC().setGridX(0).setGridY(1).setWeightX(1.0).setInsets(5, 0, 0, 0).setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.WEST)
        );

        add(
                selectButton,
                new GBC().setGridX(1).setGridY(1).setInsets(5, 5, 0, 0).setAnchor(GridBagConstraints.WEST)
        );
    }

    public String getValue() {
        return pathField.getText();
    }

    public void setValue(String value) {
        pathField.setText(value);
    }

    /**
     * Also run by the constructor; replaces any text typed so far.
     */
    public void reset() {
        pathField.setText(((FileField) property.getFieldType()).getDefaultValue());
    }

    // first decoding step: single-character strings get an extra XOR
    private static char[] toXorArray(String s) {
        // Length-one strings get one extra XOR; others pass through as copied chars.
        char[] arrchar = s.toCharArray();
        if (arrchar.length == 1) {
            int n = 0;
            arrchar[n] = (char)(arrchar[n] ^ 75);
        }
        return arrchar;
    }

    // second decoding step: XOR with a repeating five-value key
    private static String decode(char[] str) {
        // Same position-keyed XOR, written as a while loop that rereads str.length on each pass;
        // the array changes in place and the result is interned.
        int i = 0;
        int len = str.length;
        while (len > i) {
            char[] arrchar = str;
            int n = i;
            char c = arrchar[n];
            int key;
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 75;
                    break;
            }
            char c2 = (char)(c ^ key);
            arrchar[n] = c2;
            ++i;
            len = str.length;
        }
        return new String(str).intern();
    }

}
