/*
 * Maps cipher suffixes to CipherSpec2 entries and matches suffixes without regard to case by
 * storing each one under its upper-case form. register asserts that the suffix is absent before
 * storing it, and unregister asserts that it is present before removing it. Every lookup goes
 * through getEntry, which asserts registration first, so an unknown suffix fails that assertion
 * rather than yielding null. getInstance lazily creates one shared registry, and the copy
 * constructor seeds a new registry from another's entries.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class CipherRegistry {

  /**
   * Keys are upper-cased suffixes and values are CipherSpec2 objects.
   */
  private final HashMap entries = new HashMap();

  private static CipherRegistry instance;

  /**
   * This method is synchronized so that two threads calling it first cannot each create a separate
   * instance.
   */
  public static synchronized CipherRegistry getInstance() {
    if (instance == null) {
      instance = new CipherRegistry();
    }

    return instance;
  }

  public CipherRegistry() {
  }

  public CipherRegistry(CipherRegistry registry) {
    Assert.notNull(registry);
    // putAll copies only the map references, so both registries share the same CipherSpec2
    // objects.
    entries.putAll(registry.entries);
  }

  public void register(String suffix, String algorithm, int keyLen) {
    // ensure the suffix is not currently in use
    Assert.isTrue(!isRegistered(suffix), strings[0]);
    // The key is upper-cased but the spec receives the suffix as given, so "Abc" is stored under
    // "ABC" while its spec keeps "Abc".
    entries.put(suffix.toUpperCase(), new CipherSpec2(suffix, algorithm, keyLen));
  }

  public void unregister(String suffix) {
    // ensure the suffix is currently in use
    Assert.isTrue(isRegistered(suffix), strings[1]);
    entries.remove(suffix.toUpperCase());
  }

  public void clear() {
    entries.clear();
  }

  public boolean isRegistered(String suffix) {
    // A null suffix throws NullPointerException at toUpperCase.
    return entries.containsKey(suffix.toUpperCase());
  }

  public Cipher getCipher(String suffix) throws NoSuchAlgorithmException, NoSuchPaddingException {
    return getEntry(suffix).getCipher();
  }

  public Cipher createEncryptCipher(String suffix, CryptoKeyProvider provider)
  throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
    // The entry creates the cipher and initialises it in ENCRYPT_MODE with the key material taken
    // from the provider.
    return getEntry(suffix).initCipher(provider, Cipher.ENCRYPT_MODE);
  }

  public Cipher createDecryptCipher(String suffix, CryptoKeyProvider provider)
  throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
    return getEntry(suffix).initCipher(provider, Cipher.DECRYPT_MODE);
  }

  public String getAlgorithmName(String suffix) {
    return getEntry(suffix).getTransformation();
  }

  public int getBlockSize(String suffix) {
    return getEntry(suffix).getBlockSize();
  }

  private CipherSpec2 getEntry(String suffix) {
    // ensure the suffix is currently in use
    Assert.isTrue(isRegistered(suffix), strings[1]);

    // After the assertion above passes, this cast cannot see null for a registered suffix.
    return (CipherSpec2) entries.get(suffix.toUpperCase());
  }

  /**
   * Index 0 is the message for a duplicate registration and index 1 is the message for a missing
   * suffix.
   */
  private static final String[] strings = {
    decode(toChars("")),
    decode(toChars(""))
  };

  private static char[] toChars(String s){
    char[] chars = s.toCharArray();
    if (chars.length == 1){
      chars[0] =(char)(chars[0] ^ 0x2e);
    }
    return chars;
  }

  /**
   * The masks cycle 100, 76, 11, 74, 46 by index mod 5.
   */
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      int mask;
      switch (i % 5) {
        case 0:
          mask = 100;
          break;
        case 1:
          mask = 76;
          break;
        case 2:
          mask = 11;
          break;
        case 3:
          mask = 74;
          break;
        default:
          mask = 46;
      }

      chars[i] = (char) (c ^ mask);
    }

    return (new String(chars)).intern();
  }
}
