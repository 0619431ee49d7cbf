/*
 * Forwards service start events to fireEvent. Construction binds the instance in the domain under
 * a class found by name and cached statically; destroy unbinds under the cached class, loading it
 * first if the cache is still empty.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;

public class ServiceStartHandler extends AbstractTrigger implements ServiceStartEvent.Handler {

  private static final String targetClassName = decryptString(toXorChars(""));

  /**
   * Shared by all instances; written only after a successful loadClass, so a failed lookup is
   * retried on the next use.
   */
  static Class classCache = null;

  public ServiceStartHandler(Domain domain) {
    super(domain);
    this.domain.bind(classCache != null ? classCache : (classCache = loadClass(targetClassName)), this);
  }

  @Override
  public void destroy() {
    domain.unbind(classCache != null ? classCache : (classCache = loadClass(targetClassName)), this);
  }

  @Override
  public void handle(ServiceStartEvent event) {
    fireEvent(event);
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      var exc = new java.lang.NoClassDefFoundError();
      exc.initCause(e);
      throw exc;
    }
  }
  private static char[] toXorChars(String obfuscatedString){
    // Only a one-char input is changed here, XORed with the same constant decryptString uses for
    // indices 4, 9 and so on; longer inputs pass through untouched.
    char[] chars = obfuscatedString.toCharArray();
    if(chars.length == 1) chars[0] ^= 0x65;
    return chars;
  }

  private static String decryptString(char[] chars){
    for(int l = chars.length, i = 0; l > i; i++){
      switch (i % 5){
        case 0:{
          chars[i] ^= 0x7C;
          break;
        }
        case 1:{
          chars[i] ^= 0x24;
          break;
        }
        case 2:{
          chars[i] ^= 0x08;
          break;
        }
        case 3:{
          chars[i] ^= 0x71;
          break;
        }
        default:{
          chars[i] ^= 0x65;
          break;
        }
      }
    }
    return new String(chars).intern();
  }
}
