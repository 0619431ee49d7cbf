/*
 * Answers an authentication request event for a session. A banner goes out first; then
 * password-style CredentialCommand and public-key EncryptedEvent requests go to separate handlers,
 * and any other event type gets the failure list. Each handler dispatches side events and checks
 * keys through loadKeys, then either completes authentication or sends message code 11, and
 * failures reply through notifyAndSend. Both handlers mark the request handled in a finally block,
 * so the dispatcher sees it consumed even when an exception escapes. String tables are built once
 * at class initialization by the two char helpers.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;

public class AuthEventHandler extends AuthHandlerBase {
  /**
   * Filled in the static block, which runs after the strings initializer above it, so strings[1]
   * already exists when it is reused as the second entry.
   */
  private static final String[] failureMessages;
  private static final String[] strings = new String[]{
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
  };

  static {
    failureMessages = new String[]{fromXorChars(toXorChars("")), strings[1]};
  }

  /**
   * Only a one-character input has its char flipped with a fixed key; any other length comes back
   * as a plain char array of the same characters.
   */
  private static char[] toXorChars(String s) {
    char[] raC = s.toCharArray();
    if (raC.length == 1) {
      raC[0] = (char) (raC[0] ^ 0x53);
    }
    return raC;
  }

  /**
   * Each char is XORed with a key picked by its position modulo 5, so the keys repeat every five
   * chars; for example position 7 gives j=2 and key 4. The result is interned, so equal table
   * entries share one String instance.
   */
  private static String fromXorChars(char[] raC) {
    for (int i = 0, l = raC.length; i < l; i++) {
      int j = i % 5;
      int k = 0;
      switch (j) {
        case 0:
          k = 95;
          break;
        case 1:
          k = 106;
          break;
        case 2:
          k = 4;
          break;
        case 3:
          k = 94;
          break;
        default:
          k = 83;
      }
      raC[i] = (char) (raC[i] ^ k);
    }
    return new String(raC).intern();
  }

  public AuthEventHandler(String secondary) {
    super(secondary);
  }

  public void onTransfer(BinaryParamCommand event) {
    SessionContext sessionContext = event.getSession();
    // The banner is sent before the type check, so even an unsupported event type receives it
    // before the failure list.
    sendBanner(sessionContext);
    if (event instanceof CredentialCommand) {
      handlePasswordAuth((CredentialCommand)event);
    } else if (event instanceof EncryptedEvent) {
      handlePublicKeyAuth((EncryptedEvent)event);
    } else {
      sendList(sessionContext, failureMessages, false);
    }
    event.setHandled();
  }

  private void handlePasswordAuth(CredentialCommand authRequest) {
    String serverVersion;
    SessionContext context = authRequest.getSession();
    String username = authRequest.getFirstString();
    String serverId = authRequest.getUser();
    try {
      if (authRequest.getPassword() != null) {
        notifyAndSend(context, username, failureMessages);
      } else {
        // The ValueEvent2 is dispatched before loadKeys, and loadKeys gets a null key here, so
        // this check rests on the username and the value from getUser alone.
        ValueEvent2 event = new ValueEvent2(context, username, serverId);
        event.dispatch();
        if (loadKeys(context, username, serverId, null)) {
          serverVersion = authRequest.getSecondString();
          completeAuthentication(context, username, serverVersion);
        } else {
          sendMessage(context, 11, strings[2]);
        }
      }
    } catch (Exception error) {
      // Any exception from dispatch or key loading becomes the failure-list reply, so the client
      // always gets an answer on this path.
      notifyAndSend(context, username, failureMessages);
    } finally {
      authRequest.setHandled();
    }

  }

  private void handlePublicKeyAuth(EncryptedEvent authRequest) {
    String serverVersion;
    SessionContext context = authRequest.getSession();
    String username = authRequest.getFirstString();
    String serverId = authRequest.getSecondString();
    try {
      // The public key comes from dispatching a PublicKeyResponse built from the primary text and
      // the secondary bytes; a failure there lands in one of the catch blocks below.
      PublicKey key = new PublicKeyResponse(context, authRequest.getPrimaryText(), authRequest.getSecondary()).dispatch().getPublicKey();
      new KeyEvent2(context, username, key).dispatch();
      // Without a tertiary value no message is built or checked; removeKey sends a KeyMaterial
      // packet instead.
      if (authRequest.getTertiary() == null) {
        removeKey(context, authRequest);
      } else {
        byte[] raw = buildAuthMessage(context, username, serverId, authRequest.getPrimary(), authRequest.getSecondary());
        // The built bytes, the tertiary value and the resolved key go together into a
        // KeyExchangeEvent; only after its dispatch returns is loadKeys consulted with the key.
        new KeyExchangeEvent(context, raw, authRequest.getTertiary(), key).dispatch();
        if (loadKeys(context, username, null, key)) {
          serverVersion = authRequest.getSecondString();
          completeAuthentication(context, username, serverVersion);
        } else {
          sendMessage(context, 11, strings[2]);
        }
      }
    } catch (HandleException e) {
      // A HandleException gets the failure list, while any other Throwable gets message code 11,
      // so the reply depends on which kind of error was raised.
      notifyAndSend(context, username, failureMessages);
    } catch (Throwable e) {
      sendMessage(context, 11, strings[2]);
    } finally {
      authRequest.setHandled();
    }
  }

  // Builds the data that the client's signature has to cover
  private byte[] buildAuthMessage(SessionContext context, String username, String serverId, byte[] primary, byte[] secondary) throws Exception {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    // Fields are written in a fixed order: the session bytes from ByteResultEvent, the byte 50,
    // username, serverId, strings[1], a true flag, then primary and secondary. Reordering any of
    // them changes the bytes that are checked.
    ByteBlock.writeBytes(new ByteResultEvent(context).dispatchChecked().getData(), buffer);
    UnsignedByte.write(50, buffer);
    ByteBlock.writeString(username, strings[0], buffer);
    ByteBlock.writeString(serverId, strings[0], buffer);
    ByteBlock.writeString(strings[1], strings[0], buffer);
    BooleanField2.writeBit(true, buffer);
    ByteBlock.writeBytes(primary, buffer);
    ByteBlock.writeBytes(secondary, buffer);
    byte[] raw = buffer.toByteArray();
    return raw;
  }

  private void removeKey(SessionContext context, EncryptedEvent authRequest) {
    // Locking the context keeps this packet send from interleaving with other code that
    // synchronizes on the same session context.
    synchronized (context) {
      KeyMaterial.create(context, authRequest.getPrimaryText(), authRequest.getSecondary()).toPacket().send();
    }
  }
}
