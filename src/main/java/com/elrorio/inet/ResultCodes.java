/*
 * Shared int constants RESULT_1 to RESULT_4, valued 1 through 4.
 */
package com.elrorio.inet;

public interface ResultCodes
{
	public static final int RESULT_1 = 1;
	public static final int RESULT_2 = 2;
	public static final int RESULT_3 = 3;
	public static final int RESULT_4 = 4;

}
