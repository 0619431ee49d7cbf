/*
 * Base for a task that runs a request and reply exchange over a SecureConnection for a host, using
 * given Credentials. The three inputs come from setters or are copied from another task, and
 * validate requires all three to be set. onStart resets progress state and registers three message
 * types on the stream. readResponse then pulls messages, collecting text notices into the
 * description, and checkResponse turns any reply other than success into an exception. onError
 * records a failure, and onDone sets the done flag from whether a failure was recorded.
 */
package com.elrorio.inet;

import com.elrorio.inet.hostkey.Credentials;
import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;

import java.io.IOException;

public abstract class AbstractSessionTask extends AbstractTask implements Job {
   protected Credentials connection;
   protected String host;
   protected SecureConnection stream;
   protected boolean done;
   protected String message;
   protected Throwable error;
   /**
    * Classes for message types 51 to 53. Each is loaded by name on the first onStart and then
    * reused by every later instance, because the fields are static.
    */
   static Class cachedClassA;
   static Class cachedClassB;
   static Class cachedClassC;
   /**
    * Index 0 holds the validate message, indexes 1 to 3 the class names loaded in onStart, and
    * index 4 the prefix for unexpected replies.
    */
   private static final String[] MESSAGES = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

   protected AbstractSessionTask() {
   }

   /**
    * Copies only the three inputs. done, message and error keep their defaults until onStart runs.
    */
   protected AbstractSessionTask(AbstractSessionTask other) {
      this.connection = other.connection;
      this.host = other.host;
      this.stream = other.stream;
   }

   public Credentials getContext() {
      return this.connection;
   }

   public void setContext(Credentials connection) {
      this.connection = connection;
   }

   public String getName2() {
      return this.host;
   }

   public void setName(String host) {
      Assert.isValidString(host);
      this.host = host;
   }

   public SecureConnection getResult() {
      return null;
   }

   public void setResult(SecureConnection stream) {
      Assert.notNull(stream);
      this.stream = stream;
   }

   /**
    * Returns done, which onStart clears and onDone sets to true only when no error was recorded.
    */
   public boolean isRunning() {
      return this.done;
   }

   /**
    * True once credentials, host and stream are all set. validate turns a false result into a
    * failed state assertion.
    */
   public boolean isDone2() {
      return this.connection != null && this.host != null && this.stream != null;
   }

   public String getDescription() {
      return this.message;
   }

   public Throwable getError() {
      return this.error;
   }

   public abstract Object clone();

   protected void validate() {
      Assert.isValidState(this.isDone2(), MESSAGES[0]);
   }

   protected void onStart() {
      super.onStart();
      this.done = false;
      this.message = "";
      // Dereferences stream, so setResult or the copy constructor must have supplied it before
      // onStart.
      this.stream.registerMessageType(51, cachedClassA == null ? (cachedClassA = loadClass(MESSAGES[3])) : cachedClassA);
      this.stream.registerMessageType(52, cachedClassB == null ? (cachedClassB = loadClass(MESSAGES[2])) : cachedClassB);
      this.stream.registerMessageType(53, cachedClassC == null ? (cachedClassC = loadClass(MESSAGES[1])) : cachedClassC);
      this.error = null;
   }

   protected void onDone() {
      super.onDone();
      this.done = this.error == null;
   }

   protected void onError(Throwable error) {
      this.error = error;
   }

   protected Message readResponse() throws IOException {
      Message response;
      // Retries null receives and appends each text notice to message, so the loop returns only
      // the first message of any other kind.
      do {
         response = this.stream.receive();
         if (response instanceof LocalizedTextMessage) {
            this.message = this.message + ((LocalizedTextMessage)response).getMessage();
         }
      } while(response == null || response instanceof LocalizedTextMessage);

      return response;
   }

   protected void checkResponse(Message response) throws ChainedIOException {
      // A null response fails both type tests and is reported through the generic
      // ChainedIOException, with "null" appended to the prefix.
      if (!(response instanceof SuccessMessage)) {
         if (response instanceof AuthFailureMessage) {
            throw new AuthenticationInfo((AuthFailureMessage)response);
         } else {
            throw new ChainedIOException(MESSAGES[4] + response);
         }
      }
   }

   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         // Rethrows as an Error that carries the original exception as its cause.
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
      }
   }

   private static char[] toChars(String text) {
      // XORs the text with a fixed value only when it is one character long. Longer text passes to
      // decode unchanged.
      char[] chars = text.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 45);
      }

      return chars;
   }

   // Reverses the XOR masking applied to the string constants.
   private static String decode(char[] chars) {
      // XORs each char with one of five masks, chosen by index mod 5. The result is then interned,
      // so equal constants share one instance.
      int length = chars.length;

      for(int index = 0; length > index; ++index) {
         char current = chars[index];
         char mask;
         switch(index % 5) {
         case 0:
            mask = 19;
            break;
         case 1:
            mask = 44;
            break;
         case 2:
            mask = '?';
            break;
         case 3:
            mask = 'p';
            break;
         default:
            mask = '-';
         }

         chars[index] = (char)(current ^ mask);
      }

      return (new String(chars)).intern();
   }
}
