/*
 * Runs a TestResourceTask against one resource descriptor as a long task whose title is a
 * localized string resolved from a fixed key. The key is built once when the class loads. The
 * constructor passes the title and the task to LongTaskBase, and runAndWait starts the task and
 * then calls assertSuccess.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.TestResourceTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

public final class DescriptorTaskRunner extends LongTaskBase {

  private static final String titleKey;

  static {
    titleKey = decode(prepare(""));
  }

  /**
   * Only a single-character input is XORed with a fixed value here, and input of any other length
   * reaches decode unchanged.
   */
  private static char[] prepare(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1) {
      char c = chars[0];
      chars[0] = (char) (c ^ 3);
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
          k = '\177';
          break;
        case 1:
          k = 'a';
          break;
        case 2:
          k = 'Q';
          break;
        case 3:
          k = '|';
          break;
        default:
          k = '\003';
          break;
      }
      ca[i] = (char) (c ^ k);
    }
    return new String(ca).intern();
  }

  public DescriptorTaskRunner(EventContext context, ResourceDescriptor descriptor) {
    super(context, new StringResource(context, titleKey).toString(), new TestResourceTask(context, descriptor));
  }

  public void runAndWait()
          throws Throwable {
    start();
    assertSuccess();
  }
}
