/*
 * Iterates by index over a copy of the given collection, which is taken in the constructor. The
 * cursor starts one before the first element, so the first next() lands on index 0. The position
 * field is the shared cursor: next() advances it, value() reads the element at it, and
 * setPosition() and reset() move it. Because of that, value() only works after next() or after
 * setPosition() to a real index.
 */
package com.elrorio.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ListIterator implements Iterator {
	/**
	 * The value -1 means no element has been returned yet.
	 */
	private static final int START_POS = -1;
	
	private List objects;
	private int position = START_POS;
	
	public ListIterator(Collection objects) {
		this.objects = new ArrayList(objects);
	}
	
	/**
	 * Get the object's position.
	 * 
	 * @return the object position
	 */
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		// The bounds passed are START_POS and the list size, which is one past the last index.
		Assert.inRangeInclusive(position, START_POS, objects.size(), strings[1]);
		
		this.position = position;
	}
	
	/**
	 * {@inheritDoc}
	 * <br/>
	 * Note: will always throw <code>UnsupportedOperationException</code>
	 */
	public void remove() {
		throw new UnsupportedOperationException();
	}

	public boolean hasNext() {
		// For an empty list both tests fail, since -1 < -1 is false. With 3 elements the result is
		// true at positions -1, 0 and 1, and false at 2.
		return (position == START_POS && objects.size() > 0) || (position < objects.size() - 1);
	}

	public Object next() {
		Assert.isTrue(hasNext(), strings[0]);
		++position;
		
		return value();
	}

	public Object value() {
		// At START_POS this asks the list for index -1, which throws, so next() must come first.
		return objects.get(position);
	}

	public void reset() {
		setPosition(START_POS);
	}

	/**
	 * These messages are passed to the checks in next() and setPosition().
	 */
	private static final String[] strings = {decrypt(toChars("")),
		decrypt(toChars(""))};

	private static char[] toChars(String input) {
		char[] chars = input.toCharArray();
		
		if (chars.length == 1) {
			chars[0] ^= 0x38;
		}
	
		return chars;
	}

	/**
	 * Decodes an obfuscated string constant.
	 */
	private static String decrypt(char[] chars) {
		final int size = chars.length;
	
	    for (int i = 0; i < size; i++) {
			char c = chars[i];
	
			switch (i % 5) {
			case 0:
			    c = (char) (c ^ 4);
			    break;
			case 1:
			    c = (char) (c ^ 32);
			    break;
			case 2:
			    c = (char) (c ^ 48);
			    break;
			case 3:
			    c = (char) (c ^ 54);
			    break;
			default:
			    c = (char) (c ^ 56);
			    break;
			}
	
			chars[i] = c;
		}
	
		return new String(chars).intern();
	}

}
