/*
 * Runs a task that sets an authentication service from a service name and descriptor as a titled
 * long task; runTask starts it and rethrows any failure through assertSuccess.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.SetAuthenticationServiceTask;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ServiceStartTask3 extends LongTaskBase {

  private static final String titleKey = xorDecode(toXorChars(""));

  public ServiceStartTask3(EventContext eventContext, String serviceName, ServiceDescriptor descriptor) {
    // The title resource is resolved against the same event context that the wrapped task gets.
    super(eventContext, new StringResource(eventContext, titleKey).toString(), new SetAuthenticationServiceTask(eventContext, serviceName, descriptor));
  }

  public void runTask() throws Throwable {
    start();
    assertSuccess();
  }

  /**
   * Only one-character keys are XORed here, with 'r'.
   */
  private static char[] toXorChars(final String key) {
    char[] keyChars = key.toCharArray();
    if (keyChars.length == 1) {
      keyChars[0] = (char) (keyChars[0] ^ 'r');
    }
    return keyChars;
  }

  /**
   * XORs each character with 6, 37, 88, 126 or 'r' according to its index modulo 5; for a
   * one-character key the result at index 0 is c ^ 'r' ^ 6.
   */
  private static String xorDecode(final char[] keyChars) {
    for (int i = 0, length = keyChars.length; length > i; i++) {
      final int xorValue;
      switch (i % 5) {
        case 0:
          xorValue = 6;
          break;
        case 1:
          xorValue = 37;
          break;
        case 2:
          xorValue = 88;
          break;
        case 3:
          xorValue = 126;
          break;
        default:
          xorValue = 'r';
          break;

      }
      keyChars[i] = (char) (keyChars[i] ^ xorValue);
    }
    return new String(keyChars).intern();
  }
}
