/*
 * Exception with a no-argument constructor, a message constructor and a cause constructor, each
 * passed on to WrappedException.
 */
package com.elrorio.inet;

public class ClientException extends WrappedException {
   public ClientException() {
   }

   public ClientException(String message) {
      super(message);
   }

   public ClientException(Exception cause) {
      super(cause);
   }
}
