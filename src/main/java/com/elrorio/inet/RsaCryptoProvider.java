/*
 * Encodes public keys, signs data and checks signatures for the algorithms named by its constants.
 * Encoded keys and signatures start with a byte block holding MAGIC. decodePublicKey and encrypt
 * check that header before reading further. A key body is the exponent followed by the modulus as
 * big integers. Exceptions raised inside each try block are wrapped in InetException.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

public class RsaCryptoProvider extends KeyAlgorithm {
  public RsaCryptoProvider() {
    super(MAGIC);
  }

  /**
   * Reads the layout that encodePublicKey writes: the MAGIC block, then exponent, then modulus.
   * RSAPublicKeySpec takes the modulus first, so the read order and the constructor argument order
   * differ.
   */
  public PublicKey decodePublicKey(byte[] bytes) throws InetException {
    Assert.notNull(bytes);

    ByteArrayInputStream is = new ByteArrayInputStream(bytes);

    try {
      // Decodes the leading block with the charset named by messages[1] and requires it to equal
      // MAGIC.
      Assert.isTrue((new String(ByteBlock.readRawBytes(is), messages[1])).equals(MAGIC), messages[0]);
      BigInteger exponent = BigIntegerValue.readBigInteger(is);
      BigInteger modulus = BigIntegerValue.readBigInteger(is);
      RSAPublicKeySpec spec = new RSAPublicKeySpec(modulus, exponent);
      return KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(spec);
    } catch (Exception e) {
      throw new InetException(e);
    }
  }

  /**
   * This assertion sits before the try block, so a non-RSA key is not wrapped in InetException.
   */
  public byte[] encodePublicKey(PublicKey key) throws InetException {
    Assert.isTrue(key instanceof RSAPublicKey, messages[3]);
    RSAPublicKey rsaKey = (RSAPublicKey)key;

    ByteArrayOutputStream os = new ByteArrayOutputStream();
    try {
      // The exponent is written before the modulus, and decodePublicKey depends on that order.
      ByteBlock.writeRawBytes(MAGIC.getBytes(messages[1]), os);
      BigIntegerValue.writeBigInteger(rsaKey.getPublicExponent(), os);
      BigIntegerValue.writeBigInteger(rsaKey.getModulus(), os);
      return os.toByteArray();
    } catch (Exception e) {
      throw new InetException(e);
    }
  }

  /**
   * Checks the MAGIC header, then returns the byte block that follows it as stored.
   */
  public byte[] encrypt(byte[] bytes) throws InetException {
    Assert.notNull(bytes);

    ByteArrayInputStream is = new ByteArrayInputStream(bytes);

    try {
      Assert.isTrue((new String(ByteBlock.readRawBytes(is), messages[1])).equals(MAGIC), messages[0]);
      return ByteBlock.readRawBytes(is);
    } catch (Exception e) {
      throw new InetException(e);
    }
  }

  /**
   * Signs the raw data with SIGNATURE_ALGORITHM. The result is framed as a MAGIC block followed by
   * the signature block, the same framing encrypt checks and strips.
   */
  public byte[] sign(byte[] bytes, PrivateKey key) throws InetException {
    Assert.notNull(bytes);
    Assert.notNull(key);

    ByteArrayOutputStream os = new ByteArrayOutputStream();

    try {
      Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
      signature.initSign(key);
      signature.update(bytes);
      byte[] signatureBytes = signature.sign();
      ByteBlock.writeRawBytes(MAGIC.getBytes(messages[1]), os);
      ByteBlock.writeRawBytes(signatureBytes, os);
      return os.toByteArray();
    } catch (Exception e) {
      throw new InetException(e);
    }
  }

  /**
   * Passes signatureBytes straight to Signature.verify, so the framing added by sign must be
   * removed first, for example through encrypt.
   */
  public void verify(byte[] signatureBytes, byte[] data, PublicKey key) throws InetException {
    try {
      Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
      signature.initVerify(key);
      signature.update(data);
      if (!signature.verify(signatureBytes)) {
        throw new InetException(messages[2]);
      }
    } catch (Exception e) {
      throw new InetException(e);
    }
  }

  /**
   * No initialize call is made, so the provider's default key size and randomness apply.
   */
  public KeyPair generateKeyPair2() throws InetException {
    try {
      return KeyPairGenerator.getInstance(KEY_ALGORITHM).generateKeyPair();
    } catch (Exception e) {
      throw new InetException(e);
    }
  }

  private static final String SIGNATURE_ALGORITHM = xorDecode(xorChars(""));
  public static final String MAGIC = xorDecode(xorChars(""));
  public static final String KEY_ALGORITHM = xorDecode(xorChars(""));

  /**
   * Index 0 is the header-mismatch message, 1 is the charset name used for MAGIC, 2 is the
   * failed-verification message and 3 is the non-RSA-key message.
   */
  private static final String[] messages = new String[] {
    xorDecode(xorChars("")),
    xorDecode(xorChars("")),
    xorDecode(xorChars("")),
    xorDecode(xorChars(""))
  };

  /**
   * A one-character input is XORed with a fixed key. Any other input passes to xorDecode
   * unchanged.
   */
  private static char[] xorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ 'n');
    }
    return chars;
  }

  // Reverses the XOR masking of string constants.
  private static String xorDecode(char[] key) {
    for (int i = 0, j = key.length; i < j; ++i) {
      int k = 110;
      switch (i % 5) {
        case 0:
          k = 43;
          break;
        case 1:
          k = 45;
          break;
        case 2:
          k = 88;
          break;
        case 3:
          k = 111;
          break;
      }
      key[i] = (char)(key[i] ^ k);
    }
    return (new String(key)).intern();
  }
}
