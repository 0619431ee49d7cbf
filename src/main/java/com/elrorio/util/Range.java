/*
 * A closed interval between two Comparable bounds of the same class, where the constructor
 * requires lower ≤ upper. Containment and overlap are both built on includes(Comparable). Ranges
 * order by lower bound, then by upper bound, and equals and hashCode use both bounds.
 */
package com.elrorio.util;

public class Range implements Comparable {
	protected Comparable lowerBound;
	protected Comparable upperBound;
	
	public Range(Comparable lowerBound, Comparable upperBound) {
		Assert.notNull(lowerBound);
		Assert.notNull(upperBound);
		// The check requires the exact same class, so Integer and Long bounds fail it even when
		// their values are in order.
		Assert.isTrue(lowerBound.getClass() == upperBound.getClass(), strings[1]);
		Assert.isTrue(lowerBound.compareTo(upperBound) <= 0, strings[0]);

		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}
	
	public Comparable getLowerBound() {
		return lowerBound;
	}
	
	public Comparable getUpperBound() {
		return upperBound;
	}

	public boolean includes(Comparable value) {
		// Both ends are inclusive: [1,5] includes 1 and 5, and [1,5] overlaps [5,9].
		return	lowerBound.compareTo(value) <= 0 &&
				upperBound.compareTo(value) >= 0;
	}
	
	public boolean includes(Range range) {
		Assert.notNull(range);
		
		return  includes(range.lowerBound) && 
				includes(range.upperBound);
	}
	
	public boolean overlaps(Range range) {
		Assert.notNull(range);
		
		// The third test catches a range lying wholly inside this one. Example: for this = [1,10]
		// and range = [3,4], neither 1 nor 10 lies in [3,4], but this range includes [3,4].
		return 	range.includes(lowerBound) ||
				range.includes(upperBound) || 
				includes(range);
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null || getClass() != obj.getClass())
			return false;
		
		Range range = (Range)obj;
		
		if (!lowerBound.equals(range.lowerBound)) {
			return false;
		}
		
		return upperBound.equals(range.upperBound);
	}
	
	public int hashCode() {
		// The factor 29 makes the result depend on which bound each hash came from.
		return 29 * lowerBound.hashCode() + upperBound.hashCode();
	}
	
	public String toString() {
		// The bounds are joined by a separator from the strings table.
		return lowerBound.toString() + strings[2] + upperBound.toString();
	}
	
	/**
	 * {@inheritDoc}
	 * <br/>
	 * Compares (in this order):
	 * <ul>
	 *   <li>the lowerbounds</li>
	 *   <li>the upperbounds</li>
	 * </ul>
	 */
	public int compareTo(Object obj) {
		Range range = (Range)obj;
		
		// A tie on the lower bound is detected with equals, and then the upper bound decides.
		// Example: [1,5] against [1,7] gives a negative result.
		if (!lowerBound.equals(range.lowerBound)) {
			return lowerBound.compareTo(range.lowerBound);
		}
		
		return upperBound.compareTo(range.upperBound);
	}

	private static final String[] strings = {decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars(""))};

	private static char[] toChars(String input) {
		char[] chars = input.toCharArray();
		
		if (chars.length == 1) {
			chars[0] ^= 40;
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
			    c = (char) (c ^ 0x73);
			    break;
			case 1:
			    c = (char) (c ^ 0x59);
			    break;
			case 2:
			    c = (char) (c ^ 0x40);
			    break;
			case 3:
			    c = (char) (c ^ 0x13);
			    break;
			default:
			    c = (char) (c ^ 0x28);
			    break;
			}
	
			chars[i] = c;
		}
	
		return new String(chars).intern();
	}
}
