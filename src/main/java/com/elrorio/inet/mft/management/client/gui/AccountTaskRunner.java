/*
 * Runs an AccountTask for one user name and account as a long task whose title is a localized
 * string resolved from a fixed resource key. The key is built once when the class loads. The
 * constructor hands the title and the task to LongTaskBase, and runAndWait starts the task and
 * then calls assertSuccess.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.AccountTask;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

public final class AccountTaskRunner extends LongTaskBase {

  private static final String titleKey;

  static {
    titleKey = decode(prepare(""));
  }

  /**
   * Only a one-character input is changed here, by XOR with a fixed value. Input of any other
   * length reaches decode as its plain char array.
   */
  private static char[] prepare(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1) {
      char c = chars[0];
      chars[0] = (char) (c ^ 30);
    }
    return chars;
  }

  // Reverses the XOR masking applied to string constants.
  private static String decode(char[] chars) {
    char[] ca = chars;
    int len = chars.length;
    for (int i = 0; (len = len) > i; i++) {
      char c = ca[i];
      char k;
      switch (i % 5) {
        case 0:
          k = 'z';
          break;
        case 1:
          k = 'i';
          break;
        case 2:
          k = '\004';
          break;
        case 3:
          k = '\t';
          break;
        default:
          k = '\036';
          break;
      }
      ca[i] = (char) (c ^ k);
    }
    return new String(ca).intern();
  }

  public AccountTaskRunner(EventContext context, String userName, Account account) {
    super(context, new StringResource(context, titleKey).toString(), new AccountTask(context, userName, account));
  }

  public void runAndWait()
          throws Throwable {
    start();
    assertSuccess();
  }
}
