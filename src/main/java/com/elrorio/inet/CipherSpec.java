/*
 * Describes one cipher by its transformation name and mode and creates initialised javax.crypto
 * Cipher objects for it. The constructor probes the block size at once by instantiating a Cipher,
 * so an unknown algorithm fails at construction with IllegalArgumentException. createCipher later
 * builds a fresh Cipher, taken from the named provider when AlgorithmRegistry.nameOf returns a
 * name, and initialises it with the given key and IV. An algorithm equal to strings[0]
 * short-circuits both paths to a NullCipher.
 */
package com.elrorio.inet;

import javax.crypto.Cipher;
import javax.crypto.NullCipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class CipherSpec {

  public String algorithm;
  /**
   * createCipher takes its own mode argument and does not read this field.
   */
  public int mode;
  public int blockSize;
  private final AlgorithmRegistry provider;

  private static final String[] strings = {
      decode(toChars("")),
      decode(toChars(""))
  };

  public CipherSpec(AlgorithmRegistry provider, String algorithm, int mode) {
    this.provider = provider;
    this.algorithm = algorithm;
    this.mode = mode;

    // computeBlockSize reads algorithm and provider, so those fields must be assigned before this
    // call.
    blockSize = computeBlockSize();
  }

  public Cipher createCipher(byte[] key, byte[] iv, int mode) throws WrappedException {
    if (algorithm.equals(strings[0])) {
      return new NullCipher();
    }

    try {
      Cipher c = (AlgorithmRegistry.nameOf(provider) != null) ?
                 Cipher.getInstance(algorithm, AlgorithmRegistry.nameOf(provider)) :
                 Cipher.getInstance(algorithm);

      initCipher(c, mode, key, iv);
      return c;
    } catch (Exception ex) {
      throw new WrappedException(ex);
    }
  }

  private int computeBlockSize() {
    if (algorithm.equals(strings[0])) {
      return new NullCipher().getBlockSize();
    }

    try {
      Cipher c = (AlgorithmRegistry.nameOf(provider) != null) ?
                 Cipher.getInstance(algorithm, AlgorithmRegistry.nameOf(provider)) : Cipher.getInstance(algorithm);

      return c.getBlockSize();
    } catch (Exception ex) {
      // The message is a fixed prefix followed by the algorithm name; the caught exception is not
      // attached.
      throw new IllegalArgumentException(strings[1] + algorithm);
    }
  }

  /**
   * SecretKeySpec needs the bare algorithm name, so "AES/CBC/NoPadding" gives idx 3 and becomes
   * "AES". A name with no slash, or one that starts with a slash (idx 0), is used unchanged.
   */
  private void initCipher(Cipher c, int mode, byte[] key, byte[] iv) throws Exception {
    String baseAlgorithm = c.getAlgorithm();
    int idx = baseAlgorithm.indexOf('/');
    if (idx > 0) {
      baseAlgorithm = baseAlgorithm.substring(0, idx);
    }

    c.init(mode, new SecretKeySpec(key, baseAlgorithm), new IvParameterSpec(iv));
  }

  private static char[] toChars(String s){
    char[] chars = s.toCharArray();
    if (chars.length == 1){
      chars[0] =(char)(chars[0] ^ 0x75);
    }
    return chars;
  }

  /**
   * The masks cycle 65, 7, 11, 113, 117 by index mod 5.
   */
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      int mask;
      switch (i % 5) {
        case 0:
          mask = 65;
          break;
        case 1:
          mask = 7;
          break;
        case 2:
          mask = 11;
          break;
        case 3:
          mask = 113;
          break;
        default:
          mask = 117;
      }

      chars[i] = (char) (c ^ mask);
    }

    return (new String(chars)).intern();
  }
}
