/*
 * Turns AddressCommand objects into text tokens for the CommandCodec interface, and reads them
 * back. write emits the codec name token and then the command's parameters run through
 * ValueEncoder.encode, and both tokens use strings[1] as the separator. read does the same in
 * reverse. It consumes a name token, gives up with null on a mismatch, and otherwise decodes the
 * second token into a TypedPayload for a new AddressCommand. All four strings are built once at
 * class initialization by toKeyedChars and then decrypt, so every accessor returns the same
 * interned instances.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AddressCommandCodec implements CommandCodec {

    /**
     * The slots are used as name (0), token separator (1), keyword (2) and the class name handed
     * to loadClass (3). They are filled before any method can run.
     */
    private static final String strings[] = {
        decrypt(toKeyedChars("")), decrypt(toKeyedChars("")), decrypt(toKeyedChars("")), decrypt(toKeyedChars(""))
    };

    public String getName() {
        return strings[0];
    }

    /**
     * The Class is stored in a static field on AddressCommand, so the first call does the lookup
     * and later calls from every codec instance reuse it.
     */
    public Class getType() {
        // the command class is resolved lazily and cached
        return AddressCommand.loadedClass == null ? (AddressCommand.loadedClass = AddressCommand.loadClass(strings[3])) : AddressCommand.loadedClass;
    }

    public String getKeyword() {
        return strings[2];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(Command command, OutputStream out) throws IOException {
        AddressCommand addrCommand = (AddressCommand) command;
        // The fourth argument is false for the name token and true for the payload token. read
        // mirrors this by reading the name with false and the payload with true.
        TokenIo.writeToken(getName(), strings[1], false, false, out);
        TokenIo.writeToken(ValueEncoder.encode(addrCommand.getParameters()), strings[1], false, true, out);
    }

    public Command read(SessionContext context, InputStream in) throws IOException {
        String commandName = TokenIo.readToken(in, false, strings[1]);
        // The name is compared ignoring case. A mismatch returns null instead of throwing, and the
        // name token has already been consumed from the stream at that point.
        if (!commandName.equalsIgnoreCase(getName())) {
            return null;
        } else {
            TypedPayload payload = ValueEncoder.decode(TokenIo.readToken(in, true, strings[1]));
            return new AddressCommand(context, payload);
        }
    }

    /**
     * Copies the string into a new char array. Only a one-character string gets an extra XOR with
     * 'F', applied before decrypt adds its own key for position 0.
     */
    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'F';    // single characters carry an extra mask
        }
        return chars;
    }

    /**
     * Each char is XORed in place with a key picked by position mod 5: '\n', 'R', '\034', '\034',
     * then 'F', repeating. For example, position 7 gives 7 % 5 = 2, so the key is '\034'. The
     * result is interned, so equal results share one String.
     */
    private static String decrypt(char[] chars) {
        int i = 0;
        // XOR each character with a five-value rotating key
        for (int l = chars.length; i < l; i++) {
            int index = i;
            char current = chars[index];
            int targetIndex = i;
            char source = current;
            char[] target = chars;
            int key;
            switch (i % 5) {
                case 0: // '\0'
                    key = '\n';
                    break;

                case 1: // '\001'
                    key = 'R';
                    break;

                case 2: // '\002'
                    key = '\034';
                    break;

                case 3: // '\003'
                    key = '\034';
                    break;

                default:
                    key = 'F';
                    break;
            }
            // This writes back into the caller's array. That is harmless here because toKeyedChars
            // always passes a freshly made array.
            target[targetIndex] = (char) (source ^ key);
        }

        return (new String(chars)).intern();
    }
}
