/*
 * Derives byte strings of any requested length from a secret and a salt, with a separate stream
 * for each label letter A to F. Each derivation hashes the secret, the salt, the label and the
 * current context. If that digest is shorter than requested, expandBytes chains further hashes
 * onto it, and the result is cut to the requested length. The six public methods are synchronized
 * because they all reset and feed one shared MessageDigest.
 */
package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class KeyDerivation {

   // key derivation labels
   private final static char labelA = 'A';
   private final static char labelB = 'B';
   private final static char labelC = 'C';
   private final static char labelD = 'D';
   private final static char labelE = 'E';
   private final static char labelF = 'F';

   /**
    * Stored as passed in, not copied.
    */
   private final byte[] secret;
   private final byte[] salt;
   private final MessageDigest digest;
   /**
    * Points at the salt array itself until setContext replaces it with a copy. It is volatile, so
    * a context set from another thread is seen by the next derivation.
    */
   private volatile byte[] context = null;

   public KeyDerivation(byte[] secret, byte[] salt, MessageDigest digest) {
      this.secret = secret;
      this.salt = salt;
      this.digest = digest;

      this.context = this.salt;
   }

   public void setContext(byte[] context) {
      this.context = (byte[])context.clone();
   }

   public byte[] getSalt() {
      return (byte[])salt.clone();
   }

   public synchronized byte[] deriveLabelA(int lengthInBytes)
         throws WrappedException {
      return deriveBytes(labelA, lengthInBytes);
   }

   public synchronized byte[] deriveLabelB(int lengthInBytes)
         throws WrappedException {
      return deriveBytes(labelB, lengthInBytes);
   }

   public synchronized byte[] deriveLabelC(int lengthInBytes)
         throws WrappedException {
      return deriveBytes(labelC, lengthInBytes);
   }

   public synchronized byte[] deriveLabelD(int lengthInBytes)
         throws WrappedException {
      return deriveBytes(labelD, lengthInBytes);
   }

   public synchronized byte[] deriveLabelE(int lengthInBytes)
         throws WrappedException {
      return deriveBytes(labelE, lengthInBytes);
   }

   public synchronized byte[] deriveLabelF(int lengthInBytes)
         throws WrappedException {
      return deriveBytes(labelF, lengthInBytes);
   }

   private byte[] deriveBytes(char label, int lengthInBytes)
         throws WrappedException {
      // Reset first so input left over from an earlier or failed call cannot mix into this hash.
      digest.reset();
      digest.update(secret);
      digest.update(salt);
      // Only the low byte of the label goes in; e.g. 'A' contributes 65.
      digest.update((byte)label);
      digest.update(context);
      byte[] result = digest.digest();
      
      // E.g. a 20-byte digest with 48 bytes requested goes to expandBytes, which returns 60 bytes
      // (K1, K2, K3), and the first 48 are kept. A request for 16 bytes just truncates the 20.
      if (result.length < lengthInBytes) {
         result = expandBytes(result, lengthInBytes);
      }

      // A zero length returns an empty array, and a negative one throws NegativeArraySizeException
      // here.
      byte[] requestedLength = new byte[lengthInBytes];
      System.arraycopy(result, 0, requestedLength, 0, requestedLength.length);
      return requestedLength;
   } 

   private byte[] expandBytes(byte[] input, int lengthInBytes)
      throws WrappedException {
      // K1 = HASH(secret||salt||label||context)
      // K2 = HASH(secret||salt||K1)
      // K3 = HASH(secret||salt||K1||K2)
      // K4 = HASH(secret||salt||K1||K2||K3)
      //
      // concatenate K1, K2, K3, ..., Kn until the requested
      // number of bytes is obtained.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      try {
         baos.write(input);

         // Each round hashes everything gathered so far and adds one whole digest, so the total
         // can pass the target; deriveBytes trims the excess.
         while (baos.size() < lengthInBytes) {
            digest.reset();
            digest.update(secret);
            digest.update(salt);
            digest.update(baos.toByteArray());
            input = digest.digest();
            baos.write(input);
         }

         return baos.toByteArray();
      } catch (IOException ioe) {
         // write(byte[]) declares IOException, which is rethrown as WrappedException to match this
         // method's signature.
         throw new WrappedException(ioe);
      }
   }

}
