package com.elrorio.inet;

/**
 * Handler registering message codecs and starting a session for each received packet
 * <p/>
 */
public class SessionHandler5 extends AbstractCodecHandler implements PacketListener2 {

  private static final BodyCodec[] handlers = new BodyCodec[] {
	new LongBytesMessageCodec(),
	new LongIntMessageCodec()
  };

  /** cached class looked up by {@link #loadClass(String)} */
  static Class cachedClass;

  private static final String className = decode(toChars(""));

  public void handle(ContextEvent2 ce) {
	final SessionContext context = ce.getClient();
	context.bind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, this);
	registerAll(context, handlers);
  }

  public void onPacket(ByteArrayEvent pe) {
	startSession(pe.getContext(), pe.getTimestamp());
	pe.setHandled();
  }

  protected void startSession(SessionContext context, long channelId) {
	final IndexedLongCommand ilc = new IndexedLongCommand(context, channelId, 8);
	ilc.send();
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
	  cs[0] ^= 0xc;
	}
	return cs;
  }

  /** Decodes a masked string constant */
  private static String decode(char[] cs) {
	for (int i = 0; i < cs.length; i++) {
	  int key;
	  switch (i % 5) {
		case 0:
		  key = 17;
		  break;
		case 1:
		  key = 14;
		  break;
		case 2:
		  key = 68;
		  break;
		case 3:
		  key = 101;
		  break;
		default:
		  key = 12;
		  break;
	  }
	  cs[i] = (char) (cs[i] ^ key);
	}
	return new String(cs).intern();
  }
}
