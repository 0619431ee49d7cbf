/*
 * Action that shows an open-file dialog and writes the chosen file's absolute path into a text
 * field. It remembers the last selected file so that the next opening starts there. It also stores
 * the mnemonic under the key held in nameKey. Cancelling the dialog leaves both the field and the
 * remembered file unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public class FileChooserAction extends AbstractAction {

    public static int selectionResult;
    private final JFileChooser chooser;

    private final JTextField pathField;

    private File selectedFile;

    private static final String nameKey = xorDecode(xorChars(""));



    public FileChooserAction(String text, char mnemonic, JFileChooser fileChooser, JTextField textField) {
        super(text);
        // The char mnemonic is stored as its integer code, so 'F' becomes 70.
        this.putValue(nameKey, new Integer((int) mnemonic));



        Assert.notNull(fileChooser);
        chooser = fileChooser;
        Assert.notNull(textField);
        pathField = textField;
        selectedFile = null;
    }

    public void actionPerformed(ActionEvent event) {
        // The exists check keeps a deleted or moved earlier choice out of setCurrentDirectory; for
        // a plain file, JFileChooser opens in that file's parent directory.
        if (selectedFile != null && selectedFile.exists()) {
            chooser.setCurrentDirectory(selectedFile);
        }

        // A null parent means the dialog is not tied to any window, and only APPROVE_OPTION
        // updates the remembered file and the field.
        if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
            selectedFile = chooser.getSelectedFile();
            pathField.setText(selectedFile.getAbsolutePath());
        }
    }

    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 73;
        }
        return chars;
    }

    // Restores an obfuscated string constant with a rotating XOR key.
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int value = chars[i];
            // The key is picked by index mod 5 from 80, 13, 75, 29 and 73; index 2 therefore uses
            // 75.
            int key = ((i % 5 == 0) ? 80 :
                    (i % 5 == 1) ? 13 :
                            (i % 5 == 2) ? 75 :
                                    (i % 5 == 3) ? 29 : 73);
            value ^= key;
            chars[i] = (char)value;
        }
        return new String(chars).intern();
    }
}
