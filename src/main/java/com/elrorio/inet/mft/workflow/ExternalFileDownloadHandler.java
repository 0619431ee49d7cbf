/*
 * Relays external file download events to fireEvent as an ExternalFileDownloadListener. The
 * constructor binds the instance in the domain under a class looked up by a name built at class
 * initialization, and destroy unbinds it under the same class. That Class object is cached in a
 * static field shared by every instance, set on the first successful lookup.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileDownloadListener;

public class ExternalFileDownloadHandler extends AbstractTrigger implements ExternalFileDownloadListener {
  
  private static final String targetClassName = decryptString(toXorChars(""));
  
  static Class classCache = null;

  public ExternalFileDownloadHandler(Domain domain) {
    super(domain);
    this.domain.bind(classCache != null ? classCache : (classCache = loadClass(targetClassName)), this);
  }

  @Override
  public void destroy(){
    domain.unbind(classCache != null ? classCache : (classCache = loadClass(targetClassName)), this);
  }

  @Override
  public void handle( ExternalFileDownloadEvent event )
  {
    fireEvent( event );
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
    char[] chars = obfuscatedString.toCharArray();
    if(chars.length == 1) chars[0] ^= 0x4E;
    return chars;
  }

  private static String decryptString(char[] chars){
    // Each char is XORed in place with one of five constants chosen by its index modulo 5, so the
    // input array is changed and then copied into the returned string, which is interned.
    for(int l = chars.length, i = 0; l > i; i++){
      switch (i % 5){
        case 0:{
          chars[i] ^= 0x07;
          break;
        }
        case 1:{
          chars[i] ^= 0x58;
          break;
        }
        case 2:{
          chars[i] ^= 0x40;
          break;
        }
        case 3:{
          chars[i] ^= 0x28;
          break;
        }
        default:{
          chars[i] ^= 0x4E;
          break;
        }
      }
    }
    return new String(chars).intern();
  }
}
