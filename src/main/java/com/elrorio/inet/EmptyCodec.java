package com.elrorio.inet;

import com.elrorio.inet.ftp2.CommandCodec;
import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyCodec implements CommandCodec {
  private static final String[] STRINGS = {decode(toChars("")),
		  decode(toChars("")), decode(toChars("")), decode(toChars("")),
		  decode(toChars(""))};

  /**
   * Returns command name for the command
   *
   * @return command name
   */
  public String getName() {
	return STRINGS[3];
  }

  public Class getType() {
	return ConnectEvent.loadedClass == null ? ( ConnectEvent.loadedClass = ConnectEvent.loadClass(STRINGS[2]) ) : ConnectEvent.loadedClass;
  }

  public String getKeyword() {
	return STRINGS[4];
  }

  public boolean isMultiline() {
	return true;
  }

  public void write(Command cmd, OutputStream os) throws IOException {
	Assert.areEqual(cmd.getClass(), getType(), STRINGS[0]);

	TokenIo.writeToken(getName(), STRINGS[1], false, false, os);
  }

  public Command read(SessionContext ssc, InputStream is) throws IOException {
	final String cmd = TokenIo.readToken(is, false, STRINGS[1]);
	if (!cmd.equalsIgnoreCase(getName())) return null;

	return new ConnectEvent(ssc);
  }

  /** Prepares a masked string constant for decoding */
  private static char[] toChars(String s) {
	char[] cs = s.toCharArray();
	if (cs.length == 1) {
	  cs[0] ^= 0x26;
	}
	return cs;
  }

  /** Decodes a masked string constant */
  private static String decode(char[] cs) {
	for (int i = 0; i < cs.length; i++) {
	  int key;
	  switch (i % 5) {
		case 0:
		  key = 100;
		  break;
		case 1:
		  key = 18;
		  break;
		case 2:
		  key = 84;
		  break;
		case 3:
		  key = 112;
		  break;
		default:
		  key = 38;
		  break;
	  }
	  cs[i] = (char) (cs[i] ^ key);
	}
	return new String(cs).intern();
  }
}
