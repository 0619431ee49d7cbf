/*
 * Reports the start or end of a named file's transfer to TransferListener.progress, with the size
 * and position at that moment. The state must be STATE_START or STATE_END. The constructor rejects
 * anything else through Assert.inRangeInclusive before any field is set.
 */
package com.elrorio.inet.transfer2;

import com.elrorio.inet.transfer.ScpClient;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public final class ProgressEvent extends SessionEvent {

    /**
     * The states are 0 and 1, so the inclusive range check from STATE_START to STATE_END admits
     * exactly these; a state of 2 fails, and adding a state means widening that range.
     */
    public static final int STATE_START = 0;
	public static final int STATE_END   = 1;
    private final String name;
    private final long   size;
    private final long   position;
    private final int    state;
    /**
     * Message handed to the range assertion, computed once when the class loads.
     */
    private static final String rangeMessage = xorToString(xorChars(""));

    public ProgressEvent(ScpClient protocol, String name, long size, long position, int state) {
        super(protocol);
        boolean flag = stateFlag;
        // Unlike FileTransferEvent, the name only gets notNull here, not isValidString.
        Assert.notNull(name);
        Assert.inRangeInclusive(state, (long) STATE_START, (long) STATE_END, rangeMessage);
        this.name = name;
        this.size = size;
        this.position = position;
        this.state = state;
        if (flag) {
            Event.handledCount++;
        }
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public long getPosition() {
        return position;
    }

    public int getState() {
        return state;
    }
    
    public void dispatch(TransferListener listener) {
        listener.progress(this);
    }

	// first step of decoding an obfuscated string constant
	private static char[] xorChars(String original) {
		final char[] chars = original.toCharArray();
		// Only a single-character input gets this extra XOR; others pass through unchanged.
		if (chars.length == 1) {
			chars[0] ^= 0x30;
		}
		return chars;
	}

	// second step: XOR each char with a repeating five-char key
	private static String xorToString(final char[] chars) {
		final String key = "(A|10";
		// XORs each character in place with the key character at index i modulo the key length,
		// then interns the result.
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= (char) key.charAt(i % key.length());
		}
		return new String(chars).intern();
	}
}
