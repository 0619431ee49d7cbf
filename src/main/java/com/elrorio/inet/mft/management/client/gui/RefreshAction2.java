/*
 * Tells its IPAccessPanel to reload its model each time the action is performed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class RefreshAction2 extends ContextAction
{
   private final IPAccessPanel owner;
   /**
    * Both keys are built once at class load.
    */
   private static final String[] keys = new String[] {
      xorDecode(xorChars("")), xorDecode(xorChars(""))
   };

   public RefreshAction2(EventContext context, IPAccessPanel owner)
   {
      // keys[1] is passed as the name and keys[0] as the description, the reverse of their order
      // in the array.
      super(context, keys[1], keys[0]);
      // Rejecting a null owner at construction lets actionPerformed call it without checks.
      Assert.notNull(owner);
      this.owner = owner;
   }

   public void actionPerformed(ActionEvent actionEvent)
   {
      owner.reloadModel();
   }
   
   // Single-character values get an extra XOR before decoding.
   private static char[] xorChars(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 5;
      }
      return chars;
   }

   // Reverses the XOR scrambling of a string constant.
   private static String xorDecode(char[] chars) {
      int length = chars.length;

      for(int i = 0; length > i; ++i) {
         char c = chars[i];
         switch(i % 5) {
         case 0:
            c = (char)(c ^ 34);
            break;
         case 1:
            c = (char)(c ^ 94);
            break;
         case 2:
            c = (char)(c ^ 55);
            break;
         case 3:
            c = (char)(c ^ 32);
            break;
         default:
            c = (char)(c ^ 5);
         }

         chars[i] = c;
         length = chars.length;
      }

      return (new String(chars)).intern();
   }
}
