package com.elrorio.inet;

import com.elrorio.inet.ftp2.CommandCodec;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimestampCodec2 implements CommandCodec {
  private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")),
		  decode(toChars("")), decode(toChars("")),
		  decode(toChars("")),
		  decode(toChars(""))};

  public String getName() {
	return STRINGS[1];
  }

  public Class getType() {
	return DateParameter.handlerClass == null ? ( DateParameter.handlerClass = DateParameter.loadClass( STRINGS[5] ) ) : DateParameter.handlerClass;
  }

  public String getKeyword() {
	return STRINGS[4];
  }

  public boolean isMultiline() {
	return true;
  }

  public void write(Command cmd, OutputStream os) throws IOException {
	final DateParameter pc = (DateParameter)cmd;
	TokenIo.writeToken(getName(), STRINGS[0], false, false, os);
	TokenIo.writeToken(pc.formatDate(), STRINGS[0], false, true, os);
	TokenIo.writeToken(pc.getLabel(), STRINGS[0], false, true, os);
  }

  public Command read(SessionContext ssc, InputStream is) throws IOException {
	final String cmd = TokenIo.readToken(is, false, STRINGS[0]);
	if (!cmd.equalsIgnoreCase(getName())) return null;

	final Date date = parseDate(TokenIo.readToken(is, false, STRINGS[0]));
	final String label = TokenIo.readToken(is, true, STRINGS[0]);

	return new DateParameter(ssc, date, label);
  }

  private Date parseDate(String token) throws IOException {
	try {
	  final SimpleDateFormat sdf = new SimpleDateFormat(STRINGS[2]);

	  return sdf.parse(token);
	} catch (ParseException pe) {
	  try {
		final SimpleDateFormat sdf = new SimpleDateFormat(STRINGS[3]);

		return sdf.parse(token);
	  } catch (ParseException pe2) {
		return null;
	  }
	}
  }

  /** Prepares a masked string constant for decoding */
  private static char[] toChars(String s) {
	char[] cs = s.toCharArray();
	if (cs.length == 1) {
	  cs[0] ^= 0x55;
	}
	return cs;
  }

  /** Decodes a masked string constant */
  private static String decode(char[] cs) {
	for (int i = 0; i < cs.length; i++) {
	  int key;
	  switch (i % 5) {
		case 0:
		  key = 18;
		  break;
		case 1:
		  key = 103;
		  break;
		case 2:
		  key = 64;
		  break;
		case 3:
		  key = 21;
		  break;
		default:
		  key = 85;
		  break;
	  }
	  cs[i] = (char) (cs[i] ^ key);
	}
	return new String(cs).intern();
  }
}
