/*
 * Resolves a path on the server: connect sends a PathCommand for the stored name through a
 * ProtocolClient and keeps the first name from a NameListMessage reply as resolvedName. The steps
 * run through protected hooks in a fixed order (createRequest, send, isValidResponse, then
 * storeResolvedName or createFailure), so a subclass can change one step without touching connect.
 * Reply classes are looked up by name on first use and cached in static fields.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ExceptionFactory;
import com.elrorio.inet.session.MismatchException;
import com.elrorio.inet.session.Packet;
import com.elrorio.inet.session.ProtocolClient;
import com.elrorio.inet.session.TransferException;
import com.elrorio.util.Assert;

public class RenameCommand2 implements Connection2 {

    protected String name;
    protected String resolvedName;

    static Class requestClass;
    static Class responseClass;

    private static final String[] strings = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public String getName() {
        return name;
    }

    public void setName(String path) {
        Assert.isValidString(path);
        this.name = path;
    }

    public String getResolvedName() {
        return resolvedName;
    }

    /**
     * Reports only whether a name has been set; no server call is involved.
     */
    public boolean isConnected() {
        return name != null;
    }

    public void connect(ProtocolClient c) throws TransferException {
        Assert.isValidState(isConnected(), strings[2]);
        // Cleared first so that a failed attempt leaves no value from an earlier call.
        resolvedName = null;
        Packet request = createRequest();
        Packet r = c.send(request);
        if (!isValidResponse(r)) {
            throw createFailure(request, r);
        }
        storeResolvedName(r);
    }

    protected Packet createRequest() {
        return new PathCommand(name);
    }

    protected boolean isValidResponse(Packet r) {
        // Uses exact class equality, so a subclass of the expected reply does not match; an empty
        // name list is also rejected, which guards the [0] access in storeResolvedName.
        return r.getClass().equals(requestClass == null ? (requestClass = loadClass(strings[0])) : requestClass) &&
                ((NameListMessage) r).getNames().length > 0;
    }

    protected void storeResolvedName(Packet r) {
        resolvedName = ((NameListMessage) r).getNames()[0].getName();
    }

    protected TransferException createFailure(Packet request, Packet response) {
        if (response.getClass().equals(responseClass == null ? (responseClass = loadClass(strings[1])) : responseClass)) {
            // A status reply is mapped to a TransferException by its code, with the requested name
            // passed along; any other reply class yields a MismatchException holding both packets.
            return ExceptionFactory.exceptionForCode((StatusMessage) response, name);
        }
        return new MismatchException(request, response);
    }

    // Internal utility methods.

    static Class loadClass(String name) {
        try { return Class.forName(name); } catch (ClassNotFoundException e) { throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e); }
    }

    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= (char) 0x69;
        }
        return cs;
    }

    // Decodes an XOR-obfuscated string with a five-position key.
    private static String xorDecode(char[] s) {
        for (int i = 0, j = s.length; i < j; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 105;
                    break;
            }
            s[i] ^= (char) key;
        }
        return new String(s).intern();
    }
}
