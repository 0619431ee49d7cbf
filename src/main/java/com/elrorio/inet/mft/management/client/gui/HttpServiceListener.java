/*
 * Connects HTTP service descriptors to the management GUI through an event context. The
 * constructor binds this listener for three event classes, looked up by name on first use and
 * cached in static fields. handleServiceEvent sets an HttpServicePanel on service events whose
 * descriptor is an HttpServiceDescriptor. handle(ServiceEvent) sets an HttpServiceEndpoint as the
 * info of such events. handle(DescriptorEvent) adds a panel built without a descriptor as a
 * handler when the event's type equals a fourth looked-up class. Events for other descriptor types
 * or classes are left unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class HttpServiceListener implements ServiceEventHandler2, ServiceConfigListener, TransferEventHandler
{

   private final EventContext context;

   public HttpServiceListener(EventContext context) {
      Assert.notNull(context);
      this.context = context;
      // The classNames indices are used out of order (3, 2 and 1 here, 0 in handle), so each index
      // must stay paired with its cache field; an unresolvable name makes the constructor throw
      // NoClassDefFoundError.
      this.context.bind(serviceDescriptorEventClass == null ? (serviceDescriptorEventClass = loadClass(classNames[3])) : serviceDescriptorEventClass, this);
      this.context.bind(serviceConfigEventClass == null ? (serviceConfigEventClass = loadClass(classNames[2])) : serviceConfigEventClass, this);
      this.context.bind(httpBindEventClass == null ? (httpBindEventClass = loadClass(classNames[1])) : httpBindEventClass, this);
   }

   public void handleServiceEvent(ServiceEvent2 serviceevent2) {
      ServiceDescriptor servicedescriptor = serviceevent2.getDescriptor();
      // Non-HTTP descriptors leave the event's panel as it was.
      if(servicedescriptor instanceof HttpServiceDescriptor) {
         HttpServicePanel httpservicepanel = new HttpServicePanel(context, (HttpServiceDescriptor)servicedescriptor);
         serviceevent2.setPanel(httpservicepanel);
      }
   }

   public void handle(ServiceEvent serviceevent) {
      ServiceDescriptor servicedescriptor = serviceevent.getDescriptor();
      // This handler fills in the event's info with an endpoint object rather than a panel; a new
      // HttpServiceEndpoint is built for each matching event.
      if(servicedescriptor instanceof HttpServiceDescriptor) {
         HttpServiceEndpoint httpserviceendpoint = new HttpServiceEndpoint(context, (HttpServiceDescriptor)servicedescriptor);
         serviceevent.setInfo(httpserviceendpoint);
      }
   }

   public void handle(DescriptorEvent descriptorevent) {
      Class class1 = descriptorevent.getType();
      // Uses equals, so only that exact class matches and subclasses are ignored.
      if((classLookupEventClass == null ? (classLookupEventClass = loadClass(classNames[0])) : classLookupEventClass).equals(class1)) {
         HttpServicePanel httpservicepanel = new HttpServicePanel(context);
         descriptorevent.addHandler(httpservicepanel);
      }
   }

   static Class serviceDescriptorEventClass;
   static Class serviceConfigEventClass;
   static Class httpBindEventClass;
   static Class classLookupEventClass;
   private static final String classNames[] = {
      unscramble(toCharArrayKeyed("")),
      unscramble(toCharArrayKeyed("")),
      unscramble(toCharArrayKeyed("")),
      unscramble(toCharArrayKeyed(""))
   };

   /**
    * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
    * the cause, so the lazy lookups need no throws clause.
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
      // Only single-character input gets this extra XOR; other lengths are returned as they are.
      if(ac.length == 1)
         ac[0] ^= 0x25;
      return ac;
   }

   // Decodes a string scrambled with a repeating five-value XOR key.
   private static String unscramble(char ac[])
   {
      for(int i = 0; i < ac.length; i++) {
         int key;
         // The key repeats every five characters; for example, index 6 uses i % 5 = 1, which is
         // key 122.
         switch(i % 5) {
         case 0: key = 95; break;
         case 1: key = 122; break;
         case 2: key = 125; break;
         case 3: key = 62; break;
         default: key = 37; break;
         }
         ac[i] ^= key;
      }

      return (new String(ac)).intern();
   }
}
