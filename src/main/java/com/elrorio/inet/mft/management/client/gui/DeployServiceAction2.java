/*
 * Deploys the service being edited. It does nothing when the editor reports incorrect input or has
 * no service. Otherwise it runs ServiceStartTask5 for the descriptor and shows a success
 * notification. The notification appears only if execute16 returns normally; any Throwable is
 * reported through an ErrorEvent instead.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

final class DeployServiceAction2 extends ContextAction
{
   /**
    * The name and description keys go to ContextAction; the title and message keys go to the
    * success notification.
    */
   private static final String NAME_KEY = xorDecode(xorChars(""));
   private static final String DESCRIPTION_KEY = xorDecode(xorChars(""));
   private static final String SUCCESS_MESSAGE_KEY = xorDecode(xorChars(""));
   private static final String SUCCESS_TITLE_KEY = xorDecode(xorChars(""));  

   private final ServiceEditor owner;

   public DeployServiceAction2(EventContext context, ServiceEditor owner)
   {
      super(context, NAME_KEY, DESCRIPTION_KEY);
      Assert.notNull(owner);
      this.owner = owner;
   }

   public void actionPerformed(ActionEvent event)
   {
      if (!owner.isCorrect())
      {
         return;
      }
      // isCorrect alone is not enough: getService can still return null, and that case is handled
      // by a silent return.
      ServiceDescriptor service = owner.getService();
      if (service == null)
      {
         return;
      }
      try
      {
         new ServiceStartTask5(context, service).execute16();
         new Notification(context, SUCCESS_TITLE_KEY, SUCCESS_MESSAGE_KEY, 1).show();
      }
      catch (Throwable t)
      {
         new ErrorEvent(context, t, true).fire();
      }
   }

   // Single-character values get an extra XOR before decoding.
   private static char[] xorChars(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 103;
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
            c = (char)(c ^ 49);
            break;
         case 1:
            c = (char)(c ^ 5);
            break;
         case 2:
            c = (char)(c ^ 33);
            break;
         case 3:
            c = (char)(c ^ 60);
            break;
         default:
            c = (char)(c ^ 103);
         }

         chars[i] = c;
         length = chars.length;
      }

      return (new String(chars)).intern();
   }
}
