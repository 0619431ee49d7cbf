/*
 * Button action that resets a TaggedPropertiesPanel's combo to the properties array the panel was
 * constructed with, replacing whatever set it currently shows.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ReloadAction extends AbstractAction {

    /**
     * Decoded once per class; the constructor turns it into the button text through
     * StringResource.
     */
    private static final String actionName = decodeString(decodeChars(""));
    private final TaggedPropertiesPanel panel;

    public ReloadAction(EventContext eventcontext, TaggedPropertiesPanel taggedpropertiespanel) {
        super((new StringResource(eventcontext, actionName)).toString());
        Assert.notNull(taggedpropertiespanel);
        panel = taggedpropertiespanel;
    }

    public void actionPerformed(ActionEvent actionevent) {
        // Runs the original array through setProperties again, so it is rebuilt, sorted and
        // selected the same way as at construction. A null original leaves the combo as it is.
        TaggedPropertiesPanel.setProperties(panel, TaggedPropertiesPanel.getOriginalProperties(panel));
    }

   private static char[] decodeChars(String str)
   {
      char ac[] = str.toCharArray();
      // Only a one-character input gets this extra XOR with 0x4a.
      if (ac.length == 1)
         ac[0] = (char)(ac[0] ^ 0x4a);
      return ac;
   }

   // XOR-decodes the action name
   private static String decodeString(char[] cipher)
   {
      int i = cipher.length;
      for (int j = 0; i > j; j++)
         cipher[j] = (char)(cipher[j] ^ (j % 5 == 0 ? 53 : (j % 5 == 1 ? 69 : (j % 5 == 2 ? 66 : (j % 5 == 3 ? 5 : 74)))));
      return new String(cipher).intern();
   }
}
