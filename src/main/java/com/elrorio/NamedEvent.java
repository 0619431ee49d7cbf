/*
 * Event that carries a source object and a name. A visitor receives it through dispatch, which
 * skips a null visitor. Its text form is the name behind a prefix decoded once when the class
 * loads.
 */
package com.elrorio;

public class NamedEvent extends KeyEvent2 {
	private String name;

	private static final String prefix =
		xorDecode(toXorChars(""));

	public NamedEvent(Object source, String name) {
		super(source);
		this.name = name;
	}


	public String getName() {
		return name;
	}


	public void dispatch(EventVisitor visitor) {
		if (visitor != null) {
			visitor.visit(this);
		}
	}


	public String toString() {
		return prefix + name;
	}
	

	 private static char[] toXorChars(String s) {
	        // single-character strings get an extra XOR before decoding
	        char[] chars = s.toCharArray();
	        if (chars.length == 1)
	            chars[0] ^= 117;
	        return chars;
	  }

	    /**
	     * XORs each char with a key that repeats every five positions, then interns the result so
	     * equal decoded strings share one instance.
	     */
	    private static String xorDecode(char[] chars) {

	        for (int i = 0, length = chars.length; i < length; i ++) {
	            chars[i] ^= i % 5 == 0? 'p' : i % 5 == 1 ? '1' : i % 5 == 2 ? 'o' : i % 5 == 3 ? 'j' : 'u';
	        }
	        return new String(chars).intern();
	    }

}
