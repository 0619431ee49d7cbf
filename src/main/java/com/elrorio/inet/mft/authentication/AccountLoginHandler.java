/*
 * Authenticates a login event by looking up the account with the event's name and checking the
 * password against it. The check then goes through an AuthenticationEvent on the same domain. The
 * constructor binds the handler to the domain under a class loaded by the name held in strings[0].
 * onEvent then marks each event handled or sets an error on it. The handlerClass cache is shared
 * by all instances and is filled on the first bind or unbind.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.Authenticator;
import com.elrorio.inet.DefaultException;
import com.elrorio.inet.DefaultProtocolException;
import com.elrorio.inet.DefaultVariant;
import com.elrorio.inet.ValueEvent2;
import com.elrorio.inet.mft.AuthenticationEvent;
import com.elrorio.inet.mft.ErrorDetails;
import com.elrorio.inet.mft.FailureException;
import com.elrorio.inet.mft.OperationException;
import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountEvent;
import com.elrorio.inet.vfs.Account;

public class AccountLoginHandler extends AbstractAuthenticationModule implements Authenticator
{
   /**
    * Cached event class, shared by every instance. It stays null until the first bindEvents or
    * unbindEvents loads it.
    */
   static Class handlerClass;

   public AccountLoginHandler(Domain domain)
   {
      super(domain);
      // Binding in the constructor means the handler receives events as soon as it is built. The
      // superclass constructor has already set domain.
      bindEvents();
   }

   public void onEvent(ValueEvent2 event)
   {
      // The account lookup is synchronous: the account is read right after fire(), and it is null
      // when nothing supplied one.
      AccountEvent accountEvent = new AccountEvent(domain, event.getName());
      accountEvent.fire();
      Account account = accountEvent.getAccount();

      char[] password = event.getValue().toCharArray();
      // A missing account and a rejected password both give the same DefaultException, so the two
      // cases are not told apart.
      if((account == null) || !account.accepts(password))
      {
         event.setError(new DefaultException());
         return;
      }

      try
      {
         AuthenticationEvent authenticationEvent = new AuthenticationEvent(domain, account, password);
         authenticationEvent.authenticate();
         // The event is marked handled only if authenticate() returns without throwing.
         event.setHandled();
      }
      catch(ErrorDetails x)
      {
         // Each failure type of the AuthenticationEvent maps to its own error type. ErrorDetails
         // gives DefaultVariant, FailureException gives DefaultProtocolException, and
         // OperationException gives DefaultException.
         event.setError(new DefaultVariant());
      }
      catch(FailureException x)
      {
         event.setError(new DefaultProtocolException());
      }
      catch(OperationException x)
      {
         event.setError(new DefaultException());
      }
   }

   public String toString() {
      return strings[1];
   }

   protected synchronized void bindEvents()
   {
      super.bindEvents();
      domain.bind(handlerClass == null?(handlerClass = loadClass(strings[0])):handlerClass, this);
   }

   protected synchronized void unbindEvents()
   {
      // Unbinding runs in the reverse order of bindEvents: this handler's own binding is removed
      // before the superclass's.
      domain.unbind(handlerClass == null?(handlerClass = loadClass(strings[0])):handlerClass, this);
      super.unbindEvents();
   }

   static Class loadClass(String className)
   {
      Class clazz;
      try
      {
         clazz = Class.forName(className);
      }
      catch(ClassNotFoundException x)
      {
         // The checked ClassNotFoundException becomes a NoClassDefFoundError with the original
         // kept as its cause, so callers need no throws clause.
         throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(x);
      }
      return clazz;
   }

   /**
    * Only a one-character input is changed here, XORed with the same value used for every fifth
    * position in xorToString.
    */
   private static char[] toXorChars(String xorCharsString) {
      char[] charArray = xorCharsString.toCharArray();
      if(charArray.length == 1)
      {
         charArray[0] ^= 4;
      }

      return charArray;
   }

   /**
    * XORs each char in place with a key picked by its index mod 5, then interns the new String.
    */
   private static String xorToString(char[] xorChars) {
      char[] result = xorChars;
      int length = xorChars.length;


      for(int i = 0; i < length; ++i)
      {
         switch(i % 5)
         {
         case 0:
            result[i] = (char)(result[i] ^ 69);
            break;
         case 1:
            result[i] = (char)(result[i] ^ 118);
            break;
         case 2:
            result[i] = (char)(result[i] ^ 68);
            break;
         case 3:
            result[i] = (char)(result[i] ^ 17);
            break;
         default:
            result[i] = (char)(result[i] ^ 4);
         }
      }

      return (new String(result)).intern();
   }

   private static final String[] strings =
      new String[]{
         xorToString(toXorChars("")),
         xorToString(toXorChars(""))};

}
