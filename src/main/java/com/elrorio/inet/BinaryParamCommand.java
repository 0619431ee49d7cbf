/*
 * Holds three required byte-array parameters for a timed command with an id, exposes each one raw
 * and as decoded text, and builds a one-line summary of them; dispatch goes to a
 * TransferEventListener2.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public abstract class BinaryParamCommand extends AbstractTimedCommand {
	private final byte[] first;
	private final byte[] second;
	private final byte[] third;
	private static final String[] strings = {
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
	};

	/**
	 * Each array must pass Assert.notNull and is stored as given, not copied, so the getters hand
	 * back these same instances.
	 */
	protected BinaryParamCommand(SessionContext session, long id, byte[] first, byte[] second, byte[] third) {
		super(session, id);

		Assert.notNull(first);
		this.first = first;

		Assert.notNull(second);
		this.second = second;

		Assert.notNull(third);
		this.third = third;
	}

	public byte[] getFirst() {
		return first;
	}

	/**
	 * All three text getters decode through StringTools.decode with the same strings[5] argument.
	 */
	public String getFirstString() {
		return StringTools.decode(first, strings[5]);
	}

	public byte[] getSecond() {
		return second;
	}

	public String getSecondString() {
		return StringTools.decode(second, strings[5]);
	}

	public byte[] getThird() {
		return third;
	}

	public String getThirdString() {
		return StringTools.decode(third, strings[5]);
	}

	@Override
	public String getName() {
		return strings[4];
	}

	public String getParametersString() {
		// Joins labels strings[1], strings[0], strings[2] and strings[3] with the id and the three
		// decoded values, in that order.
		return (strings[1] + this.id + strings[0] + this.getFirstString() + strings[2] + this.getSecondString() + strings[3] + this.getThirdString());
	}

	/**
	 * The cast throws ClassCastException for any handler that is not a TransferEventListener2.
	 */
	@Override
	protected void accept(EventHandler eventHandler) {
		((TransferEventListener2) eventHandler).onTransfer(this);
	}

	private static char[] decodeChars(String s) {
		char[] cs = s.toCharArray();

		if (cs.length == 1)
			cs[0] ^= 94;

		return cs;
	}

	private static String decodeString(char[] cs) {
		for (int i = 0, len = cs.length; len > i; ++i) {
			cs[i] ^= (i % 5 != 0) ? (i % 5 != 1) ? (i % 5 != 2) ? (i % 5 != 3) ? 94 : 70 : 55 : 38 : 65;
		}

		return (new String(cs)).intern();
	}
}
