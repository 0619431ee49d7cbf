package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * Timed message carrying a block of data
 * <p/>
 */
public final class PayloadCommand extends AbstractTimedCommand {
  /** message data */
  private final byte[] data;

  private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")),
		  decode(toChars(""))};


  /**
   * Creates message for the specified channel context
   *
   * @param context messaging context
   * @param data    message data
   */
  public static PayloadCommand create(SessionContext context, byte[] data) {
	return new PayloadCommand(context, lookupIdOf(context), data);
  }

  /**
   * Creates message for the specified channel context and alternative id
   *
   * @param context messaging context
   * @param data    message data
   */
  public static PayloadCommand createAlternate(SessionContext context, byte[] data) {
	return new PayloadCommand(context, lookupAltIdOf(context), data);
  }

  /**
   * Creates message for the specified parameters
   *
   * @param context messaging context
   * @param id      message id
   * @param data    message data
   */
  public PayloadCommand(SessionContext context, long id, byte[] data) {
	super(context, id);
	Assert.notNull(data);
	this.data = data;
  }

  /**
   * Returns message data
   *
   * @return message data
   */
  public byte[] getData() {
	return data;
  }

  public String getName() {
	return STRINGS[2];
  }

  public String getParametersString() {
	return STRINGS[1]+id+STRINGS[0]+HexFormat.formatData(data, 0, clampBatch(data.length));
  }

  protected void accept(EventHandler handler) {
	final ClientEventHandler cceh = (ClientEventHandler)handler;
	cceh.onClientEvent(this);
  }

  /** Prepares a masked string constant for decoding */
  private static char[] toChars(String s) {
	char[] cs = s.toCharArray();
	if (cs.length == 1) {
	  cs[0] ^= 3;
	}
	return cs;
  }

  /** Decodes a masked string constant */
  private static String decode(char[] cs) {
	for (int i = 0; i < cs.length; i++) {
	  int key;
	  switch (i % 5) {
		case 0:
		  key = 120;
		  break;
		case 1:
		  key = 95;
		  break;
		case 2:
		  key = 111;
		  break;
		case 3:
		  key = 29;
		  break;
		default:
		  key = 3;
		  break;
	  }
	  cs[i] = (char) (cs[i] ^ key);
	}
	return new String(cs).intern();
  }
}
