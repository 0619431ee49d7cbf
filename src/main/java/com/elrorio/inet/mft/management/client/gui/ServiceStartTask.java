/*
 * Long task, shown under a localized title, that runs a DeleteResourceTask for the given service
 * and resource names. execute4 starts it and then calls assertSuccess, and any Throwable from
 * either propagates to the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DeleteResourceTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ServiceStartTask extends LongTaskBase
{
   private static final String TITLE_KEY = xorDecode(toXorChars(""));
   public ServiceStartTask(EventContext context, String serviceName, String resourceName)
   {
      // The title is resolved once per instance from the context's string resources.
      super(context, new StringResource(context, TITLE_KEY).toString(), new DeleteResourceTask(context, serviceName, resourceName));
   }

   /**
    * start must come before assertSuccess, since the assertion checks the task's outcome.
    */
   public void execute4() throws Throwable
   {
      start();
      assertSuccess();
   }
   // Single-character values get an extra XOR before decoding.
   private static char[] toXorChars(String message) {
      char[] chars = message.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x53;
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
               c ^= 0x20;
               break;
            case 1:
               c ^= 0x4e;
               break;
            case 2:
               c ^= 0x3a;
               break;
            case 3:
               c ^= 0x53;
               break;
            default:
               c ^= 0x53;
         }
         chars2[i] = c;
         length = chars2.length;
      }
      return new String(chars2).intern();
   }
}
