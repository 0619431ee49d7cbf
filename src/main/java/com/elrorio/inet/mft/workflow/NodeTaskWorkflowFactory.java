package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class NodeTaskWorkflowFactory extends EventHandlerBase {

	private static final String targetClassName = decodeString(decodeChars(""));
	
	static Class classCache = null;

    public NodeTaskWorkflowFactory(EventContext context) {
        super(context);
    }

    protected boolean isHandledClass(Class cls) {
        return (cls == (classCache != null ? classCache : (classCache = loadClass(targetClassName))));
    }

    protected AbstractTrigger createAction(Domain domain) {
        return new DirectoryDeleteTrigger(domain);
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
 private static char[] decodeChars(String obfuscatedString){
    char[] chars = obfuscatedString.toCharArray();
    if(chars.length == 1) chars[0] ^= 0x60;
    return chars;
  }

  private static String decodeString(char[] chars){
    for(int l = chars.length, i = 0; l > i; i++){
      switch (i % 5){
        case 0:{
          chars[i] ^= 0x67;
          break;
        }
        case 1:{
          chars[i] ^= 0x61;
          break;
        }
        case 2:{
          chars[i] ^= 0x50;
          break;
        }
        case 3:{
          chars[i] ^= 0x24;
          break;
        }
        default:{
          chars[i] ^= 0x60;
          break;
        }
      }
    }
    return new String(chars).intern();
  }
}
