/*
 * Sends a request that applies a three-digit permission code to a named path, then checks that the
 * reply is a success status. setName and setCode must both be called before connect. connect
 * builds a PathEntry whose attributes carry a FileMode split from the code, and sends it through
 * the client. It throws when the reply is not the expected status class with code 0. Building,
 * success checking and error creation are protected, so subclasses can override them.
 */
package com.elrorio.inet;

import com.elrorio.inet.file.FileMode;
import com.elrorio.inet.file.FileType;
import com.elrorio.inet.file.PermissionBits;
import com.elrorio.inet.session.ExceptionFactory;
import com.elrorio.inet.session.MismatchException;
import com.elrorio.inet.session.Packet;
import com.elrorio.inet.session.ProtocolClient;
import com.elrorio.inet.session.TransferException;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public class StatusCodeValidator implements Connection2 {

    /**
     * Null until its setter runs; isConnected requires both fields to be set.
     */
    protected String name;
    protected Integer code;

    public String getName() {
        return name;
    }

    /**
     * Sets the name the request is built for.
     *
     * @param name valid string
     */
    public void setName(String name) {
        Assert.isValidString(name);
        this.name = name;
    }

    public int getCode2() {
        return code;
    }

    /**
     * Sets the code the mode is built from.
     *
     * @param code three digit code, one digit each for owner, group and others
     */
    public void setCode(int code) {
        // Boxed, so that null can mark an unset code for isConnected.
        this.code = new Integer(code);
    }

    public boolean isConnected() {
        return name != null && code != null;
    }

    /**
     * Sends a request for the prior set name with a mode built from the prior set code
     * and checks the response.
     *
     * @param client protocol session to use
     * @throws TransferException if the response is not a successful status
     */
    public void connect(ProtocolClient client) throws TransferException {
        // Fails with strings[1] before anything is sent if either name or code is unset.
        Assert.isValidState(isConnected(), strings[1]);

        Packet request = buildRequest();
        Packet response = client.send(request);
        // createError later separates a failing status reply from a reply of some other class.
        if (!isSuccess(response)) {
            throw createError(request, response);
        }
    }

    protected Packet buildRequest() {
        FileAttributes2 attributes = new FileAttributes2();
        // Each decimal digit becomes one PermissionBits: code 754 gives owner 754 / 100 = 7, group
        // (754 / 10) % 10 = 5 and others 754 % 10 = 4. Owner takes the whole quotient, so 1754
        // would give 17.
        PermissionBits owner = new PermissionBits(code.intValue() / 100);
        PermissionBits group = new PermissionBits((code.intValue() / 10) % 10);
        PermissionBits others = new PermissionBits(code.intValue() % 10);
        // The file type is left unknown; only the three permission parts of the mode are filled
        // in.
        FileMode fileMode = new FileMode(FileType.unknown, owner, group, others);
        attributes.setExtra(fileMode);

        PathEntry entry = new PathEntry(name, attributes);
        // buildCount grows only when Event.handledCount is nonzero.
        if (Event.handledCount != 0) {
            buildCount++;
        }
        return entry;
    }

    protected boolean isSuccess(Packet response) {
        // Success needs both the exact loaded class (subclasses do not match) and a status code of
        // 0; the class is loaded on first use and cached in responseClass.
        return response.getClass().equals(responseClass == null ? (responseClass = loadClass(strings[0])) : responseClass) && ((StatusMessage) response).getCode() == 0;
    }

    protected TransferException createError(Packet request, Packet response) {
        Class cl = responseClass == null ? (responseClass = loadClass(strings[0])) : responseClass;
        // A reply of the status class becomes an exception chosen by its code, with the name
        // attached. A reply of any other class becomes a MismatchException carrying both packets.
        return response.getClass().equals(cl) ? ExceptionFactory.exceptionForCode((StatusMessage) response, name) 
                : new MismatchException(request, response);
    }

    static Class responseClass;

    // constants

    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
    };

    public static int buildCount;

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, keeping the cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfx) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfx);
        }
    }
				
				
    /**
     * Masks a single-character input with 0x12 beforehand; longer input is left for decodeString
     * alone.
     */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x12;
        }
        return chars;
    }
				
    /**
     * Positions 0 and 4 modulo 5 share mask 0x12; each character is XORed with the mask for its
     * position, then the result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 0x12;
                break;
                case 1: mask = 0x26;
                break;
                case 2: mask = 0x6b;
                break;
                case 3: mask = 0x5a;
                break;
                default: mask = 0x12;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
				
}
