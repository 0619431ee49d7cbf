/*
 * Applies the owning domain panel's service descriptors and configurations. It returns silently if
 * the panel reports invalid configurations, if any descriptor class is not supported by the web
 * configuration, or if the startup checker finds the domain unregistered. Otherwise it runs a
 * ServiceConfigTask, reloads the panel and then executes the checker. Any Throwable, including one
 * from the checks, is reported through an ErrorEvent and not propagated.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class ApplyConfigurationAction extends ContextAction
{
   private final DomainPanel owner;
   /**
    * keys[0] and keys[1] go to ContextAction as name and description; keys[3] and keys[2] go to
    * Notification in the same positions that DeployServiceAction2 uses for its title and message
    * keys.
    */
   private static final String[] keys = new String[] {
      xorDecode(xorChars("")), xorDecode(xorChars(""))
      , xorDecode(xorChars("")), xorDecode(xorChars(""))
   };

   public ApplyConfigurationAction(EventContext context, DomainPanel owner)
   {
      super(context, keys[0], keys[1]);
      // Rejecting a null owner here lets actionPerformed use it without checks.
      Assert.notNull(owner);
      this.owner = owner;
   }

   public void actionPerformed(ActionEvent actionEvent)
   {
      if (!owner.hasValidConfigurations())
      {
         return;
      }
      try
      {
         if (!checkDescriptors())
         {
            return;
         }
         // The checker is created and queried before anything is applied, and checker.execute runs
         // only after the task and the reload have completed.
         StartupChecker checker = new StartupChecker(context, owner.getName());
         if (!checker.isRegistered())
         {
            return;
         }
         ServiceDescriptor[] newDescriptors = owner.getServiceDescriptors();
         Configuration[] configurations = owner.getConfigurations();
         // The reload and the checker run only if runAndCheck returns normally; a throw skips both
         // and goes to the catch below.
         new ServiceConfigTask(context, owner.getName(), newDescriptors, configurations).runAndCheck();
         owner.load();
         checker.execute();
      }
      catch (Throwable t)
      {
         new ErrorEvent(context, t, true).fire();
      }
   }

   /**
    * Stops at the first unsupported descriptor and shows a single notification for it; an empty
    * descriptor array returns true.
    */
   private boolean checkDescriptors() throws Throwable
   {
      // The web configuration provider is loaded afresh on every call, not cached.
      WebConfigurationProvider configuration = WebConfigurationProvider.load(context);
      ServiceDescriptor[] descriptors = owner.getServiceDescriptors();
      for (int i = 0; i < descriptors.length; i++)
      {
         ServiceDescriptor descriptor = descriptors[i];
         // The test uses the descriptor's exact runtime class, so a subclass is judged on its own
         // and not as its parent.
         if (!configuration.containsClass(descriptor.getClass()))
         {
            showUnsupported(descriptor.toString(), configuration.getLicense().getType());
            return false;
         }
      }
      return true;
   }

   private void showUnsupported(String descriptor, String name)
   {
      Notification notification = new Notification(context, keys[3], keys[2], 0);
      // The descriptor text and the license type are passed as message arguments, in that order.
      notification.show(new Object[] { descriptor, name });
   }

   // Single-character values get an extra XOR before decoding.
   private static char[] xorChars(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 29;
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
            c = (char)(c ^ 123);
            break;
         case 1:
            c = (char)(c ^ 43);
            break;
         case 2:
            c = (char)(c ^ 127);
            break;
         case 3:
            c = (char)(c ^ 3);
            break;
         default:
            c = (char)(c ^ 29);
         }

         chars[i] = c;
         length = chars.length;
      }

      return (new String(chars)).intern();
   }
}
