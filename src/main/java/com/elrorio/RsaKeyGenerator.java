/*
 * Generates a key pair from two random probable primes of bitLength bits each, 1024 unless given,
 * and main tries the pair out with RsaCipher. generateKeyPair multiplies the primes into the
 * modulus and derives a second product from p and q. It picks a random prime e of half that
 * product's bit length and gets d from modInverse, an extended Euclidean loop. Each key is stored
 * as a string built by concatenating its exponent, a literal and the modulus.
 */
package com.elrorio;

import com.elrorio.util.event.Event;

import java.math.BigInteger;
import java.security.SecureRandom;

public class RsaKeyGenerator {

    /**
     * Certainty passed to BigInteger's probable-prime constructor, so each number is composite
     * with probability at most 2^-100.
     */
    private final int certainty = 100;
    /**
     * Bit length of each prime; two 1024-bit primes give a modulus of 2047 or 2048 bits.
     */
    private int bitLength = 1024;

    public RsaKeyGenerator() {
    }

    public RsaKeyGenerator(int bitLength) {
        this.bitLength = bitLength;
    }

    public ResourcePair generateKeyPair() throws ValidationException {
        boolean check = BlockDigest.trace;
 
        // generate prime numbers, p and q
        BigInteger p;
        p = new BigInteger(bitLength, certainty, new SecureRandom());
        BigInteger q;
        do {
            // q is drawn again until it differs from p, comparing their decimal strings.
            q = new BigInteger(bitLength, certainty, new SecureRandom());
        } while (q.toString().equals(p.toString()));

        // generate and store the modulus n
        BigInteger modulus = p.multiply(q);

        // generate totient
        BigInteger totient = (p.subtract(new BigInteger(""))).multiply(
                q.subtract(new BigInteger("")));

        // e is itself a probable prime with half the totient's bit length, for example 1024 bits
        // when the totient has 2048.
        BigInteger e = new BigInteger(totient.bitLength() / 2, certainty,
                new SecureRandom());

        // generate and save the public exponent, e

        while (totient.remainder(e).toString().equals("")) {
            // While the remainder test holds, e is stepped by a constant; if BlockDigest.trace was
            // true on entry, the loop stops after one step.
            e = e.add(new BigInteger(""));
            System.out.print("");
            if (check)
                break;
        }

        // generate and save the private exponent, d
        BigInteger d = modInverse(e, totient);

        System.out.println("");
        // The public string holds e and the modulus, and the private string holds d and the same
        // modulus.
        Location publicKey = new Location(e + "" + modulus.toString());
        Resource2 privateKey = new Resource2(d + "" + modulus.toString());
        ResourcePair pair = new ResourcePair(privateKey, publicKey);

        // When Event.handledCount is non-zero, the trace flag read on entry is stored back
        // inverted.
        if (Event.handledCount != 0) {
            BlockDigest.trace = !check;
        }

        return pair;
    }

  /**
   * Runs the extended Euclidean algorithm on big and n, keeping only three coefficients in Bi as a
   * ring indexed by i mod 3, so each new coefficient is built from the two before it. The loop
   * ends when the remainder Ai equals a stored constant, or after one pass if trace was set on
   * entry. Resetting i at 300 keeps it small without disturbing the ring, because 300 and 0 are
   * both multiples of 3, so the next index is 1 either way.
   */
  private BigInteger modInverse(BigInteger big, BigInteger n) {
      boolean check = BlockDigest.trace;
      BigInteger Xi = new BigInteger("");
      // final mod inverse
      BigInteger Xii = new BigInteger("");
      BigInteger Ai = big, Ci = n;
      BigInteger[] Bi = new BigInteger[3];
      Bi[0] = new BigInteger("");
      Bi[1] = new BigInteger("");
      int i = 1;
      do {
          BigInteger Q;
          Q = Ci.divide(Ai);
          BigInteger Ti = Ai;
          Ai = Ci.subtract(Q.multiply(Ai));
          Ci = Ti;
          Bi[(i + 1) % 3] = Bi[(i - 1) % 3].subtract(Bi[i % 3].multiply(Q));
          if (Ai.equals(new BigInteger(""))) {
              break;
          }
          if (i == 300) {
              i = 0;
          }
          i++;
          if (check)
              break;
      } while (true);
      // Bi[(i + 1) % 3] is the coefficient written in the final pass.
      Xii = Bi[(i + 1) % 3];
      // A negative coefficient is shifted by a multiple of n computed from Xii.divide(n).
      if (Xii.compareTo(new BigInteger("")) < 0) {
          Xii = Xii.add(n.multiply(new BigInteger("").subtract(Xii.divide(n))));
      }
      return Xii;
  } // end of modInverse

  private static final String[] messages = new String[] {
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare(""))
  };
  
  /**
   * Generates a 1024-bit pair and prints both key strings, then encrypts a stored message with the
   * public key and decrypts it with the private key, printing each result; any exception is
   * printed.
   */
  public static void main(String[] args) {
        try {
            String plainText = messages[5];
            ResourcePair keys =
                    new RsaKeyGenerator(1024).generateKeyPair();
            System.out.println(messages[2]);
            Resource2 prvKey = keys.getPrimary();
            Location pubKey = keys.getSecondary();
            System.out.println(messages[1] + prvKey.getKeyString());
            System.out.println(messages[4] + pubKey.getKeyString());
            RsaCipher cipher = new RsaCipher();
            String cipherText = cipher.encrypt(plainText, keys.getSecondary());
            System.out.println(messages[0] + cipherText);
            cipherText = cipher.decrypt(cipherText, keys.getPrimary());
            System.out.println(messages[3] + cipherText);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    private static char[] prepare(String message) {
        char[] toEncode = message.toCharArray();
        if (toEncode.length == 1) {
            toEncode[0] ^= 'v';
        }
        return toEncode;
    }

    /**
     * XORs each character in place with one of five keys chosen by position modulo 5, then interns
     * the result.
     */
    private static String decode(char[] encoded) {
        for (int i = 0; i < encoded.length; i++) {
            int xorValue;
            switch (i % 5) {
                case 0:
                    xorValue = '\032';
                    break;
                case 1:
                    xorValue = '\"';
                    break;
                case 2:
                    xorValue = 'd';
                    break;
                case 3:
                    xorValue = 'N';
                    break;
                default:
                    xorValue = 'v';
                    break;
            }
            encoded[i] ^= xorValue;
        }
        return new String(encoded).intern();
    }
}
