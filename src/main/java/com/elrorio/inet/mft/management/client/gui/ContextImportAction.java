/*
 * Action editor panel whose editor class is resolved by name on first construction and cached in
 * panelClass; the constructor passes that class and the flag on to ActionEditorPanel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;

public class ContextImportAction extends ActionEditorPanel {
  /**
   * Null until the first constructor call; later instances reuse the loaded class.
   */
  static Class panelClass;
  
  private static final String panelClassName = xorDecode(toXorChars(""));
  
  public ContextImportAction(EventContext context, boolean flag) { super(context, (panelClass == null) ? (panelClass = loadClass(panelClassName)) : panelClass, flag); }
  
  /**
   * A class that cannot be found is rethrown as NoClassDefFoundError with the original cause
   * attached.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException classNotFoundException) {
      throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classNotFoundException);
    } 
  }
  
  // Decodes the obfuscated string constants.
  private static char[] toXorChars(String source) {
    // Only a one-character input is changed, by XOR with a fixed character.
    char[] chars = source.toCharArray();
    if (chars.length == 1)
      chars[0] = (char)(chars[0] ^ 'T'); 
    return chars;
  }
  
  private static String xorDecode(char[] source) {
    char[] chars = source;
    // XORs each char in place with a key chosen by index modulo 5, then interns the result.
    for (int i = 0, length = chars.length; i < length; i++)
      chars[i] = (char)(chars[i] ^ ((i % 5 == 0) ? 19 : ((i % 5 == 1) ? 41 : ((i % 5 == 2) ? 102 : ((i % 5 == 3) ? 117 : 84))))); 
    return (new String(chars)).intern();
  }
}
