package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class ScheduleEventFactory extends EventHandlerBase {
  private static final String targetClassName
    = decodeString(
      decodeChars("")
      );
  static Class targetClass;

  public ScheduleEventFactory(EventContext e) {
    super(e);
  }

  protected boolean isHandledClass(Class aClass) {
    return aClass == (targetClass == null
      ? (targetClass = loadClass(targetClassName))
      : targetClass);
  }

  protected AbstractTrigger createAction(Domain domain) {
    return new LogRotatedTrigger(domain);
  }

  static Class loadClass(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException cnfe) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
    }
  }
  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x18;
    }
    return chars;
  }

  // Reverses the XOR encoding of the string constants.
  private static String decodeString(char[] chars) {
    for (int i = 0, l; i < (l = chars.length); i++) {
      chars[i] ^= (i % 5) == 0
        ? 0x36
        : (i % 5) == 2
        ? 0x3D
        : (i % 5) == 3
        ? 0x2C
        : (i % 5) == 4
        ? 0x18
        : 0x55;
    }
    return new String(chars).intern();
  }


}
