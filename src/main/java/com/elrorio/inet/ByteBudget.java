/*
 * Keeps a count of bytes under this object's monitor so several threads can change it. The
 * starting budget must not be negative. add wakes every thread waiting on this object, while
 * subtract does not.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public class ByteBudget {
  private int count;

  public ByteBudget(long budget) {
    Assert.greaterOrEqual(budget, 0L, lookupName);
    this.count = (int)budget;
  }

  public synchronized int getCount() {
    return this.count;
  }

  /**
   * A negative amount is rejected by Assert. notifyAll then wakes any thread waiting on this
   * monitor so it can re-read the raised count.
   */
  public synchronized void add(int count) {
    Assert.greaterOrEqual(count, 0L, lookupName);
    this.count += count;
    notifyAll();
  }

  public synchronized void subtract(int count) {
    Assert.greaterOrEqual(count, 0L, lookupName);
    this.count -= count;
  }

  private static final String lookupName = xorDecode(xorChars(""));

  private static char[] xorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ 'b');
    }
    return chars;
  }

  // Reverses the XOR masking of string constants.
  private static String xorDecode(char[] key) {
    for (int i = 0, j = key.length; i < j; ++i) {
      int k = 98;
      switch (i % 5) {
        case 0:
          k = 88;
          break;
        case 1:
          k = 93;
          break;
        case 2:
          k = 104;
          break;
        case 3:
          k = 109;
          break;
      }
      key[i] = (char)(key[i] ^ k);
    }
    return (new String(key)).intern();
  }
}
