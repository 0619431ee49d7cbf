/*
 * Tracks how many bytes the peer may still send on one channel and tops the window back up once it
 * falls to a quarter of its full size or lower. consume subtracts under this object's lock and
 * then calls replenish, which sends a RangeCommand for the shortfall while holding the session
 * lock and resets the count to full.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public class ChannelWindow {
    private static final int WINDOW_SIZE = 129472;
    /**
     * 129472 >>> 2 is 32368: with 40000 left, consuming 10000 leaves 30000, which is at or below
     * the threshold, so a delta of 99472 is sent and remaining becomes 129472.
     */
    private static final int WINDOW_THRESHOLD = WINDOW_SIZE >>> 2;

    private final SessionContext session;
    private final long channelId;
    private int remaining;
    public ChannelWindow(SessionContext session, long channelId, long initialWindow) {
        Assert.notNull(session);
        this.session = session;
        this.channelId = channelId;
        Assert.greaterOrEqual(initialWindow, 0L, encodedName);
        this.remaining = (int) initialWindow;
    }
    public synchronized int getWindow() {
        return remaining;
    }
    public synchronized void consume(int bytes) {
        Assert.greaterOrEqual(bytes, 0L, encodedName);
        remaining -= bytes;
        replenish();
    }
    private void replenish() {
        if (remaining > WINDOW_THRESHOLD) {
            return;
        } else {
            int delta = WINDOW_SIZE - remaining;
            // The session lock serialises this send with other senders that lock the same session.
            synchronized (session) {
                RangeCommand.create(session, channelId, delta).send();
            }
            remaining = WINDOW_SIZE;
        }
    }

	private static final char[] keys = new char[]{51, 63, 96, 11, 126,};

    private static final String encodedName = decodeString(decodeChars(""));

	private static char[] decodeChars(String value) {
				char[] chars = value.toCharArray();
				if (chars.length == 1) {
					chars[0] ^= 126;
				}
				return chars;
			}

	private static String decodeString(char[] chars) {
				for (int i = 0, j = chars.length; i < j; i++) {
					chars[i] ^= keys[i % keys.length];
				}
				return new String(chars).intern();
			}
}
