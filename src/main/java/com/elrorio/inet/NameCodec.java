package com.elrorio.inet;

import com.elrorio.inet.ftp2.CommandCodec;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NameCodec implements CommandCodec {
  private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")),
		  decode(toChars("")),
		  decode(toChars(""))};

  public String getName() {
	return STRINGS[0];
  }

  public Class getType() {
	return ParameterizedCommand.commandClass == null ? ( ParameterizedCommand.commandClass = ParameterizedCommand.loadClass( STRINGS[3] ) ) : ParameterizedCommand.commandClass;
  }

  public String getKeyword() {
	return STRINGS[2];
  }

  public boolean isMultiline() {
	return true;
  }

  public void write(Command cmd, OutputStream os) throws IOException {
	final ParameterizedCommand pc = (ParameterizedCommand)cmd;
	TokenIo.writeToken(getName(), STRINGS[1], false, false, os);
	TokenIo.writeToken(pc.getParameter(), STRINGS[1], false, true, os);
  }

  public Command read(SessionContext ssc, InputStream is) throws IOException {
	final String cmd = TokenIo.readToken(is, false, STRINGS[1]);
	if (!cmd.equalsIgnoreCase(getName())) return null;

	final String param = TokenIo.readToken(is, true, STRINGS[1]);
	return new ParameterizedCommand(ssc, param);
  }

  /** Prepares a masked string constant for decoding */
  private static char[] toChars(String s) {
	char[] cs = s.toCharArray();
	if (cs.length == 1) {
	  cs[0] ^= 0x61;
	}
	return cs;
  }

  /** Decodes a masked string constant */
  private static String decode(char[] cs) {
	for (int i = 0; i < cs.length; i++) {
	  int key;
	  switch (i % 5) {
		case 0:
		  key = 87;
		  break;
		case 1:
		  key = 58;
		  break;
		case 2:
		  key = 55;
		  break;
		case 3:
		  key = 102;
		  break;
		default:
		  key = 97;
		  break;
	  }
	  cs[i] = (char) (cs[i] ^ key);
	}
	return new String(cs).intern();
  }
}
