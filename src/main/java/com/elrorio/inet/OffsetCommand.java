package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Message containing a file offset
 * <p/>
 */
public final class OffsetCommand extends Command {
  /** file offset */
  private final long offset;

  /** cached class looked up by {@link #loadClass(String)} */
  static Class cachedClass;

  private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")), decode(toChars(""))};


  /**
   * Creates a message from the specified parameters
   *
   * @param context channel context
   * @param offset  file offset
   */
  public OffsetCommand(SessionContext context, long offset) {
	super(context);
	Assert.greaterOrEqual(offset, 0L, STRINGS[2]+offset);

	this.offset = offset;
  }


  /**
   * Returns file offset
   *
   * @return file offset
   */
  public long getOffset() {
	return offset;
  }

  public String getName() {
	return STRINGS[1];
  }

  public String getParametersString() {
	return STRINGS[0]+offset;
  }

  protected void accept(EventHandler handler) {
	final ChannelEventHandler2 ceh = (ChannelEventHandler2)handler;
	ceh.onEvent(this);
  }

  static Class loadClass(String clazz) {
	try {
	  return Class.forName(clazz);
	}
	catch (ClassNotFoundException e) {
	  throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
	}
  }

  /** Prepares a masked string constant for decoding */
  private static char[] toChars(String s) {
	char[] cs = s.toCharArray();
	if (cs.length == 1) {
	  cs[0] ^= 0x20;
	}
	return cs;
  }

  /** Decodes a masked string constant */
  private static String decode(char[] cs) {
	for (int i = 0; i < cs.length; i++) {
	  int key;
	  switch (i % 5) {
		case 0:
		  key = 79;
		  break;
		case 1:
		  key = 16;
		  break;
		case 2:
		  key = 59;
		  break;
		case 3:
		  key = 21;
		  break;
		default:
		  key = 32;
		  break;
	  }
	  cs[i] = (char) (cs[i] ^ key);
	}
	return new String(cs).intern();
  }
}
