/*
 * Supplies DBAccessAuthenticationPanel instances to events. A service event whose descriptor is a
 * DBAccessAuthenticationServiceDescriptor gets a panel that edits that descriptor. A descriptor
 * event whose type equals a class loaded by name gets a new panel for the event's name added. The
 * constructor binds the instance to two event classes named by keys[0] and keys[1]; all three
 * classes are loaded on first use and cached in static fields shared by every instance.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class DBAccessEventHandler implements ServiceEventHandler2, TransferEventHandler
{
   private final EventContext context;

   /**
    * Null until first needed, then filled by the conditional expressions in the constructor and in
    * handle.
    */
   static Class firstEventClass;
   static Class secondEventClass;
   static Class thirdEventClass;

   private static final String[] keys = { 
      unscramble(toScrambled("")), 
      unscramble(toScrambled("")), 
      unscramble(toScrambled(""))  
   };

   /**
    * Creates a new instance of {@link DBAccessEventHandler DBAccessEventHandler} and binds it to the given context.
    * @param context the event context to which this instance should be bound.  May not be <code>null</code>.
    */
   public DBAccessEventHandler(EventContext context)
   {
      Assert.notNull(context);
      this.context = context;
      // Each ternary loads the class only when the cached field is still null, and stores it for
      // later instances.
      this.context.bind(firstEventClass != null ? firstEventClass : (firstEventClass = loadClass(keys[0])), this);
      this.context.bind(secondEventClass != null ? secondEventClass : (secondEventClass = loadClass(keys[1])), this);
   }

   /**
    * Events with any other descriptor are left untouched, so another handler can still set their
    * panel.
    */
   public void handleServiceEvent(ServiceEvent2 event)
   {
      ServiceDescriptor descriptor = event.getDescriptor();
      if (descriptor instanceof DBAccessAuthenticationServiceDescriptor)
      {
         event.setPanel(
            new DBAccessAuthenticationPanel(
               context,
               event.getName(),
               (DBAccessAuthenticationServiceDescriptor)descriptor));
      }
   }

   public void handle(DescriptorEvent event)
   {
      Class type = event.getType();
      // The third class is loaded only at the first descriptor event, not in the constructor;
      // Class.equals is identity, so only that exact class matches.
      if ((thirdEventClass != null ? thirdEventClass : (thirdEventClass = loadClass(keys[2]))).equals(type))
      {
         event.addHandler(new DBAccessAuthenticationPanel(context, event.getName()));
      }
   }

   /**
    * ClassNotFoundException is rethrown as NoClassDefFoundError with the original as cause, an
    * unchecked Error, so the constructor fails at once if either bound class is missing.
    */
   static Class loadClass(String className) 
   {
      try 
      {
         return Class.forName(className);
      } catch (final ClassNotFoundException e) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }

   // Single-character values get an extra XOR before decoding.
   private static char[] toScrambled(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x4c;
      }
      return chars;
   }

   // Reverses the XOR scrambling of a string constant.
   private static String unscramble(char[] scrambled) {
      char[] chars = scrambled;
      int length = scrambled.length;
      for (int i = 0; i < length; ++i) {
         char c = chars[i];
         switch (i % 5) {
            case 0:
               c ^= 0x36;
               break;
            case 1:
               c ^= 0x65;
               break;
            case 2:
               c ^= 0x57;
               break;
            case 3:
               c ^= 0x5c;
               break;
            default:
               c ^= 0x4c;
         }
         chars[i] = c;
         length = chars.length;
      }
      return new String(chars).intern();
   }
}
