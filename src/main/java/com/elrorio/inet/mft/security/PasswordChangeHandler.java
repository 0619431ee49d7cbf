/*
 * Handles a client's password-change message for a domain. On handshake, the handler binds itself
 * to the client for a message class that it loads by name. handle34 then looks up the account by
 * the message key, checks the qualifier and the change-allowed flag, and runs the new password
 * through a PasswordChangeEvent before storing it. A successful change is saved through
 * AccountUpdateRequest, announced with UserPasswordChangedEvent and marked handled. Each rejection
 * is reported by setting a failure on the message rather than by throwing. The loaded handler
 * class is cached in a static field that all instances share.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.SessionEventHandler6;
import com.elrorio.inet.InvalidCurrentPasswordFailure;
import com.elrorio.inet.PasswordChangeFailure;
import com.elrorio.inet.PasswordChangeNotAllowedFailure;
import com.elrorio.inet.PasswordComplexityFailure;
import com.elrorio.inet.PasswordHistoryFailure;
import com.elrorio.inet.mft.PasswordChangeEvent;
import com.elrorio.inet.mft.PasswordComplexityException;
import com.elrorio.inet.mft.PasswordHistoryException;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountUpdateRequest;
import com.elrorio.inet.mft.datastore.AccountEvent;
import com.elrorio.inet.mft.transport.events.UserPasswordChangedEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

public class PasswordChangeHandler
    implements SessionEventHandler, SessionEventHandler6 {

  private final Domain server;
  static Class handlerClass;
  /**
   * The class name is built once, at class initialisation, by passing the literal through
   * toXorChars and then decryptString; handle loads the class with this name.
   */
  private static final String eventClassName = decryptString(toXorChars(""));

  public PasswordChangeHandler(Domain server) {
    Assert.notNull(server);
    this.server = server;
  }

  public void handle(ContextEvent2 handshakingEvent) {
    // The class is loaded on the first handshake and cached in handlerClass; if the class is
    // missing, loadClass raises NoClassDefFoundError here.
    handshakingEvent.getClient().bind(handlerClass != null ? handlerClass : (handlerClass = loadClass(eventClassName)), this);
  }

  public void handle34(MessageEvent accountPasswordChangeEvent) {
    // The account is resolved from the message key through an AccountEvent; a null account ends
    // the call with a generic PasswordChangeFailure.
    Account account = (new AccountEvent(server, accountPasswordChangeEvent.getKey())).fire().getAccount();
    if (account == null) {
      accountPasswordChangeEvent.setFailure(new PasswordChangeFailure());
      return;
    }
    // Only a qualified message has its qualifier checked with account.accepts; an unqualified
    // message skips this step.
    if (accountPasswordChangeEvent.isQualified() && !account.accepts(accountPasswordChangeEvent.getQualifier().toCharArray())) {
      accountPasswordChangeEvent.setFailure(new InvalidCurrentPasswordFailure());
      return;
    }
    // The change-allowed flag is consulted only when the message is visible.
    if (accountPasswordChangeEvent.isVisible() && !account.getPasswordChangingAllowed()) {
      accountPasswordChangeEvent.setFailure(new PasswordChangeNotAllowedFailure());
      return;
    }
    char password[] = accountPasswordChangeEvent.getValue().toCharArray();
    try {
      (new PasswordChangeEvent(server, account, password)).changePassword();
      account.setPassword(password);
      (new AccountUpdateRequest(server, account)).dispatch();
      (new UserPasswordChangedEvent(server, account, accountPasswordChangeEvent.getValue())).fire();
      accountPasswordChangeEvent.setHandled();
    } catch (PasswordComplexityException fpe) {
      accountPasswordChangeEvent.setFailure(new PasswordComplexityFailure(fpe.getMinPasswordLength(), fpe.isUppercaseRequired(), fpe.isLowercaseRequired(), fpe.isNumericRequired(), fpe.isNonAlphaNumericRequired()));
    } catch (PasswordHistoryException e) {
      accountPasswordChangeEvent.setFailure(new PasswordHistoryFailure(e.getCode()));
    } catch (Exception e) {
      accountPasswordChangeEvent.setFailure(new PasswordChangeFailure());
    }
  }

  /**
   * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError that keeps the cause, so
   * callers can use this method inside expressions without a try block.
   */
  static Class loadClass(String name) {
    Class clazz;
    try {
      clazz = Class.forName(name);
    } catch (ClassNotFoundException cnfe) {
      throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(cnfe);
    }
    return clazz;
  }

  /**
   * Only one-character strings are changed here, by XOR with 'd'; longer inputs reach
   * decryptString unchanged.
   */
  private static char[] toXorChars(String in) {
    char result[] = in.toCharArray();
    if (result.length == 1) {
      result[0] ^= 'd';
    }
    return result;
  }

  // each char is XORed with a key that cycles over five values
  private static String decryptString(char encChars[]) {
    for (int length = encChars.length, i = 0; i < length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 23;
          break;
        case 1:
          key = 57;
          break;
        case 2:
          key = 81;
          break;
        case 3:
          key = 53;
          break;
        default:
          key = 100;
          break;
      }
      encChars[i] ^= key;
    }

    // Interning lets equal results share one String instance.
    return (new String(encChars)).intern();
  }
}
