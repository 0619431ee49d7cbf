/*
 * A long-running task that wraps a DeleteMonitorTask for the given server id and entry. Its title
 * is the StringResource looked up by resourceKey. execute2 calls start and then assertSuccess, so
 * an unsuccessful run reaches the caller as a thrown Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DeleteMonitorTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class RemoteTask extends LongTaskBase {
  private static final int xorKeys[] = new int[] { 123, 72, 106, 127, 4 };

  private static final String resourceKey = xorDecode(toXorChars(""));

  public RemoteTask(EventContext context, String serverId, String entry) {
    super(
        context,
        new StringResource(context, resourceKey).toString(),
        new DeleteMonitorTask(context, serverId, entry));
  }

  public void execute2() throws Throwable {
    start();
    assertSuccess();
  }

  private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();

    if (chars.length == 1) {
      chars[0] ^= 4;
    }

    return chars;
  }

  private static String xorDecode(char[] chars) {
    for (int len = chars.length, j = 0; j < len; j++) {
      chars[j] ^= xorKeys[j % xorKeys.length];
    }

    return new String(chars).intern();
  }
  
}
