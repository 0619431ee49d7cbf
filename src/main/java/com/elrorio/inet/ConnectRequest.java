package com.elrorio.inet;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class ConnectRequest extends BaseRequest {

	/**
	 * Name of the message.
	 */
	public static final String name = decodeString(decodeChars(""));
	/**
	 * Byte [] representing the name of the message.
	 */
	public static final byte[] encodedName = StringTools.encode(name, decodeString(decodeChars("")));

	/**
	 * Creates a <code>ConnectRequest</code> object with a context id
	 * taken from the specified session.
	 *
	 * @param session the session context
	 * @param host    a <code>host</code> value
	 * @param start   a <code>start</code> value
	 * @param end     a <code>end</code> value
	 * @return connectRequest
	 */
	public static ConnectRequest create(SessionContext session, long host, long start, long end) {
		return new ConnectRequest(session, lookupIdOf(session), host, start, end);
	}

	/**
	 * Creates a <code>ConnectRequest</code> object with the alternative
	 * context id taken from the specified session.
	 *
	 * @param session the session context
	 * @param host    a <code>host</code> value
	 * @param start   a <code>start</code> value
	 * @param end     a <code>end</code> value
	 * @return connectRequest
	 */
	public static ConnectRequest createAlt(SessionContext session, long host, long start, long end) {
		return new ConnectRequest(session, lookupAltIdOf(session), host, start, end);
	}

	/**
	 * Creates a <code>ConnectRequest</code> object with the specified context id.
	 *
	 * @param session   the session context
	 * @param contextId the context id
	 * @param host      a <code>host</code> value
	 * @param start     a <code>start</code> value
	 * @param end       a <code>end</code> value
	 */
	public ConnectRequest(SessionContext session, long contextId, long host, long start, long end) {
		super(session, contextId, encodedName, host, start, end);
	}

	@Override
	protected void accept(EventHandler handler) {
		((ResponseEventHandler7) handler).handle(this);
	}

	private static char[] decodeChars(String s) {
		char[] cs = s.toCharArray();

		if (cs.length == 1)
			cs[0] ^= 56;

		return cs;
	}

	private static String decodeString(char[] cs) {
		for (int i = 0, len = cs.length; len > i; ++i) {
			cs[i] ^= (i % 5 != 0) ? (i % 5 != 1) ? (i % 5 != 2) ? (i % 5 != 3) ? 56 : 127 : 113 : 117 : 44;
		}

		return (new String(cs)).intern();
	}
}
