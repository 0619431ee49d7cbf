/*
 * Pairs a HashMap with a key list so that keyArray returns keys in first-put order, or in the
 * order set by setKeyOrder. put appends a key only when it is new. remove and clear update both
 * structures together, so each put key appears once in the list.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderedStringMap {
	
	private final Map map = new HashMap();
	private final List keys = new ArrayList();

	public int size() {
		return map.size();
	}

	public void clear() {
		map.clear();
		keys.clear();
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}

	public boolean containsKey( String key ) {
		return map.containsKey( key );
	}

	public boolean containsValue( Object value ) {
		return map.containsValue( value );
	}

	public String[] keyArray() {
		return ( String[] )keys.toArray( new String[ keys.size() ] );
	}

	/**
	 * Every given key must already be mapped, and Assert fails with the constant message before
	 * the list is touched. A failed check therefore leaves the old order in place.
	 */
	public void setKeyOrder( String[] keys ) {
		for( int i = 0; i < keys.length; i++ ) {
			Assert.isTrue( map.containsKey( keys[ i ] ), string );
		}
		this.keys.clear();
		this.keys.addAll( Arrays.asList( keys ) );
	}

	public Collection values() {
		return map.values();
	}

	public Object get( String key ) {
		return map.get( key );
	}

	public Object put( String key, Object value ) {
		// Null keys and values are rejected before anything changes.
		Assert.notNull( key );
		Assert.notNull( value );
		// An existing key keeps its position while its value is replaced: put a, put b, put a
		// gives keyArray [a, b].
		if( !keys.contains( key ) ) {
			keys.add( key );
		}
		return map.put( key, value );
	}

	public Object remove( String key ) {
		// For a key that is not present, both removals do nothing and null is returned.
		keys.remove( key );
		return map.remove( key );
	}

	// constants

	private static final String string = decodeString(decodeChars(""));
				
	private static char[] decodeChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x59;
		}
		return chars;
	}
				
	private static String decodeString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			int mask;
			switch (i % 5) {
				case 0: mask = 0x56;
					break;
				case 1: mask = 0x56;
					break;
				case 2: mask = 0x1f;
					break;
				case 3: mask = 0x7e;
					break;
				default: mask = 0x59;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
				
}
