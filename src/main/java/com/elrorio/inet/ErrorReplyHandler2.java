package com.elrorio.inet;

import com.elrorio.inet.transfer.TransferSession;

import java.io.IOException;

/**
 * Error message codec
 * <p/>
 */
public final class ErrorReplyHandler2 extends AbstractSerializer {
  /** cached class looked up by {@link #loadClass(String)} */
  static Class cachedClass;

  private static final String className = decode(toChars(""));

  public Class getType() {
	return cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass; 
  }

  public void write(Command msg, TransferSession session) throws IOException {
	checkType(msg);

	throw new IOException(((NonNullString)msg).getValue());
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
	  cs[0] ^= 0x21;
	}
	return cs;
  }

  /** Decodes a masked string constant */
  private static String decode(char[] cs) {
	for (int i = 0; i < cs.length; i++) {
	  int key;
	  switch (i % 5) {
		case 0:
		  key = 67;
		  break;
		case 1:
		  key = 26;
		  break;
		case 2:
		  key = 50;
		  break;
		case 3:
		  key = 126;
		  break;
		default:
		  key = 33;
		  break;
	  }
	  cs[i] = (char) (cs[i] ^ key);
	}
	return new String(cs).intern();
  }
}
