package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyCommandCodec implements CommandCodec {
    
    private static final String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};
    
    public String getName() {
        return strings[4];
    }

    public Class getType() {
        return EmptyCommand.cachedClass != null ? EmptyCommand.cachedClass : (EmptyCommand.cachedClass = EmptyCommand.loadClass(strings[3]));
    }

    public String getKeyword() {
        return strings[0];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(Command command, OutputStream out) throws IOException {
        Assert.areEqual(command.getClass(), getType(), strings[2]);
        TokenIo.writeToken(getName(), strings[1], false, false, out);
    }

    /**
     * This method must handle <b>only</b> its message (according to keyword).
     */
    public Command read(SessionContext context, InputStream is) throws IOException {
        String keyword = TokenIo.readToken(is, false, strings[1]);
        if(!keyword.equalsIgnoreCase(getName())) {
            return null;
        }
        return new EmptyCommand(context);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x60;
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
                    key = 97;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 96;
                    break;
            }
            target[index] = (char) (ch ^ key);
        }
        return new String(result).intern();
    }

}
