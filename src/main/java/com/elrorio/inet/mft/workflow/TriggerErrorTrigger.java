/*
 * Acts as a trigger for trigger-error events: onTriggerError passes each event on to fireEvent.
 * Like the other workflow handlers, it binds itself in the domain under a statically cached class
 * resolved by name, and destroy unbinds under the same class. Every trigger added to it has error
 * events disallowed.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;

public class TriggerErrorTrigger extends AbstractTrigger implements TriggerErrorHandler {

  private static final String targetClassName = decryptString(toXorChars(""));
  
  static Class classCache = null;

  public TriggerErrorTrigger( Domain domain ) {
    super(domain);
    this.domain.bind(classCache != null ? classCache : (classCache = loadClass(targetClassName)), this);
  }

  @Override
  public void destroy(){
    domain.unbind(classCache != null ? classCache : (classCache = loadClass(targetClassName)), this);
  }

  @Override
  public synchronized void addTrigger( Trigger trigger )
  {
	  super.addTrigger( trigger );

	  trigger.setAllowErrorEvent( false );
  }

  @Override
  public void onTriggerError( TriggerErrorEvent event )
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
    // Alters the char only for a one-char input, using the same constant as decryptString's
    // default case.
    char[] chars = obfuscatedString.toCharArray();
    if(chars.length == 1) chars[0] ^= 0x26;
    return chars;
  }

  private static String decryptString(char[] chars){
    for(int l = chars.length, i = 0; l > i; i++){
      switch (i % 5){
        case 0:{
          chars[i] ^= 0x4F;
          break;
        }
        case 1:{
          chars[i] ^= 0x4F;
          break;
        }
        case 2:{
          chars[i] ^= 0x1F;
          break;
        }
        case 3:{
          chars[i] ^= 0x0A;
          break;
        }
        default:{
          chars[i] ^= 0x26;
          break;
        }
      }
    }
    return new String(chars).intern();
  }
}
