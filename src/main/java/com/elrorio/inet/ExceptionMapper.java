/*
 * Turns an unexpected packet into a TransferException. When the actual packet's class is exactly
 * the class named by className, it is treated as a LocalizedMessage and passed with its message to
 * ExceptionFactory. Every other packet yields a MismatchException that holds both the expected and
 * actual packets.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ExceptionFactory;
import com.elrorio.inet.session.MismatchException;
import com.elrorio.inet.session.Packet;
import com.elrorio.inet.session.TransferException;

/**
 * Builds the exception for an unexpected packet.
 */
public class ExceptionMapper extends RenameCommand2 {

  static Class eventClass; private static final String className = decodeString(decodeChars(""));

  protected TransferException createFailure(Packet expected, Packet actual) {
    // equals on getClass matches the exact class only, so a subclass of the loaded class falls
    // through to MismatchException. The class is loaded on first use and cached in eventClass.
    if (actual.getClass().equals(eventClass == null ? (eventClass = loadEventClass(className)) : eventClass)) {
      // The cast requires the named class to be a LocalizedMessage; otherwise it throws
      // ClassCastException.
      LocalizedMessage lm = (LocalizedMessage) actual;
      return ExceptionFactory.exceptionForCode(lm, lm.getMessage());
    }
    return new MismatchException(expected, actual);
  }
  static Class loadEventClass(String s) {
      // A missing class surfaces as NoClassDefFoundError, with the original exception as its
      // cause.
      try { return Class.forName(s); }
      catch (ClassNotFoundException cnfe) { throw (NoClassDefFoundError) new java.lang.NoClassDefFoundError().initCause(cnfe); }
  }
  private static char[] decodeChars(String s) {
      char[] chars = s.toCharArray();
      // Only one-character input gets this extra XOR.
      if(chars.length == 1)
          chars[0] ^= '\u0060';
      return chars;
  }

  private static String decodeString(char[] obfdString) {
      char[] c = obfdString;
      int i = 0;
      // The key cycles every five characters by index mod 5. For example, index 4 uses key 96.
      for(int j = c.length; j > i; i++) {
          int key;
          switch (i % 5) {
              case 0: key = 50; break;
              case 1: key = 113; break;
              case 2: key = 57; break;
              case 3: key = 48; break;
              default: key = 96; break;
          }
          c[i] ^= key;
      }

      return new String(c).intern();
  }


}
