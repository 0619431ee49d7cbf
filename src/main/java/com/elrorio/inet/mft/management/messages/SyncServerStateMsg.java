/*
 * Message carrying a ManagerConfiguration together with a substitution string. createOutgoing
 * fetches a new id from the session with GetIdRequest and then calls the constructor, which
 * rejects null for either value. The assembler rebuilds instances from a stream through the same
 * constructor. The fields are not final, but the shown code assigns them only in the constructor.
 * accept dispatches to a SyncServerStateMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SyncServerStateMsg extends ManagerMsg {
   private ManagerConfiguration managerConfiguration;
   private String substitution;
   /**
    * Left null until SyncServerStateMsg$Assembler.getMessageClass first fills it through
    * loadClass.
    */
   static Class syncServerStateMsgClass;
   private static final String[] strings = new String[]{decrypt(toPaddedChars("")), decrypt(toPaddedChars(""))};

   public static SyncServerStateMsg createOutgoing(SessionContext sessionContext, ManagerConfiguration config, String substitution) {
      GetIdRequest getId = new GetIdRequest(sessionContext);
      // The id is fetched before construction. If the null assertions then fail, the id has still
      // been consumed.
      long id = getId.fire().getId();
      return new SyncServerStateMsg(sessionContext, id, config, substitution);
   }

   public SyncServerStateMsg(SessionContext sessionContext, long id, ManagerConfiguration managerConfiguration, String substitution) {
      super(sessionContext, id);
      Assert.notNull(managerConfiguration);
      this.managerConfiguration = managerConfiguration;
      Assert.notNull(substitution);
      this.substitution = substitution;
   }

   public ManagerConfiguration getManagerConfiguration() {
      return this.managerConfiguration;
   }

   public String getSubstitution() {
      return this.substitution;
   }

   public String getName() {
      // Returns strings[1], the same entry the assembler passes to loadClass.
      return strings[1];
   }

   public String getParametersString() {
      // Combines strings[0] with the decimal id; for id 15 the result ends in "15".
      return (new StringBuffer()).append(strings[0]).append(this.id).toString();
   }

   /**
    * Throws ClassCastException if the handler does not implement SyncServerStateMsg$Handler.
    */
   protected void accept(EventHandler handler) {
      ((SyncServerStateMsg$Handler)handler).handle(this);
   }

   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         // Converts the checked exception into an Error with the original cause attached.
         throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
      }
   }

   private static char[] toPaddedChars(String s) {
      char[] arr = s.toCharArray();
      if (arr.length == 1) {
         arr[0] = (char)(arr[0] ^ 76);
      }

      return arr;
   }

   // XOR-decodes an obfuscated string
   private static String decrypt(char[] data) {
      int i = 0;

      for(int length = data.length; i < length; ++i) {
         int xor;
         // The cycle runs 66, 5, 54, 33, 76 over indices 0 to 4 and then starts again at 66.
         switch(i % 5) {
         case 0:
            xor = 66;
            break;
         case 1:
            xor = 5;
            break;
         case 2:
            xor = 54;
            break;
         case 3:
            xor = 33;
            break;
         case 4:
            xor = 76;
            break;
         default:
            throw new IllegalStateException("Never get here");
         }

         data[i] ^= xor;
      }

      return (new String(data)).intern();
   }
}
