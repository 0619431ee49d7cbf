package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class RangeCommandCodec implements CommandCodec {

    private static final String[] strings = new String[] {
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))
    };
    
    public String getName() {
        return strings[1];
    }

    public Class getType() {
        return RangeCommand2.cachedClass != null ? RangeCommand2.cachedClass : (RangeCommand2.cachedClass = RangeCommand2.loadClass(strings[3]));
    }

    public String getKeyword() {
        return strings[2];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(Command command, OutputStream out) throws IOException {
        RangeCommand2 rangeCommand = (RangeCommand2)command;
        TokenIo.writeToken(getName(), strings[0], false, false, out);
        TokenIo.writeToken(rangeCommand.getLabel(), strings[0], true, true, out);
        // optional bounds are left out, as read() expects
        if(rangeCommand.getMin() != null) {
            TokenIo.writeToken(rangeCommand.getMin().toString(), strings[0], false, true, out);
        }
        if(rangeCommand.getMax() != null) {
            TokenIo.writeToken(rangeCommand.getMax().toString(), strings[0], false, true, out);
        }
    }

    public Command read(SessionContext context, InputStream is) throws IOException {
        String keyword = TokenIo.readToken(is, false, strings[0]);
        if(!keyword.equalsIgnoreCase(getName())) {
            return null;
        }
        String label = TokenIo.readQuotedToken(is, strings[0]);
        String min = TokenIo.readToken(is, false, strings[0]);
        String max = TokenIo.readToken(is, false, strings[0]);
        if(min != null && max != null) {
            return new RangeCommand2(context, label, new Long(min), new Long(max));
        }
        if(min != null) {
            return new RangeCommand2(context, label, null, new Long(min));
        }
        return new RangeCommand2(context, label, null, null);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x48;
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
                    key = 54;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 72;
                    break;
            }
            target[index] = (char) (ch ^ key);
        }
        return new String(result).intern();
    }

}
