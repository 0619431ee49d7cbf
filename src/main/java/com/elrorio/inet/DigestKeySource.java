/*
 * Derives symmetric keys from a text secret. The constructor encodes the text to bytes once.
 * createKey stretches those bytes into 16-byte blocks by repeated digesting and wraps the
 * requested length as a SecretKeySpec. asString turns the stored bytes back into text with the
 * same charset. Checked failures from encoding, digest lookup or key construction are rethrown as
 * RuntimeException carrying only the message.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class DigestKeySource implements CryptoKeyProvider {
   private static final String DIGEST_ALGORITHM;
   /**
    * Number of digest bytes taken per block. createKey copies exactly this many bytes from each
    * digest result.
    */
   private static final int BLOCK_SIZE = 16;
   private static final String CHARSET;
   private final byte[] bytes;
   private static final String ERROR_MESSAGE = decode(toChars(""));

   static {
      DIGEST_ALGORITHM = decode(toChars(""));
      CHARSET = decode(toChars(""));
   }

   public DigestKeySource(String text) {
      Assert.notNull(text);

      try {
         this.bytes = text.getBytes(CHARSET);
      } catch (UnsupportedEncodingException e) {
         throw new RuntimeException(e.getMessage());
      }
   }

   public String asString() {
      try {
         return new String(this.bytes, CHARSET);
      } catch (UnsupportedEncodingException e) {
         throw new RuntimeException(e.getMessage());
      }
   }

   public Key createKey(String algorithm, int length) {
      int debugLevel = ArmoredKeyParser.debugLevel;

      try {
         MessageDigest digest = MessageDigest.getInstance(DIGEST_ALGORITHM);
         // Sizes the buffer to the requested length rounded up to whole blocks. Each pass digests
         // the secret bytes followed by every key byte produced so far. For length 24 the buffer
         // is 32 bytes: block 0 is D(secret) and block 1 is D(secret + block 0). Only the first 24
         // bytes become the key.
         byte[] keyBytes = new byte[this.roundUpToBlock(length)];
         int offset = 0;

         while(offset <= keyBytes.length - 16) {
            digest.update(this.bytes);
            digest.update(keyBytes, 0, offset);
            System.arraycopy(digest.digest(), 0, keyBytes, offset, 16);
            offset += 16;
            // A non-zero ArmoredKeyParser.debugLevel stops the loop after the first block, leaving
            // the later bytes zero.
            if (debugLevel != 0) {
               break;
            }
         }

         // A length of zero or less fails inside SecretKeySpec and surfaces as a RuntimeException.
         return new SecretKeySpec(keyBytes, 0, length, algorithm);
      } catch (Exception e) {
         throw new RuntimeException(e.getMessage());
      }
   }

   public byte[] generateBytes(int size) {
      Assert.greater(size, 0L, ERROR_MESSAGE);
      return new byte[size];
   }

   private int roundUpToBlock(int length) {
      // A length up to 16 gives one block. Larger lengths round up to a multiple of 16, so 17
      // becomes 32 and 32 stays 32.
      int size = length > 16 ? length : 16;
      int remainder = size % 16;
      if (remainder != 0) {
         size += 16 - remainder;
      }

      return size;
   }

   private static char[] toChars(String text) {
      char[] chars = text.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 108);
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
            mask = '9';
            break;
         case 1:
            mask = 'f';
            break;
         case 2:
            mask = '\t';
            break;
         case 3:
            mask = '4';
            break;
         default:
            mask = 'l';
         }

         chars[index] = (char)(current ^ mask);
      }

      return (new String(chars)).intern();
   }
}
