/*
 * Converts StoreReportMsg objects to and from a byte stream under message type 102. store writes
 * the domain name through ByteBlock and then the report through XmlObjectAssembler. restore reads
 * the same two items in the same order and builds a new message with the given session and id, so
 * a change to the order in one method must be made in the other as well.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreReportMsg$Assembler implements ManagerMsgAssembler {
   public int getMessageType() {
      return 102;
   }

   /**
    * Both entries are computed once when the class loads. strings[0] is the class name handed to
    * loadClass, and strings[1] is the second argument of both ByteBlock calls here.
    */
   private static final String[] strings = new String[]{decrypt(toPaddedChars("")), decrypt(toPaddedChars(""))};
   public Class getMessageClass() {
      // The loaded class is cached in StoreReportMsg's package-visible static field, so only the
      // first call reaches Class.forName and later calls return the cached object.
      return StoreReportMsg.storeReportMsgClass == null ? (StoreReportMsg.storeReportMsgClass = StoreReportMsg.loadClass(strings[0])) : StoreReportMsg.storeReportMsgClass;
   }

   public void store(ManagerMsg msg, OutputStream output) throws IOException {
      StoreReportMsg realMsg = (StoreReportMsg)msg;
      // The domain name is written first because restore reads it first.
      ByteBlock.writeString(realMsg.getDomainName(), strings[1], output);
      XmlObjectAssembler.store(realMsg.getReport(), output);
   }

   public ManagerMsg restore(SessionContext sessionContext, long id, InputStream input) throws IOException {
      String domainName = ByteBlock.readString(input, strings[1]);
      Report report = (Report)XmlObjectAssembler.restore(input);
      return new StoreReportMsg(sessionContext, id, domainName, report);
   }

   private static char[] toPaddedChars(String s) {
      char[] arr = s.toCharArray();
      if (arr.length == 1) {
         arr[0] = (char)(arr[0] ^ 24);
      }

      return arr;
   }

   // XOR-decodes an obfuscated string
   private static String decrypt(char[] data) {
      int i = 0;

      for(int length = data.length; i < length; ++i) {
         int xor;
         // The key is chosen by index modulo 5: indices 0 to 4 use 52, 96, 96, 100 and 24, and
         // index 5 wraps back to 52. The default branch cannot run because i never goes negative.
         switch(i % 5) {
         case 0:
            xor = 52;
            break;
         case 1:
            xor = 96;
            break;
         case 2:
            xor = 96;
            break;
         case 3:
            xor = 100;
            break;
         case 4:
            xor = 24;
            break;
         default:
            throw new IllegalStateException("Never get here");
         }

         data[i] ^= xor;
      }

      return (new String(data)).intern();
   }
}
