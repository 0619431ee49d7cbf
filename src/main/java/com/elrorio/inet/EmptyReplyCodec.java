/*
 * Encodes and decodes a command that is a single name token with no arguments. write emits only
 * the command name. read consumes one token and, when it matches the name ignoring case, builds a
 * NoParamsEvent for the session; otherwise it returns null. Every name, keyword, token argument
 * and class name comes from the strings table, which the static initializer fills before any
 * method can run.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyReplyCodec implements CommandCodec {

    /**
     * Indexed by position: 0 is passed to every TokenIo call, 1 is the event class name, 2 the
     * keyword, 3 the command name and 4 the assertion message.
     */
    private static final String[] strings;

    static {
        strings = new String[] {
            decodeString(xorSeed("")),
            decodeString(xorSeed("")),
            decodeString(xorSeed("")),
            decodeString(xorSeed("")),
            decodeString(xorSeed(""))
        };
    }

    public EmptyReplyCodec() {}

    /* (non-Javadoc)
     * @see com.elrorio.inet.ftp2.CommandCodec#getName()
     */
    public String getName() {

        return strings[3];
    }

    /* (non-Javadoc)
     * @see com.elrorio.inet.ftp2.CommandCodec#getType()
     */
    public Class getType() {

        // The class is resolved on the first call and stored in NoParamsEvent's static cachedClass
        // field, so later calls reuse that one lookup.
        return (NoParamsEvent.cachedClass == null) ? (NoParamsEvent.cachedClass = NoParamsEvent.loadClass(strings[1])) : NoParamsEvent.cachedClass;
    }

    /* (non-Javadoc)
     * @see com.elrorio.inet.ftp2.CommandCodec#getKeyword()
     */
    public String getKeyword() {

        return strings[2];
    }

    /* (non-Javadoc)
     * @see com.elrorio.inet.ftp2.CommandCodec#isMultiline()
     */
    public boolean isMultiline() {

        return false;
    }

    /* (non-Javadoc)
     * @see com.elrorio.inet.ftp2.CommandCodec#write(com.elrorio.inet.ftp2.Command, java.io.OutputStream)
     */
    public void write(Command command, OutputStream stream) throws IOException {

        // Passes the exact runtime class, so an instance of a subclass of the event type does not
        // equal getType().
        Assert.areEqual(command.getClass(), getType(), strings[4]);
        TokenIo.writeToken(getName(), strings[0], false, false, stream);
    }

    /* (non-Javadoc)
     * @see com.elrorio.inet.ftp2.CommandCodec#read(com.elrorio.inet.SessionContext, java.io.InputStream)
     */
    public Command read(SessionContext client, InputStream stream) throws IOException {

        String name = TokenIo.readToken(stream, false, strings[0]);
        // A mismatch returns null after only the name token has been consumed.
        if (!name.equalsIgnoreCase(getName()))
            return null;
        else
            return new NoParamsEvent(client);
    }

    // Applies the extra XOR used for single-character constants.
    private static char[] xorSeed(String clear) {

        char chars[] = clear.toCharArray();
        // A one-character input is XORed with 119 here and again with 51 at index 0 in
        // decodeString, so both keys apply to it.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 119);
        } // w
        return chars;
    }

    // XORs each character with a five-value repeating key.
    private static String decodeString(char[] chars) {

        // Works on the given array in place and interns the result, so equal results share one
        // String. For example, index 7 gives 7 % 5 = 2, so that character is XORed with 109.
        for (int i = 0, size = chars.length; i < size; i++) {
            switch (i % 5) {
                default:
                    chars[i] = (char) (chars[i] ^ 119); // w
                    break;
                case 0:
                    chars[i] = (char) (chars[i] ^ 51); // 3
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 17);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 109); // m
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 42); // *
                    break;
            }
        }

        return new String(chars).intern();
    }
}
