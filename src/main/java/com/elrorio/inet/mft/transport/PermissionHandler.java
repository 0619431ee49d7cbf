/*
 * Forwards permission checks from a session to its domain. handle registers this object on a
 * session for two event classes loaded by name. Each incoming request is then rebuilt against the
 * domain and checked there, and a PermissionException is recorded on the original as a denial.
 * Nothing is marked on the original when the check passes.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.PermissionCheckRequest;
import com.elrorio.inet.ReplyListener;
import com.elrorio.util.Assert;
import com.elrorio.util.event.PermissionException;
import com.elrorio.inet.ssl.SecureEventHandler;
import com.elrorio.inet.ssl.ConnectionPermissionRequest;

public class PermissionHandler implements SessionEventHandler, ReplyListener, SecureEventHandler {

    /**
     * Domain against which every forwarded check is rebuilt; non-null from construction on.
     */
    protected final Domain domain;
    // event classes are resolved lazily by name and cached
    static Class transferClass;
    static Class fileAccessClass;
    private static final String[] strings = {decryptString(xorSeed("")),
            decryptString(xorSeed(""))};

    public PermissionHandler(Domain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    public void handle(ContextEvent2 contextEvent) {
        SessionContext sessionContext = contextEvent.getClient();
        // Each class is loaded once through loadClass from string entries 0 and 1, then reused
        // from the static field by every instance.
        sessionContext.bind(transferClass == null ? (transferClass = loadClass(strings[0])) : transferClass, this);
        sessionContext.bind(fileAccessClass == null ? (fileAccessClass = loadClass(strings[1])) : fileAccessClass, this);
    }

    public void onReply(PermissionCheckRequest request) {
        // Permission, level and enabled flag are copied into a domain-scoped request.
        PermissionCheckRequest checkRequest = new PermissionCheckRequest(domain, request.getPermission(), request.getLevel(), request.isEnabled());
        try {
            checkRequest.check();
        } catch (PermissionException e) {
            // Only PermissionException is caught; any other exception propagates to the caller.
            request.setDenied(e);
        }
    }

    public void onPermissionRequest(ConnectionPermissionRequest request) {
        // Source and target connections are copied into a domain-scoped request, and a refusal
        // becomes a denial on the original.
        ConnectionPermissionRequest permissionRequest = new ConnectionPermissionRequest(domain, request.getSourceConnection(), request.getTargetConnection());
        try {
            permissionRequest.requestPermission();
        } catch (PermissionException e) {
            request.setDenied(e);
        }
    }

    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        }
        catch (ClassNotFoundException classNotFoundException) {
            // Rethrown as an Error so the bind calls need no try block.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
        }
    }

    private static char[] xorSeed(String decoyKey) {
        char[] seed = decoyKey.toCharArray();
        if (seed.length == 1) {
            // A one-character string has its character XORed with 16; other lengths are unchanged.
            seed[0] = (char)(seed[0] ^ 16);
        }
        return seed;
    }

    // decodes an entry of the string table
    private static String decryptString(char[] encString) {
        char[] chars = encString;
        int length = encString.length;
        int index = 0;
        while (index < length) {
            char[] target = chars;
            int position = index;
            // The key cycles 63, 7, 122, 19, 16, so index 3 gives XOR 19; the array is changed in
            // place and the result interned.
            target[position] = (char)(target[position] ^ switch (index % 5) {
                case 0 -> 63;
                case 1 -> 7;
                case 2 -> 122;
                case 3 -> 19;
                default -> 16;
            });
            ++index;
        }
        return new String(chars).intern();
    }
}
