/*
 * Tracks how many bytes the peer may still send on one channel, and tops the window back up by
 * writing a ChannelWindowAdjust packet through that channel. Each consume call subtracts the
 * received length and then checks the refill threshold, all under the instance lock, so the count
 * and the adjust request stay in step.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;

public class FlowWindow {
  /**
   * Both limits are in bytes; a refill always grows the window to exactly MAX_WINDOW.
   */
  private static final int MAX_WINDOW = 129472;
  private static final int REFILL_THRESHOLD = 32368;
  private final AbstractSession2 channel;
  private int available;

  public FlowWindow(AbstractSession2 channel, long initialSize) {
    Assert.notNull(channel);
    this.channel = channel;
    Assert.greaterOrEqual(initialSize, 0L, strings);
    this.available = ((int) initialSize);
  }

  public synchronized int available() {
    return this.available;
  }

  public synchronized void consume(int length) {
	Assert.greaterOrEqual(length, 0L, strings);
    this.available -= length;
    refill();
  }

  // Once the window drops to the threshold, asks the peer to grow it back to the maximum.
  private void refill() {
    if (this.available > REFILL_THRESHOLD) {
      return;
    }
    // Example: with 30000 bytes left, 129472 - 30000 = 99472 bytes are requested and available
    // becomes 129472.
    int bytesToAdd = MAX_WINDOW - this.available;
    try {
      this.channel.writePacket(new ChannelWindowAdjust(this.channel.getMaxPacketSize(), bytesToAdd));
      // Set only after the write succeeds; if writePacket throws, the count stays low and the next
      // consume tries the refill again.
      this.available = MAX_WINDOW;
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

	private final static String strings = decodeString(decodeChars(""));

    /**
     * A one-char input is XORed here and then again in decodeString.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 4;
        return chars;
    }

    /**
     * Each char is XORed with a key chosen by its index modulo 5, and the result is interned.
     */
    private static String decodeString(char chars[]) {
        for(int j = 0; j < chars.length; j++)
            switch(j % 5) {
            default:
                chars[j] ^= 4;
                break;

            case 1: // '\001'
                chars[j] ^= 'A';
                break;

            case 2: // '\002'
                chars[j] ^= '6';
                break;

            case 3: // '\003'
                chars[j] ^= 'm';
                break;

            case 0: // '\0'
                chars[j] ^= '[';
                break;
            }

        return (new String(chars)).intern();
    }
}
