/*
 * Message carrying a ServiceDescriptor plus a login and password. createOutgoing asks the session
 * for a new id through GetIdRequest before building the message. The assembler uses the
 * constructor directly with a stream-supplied id. The constructor asserts all three values are
 * non-null, and they are final afterwards. accept hands the message to a
 * TestAuthenticationServiceMsg$Handler, and getParametersString includes only the id, so neither
 * the login nor the password appears in that string.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class TestAuthenticationServiceMsg extends ManagerMsg {
   private final ServiceDescriptor descriptor;
   private final String login;
   private final String password;
   /**
    * Package-visible cache set by the assembler's getMessageClass on its first call.
    */
   static Class testAuthenticationServiceMsgClass;
   private static final String[] strings = new String[]{decrypt(toPaddedChars("")), decrypt(toPaddedChars(""))};

   public static TestAuthenticationServiceMsg createOutgoing(SessionContext sessionContext, ServiceDescriptor descriptor, String login, String password) {
      GetIdRequest getId = new GetIdRequest(sessionContext);
      // fire() obtains the id from the session before the constructor's null checks run.
      return new TestAuthenticationServiceMsg(sessionContext, getId.fire().getId(), descriptor, login, password);
   }

   public TestAuthenticationServiceMsg(SessionContext sessionContext, long id, ServiceDescriptor descriptor, String login, String password) {
      super(sessionContext, id);
      Assert.notNull(descriptor);
      this.descriptor = descriptor;
      Assert.notNull(login);
      this.login = login;
      Assert.notNull(password);
      this.password = password;
   }

   public ServiceDescriptor getDescriptor() {
      return this.descriptor;
   }

   public String getLogin() {
      return this.login;
   }

   public String getPassword() {
      return this.password;
   }

   public String getName() {
      // Returns strings[1], while getParametersString uses strings[0].
      return strings[1];
   }

   public String getParametersString() {
      // Produces strings[0] followed by the id; id 3 gives strings[0] followed by "3".
      return (new StringBuffer()).append(strings[0]).append(this.id).toString();
   }

   /**
    * The cast throws ClassCastException for a handler that does not implement
    * TestAuthenticationServiceMsg$Handler.
    */
   protected void accept(EventHandler handler) {
      ((TestAuthenticationServiceMsg$Handler)handler).handle(this);
   }

   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         // Reports a missing class as NoClassDefFoundError, keeping the ClassNotFoundException as
         // its cause.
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
         // Index modulo 5 selects 102, 21, 81, 96 or 54. The default case never runs because i
         // starts at zero and only increases.
         switch(i % 5) {
         case 0:
            xor = 102;
            break;
         case 1:
            xor = 21;
            break;
         case 2:
            xor = 81;
            break;
         case 3:
            xor = 96;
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
