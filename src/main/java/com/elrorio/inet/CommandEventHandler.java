/*
 * Codec handler that binds itself to the session on a context event and registers its single body
 * codec. The class it binds under is loaded by name the first time it is needed. When a command
 * event arrives, it replies with an EncryptedPayload2 that carries the event's timestamp as its
 * id, the number 8 and two fixed labels. It then marks the event handled.
 */
package com.elrorio.inet;

public class CommandEventHandler extends AbstractCodecHandler implements CommandEventHandler2 {
   /**
    * Shared by every instance and by every session that registers this handler.
    */
   private static final BodyCodec[] codecs = new BodyCodec[]{new Codec22()};
   static Class cachedClass;
   private static final String[] label = new String[]{decodeString(xorChars("")),
           decodeString(xorChars("")),
           decodeString(xorChars(""))};

   public void handle(ContextEvent2 e) {
      SessionContext c = e.getClient();
      // The class is looked up by name on first use and then kept in the static field; registerAll
      // runs after the bind.
      c.bind(cachedClass == null?(cachedClass = loadClass(label[2])):cachedClass, this);
      this.registerAll(c, codecs);
   }

   public void onCommandEvent(EncryptedPayload2 event) {
      // The incoming timestamp becomes the id of the reply, which ties the reply to its request.
      this.sendCommand(event.getClient(), event.getTimestamp());
      // The event is marked handled only after sendCommand returns; if sending throws, the event
      // stays unhandled.
      event.setHandled();
   }

   protected void sendCommand(SessionContext c, long id) {
      // Subclasses can override this to change the reply; the constant 8 and both labels are
      // passed through unchanged.
      new EncryptedPayload2(c, id, 8, label[1], label[0]).send();
   }

   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
      }
   }
    /**
     * Changes only input of exactly one character.
     */
    private static char[] xorChars(String value) {
        char[] scrambled = value.toCharArray();
        if(scrambled.length == 1)
            scrambled[0] = (char) (scrambled[0] ^ 21);
        return scrambled;
    }
   private static String decodeString(char[] scrambled) {
      int i = 0;
      for(int len = scrambled.length; len > i; ++i) {
         int key;
         // The key is chosen by index mod 5.
         switch(i % 5) {
            case 0:
               key = 41;
               break;
            case 1:
               key = 38;
               break;
            case 2:
               key = 87;
               break;
            case 3:
               key = 122;
               break;
            default:
               key = 21;
               break;
         }
         scrambled[i] = (char)(scrambled[i] ^ key);
      }
      return (new String(scrambled)).intern();
   }

}
