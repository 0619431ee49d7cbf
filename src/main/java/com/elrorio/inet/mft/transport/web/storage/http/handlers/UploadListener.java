/*
 * Receives transfer callbacks during an upload, keeps an UploadProgressToken current and streams
 * JavaScript function calls to the HTTP response so a page can show progress or an error. The
 * constructor checks its collaborators, wraps the response writer in a JavaScriptWriter and marks
 * the token as copying. Each dataTransferred call dispatches a ConnectEvent, records the byte
 * count, runs a ServiceInfo permission event and writes a progress call only when the whole
 * percentage rises. transferCompleted records the final count and, on error, writes an error call
 * and dispatches a SeekEvent.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.transport.web.common.JavaScriptWriter;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;
import com.elrorio.inet.ftp2.TransferListener;
import com.elrorio.inet.ftp2.TransferMode;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ConnectEvent;
import com.elrorio.inet.vfs.SeekEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.ServiceInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.io.Writer;
import java.math.BigDecimal;

public class UploadListener implements TransferListener {

    /**
     * Message keys resolved through requestContext.getMessage, not display texts.
     */
    private static final String UPLOAD_PROGRESS = xorDecode(toCharBuffer(""));
    private static final String UPLOAD_TIME_PROGRESS = xorDecode(toCharBuffer(""));
    private static final String SPEED_KB_SEC = xorDecode(toCharBuffer(""));
    private static final String ERROR_PERMISSION_DENIED = xorDecode(toCharBuffer(""));
    private static final String ERROR_IO = xorDecode(toCharBuffer(""));
    /**
     * Index 0 is the JavaScript function called for progress and index 1 the one called for
     * errors.
     */
    private static final String[] decodedStrings = {
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer(""))};

    private final SessionContext session;
    private final Account account;
    private final VirtualFile file;
    private final JavaScriptWriter writer;
    private RequestContext requestContext;
    private UploadProgressToken token;
    /**
     * Set only in transferCompleted; null before then and after a transfer without error.
     */
    private Throwable error;
    /**
     * The last percentage written; starting at -1 makes the first call write even at 0%.
     */
    private int previousPercent;

    public UploadListener(SessionContext session, RequestContext requestContext, ResponseContext responseContext, Account account, VirtualFile file, UploadProgressToken token) throws IOException {
        // responseContext gets no Assert, but a null value fails at once at getResponse().
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(requestContext);
        this.requestContext = requestContext;
        Writer out = responseContext.getResponse().getWriter();
        writer = new JavaScriptWriter(out, true);
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(file);
        this.file = file;
        Assert.notNull(token);
        this.token = token;
        // The token enters the copying state here, before any bytes arrive.
        this.token.setCopying();
        previousPercent = -1;
    }

    /**
     * Reports the token's copied count; after transferCompleted this equals the totalBytes passed
     * to it.
     */
    public long getTotalBytes() {
        return token.getBytesCopied();
    }

    public Throwable getError() {
        return error;
    }

    public void dataTransferred(TransferMode mode, long totalBytes, long bytesCopied) {
        new ConnectEvent(session, account, file, totalBytes, true).dispatch();
        token.setBytesCopied(bytesCopied);
        // Runs after the count is updated, so the ServiceInfo event sees the new byte count; a
        // denial leaves this method as SecurityException.
        checkWriteOperationPermission();
        // BigDecimal.intValue truncates: a progress of 0.4567 gives 45.67, which becomes 45.
        int percent = (new BigDecimal(token.getCopyProgress() * 100.0)).intValue();
        // Throttles output, so calls at 45, 45 and 46 percent write only twice.
        if (percent > previousPercent) {
            Object[] args = {new Integer(percent), getProgressMessage(), getTimeMessage()};
            writer.writeFunction(decodedStrings[0], args);
            // The flush sends each call at once instead of leaving it in the writer's buffer.
            writer.flush();
            previousPercent = percent;
        }
    }

    public void transferCompleted(TransferMode mode, long totalBytes, Throwable transferError) {
        token.setBytesCopied(totalBytes);
        error = transferError;
        // The reset lets a later dataTransferred on the same listener write again from 0%.
        previousPercent = -1;
        // A transfer that ends without error writes nothing here.
        if (error != null) {
            String message = getErrorMessage(transferError);
            writer.writeFunction(decodedStrings[1], message);
            writer.flush();
            new SeekEvent(session, account, file).dispatch();
        }

    }

    private String getErrorMessage(Throwable transferError) {
        // Any SecurityException, including the one raised by checkWriteOperationPermission, maps
        // to the permission-denied key and everything else to the I/O key.
        String key = transferError instanceof SecurityException ? ERROR_PERMISSION_DENIED : ERROR_IO;
        return requestContext.getMessage(key);
    }

    private String getProgressMessage() {
        String speed = requestContext.getMessage(SPEED_KB_SEC, new Double(token.getSpeed() / 1024L));
        // Arguments are positional: path, bytes copied, bytes total, progress fraction and the
        // formatted speed text.
        Object[] args = {file.getPath(), new Long(token.getBytesCopied()), new Long(token.getBytesTotal()), new Double(token.getCopyProgress()), speed};
        return requestContext.getMessage(UPLOAD_PROGRESS, args);
    }

    private String getTimeMessage() {
        Object[] args = {token.getElapsedTimeString(), token.getRemainingTimeString()};
        return requestContext.getMessage(UPLOAD_TIME_PROGRESS, args);
    }

    private void checkWriteOperationPermission() {
        try {
            new ServiceInfo(session, account, file, token.getBytesCopied()).dispatch();
        } catch (PermissionException e) {
            // Rethrown as unchecked SecurityException, keeping only the message, so it can leave
            // dataTransferred and is recognised later by getErrorMessage.
            throw new SecurityException(e.getMessage());
        }
    }

    // Applies the single-character XOR step of the string obfuscation
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // For a one-character input the net XOR is 101 ^ 6 = 99.
            chars[0] = (char) (chars[0] ^ 101);
        }

        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key
    private static String xorDecode(char[] chars) {
        int len = chars.length;

        int i;
        for (i = 0; len > i; ++i) {
            char c = chars[i];
            byte key;
            // The key is chosen by position modulo 5, for example index 2 gives 69.
            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 101;
            }

            chars[i] = (char) (c ^ key);
        }

        return (new String(chars)).intern();
    }

}
