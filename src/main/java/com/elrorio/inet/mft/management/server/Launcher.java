/*
 * Builds an EncryptedLongStore from the first argument and writes the current time in milliseconds
 * to it. A RuntimeException is caught and reported on standard output in a message that includes a
 * class loaded by name, while checked exceptions propagate to the caller.
 */
package com.elrorio.inet.mft.management.server;

public class Launcher {
    public static void run(String[] args) throws Exception {
        try {
            // With no arguments, args[0] throws ArrayIndexOutOfBoundsException, which is a
            // RuntimeException, so the catch below reports it.
            EncryptedLongStore store = new EncryptedLongStore(args[0]);
            store.writeValue(System.currentTimeMillis());
        } catch (RuntimeException e) {
            // Concatenating the Class calls its toString, which gives "class " followed by the
            // class name.
            System.out.println(strings[2] + (cachedClass == null ? (cachedClass = loadClass(strings[1])) : cachedClass) + strings[0]);
        }
    }
	static Class cachedClass;
	private static final java.lang.String[] strings = { 
	decodeString(decodeChars("")) /* 0 */,
	decodeString(decodeChars("")) /* 1 */,
	decodeString(decodeChars("")) /* 2 */,
	};
	/**
	 * Only a one-character input gets this extra XOR before decodeString.
	 */
	private static char[] decodeChars(String str) {
		char[] charStr = str.toCharArray();
		if (charStr.length == 1) charStr[0] ^= 'S';
		return charStr;
	}
	/**
	 * Each char is XORed with the key picked by its position modulo 5, and the result is interned.
	 */
	private static String decodeString(char[] charStr) {
	
		for (int i = 0, len = charStr.length; i < len; i++) {
			
			switch(i % 5) {
			case 0: charStr[i] ^= 125; break;
			case 1: charStr[i] ^= 38; break;
			case 2: charStr[i] ^= 53; break;
			case 3: charStr[i] ^= 21; break;
			default: 
				charStr[i] ^= 83;
				break;
			}
		}	
		return new String(charStr).intern();
	}

	static  Class loadClass(java.lang.String name) {
try {
	try {
	return Class.forName(name);
	} catch (java.lang.ClassNotFoundException exc){
	throw (java.lang.NoClassDefFoundError)( new java.lang.NoClassDefFoundError().initCause(exc));
	}
} catch (java.lang.Throwable exc){
throw sneakyThrow(exc);
}
	
}
private static <T extends Throwable> RuntimeException sneakyThrow( Throwable exc)  throws T{
throw (T)exc;

}

} // class Launcher
