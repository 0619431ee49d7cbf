/*
 * An event that carries a byte payload and shows it as hex. createOf takes its id from lookupIdOf,
 * and createWith takes it from lookupAltIdOf. The parameter string is strings[1], the id,
 * strings[0], then the hex of at most clampBatch(data.length) leading bytes. Handlers receive the
 * event through TransferListener3.onTransferEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class HexDataEvent extends AbstractTimedCommand {

	private final byte[] data;
	private static final String[] strings;

    static {
    	String[] values = new String[3];
		values[0] = decode(toChars(""));
		values[1] = decode(toChars(""));
		values[2] = decode(toChars(""));
		strings = values;
    }


    public static HexDataEvent createOf(SessionContext context, byte[] data) {
    	return new HexDataEvent(context, lookupIdOf(context), data);
    }


    public static HexDataEvent createWith(SessionContext context, byte[] data) {
    	return new HexDataEvent(context, lookupAltIdOf(context), data);
    }

    /**
     * The data array is kept as given, not copied, and must be non-null.
     */
    public HexDataEvent(SessionContext context, long id, byte[] data) {
        super(context, id);
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
	public String getName() {
        return strings[2];
    }

    @Override
	public String getParametersString() {
        StringBuffer sb = new StringBuffer();
        sb.append(strings[1]);
        sb.append(id);
        sb.append(strings[0]);
        HexFormat hf = new HexFormat();
        // Limits how many bytes are formatted, so a large payload does not produce a very long
        // description.
        int byteCount = clampBatch(data.length);
        sb.append(hf.format(data, 0, byteCount));
        return sb.toString();
    }


	/**
	 * The handler must be a TransferListener3, or the cast fails.
	 */
	@Override
	protected void accept(EventHandler handler) {
        ((TransferListener3)handler).onTransferEvent(this);
	}

	/**
	 * A one-character input gets an extra XOR with 0x7a before decode applies its five-step mask.
	 */
	private static char[] toChars(String s) {
		char[] temp = s.toCharArray();
		if (temp.length == 1) {
			temp[0] = (char)(temp[0] ^ 0x7a);
		}
		return temp;
	}

	// removes the XOR mask from a string constant
	private static String decode(char[] s) {
		char[] temp = s;
		for (int i = 0, n = temp.length; i < n; i++) {
			temp[i] = (char)(temp[i] ^ 	(i % 5 == 0 ? (char)0x72 :
										(i % 5 == 1 ? (char)0x46 :
										(i % 5 == 2 ? (char)0x73 :
										(i % 5 == 3 ? (char)0x28 :
										(char)0x7a)))));
		}
		return new String(temp).intern();
	}


}
