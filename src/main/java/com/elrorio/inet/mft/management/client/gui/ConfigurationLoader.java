/*
 * Obtains the default configurations as a long task, preferring an array already stored in the
 * session options under OPTION_KEY. It runs GetDefaultConfigurationsTask only when nothing is
 * stored or the session event is not handled, then stores the fetched result so later loaders
 * reuse it. load must run before getConfigurations or findConfiguration return anything other than
 * null.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.GetDefaultConfigurationsTask;
import com.elrorio.inet.mft.management.client.SessionEvent;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.resources.StringResource;

public final class ConfigurationLoader extends LongTaskBase
{
   private static final String NAME_KEY = xorDecode(toXorChars(""));
   private static final String OPTION_KEY = xorDecode(toXorChars(""));

   /**
    * Null until load succeeds, and reset to null at the start of every load.
    */
   private Configuration[] configurations;

   public ConfigurationLoader(EventContext context)
   {
      super(context, new StringResource(context, NAME_KEY).toString(), true, new GetDefaultConfigurationsTask(context));
   }

   public Configuration[] getConfigurations()
   {
      return configurations;
   }

   /**
    * Searches the loaded array with a criterion built on clazz and casts the match to
    * Configuration.
    */
   public Configuration findConfiguration(Class clazz)
   {
      return (Configuration)new ObjectFinder(new ClassEqualityCriterion(clazz)).find(configurations);
   }

   /**
    * Returns this so that construction and loading can be chained; if start or assertSuccess
    * throws, configurations stays null and nothing is saved.
    */
   public ConfigurationLoader load() throws Throwable
   {
      configurations = null;
      if (!tryLoadStored())
      {
         start();
         assertSuccess();
         // The task field holds the GetDefaultConfigurationsTask passed to the superclass
         // constructor, which makes this cast hold.
         configurations = ((GetDefaultConfigurationsTask)task).getConfigurations2();
         saveOption();
      }
      return this;
   }

   /**
    * A HandleException or a missing option both give false, so load falls back to fetching instead
    * of failing.
    */
   private boolean tryLoadStored()
   {
      try
      {
         Configuration[] options =
            (Configuration[])new SessionEvent(getContext())
               .dispatch()
               .getSession()
               .getOption(OPTION_KEY);
         if (options == null)
         {
            return false;
         }
         configurations = options;
         return true;
      }
      catch (HandleException e)
      {
         return false;
      }
   }

   /**
    * A failure to store is reported through an ErrorEvent but not rethrown, so load still returns
    * the fetched configurations.
    */
   private void saveOption()
   {
      try
      {
         new SessionEvent(getContext()).dispatch().getSession().setOption(OPTION_KEY, configurations);
      }
      catch (HandleException e)
      {
         new ErrorEvent(context, e).fire();
      }
   }
   // Single-character values get an extra XOR before decoding.
   private static char[] toXorChars(String message) {
      char[] chars = message.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x16;
      }
      return chars;
   }
   // Reverses the XOR scrambling of a string constant.
   private static String xorDecode(char[] chars) {
      char[] chars2 = chars;
      int length = chars.length;
      for (int i = 0; i < length; ++i) {
         char c = chars2[i];
         switch (i % 5) {
            case 0:
               c ^= 0x10;
               break;
            case 1:
               c ^= 0x38;
               break;
            case 2:
               c ^= 0x29;
               break;
            case 3:
               c ^= 0x4e;
               break;
            default:
               c ^= 0x16;
         }
         chars2[i] = c;
         length = chars2.length;
      }
      return new String(chars2).intern();
   }
}
