package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextCodec implements CommandCodec {

    private static final String emptyString = "";
    private static final String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};
    
    public String getName() {
        return strings[0];
    }

    public Class getType() {
        return NamedStringRequest.classRef != null ? NamedStringRequest.classRef : (NamedStringRequest.classRef = NamedStringRequest.loadClass(strings[1]));
    }

    public String getKeyword() {
        return strings[3];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(Command command, OutputStream out) throws IOException {
        NamedStringRequest stringRequest = (NamedStringRequest)command;
        TokenIo.writeToken(getName(), strings[2], false, false, out);
        String label = stringRequest.getLabel();
        if(StringTools.isValidString(label)) {
            TokenIo.writeToken(new StringBuffer().append(emptyString).append(label).toString(), strings[2], false, true, out);
        }
        TokenIo.writeToken(stringRequest.getDetail(), strings[2], false, true, out);
    }

    public Command read(SessionContext context, InputStream is) throws IOException {
        String keyword = TokenIo.readToken(is, false, strings[2]);
        if(!keyword.equalsIgnoreCase(getName())) {
            return null;
        }
        String text = TokenIo.readToken(is, false, strings[2]);
        String description = TokenIo.readToken(is, true, strings[2]);
        if(text != null && text.startsWith(emptyString)) {
            return new NamedStringRequest(context, description != null ? description : emptyString, text);
        }
        return new NamedStringRequest(context, text != null ? text : emptyString, emptyString);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6a;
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
                    key = 17;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 106;
                    break;
            }
            target[index] = (char) (ch ^ key);
        }
        return new String(result).intern();
    }

}
