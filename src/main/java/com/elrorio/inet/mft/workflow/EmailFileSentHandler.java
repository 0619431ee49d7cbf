/*
 * Passes every email-file-sent event on to fireEvent and registers itself in the domain for the
 * lifetime of the instance. Registration in the constructor and removal in destroy both key on one
 * class resolved by name and kept in a static cache, so the pair always refers to the same class.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.EmailFileSentEvent;

public class EmailFileSentHandler extends AbstractTrigger implements EmailFileSentEvent.Handler {

  private static final String targetClassName = decryptString(toXorChars(""));
  
  static Class classCache = null;

  public EmailFileSentHandler(Domain domain) {
    super(domain);
    this.domain.bind(classCache != null ? classCache : (classCache = loadClass(targetClassName)), this);
  }

  @Override
  public void destroy(){
    domain.unbind(classCache != null ? classCache : (classCache = loadClass(targetClassName)), this);
  }

  public void handle(EmailFileSentEvent event) {
    fireEvent(event);
  }
  
 static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // ClassNotFoundException is checked, so it is rethrown as an unchecked NoClassDefFoundError
      // that keeps the original as its cause, letting callers such as the constructor skip a
      // throws clause.
      var exc = new java.lang.NoClassDefFoundError();
      exc.initCause(e);
      throw exc;
    }
  }
 private static char[] toXorChars(String obfuscatedString){
    char[] chars = obfuscatedString.toCharArray();
    if(chars.length == 1) chars[0] ^= 0x6E;
    return chars;
  }

  private static String decryptString(char[] chars){
    for(int l = chars.length, i = 0; l > i; i++){
      switch (i % 5){
        case 0:{
          chars[i] ^= 0x45;
          break;
        }
        case 1:{
          chars[i] ^= 0x3E;
          break;
        }
        case 2:{
          chars[i] ^= 0x68;
          break;
        }
        case 3:{
          chars[i] ^= 0x26;
          break;
        }
        default:{
          chars[i] ^= 0x6E;
          break;
        }
      }
    }
    return new String(chars).intern();
  }
}
