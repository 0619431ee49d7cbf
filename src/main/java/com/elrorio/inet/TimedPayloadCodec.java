/*
 * Body codec for message type 105. It writes a ValueEvent as its timestamp through LongCodec
 * followed by its attributes through EventCodec. Reading takes the same two parts in that order
 * and builds a new ValueEvent bound to the session context. getPayloadClasses returns a fresh
 * one-element array on each call, with the class loaded by name once and cached in cachedClass.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A {@link BodyCodec} implementation used to read and write
 * {@link ValueEvent} messages, made of a timestamp and a
 * {@link FileAttributes} instance.
 */
public class TimedPayloadCodec implements BodyCodec {

   public int getTypeId() {
      // The fixed type id that ties this body format to type 105.
      return 105;
   }

   public Class[] getPayloadClasses() {
      return new Class[] {
         cachedClass == null ? (cachedClass = loadClass(strings)) : cachedClass
      };
   }

   public void writeBody(TimedMessage message, OutputStream output) throws IOException {
      // A message that is not a ValueEvent fails this cast with a ClassCastException.
      ValueEvent event = (ValueEvent) message;
      LongCodec.writeLong(event.getTimestamp(), output);
      EventCodec.write(event.getData(), output);
   }

   public TimedMessage readBody(SessionContext context, InputStream input) throws IOException {
      // The read order must match writeBody: the timestamp first, then the attributes.
      long timestamp = LongCodec.readLong(input);
      FileAttributes attributes = EventCodec.read(input);
      return new ValueEvent(context, timestamp, attributes);
   }

   /**
    * A missing class becomes a NoClassDefFoundError with the original exception as its cause;
    * cachedClass stays null, so a later call tries again.
    */
   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }
   static Class cachedClass;
   private static final String strings = xorDecode(toXorChars(""));

   /**
    * Only a one-character input gets this extra XOR with 0x4f before xorDecode.
    */
   private static char[] toXorChars(String str) {
      char[] chars = str.toCharArray();
      if (chars.length == 1) {
         char next = (char) (chars[0] ^ 0x4f);
         chars[0] = next;
      }
      return chars;
   }

   // Removes the repeating five-value XOR mask from the string.
   private static String xorDecode(char[] chars) {
      // For example, index 7 (7 % 5 = 2) is XORed with 5 and index 4 with 79.
      for (int i = 0, len = chars.length; i < len; i++) {
         int mask;
         switch (i % 5) {
            case 0:
               mask = 77;
               break;

            case 1:
               mask = 114;
               break;

            case 2:
               mask = 5;
               break;

            case 3:
               mask = 13;
               break;

            default:
               mask = 79;
               break;
         }
         chars[i] ^= mask;
      }
      return new String(chars).intern();
   }

}
