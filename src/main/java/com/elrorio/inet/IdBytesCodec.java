/*
 * Body codec with type id 16 for TextCommand messages. The body is the timestamp, written by
 * LongCodec, followed by a byte block written by ByteBlock. readBody reads the same two fields in
 * the same order and builds a TextCommand with the long as its id, so the writer and reader must
 * stay in step.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IdBytesCodec implements BodyCodec {
   /**
    * Holds the payload class after its first lookup by name.
    */
   static Class cachedClass;
    private static final String label = unscramble(scramble(""));

   public int getTypeId() {
      return 16;
   }

   public Class[] getPayloadClasses() {
      // Each call builds a new one-element array, while the class inside it is loaded only once.
      return new Class[]{cachedClass == null?(cachedClass = loadClass(label)):cachedClass};
   }

   public void writeBody(TimedMessage message, OutputStream os) throws IOException {
      // A message of any other type makes this cast throw ClassCastException.
      TextCommand ordinalEvent = (TextCommand)message;
      // The field order must match readBody: the long first, then the bytes.
      LongCodec.write(ordinalEvent.getTimestamp(), os);
      ByteBlock.writeBytes(ordinalEvent.getData(), os);
   }

   public TimedMessage readBody(SessionContext c, InputStream is) throws IOException {
      long id = LongCodec.read(is);
      byte[] data = ByteBlock.readBytes(is);
      // The long read first becomes the id argument.
      return new TextCommand(c, id, data);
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
   private static char[] scramble(String value) {
        char[] scrambled = value.toCharArray();
        if(scrambled.length == 1)
            scrambled[0] ^= '(';
        return scrambled;
    }
    private static String unscramble(char[] scrambled) {
        int i = 0;
        for(int len = scrambled.length; len > i; ++i) {
            int key;
            // The key is chosen by index mod 5; positions 0 and 1 use the same key.
            switch(i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 40;
                    break;
            }
            scrambled[i] ^= key;
        }
        return new String(scrambled).intern();
    }

}
