/*
 * Serializes StoreResourceMsg under message type 60. store writes the domain name with ByteBlock
 * and then the ResourceDescriptor with XmlObjectAssembler. restore reads them back in that order
 * and casts the second item to ResourceDescriptor, so the stream must have been produced by store.
 * The message class is resolved through StoreResourceMsg.loadClass and cached in a static field of
 * that class.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreResourceMsg$Assembler implements ManagerMsgAssembler {
   public int getMessageType() {
      return 60;
   }

   /**
    * strings[0] names the class to load, and strings[1] is the extra argument given to ByteBlock's
    * string read and write.
    */
   private static final String[] strings = new String[]{decrypt(toPaddedChars("")), decrypt(toPaddedChars(""))};
   public Class getMessageClass() {
      // Only the first call loads the class; after that the value stored in
      // StoreResourceMsg.storeResourceMsgClass is returned.
      return StoreResourceMsg.storeResourceMsgClass == null ? (StoreResourceMsg.storeResourceMsgClass = StoreResourceMsg.loadClass(strings[0])) : StoreResourceMsg.storeResourceMsgClass;
   }

   public void store(ManagerMsg msg, OutputStream output) throws IOException {
      StoreResourceMsg realMsg = (StoreResourceMsg)msg;
      ByteBlock.writeString(realMsg.getDomainName(), strings[1], output);
      XmlObjectAssembler.store(realMsg.getDescriptor(), output);
   }

   public ManagerMsg restore(SessionContext sessionContext, long id, InputStream input) throws IOException {
      String domainName = ByteBlock.readString(input, strings[1]);
      // A stream item of any other type makes this cast throw ClassCastException.
      ResourceDescriptor descriptor = (ResourceDescriptor)XmlObjectAssembler.restore(input);
      return new StoreResourceMsg(sessionContext, id, domainName, descriptor);
   }

   private static char[] toPaddedChars(String s) {
      char[] arr = s.toCharArray();
      // A single character is XORed with 1 here and then with 88 at index 0 in decrypt.
      if (arr.length == 1) {
         arr[0] = (char)(arr[0] ^ 1);
      }

      return arr;
   }

   // XOR-decodes an obfuscated string
   private static String decrypt(char[] data) {
      int i = 0;

      for(int length = data.length; i < length; ++i) {
         int xor;
         // Keys cycle every five characters: 88, 72, 123, 70 and 1, so a sixth character uses 88
         // again.
         switch(i % 5) {
         case 0:
            xor = 88;
            break;
         case 1:
            xor = 72;
            break;
         case 2:
            xor = 123;
            break;
         case 3:
            xor = 70;
            break;
         case 4:
            xor = 1;
            break;
         default:
            throw new IllegalStateException("Never get here");
         }

         data[i] ^= xor;
      }

      return (new String(data)).intern();
   }
}
