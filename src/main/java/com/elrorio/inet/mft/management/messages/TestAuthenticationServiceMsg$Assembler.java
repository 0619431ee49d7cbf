/*
 * Serializes TestAuthenticationServiceMsg under message type 120. store writes three items in a
 * fixed order: the ServiceDescriptor through XmlObjectAssembler, then the login, then the
 * password, both through ByteBlock with strings[1]. restore reads them in that order, so swapping
 * the two string writes would swap login and password on the receiving side without any error. The
 * message class is loaded through strings[0] and cached on the message class.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TestAuthenticationServiceMsg$Assembler implements ManagerMsgAssembler {
   public int getMessageType() {
      return 120;
   }

   /**
    * strings[0] is the class name for loadClass; strings[1] is passed with both string fields.
    */
   private static final String[] strings = new String[]{decrypt(toPaddedChars("")), decrypt(toPaddedChars(""))};
   public Class getMessageClass() {
      // The first call stores the result in
      // TestAuthenticationServiceMsg.testAuthenticationServiceMsgClass, and later calls return
      // that cached value.
      return TestAuthenticationServiceMsg.testAuthenticationServiceMsgClass == null ? (TestAuthenticationServiceMsg.testAuthenticationServiceMsgClass = TestAuthenticationServiceMsg.loadClass(strings[0])) : TestAuthenticationServiceMsg.testAuthenticationServiceMsgClass;
   }

   public void store(ManagerMsg msg, OutputStream output) throws IOException {
      TestAuthenticationServiceMsg realMsg = (TestAuthenticationServiceMsg)msg;
      XmlObjectAssembler.store(realMsg.getDescriptor(), output);
      ByteBlock.writeString(realMsg.getLogin(), strings[1], output);
      // The password is written last and must be read last in restore.
      ByteBlock.writeString(realMsg.getPassword(), strings[1], output);
   }

   public ManagerMsg restore(SessionContext sessionContext, long id, InputStream input) throws IOException {
      // The cast throws ClassCastException when the first stream item is not a ServiceDescriptor.
      ServiceDescriptor descriptor = (ServiceDescriptor)XmlObjectAssembler.restore(input);
      String login = ByteBlock.readString(input, strings[1]);
      String password = ByteBlock.readString(input, strings[1]);
      return new TestAuthenticationServiceMsg(sessionContext, id, descriptor, login, password);
   }

   private static char[] toPaddedChars(String s) {
      char[] arr = s.toCharArray();
      if (arr.length == 1) {
         // One-character input gets XOR 123 here and then XOR 53 at index 0 in decrypt.
         arr[0] = (char)(arr[0] ^ 123);
      }

      return arr;
   }

   // XOR-decodes an obfuscated string
   private static String decrypt(char[] data) {
      int i = 0;

      for(int length = data.length; i < length; ++i) {
         int xor;
         // Keys rotate every five characters: 53, 52, 121, 56 and 123, so index 5 uses 53 again.
         switch(i % 5) {
         case 0:
            xor = 53;
            break;
         case 1:
            xor = 52;
            break;
         case 2:
            xor = 121;
            break;
         case 3:
            xor = 56;
            break;
         case 4:
            xor = 123;
            break;
         default:
            throw new IllegalStateException("Never get here");
         }

         data[i] ^= xor;
      }

      return (new String(data)).intern();
   }
}
