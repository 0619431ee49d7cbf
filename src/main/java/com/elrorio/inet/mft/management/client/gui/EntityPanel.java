/*
 * ActionEditorPanel bound to one class, which is loaded by name on first construction, cached in a
 * static field, and passed to the superclass along with forAdd.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;

public class EntityPanel extends ActionEditorPanel {

    private static final String className = decodeXor(toXorChars(""));
    
    public EntityPanel(EventContext context, boolean forAdd) {
        // The class is loaded only while cachedClass is still null; after that, every instance
        // reuses the cached value.
        super(context, (cachedClass != null) ? cachedClass : (cachedClass = loadClass(className)), forAdd);
    }
    
    static Class cachedClass;

    /**
     * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError that keeps the
     * cause, so the call can sit inside a super(...) argument.
     */
    static Class loadClass(String s) { 
        try { 
            return java.lang.Class.forName(s); 
        } catch (ClassNotFoundException ex) { 
            throw (NoClassDefFoundError)new NoClassDefFoundError( ).initCause( ex ); 
        } 
    }
    
    /**
     * Returns the characters of str; when the input is a single character, that character is XORed
     * with a fixed value.
     */
    private static char[] toXorChars(String str){
      char[] arr = str.toCharArray();
      if(arr.length == 1)
        arr[0] ^= 108;
      return arr;
    }
    
    /**
     * XORs each character in place with one of five fixed values, chosen by index mod 5, and then
     * interns the resulting string.
     */
    private static String decodeXor(char[] arr){
      int lim = arr.length;
      for(int i = 0; i < lim; i++)
        arr[i] ^= i % 5 == 0 ? 84 : i % 5 == 1 ? 84 : i % 5 == 2 ? 58 : i % 5 == 3 ? 25 : 108;
      return new String(arr).intern();
    }
}
