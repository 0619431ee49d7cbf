/*
 * Holds a received message whose type had no registered assembler. It keeps a copy of the raw
 * payload so the message can still be reported. Its name is the numeric type. Its parameter string
 * shows the id and a hex dump of at most MAX_RAW_DATA_SIZE payload bytes.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.SessionContext;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class ManagerMsgUnknown extends ManagerMsg {

	private final int type;
	private final byte[] data;

	private static final String[] labels = {
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars(""))
	};

	public ManagerMsgUnknown(SessionContext session, long id, int type, byte[] data, int start, int size) {
		super(session, id);
		this.type = type;
		// Copies size bytes starting at start, so reusing the caller's buffer later cannot change
		// this message. A start plus size past the source end throws.
		this.data = new byte[size];
		System.arraycopy(data, start, this.data, 0, this.data.length);
	}

	public int getType() {
		return type;
	}

	public byte[] getData() {
		return data;
	}

	public String getName() {
		return Integer.toString(type);
	}

	public String getParametersString() {
		StringBuffer sb = new StringBuffer();
		sb.append(labels[0]);
		sb.append(id);
		sb.append(labels[1]);
		// A 300-byte payload is shown as its first 100 bytes, through adjustSize.
		sb.append(HexFormat.formatData(data, 0, adjustSize(data.length)));
		return sb.toString();
	}

	/**
	 * The handler must implement ManagerMsgUnknown$Handler, or the cast throws ClassCastException.
	 */
	protected void accept(EventHandler eventHandler) {
		((ManagerMsgUnknown$Handler) eventHandler).handle(this);
	}

	private static char[] toKeyedChars(String string) {
		char[] tx = string.toCharArray();
		if (tx.length == 1) {
			tx[0] = (char) (tx[0] ^ '7');
		}
		return tx;
	}

	private static String decodeString(char[] string) {
		int size = string.length;
		char[] ca = string;
		for (int tx = 0; size > tx; ++tx) {
			ca[tx] = (char) (ca[tx] ^ "4i9{7".charAt(tx % 5));
		}
		return new String(ca).intern();
	}

}
