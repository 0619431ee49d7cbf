/*
 * Text command codec for TimeoutEvent. write emits the command name and then the delay as a
 * decimal string, each through TokenIo with the shared delimiter label[2]. read takes the keyword
 * and returns null if it does not match the name, ignoring case. Otherwise it reads the next token
 * and parses it as the long delay. The label table, filled when the class loads, supplies the
 * name, keyword, delimiter and class name.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LongMessageCodec implements CommandCodec {
    /**
     * label[3] is the name, label[0] the keyword, label[1] the TimeoutEvent class name, and
     * label[2] the delimiter for every token.
     */
    private static final String[] label = new String[]{unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble(""))};

    public String getName() {
        return label[3];
    }

    public Class getType() {
        return TimeoutEvent.classRef == null?TimeoutEvent.classRef = TimeoutEvent.loadClass(label[1]):TimeoutEvent.classRef;
    }

    public String getKeyword() {
        return label[0];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(Command c, OutputStream os) throws IOException {
        // Any other command makes this cast throw ClassCastException.
        TimeoutEvent command = (TimeoutEvent)c;
        TokenIo.writeToken(getName(), label[2], false, false, os);
        // Only this second token passes true as the last flag; read also passes true when it reads
        // the delay token.
        TokenIo.writeToken(Long.toString(command.getDelay()), label[2], false, true, os);
    }

    public Command read(SessionContext c, InputStream is) throws IOException {
        String keyword = TokenIo.readToken(is, false, label[2]);
        if(!keyword.equalsIgnoreCase(getName())) {
            return null;
        } else {
            String parameters = TokenIo.readToken(is, true, label[2]);
            // Long.parseLong throws NumberFormatException on a token that is not a number or is
            // out of range, such as 9223372036854775808; that exception is not an IOException, so
            // it leaves read unchecked.
            long param = Long.parseLong(parameters);
            return new TimeoutEvent(c, param);
        }
    }

    /**
     * Changes only input of exactly one character.
     */
    private static char[] scramble(String value) {
        char[] scrambled = value.toCharArray();
        if(scrambled.length == 1)
            scrambled[0] = (char) (scrambled[0] ^ '@');
        return scrambled;
    }

    private static String unscramble(char[] scrambled) {
        int i = 0;
        for(int len = scrambled.length; len > i; ++i) {
            int key;
            // The key is chosen by index mod 5.
            switch(i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 64;
                    break;
            }
            scrambled[i] = (char)(scrambled[i] ^ key);
        }
        return (new String(scrambled)).intern();
    }
}
