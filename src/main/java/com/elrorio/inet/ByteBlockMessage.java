package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * A message that carries a payload in addition to its own data.
 */
public final class ByteBlockMessage extends AddressPort {

  private final Payload payload;

  /**
   * Constructs a message and associates a payload with it.
   * @param params  the bytes passed to the superclass.
   * @param flag    the value passed to the superclass.
   * @param data    the payload; must not be null.
   */
  public ByteBlockMessage(byte[] params, int flag, Payload data) {
    super(params, flag);
    Assert.notNull(data);
    payload = data;
  }

  /**
   * Returns the payload.
   *
   * @return the payload.
   */
  public Payload getPayload() {
    return payload;
  }

}
