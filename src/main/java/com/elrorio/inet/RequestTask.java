/*
 * A task that sends one service request for a path over a secure connection, and succeeds only if
 * the reply is an OpenResponse. setPath and setConnection must both be called before the task
 * runs; isConfigured reports whether they were. onStart registers two message types on the
 * connection, execute sends the request and reads one reply, and onError keeps the throwable for
 * isSuccessful and getError.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;

import java.io.IOException;

public class RequestTask extends AbstractTask
{
    private String path;
    private SecureConnection connection;
    private Throwable error;
    static Class boundClass1;
    static Class boundClass2;
    private static final String[] strings;

    static {
        final String[] decoded = new String[3];
        decoded[0] = decodeString(decodeChars(""));
        decoded[1] = decodeString(decodeChars(""));
        decoded[2] = decodeString(decodeChars(""));
        strings = decoded;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(final String path) {
        Assert.isValidString(path);
        this.path = path;
    }

    public SecureConnection getConnection() {
        return this.connection;
    }

    public void setConnection(final SecureConnection connection) {
        Assert.notNull(connection);
        this.connection = connection;
    }

    public boolean isConfigured() {
        return this.path != null && this.connection != null;
    }

    /**
     * This is also true before the task has run, since error starts out null.
     */
    public boolean isSuccessful() {
        return this.error == null;
    }

    public Throwable getError() {
        return this.error;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Ids 5 and 6 are bound to classes loaded by name on first use and cached in static
        // fields, so later tasks skip the lookup. Registration happens here, ahead of the receive
        // call in execute.
        this.connection.registerMessageType(5, (RequestTask.boundClass1 == null) ? (RequestTask.boundClass1 = loadClass(strings[1])) : RequestTask.boundClass1);
        this.connection.registerMessageType(6, (RequestTask.boundClass2 == null) ? (RequestTask.boundClass2 = loadClass(strings[0])) : RequestTask.boundClass2);
    }

    @Override
    protected void execute() throws Exception {
        final ServiceRequest request = new ServiceRequest(this.path);
        this.connection.send(request);
        // Any reply that is not an OpenResponse, including null, falls through to the IOException.
        // That exception reaches onError and ends up in error.
        if (this.connection.receive() instanceof OpenResponse) {
            return;
        }
        throw new IOException(RequestTask.strings[2]);
    }

    @Override
    protected void onError(final Throwable th) {
        this.error = th;
    }
    
    /**
     * A missing class becomes a NoClassDefFoundError with the lookup failure as its cause. The
     * outer catch passes that error, or any other throwable, on unchanged through rethrow.
     */
    static Class loadClass(final String className) {
        try {
            try {
                return Class.forName(className);
            }
            catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError().initCause(ex);
            }
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    private static char[] decodeChars(final String string) {
        final char[] chars = string.toCharArray();
        if (chars.length == 1) {
            final char[] array = chars;
            array[0] ^= 0x73;
        }
        return chars;
    }
    
    /**
     * Cycles through five XOR keys by index. For example, index 8 gives 8 % 5 = 3, which selects
     * 18. The result is interned.
     */
    private static String decodeString(final char[] chars) {
        for (int charCount = chars.length, i = 0; i < charCount; ++i) {
            final char[] array = chars;
            final int n = i;
            array[n] ^= ((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? 115 : 18) : 70) : 123) : 125);
        }
        return new String(chars).intern();
    }

    /**
     * The unchecked cast lets any throwable leave without a throws clause. The method never
     * returns, and the declared RuntimeException only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
