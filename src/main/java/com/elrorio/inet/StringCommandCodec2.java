package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringCommandCodec2 implements CommandCodec {

    private static final String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};
    
    public String getName() {
        return strings[3];
    }

    public Class getType() {
        return StringCommand.cachedClass != null ? StringCommand.cachedClass : (StringCommand.cachedClass = StringCommand.loadClass(strings[0]));
    }

    public String getKeyword() {
        return strings[1];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(Command command, OutputStream out) throws IOException {
        StringCommand stringCommand = (StringCommand)command;
        TokenIo.writeToken(getName(), strings[2], false, false, out);
        TokenIo.writeToken(stringCommand.getText(), strings[2], false, true, out);
    }

    public Command read(SessionContext context, InputStream is) throws IOException {
        String keyword = TokenIo.readToken(is, false, strings[2]);
        if(!keyword.equalsIgnoreCase(getName())) {
            return null;
        }
        String text = TokenIo.readToken(is, true, strings[2]);
        return new StringCommand(context, text);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2e;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int length = chars.length;
        char[] result = chars;
        for (int i = 0; (length = length) > i; i++) {
            char[] target = result;
            int index = i;
            char ch = target[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 46;
                    break;
            }
            target[index] = (char) (ch ^ key);
        }
        return new String(result).intern();
    }

}
