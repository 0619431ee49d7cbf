/*
 * Immutable management message carrying a License, the descriptor classes it allows, two
 * permission flags and an array of network interface records. The constructor checks the license,
 * the descriptor array and the interface array with Assert.notNull. The getters return the stored
 * arrays themselves, so a caller that changes one changes the message. accept dispatches to a
 * LicenseMsg$Handler, and the static class cache with classForName backs the assembler's
 * getMessageClass.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.inet.util.NetworkInterfaceInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class LicenseMsg
  extends ManagerMsg
{
  private final License license;
  private final Class[] allowedDescriptors;
  private final boolean clientKeysAllowed;
  private final boolean accountQuotaAllowed;
  private final NetworkInterfaceInfo[] interfaces;
  /**
   * Index 0 is returned by getName. Index 1 is placed before the id in getParametersString.
   */
  private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

  public LicenseMsg(SessionContext sessionContext, long id, License license, Class[] allowedDescriptors, boolean clientKeysAllowed, boolean accountQuotaAllowed, NetworkInterfaceInfo[] interfaces) {
    super(sessionContext, id);
    Assert.notNull(license);
    this.license = license;
    Assert.notNull(allowedDescriptors);
    this.allowedDescriptors = allowedDescriptors;
    this.clientKeysAllowed = clientKeysAllowed;
    this.accountQuotaAllowed = accountQuotaAllowed;
    Assert.notNull(interfaces);
    this.interfaces = interfaces;
  }

  public License getLicense() {
    return license;
  }

  public Class[] getAllowedDescriptors() {
    return allowedDescriptors;
  }

  public boolean isClientKeysAllowed() {
    return clientKeysAllowed;
  }

  public boolean isAccountQuotaAllowed() {
    return accountQuotaAllowed;
  }

  public NetworkInterfaceInfo[] getInterfaces() {
    return interfaces;
  }

  public String getName() {
    return strings[0];
  }

  public String getParametersString() {
    // Shows only the id; no license fields or flags appear in this text.
    return new StringBuffer().append(strings[1]).append(id).toString();
  }

  /**
   * A handler that is not a LicenseMsg$Handler causes a ClassCastException here.
   */
  protected void accept(EventHandler eventHandler) {
    ((LicenseMsg$Handler) eventHandler).handle(this);
  }

  // Cached message class, resolved lazily by the assembler.
  static Class licenseMsgClass;
  static Class classForName(String className) {
    try {
      try {
        return Class.forName(className);
      } catch (ClassNotFoundException e) {
        // A ClassNotFoundException is wrapped as the cause of a NoClassDefFoundError.
        throw (new NoClassDefFoundError()).initCause(e);
      }
    } catch (Throwable thrown) {
      // Rethrows whatever was caught, unchanged, through the unchecked generic cast in rethrow.
      throw rethrow(thrown);
    }
  }

  // First step of decoding the obfuscated string constants.
  private  static char[] toChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      // Only a one-character input is XORed, here with 't'.
      chars[0] ^= 't';
    }
    return chars;
  }

  // Second step of decoding the obfuscated string constants.
  private static String decode(char[] chars) {
    int length = chars.length;

    for (int i = 0; length > i; ++i) {
      char key;
      // Keys repeat every five chars. For example, index 1 and index 6 both use key 20.
      switch (i % 5) {
        case 0:
          key = 18;
          break;
        case 1:
          key = 20;
          break;
        case 2:
          key = 58;
          break;
        case 3:
          key = 41;
          break;
        default:
          key = 116;
      }

      chars[i] = (char) (chars[i] ^ key);
    }

    return new String(chars).intern();
  }

  /**
   * The type parameter lets a checked Throwable pass without a throws clause. Callers write throw
   * rethrow(...) so that the compiler sees the path end.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
