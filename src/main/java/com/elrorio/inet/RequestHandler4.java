package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;

public class RequestHandler4 extends AuthHandlerBase {
   private static final String[] ERRORS;
   private static final String[] MESSAGES = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars(""))};

   static {
      ERRORS = new String[]{MESSAGES[0]};
   }

   public RequestHandler4(String name) {
      super(name);
   }

   public void onTransfer(BinaryParamCommand command) {
      SessionContext session = command.getSession();
      this.sendBanner(session);
      if (command instanceof EncryptedEvent) {
         this.handleRequest((EncryptedEvent)command);
      } else {
         this.sendList(session, ERRORS, false);
      }

      command.setHandled();
   }

   private void handleRequest(EncryptedEvent event) {
      SessionContext session = event.getSession();
      String userName = event.getFirstString();
      String serviceName = event.getSecondString();

      try {
         PublicKey publicKey = (new PublicKeyResponse(session, event.getPrimaryText(), event.getSecondary())).dispatch().getPublicKey();
         (new KeyEvent2(session, userName, publicKey)).dispatch();
         if (event.getTertiary() == null) {
            this.sendResult(session, event);
         } else {
            byte[] payload = this.buildPayload(session, userName, serviceName, event.getPrimary(), event.getSecondary());
            (new KeyExchangeEvent(session, payload, event.getTertiary(), publicKey)).dispatch();
            boolean authorized = this.loadKeys(session, userName, null, publicKey);
            if (authorized) {
               this.completeAuthentication(session, userName, event.getSecondString());
            } else {
               this.sendMessage(session, 11, MESSAGES[2]);
            }
         }

         return;
      } catch (HandleException e) {
         this.notifyAndSend(session, userName, ERRORS);
      } catch (Throwable e) {
         this.sendMessage(session, 11, MESSAGES[2]);
         return;
      } finally {
         event.setHandled();
      }

   }

   private byte[] buildPayload(SessionContext session, String userName, String serviceName, byte[] algorithm, byte[] keyBlob) throws Exception {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ByteBlock.writeBytes((new ByteResultEvent(session)).dispatchChecked().getData(), out);
      UnsignedByte.write(50, out);
      ByteBlock.writeString(userName, MESSAGES[1], out);
      ByteBlock.writeString(serviceName, MESSAGES[1], out);
      ByteBlock.writeString(MESSAGES[0], MESSAGES[1], out);
      BooleanField2.writeBit(true, out);
      ByteBlock.writeBytes(algorithm, out);
      ByteBlock.writeBytes(keyBlob, out);
      return out.toByteArray();
   }

   private void sendResult(SessionContext session, EncryptedEvent event) {
      synchronized(session) {
         KeyMaterial.create(session, event.getPrimaryText(), event.getSecondary()).toPacket().send();
      }
   }

   private static char[] toChars(String text) {
      char[] chars = text.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 85);
      }

      return chars;
   }

   // Reverses the XOR masking applied to the string constants.
   private static String decode(char[] chars) {
      int length = chars.length;

      for(int index = 0; length > index; ++index) {
         char current = chars[index];
         char mask;
         switch(index % 5) {
         case 0:
            mask = 'i';
            break;
         case 1:
            mask = '\u001a';
            break;
         case 2:
            mask = '\u000b';
            break;
         case 3:
            mask = 'R';
            break;
         default:
            mask = 'U';
         }

         chars[index] = (char)(current ^ mask);
      }

      return (new String(chars)).intern();
   }
}
