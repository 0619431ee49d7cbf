/*
 * Serializes SyncServerStateMsg under message type 29. Unlike the other assemblers, store writes
 * the ManagerConfiguration first through XmlObjectAssembler and then the substitution string
 * through ByteBlock. restore reads them in the same order. Here strings[1], not strings[0], is the
 * class name for loadClass, and strings[0] is the ByteBlock argument, so the indices must stay
 * matched with SyncServerStateMsg's own use.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SyncServerStateMsg$Assembler implements ManagerMsgAssembler {
   public int getMessageType() {
      return 29;
   }

   private static final String[] strings = new String[]{decrypt(toPaddedChars("")), decrypt(toPaddedChars(""))};
   public Class getMessageClass() {
      // Caches the loaded class in SyncServerStateMsg.syncServerStateMsgClass, so Class.forName
      // runs only on the first call.
      return SyncServerStateMsg.syncServerStateMsgClass == null ? (SyncServerStateMsg.syncServerStateMsgClass = SyncServerStateMsg.loadClass(strings[1])) : SyncServerStateMsg.syncServerStateMsgClass;
   }

   public void store(ManagerMsg msg, OutputStream output) throws IOException {
      SyncServerStateMsg realMsg = (SyncServerStateMsg)msg;
      XmlObjectAssembler.store(realMsg.getManagerConfiguration(), output);
      // The substitution goes after the configuration, matching the read order in restore.
      ByteBlock.writeString(realMsg.getSubstitution(), strings[0], output);
   }

   public ManagerMsg restore(SessionContext sessionContext, long id, InputStream input) throws IOException {
      // The cast fails with ClassCastException if the first stream item is not a
      // ManagerConfiguration.
      ManagerConfiguration managerConfig = (ManagerConfiguration)XmlObjectAssembler.restore(input);
      String subs = ByteBlock.readString(input, strings[0]);
      return new SyncServerStateMsg(sessionContext, id, managerConfig, subs);
   }

   private static char[] toPaddedChars(String s) {
      char[] arr = s.toCharArray();
      if (arr.length == 1) {
         // Only one-character input is changed here (XOR 43) before decrypt applies 106 to index
         // 0.
         arr[0] = (char)(arr[0] ^ 43);
      }

      return arr;
   }

   // XOR-decodes an obfuscated string
   private static String decrypt(char[] data) {
      int i = 0;

      for(int length = data.length; i < length; ++i) {
         int xor;
         // Five keys rotate by index: 106, 36, 92, 93 and 43, with index 5 reusing 106.
         switch(i % 5) {
         case 0:
            xor = 106;
            break;
         case 1:
            xor = 36;
            break;
         case 2:
            xor = 92;
            break;
         case 3:
            xor = 93;
            break;
         case 4:
            xor = 43;
            break;
         default:
            throw new IllegalStateException("Never get here");
         }

         data[i] ^= xor;
      }

      return (new String(data)).intern();
   }
}
