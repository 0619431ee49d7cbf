/*
 * Supplies database-log service panels to the management GUI through an event context. The
 * constructor registers this listener on the context for two event classes, looked up by name on
 * first use and cached in static fields. When a service event carries a DBLogServiceDescriptor,
 * handleServiceEvent builds a DBLogServicePanel for that descriptor and sets it on the event. When
 * a descriptor event's type equals a third looked-up class, handle adds a panel built without a
 * descriptor as a handler on that event. A new panel is built for each matching event.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class DbLogServiceListener implements ServiceEventHandler2, TransferEventHandler
{

   private final EventContext context;

   public DbLogServiceListener(EventContext context) {
      Assert.notNull(context);
      this.context = context;
      // A class reference is loaded only while its static field is still null, then reused; if a
      // name cannot be resolved, loadClass throws NoClassDefFoundError and the constructor fails.
      this.context.bind(serviceDescriptorEventClass == null ? (serviceDescriptorEventClass = loadClass(classNames[0])) : serviceDescriptorEventClass, this);
      this.context.bind(serviceConfigEventClass == null ? (serviceConfigEventClass = loadClass(classNames[1])) : serviceConfigEventClass, this);
   }

   public void handleServiceEvent(ServiceEvent2 serviceevent2) {
      ServiceDescriptor servicedescriptor = serviceevent2.getDescriptor();
      // Descriptors of any other service type leave the event's panel as it was.
      if(servicedescriptor instanceof DBLogServiceDescriptor) {
         DBLogServicePanel dblogservicepanel = new DBLogServicePanel(context, (DBLogServiceDescriptor)servicedescriptor);
         serviceevent2.setPanel(dblogservicepanel);
      }
   }

   public void handle(DescriptorEvent descriptorevent) {
      Class class1 = descriptorevent.getType();
      // The check uses equals, so only that exact class matches; a subclass type does not.
      if((classLookupEventClass == null ? (classLookupEventClass = loadClass(classNames[2])) : classLookupEventClass).equals(class1)) {
         DBLogServicePanel dblogservicepanel = new DBLogServicePanel(context);
         descriptorevent.addHandler(dblogservicepanel);
      }
   }

   static Class serviceDescriptorEventClass;
   static Class serviceConfigEventClass;
   static Class classLookupEventClass;
   private static final String classNames[] = {
      unscramble(toCharArrayKeyed("")),
      unscramble(toCharArrayKeyed("")),
      unscramble(toCharArrayKeyed(""))
   };

   /**
    * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
    * the original as its cause, so the lazy lookups in the constructor and handlers need no throws
    * clause.
    */
   static Class loadClass(String s)
   {
      try {
         return Class.forName(s);
      } catch(ClassNotFoundException classnotfoundexception) {
         throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
      }
   }

   private static char[] toCharArrayKeyed(String s)
   {
      char[] ac = s.toCharArray();
      // Only single-character input gets this extra XOR before unscramble; arrays of any other
      // length pass through unchanged.
      if(ac.length == 1)
         ac[0] ^= 0xe;
      return ac;
   }

   // Decodes a string scrambled with a repeating five-value XOR key.
   private static String unscramble(char ac[])
   {
      for(int i = 0; i < ac.length; i++) {
         int key;
         // The key cycles every five characters; for example, index 7 gives 7 % 5 = 2 and uses key
         // 26.
         switch(i % 5) {
         case 0: key = 85; break;
         case 1: key = 52; break;
         case 2: key = 26; break;
         case 3: key = 59; break;
         default: key = 14; break;
         }
         ac[i] ^= key;
      }

      // Interning returns the pooled instance, so equal results are the same object and compare
      // equal with ==.
      return (new String(ac)).intern();
   }
}
