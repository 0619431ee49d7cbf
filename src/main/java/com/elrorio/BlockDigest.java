package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.LittleEndianBits;

/**
 * Calculates a 128-bit message digest.
 */
public final class BlockDigest
  implements Digest
{
  /** The digest size in bytes.  */
  private static final int digestSize = 16;

  /** The message digest algorithm wrapper. */
  private DigestEngine engine;

  /** The message buffer. */
  private BufferedDigest buffer;

  public static boolean trace = false;

  /**
   * Creates a digest using the specified engine.
   * @param engine the message digest algorithm.
   */
  public BlockDigest(DigestEngine engine) {
    Assert.notNull(engine);
    this.engine = engine;
    buffer = new BufferedDigest(this.engine);
  }

  /**
   * Creates the default digest.
   */
  public BlockDigest() {
    this(new DefaultDigestEngine());
  }

  /**
   * {@inheritDoc}
   */
  public int getDigestSize() {
    return digestSize;
  }

  /**
   * {@inheritDoc}
   */
  public void reset() {
    buffer.reset();
    engine.reset();
  }

  /**
   * {@inheritDoc}
   */
  public void update(byte b) {
    buffer.update(b);
  }

  /**
   * {@inheritDoc}
   */
  public void update(byte[] data) {
    update(data, 0, data.length);
  }

  /**
   * {@inheritDoc}
   */
  public void update(byte[] data, int offset, int len) {
    buffer.update(data, offset, len);
  }

  /**
   * Pads the buffer, computes the digest, and resets the algorithm.
   * @return the digest.
   */
  public byte[] finish() {
    //PAD BUFFER
    buffer.pad();
    //COMPOSE DIGEST
    byte[] digest = new byte[digestSize];
    LittleEndianBits.putInt(engine.getStateA(), digest, 0);
    LittleEndianBits.putInt(engine.getStateB(), digest, 4);
    LittleEndianBits.putInt(engine.getStateC(), digest, 8);
    LittleEndianBits.putInt(engine.getStateD(), digest, 12);
    //RESET
    reset();
    return digest;
  }

  /**
   * {@inheritDoc}
   */
  public byte[] digest(byte[] buffer) {
    return digest(buffer, 0, buffer.length);
  }

  /**
   * {@inheritDoc}
   */
  public byte[] digest(byte[] buffer, int offset, int length) {
    update(buffer, offset, length);
    return finish();
  }
}
