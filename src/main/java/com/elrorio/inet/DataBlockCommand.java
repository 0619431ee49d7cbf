package com.elrorio.inet;

import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * Command which represents a chunk of data
 * <p/>
 */
public class DataBlockCommand extends TimedMessage {
  /** data block number */
  private final int number;

  /** block data */
  private final byte[] data;

  private static final String[] STRINGS = {decode(toChars("")), decode(toChars(""))};


  /**
   * Creates message from the specified parameters
   *
   * @param context    messaging context
   * @param timestamp  event creation timestamp
   * @param number     block number
   * @param src        buffer with data to copy
   * @param srcOffset  starting offset of data to copy
   * @param dataLength length of data to copy
   */
  public DataBlockCommand(SessionContext context, long timestamp, int number, byte[] src, int srcOffset, int dataLength) {
	super(context, timestamp);
	this.number = number;
	this.data = new byte[dataLength];
	System.arraycopy(src, srcOffset, data, 0, data.length);
  }

  /**
   * Returns block number
   *
   * @return block number
   */
  public int getNumber() {
	return number;
  }

  /**
   * Returns data in the block
   *
   * @return block data
   */
  public byte[] getData() {
	return data;
  }

  public String getName() {
	return Integer.toString(number);
  }

  public String getParametersString() {
	return STRINGS[1]+timestamp+STRINGS[0]+HexFormat.formatData(data, 0, clamp(data.length));
  }

  protected void accept(EventHandler handler) {
	final ExceptionEventHandler sth = (ExceptionEventHandler)handler;
	sth.handleEvent(this);
  }

  /** Prepares a masked string constant for decoding */
  private static char[] toChars(String s) {
	char[] cs = s.toCharArray();
	if (cs.length == 1) {
	  cs[0] ^= 0x70;
	}
	return cs;
  }

  /** Decodes a masked string constant */
  private static String decode(char[] cs) {
	for (int i = 0; i < cs.length; i++) {
	  int key;
	  switch (i % 5) {
		case 0:
		  key = 61;
		  break;
		case 1:
		  key = 44;
		  break;
		case 2:
		  key = 26;
		  break;
		case 3:
		  key = 41;
		  break;
		default:
		  key = 112;
		  break;
	  }
	  cs[i] = (char) (cs[i] ^ key);
	}
	return new String(cs).intern();
  }
}
