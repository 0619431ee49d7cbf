/*
 * Message carrying a ResourceDescriptor to be stored under a domain name. Outgoing instances
 * obtain their id from a GetIdRequest fired on the session, while StoreResourceMsg$Assembler
 * supplies the id it read from the stream. The constructor asserts that the domain name and
 * descriptor are non-null, and both are final. accept passes the message to a
 * StoreResourceMsg$Handler, and loadClass serves the assembler's lazy class lookup.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

public class StoreResourceMsg extends ManagerMsg {
   private final String domainName;
   private final ResourceDescriptor descriptor;
   /**
    * Package-visible cache written by StoreResourceMsg$Assembler.getMessageClass; it stays null
    * until that method is first called.
    */
   static Class storeResourceMsgClass;
   private static final String[] strings = new String[]{decrypt(toPaddedChars("")), decrypt(toPaddedChars(""))};

   public static StoreResourceMsg createOutgoing(SessionContext sessionContext, String domainName, ResourceDescriptor descriptor) {
      GetIdRequest getId = new GetIdRequest(sessionContext);
      // The id request runs before construction, so a failure in fire() means no message is
      // created.
      return new StoreResourceMsg(sessionContext, getId.fire().getId(), domainName, descriptor);
   }

   public StoreResourceMsg(SessionContext sessionContext, long id, String domainName, ResourceDescriptor descriptor) {
      super(sessionContext, id);
      Assert.notNull(domainName);
      this.domainName = domainName;
      Assert.notNull(descriptor);
      this.descriptor = descriptor;
   }

   public String getDomainName() {
      return this.domainName;
   }

   public ResourceDescriptor getDescriptor() {
      return this.descriptor;
   }

   public String getName() {
      return strings[0];
   }

   public String getParametersString() {
      // The result is strings[1] followed by the id; for id 7 the result ends in "7".
      return (new StringBuffer()).append(strings[1]).append(this.id).toString();
   }

   /**
    * Any handler that does not implement StoreResourceMsg$Handler fails the cast with
    * ClassCastException.
    */
   protected void accept(EventHandler handler) {
      ((StoreResourceMsg$Handler)handler).handle(this);
   }

   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         // Wraps ClassNotFoundException as NoClassDefFoundError, keeping the cause.
         throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
      }
   }

   private static char[] toPaddedChars(String s) {
      char[] arr = s.toCharArray();
      if (arr.length == 1) {
         arr[0] = (char)(arr[0] ^ 54);
      }

      return arr;
   }

   // XOR-decodes an obfuscated string
   private static String decrypt(char[] data) {
      int i = 0;

      for(int length = data.length; i < length; ++i) {
         int xor;
         // Index modulo 5 picks among 53, 32, 22, 110 and 54. The default case is unreachable for
         // non-negative i.
         switch(i % 5) {
         case 0:
            xor = 53;
            break;
         case 1:
            xor = 32;
            break;
         case 2:
            xor = 22;
            break;
         case 3:
            xor = 110;
            break;
         case 4:
            xor = 54;
            break;
         default:
            throw new IllegalStateException("Never get here");
         }

         data[i] ^= xor;
      }

      return (new String(data)).intern();
   }
}
