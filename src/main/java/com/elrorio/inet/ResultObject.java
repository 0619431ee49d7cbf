/*
 * Runs one data transfer on a daemon thread over a given connection, in the direction set by
 * whichever start method is called. The constructor binds this object to the session under a
 * handler class, and a BindEvent from the same session cancels the transfer. While it runs, the
 * session connection's timeout is set to zero and its old value kept as a session option, which
 * onDone restores. cancel always closes the connection and unbinds; onDone does so only in ASCII
 * mode, and both close the local streams.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.TransferListener;
import com.elrorio.inet.ftp2.TransferMode;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.task.AbstractTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ResultObject extends AbstractTask implements MessageEventHandler {

    public ResultObject(SessionContext sessionContext, Connection connection, TransferMode transferor) {
        Assert.notNull(sessionContext);
        this.session = sessionContext;
        Assert.notNull(connection);
        this.connection = connection;
        Assert.notNull(transferor);
        this.transferor = transferor;
        // Resolves the class by name once and caches it in the static handlerClass; cancel and
        // onDone use the same expression, so bind and unbind use the same key.
        session.bind(handlerClass == null ? (handlerClass = loadClass(strings[0])) : handlerClass, this);
        logger = Logger.getLogger(strings[1]);
    }

    public void startWriting(OutputStream outputStream, TransferListener listener) {
        // Clearing inputStream matters because execute checks it first; a value left from an
        // earlier startReading would send the transfer the other way.
        inputStream = null;
        Assert.notNull(outputStream);
        this.outputStream = outputStream;
        Assert.notNull(listener);
        this.listener = listener;
        // Fields are assigned before the thread starts, and Thread.start makes them visible to the
        // new thread.
        applyTimeout();
        Thread thread = new Thread(this);
        thread.setDaemon(true);
        thread.start();
    }

    public void startReading(InputStream inputStream, TransferListener listener) {
        Assert.notNull(inputStream);
        this.inputStream = inputStream;
        outputStream = null;
        Assert.notNull(listener);
        this.listener = listener;
        applyTimeout();
        Thread thread = new Thread(this);
        thread.setDaemon(true);
        thread.start();
    }

    public boolean isSecure() {
        return connection instanceof SSLSocketConnection;
    }

    /**
     * Matches onDone, which closes the connection only in ASCII mode.
     */
    public boolean closesDataConnection() {
        return transferor.isAscii();
    }

    public boolean isConnectionClosed() {
        return connection.isClosed();
    }

    public boolean isAborted() {
        return canceled.isTrue();
    }

    public void cancel() {
        super.cancel();
        connection.close();
        IOTools.close(inputStream);
        IOTools.close(outputStream);
        session.unbind(handlerClass == null ? (handlerClass = loadClass(strings[0])) : handlerClass, this);
    }

    public void handle(BindEvent bindEvent) {
        // Compares by reference, so events for other sessions are ignored.
        if (session != bindEvent.getContext()) {
            return;
        }
        cancel();
    }

    protected void execute() throws Exception {
        // Local input goes to the connection's output through transferAscii, connection input goes
        // to the local output through transferBinary, and with neither stream set nothing runs.
        if (inputStream != null) {
            transferor.transferAscii(inputStream, connection.getOutputStream(), listener);
        } else if (outputStream != null) {
            transferor.transferBinary(connection.getInputStream(), outputStream, listener);
        }
    }

    protected void onError(Throwable throwable) {
        // Reports the failure to the listener with 0L and the throwable.
        listener.transferCompleted(transferor, 0L, throwable);
    }

    protected void onDone() {
        super.onDone();
        // The timeout is restored before the connection and streams are closed.
        restoreTimeout();
        if (transferor.isAscii()) {
            connection.close();
            session.unbind(handlerClass == null ? (handlerClass = loadClass(strings[0])) : handlerClass, this);
        }
        IOTools.close(inputStream);
        IOTools.close(outputStream);
    }

    /* Disables the control connection timeout while the transfer runs, keeping the old value as a session option. */
    private void applyTimeout() {
        try {
            long timeout = session.getConnection().getTimeout();
            // A zero timeout leaves nothing to suspend: no option is stored, so restoreTimeout
            // finds null and changes nothing. For 30, the option holds 30L, the timeout becomes 0,
            // and restoreTimeout later sets 30 again.
            if (timeout == 0) {
                return;
            }
            session.setOption(timeoutOption, new Long(timeout));
            session.getConnection().setTimeout(0L);
        } catch(Throwable throwable) {
            // Errors are logged only while the session is open; after it closes they are dropped.
            if (!session.isClosed()) {
                logger.log(Level.WARNING, strings[2], throwable);
            }
        }
    }

    /* Restores the timeout saved by applyTimeout. */
    private void restoreTimeout() {
        try {
            Long seconds = (Long) session.getOption(timeoutOption);
            // The option is removed before setTimeout, so it is gone even if restoring fails and a
            // later transfer never sees a stale value.
            session.removeOption(timeoutOption);
            if (seconds != null && seconds > 0L) {
                session.getConnection().setTimeout(seconds);
            }
        } catch(Throwable throwable) {
            if (!session.isClosed()) {
                logger.log(Level.WARNING, strings[2], throwable);
            }
        }
    }

    private final SessionContext session;
    private final Connection connection;
    private final TransferMode transferor;
    private InputStream inputStream;
    private OutputStream outputStream;
    private TransferListener listener;
    private final Logger logger;

    static Class handlerClass;

    /**
     * Session option key under which applyTimeout stores the previous timeout.
     */
    private static final String timeoutOption = xorDecode(stringToChars(""));

    private static final String[] strings = new String[]{
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars(""))
    };

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x25;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
