/*
 * Generates a key pair with a fixed provider and a given algorithm and size as a long-running
 * task, then has a certificate generator produce a certificate for that pair. runTask starts the
 * task, rethrows any failure through assertSuccess and returns the task, so callers can read the
 * key pair and certificate afterwards.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.certificates.CertificateGenerator;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.LongTask;
import com.elrorio.util.resources.StringResource;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.cert.Certificate;

public class KeyPairGenerationTask extends LongTask {

  private static final String providerName = decodeString(decodeChars(""));
  private static final String nameKey = decodeString(decodeChars(""));
  private final String algorithm;
  private final int keySize;
  private final CertificateGenerator certificateSigner;
  /**
   * Both results stay null until execute has finished; they are set in that order.
   */
  private KeyPair keyPair;
  private Certificate certificate;

  public KeyPairGenerationTask(EventContext eventContext, String algorithm, int keySize, CertificateGenerator certificateSigner) {
    super(new StringResource(eventContext, nameKey).toString(), true);
    Assert.isValidString(algorithm);
    this.algorithm = algorithm;
    this.keySize = keySize;
    Assert.notNull(certificateSigner);
    this.certificateSigner = certificateSigner;
  }

  public KeyPair getKeyPair() {
    return keyPair;
  }

  public Certificate getCertificate() {
    return certificate;
  }

  /**
   * Returns this so a caller can chain getKeyPair or getCertificate after a successful run.
   */
  public KeyPairGenerationTask runTask() throws Throwable {
    start();
    assertSuccess();
    return this;
  }

  /**
   * The certificate step needs the generated pair, so the key generation must come first.
   */
  protected void execute() throws Exception {
    keyPair = generateKeyPair();
    certificate = certificateSigner.generate(keyPair);
  }

  private KeyPair generateKeyPair() throws NoSuchAlgorithmException, NoSuchProviderException {
    // Throws if the algorithm or the named provider is not available; an unsupported key size
    // makes initialize throw.
    KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(algorithm, providerName);
    keyPairGenerator.initialize(keySize, new SecureRandom());
    return keyPairGenerator.generateKeyPair();
  }

  private static char[] decodeChars(final String value) {
    char[] array = value.toCharArray();
    if (array.length == 1) {
      array[0] = (char) (array[0] ^ '\u001C');
    }
    return array;
  }

  private static String decodeString(final char[] array) {
    for (int i = 0, length = array.length; length > i; i++) {
      final int decodeValue;
      switch (i % 5) {
        case 0:
          decodeValue = 46;
          break;
        case 1:
          decodeValue = 'O';
          break;
        case 2:
          decodeValue = 'Y';
          break;
        case 3:
          decodeValue = '8';
          break;
        default:
          decodeValue = '\u001C';
          break;

      }
      array[i] = (char) (array[i] ^ decodeValue);
    }
    return new String(array).intern();
  }
}
