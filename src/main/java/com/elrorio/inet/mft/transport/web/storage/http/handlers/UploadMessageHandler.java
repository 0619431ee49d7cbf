/*
 * Handles multipart file uploads for a web session. handle(ContextEvent2) registers this instance
 * for UploadMsg on the session, and handle(UploadMsg) calls upload once per multipart field,
 * stopping early once the request's progress token reports cancellation. upload validates the file
 * and refuses to start while another copy is in progress. It then resolves the target in the
 * session's virtual file system, runs permission and security checks, and streams the data through
 * a TransferMode while an UploadListener tracks progress. Events are dispatched around the
 * transfer, and the finally step settles the progress token. Failures become error keys on the
 * response result, which later decides the rendered view.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.CompressingTransfer;
import com.elrorio.inet.CompressedTransfer;
import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.ftp2.TransferMode;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.UploadMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.UploadMsg$Handler;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;
import com.elrorio.inet.vfs.DeleteEvent;
import com.elrorio.inet.vfs.FileUploadStartEvent;
import com.elrorio.inet.vfs.OffsetPermissionRequest;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.PermissionException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class UploadMessageHandler extends AbstractMessageHandler implements UploadMsg$Handler {

    private static final String MODE_PARAM = decode(
            xor("")
    );
    private static final String ASCII_MODE_VALUE = decode(
            xor("")
    );

    private static final String ERROR_UPLOAD_IN_PROGRESS = decode(
            xor("")
    );
    private static final String ERROR_EMPTY_FILENAME = decode(
            xor("")
    );
    private static final String ERROR_PERMISSION_DENIED = decode(
            xor("")
    );
    private static final String ERROR_IO = decode(
            xor("")
    );
    private static final String[] strings = new String[]{
            decode(
                    xor("")
            ),
            decode(
                    xor("")
            ),
            decode(
                    xor("")
            ),
            decode(
                    xor("")
            ),
            decode(
                    xor("")
            )
    };

    /**
     * Binds this instance as the session's handler for UploadMsg and stores an option keyed by
     * strings[4] naming that message class; this must run before any UploadMsg can reach
     * handle(UploadMsg).
     */
    public void handle(ContextEvent2 event) {
        SessionContext session = event.getClient();
        session.setOption(strings[4], UploadMsg.class);
        session.bind(UploadMsg.class, this);
    }

    public void handle(UploadMsg msg) {
        SessionContext session = msg.getClient();
        HttpServletRequest request = msg.getRequest();
        RequestContext requestContext = msg.getRequestContext();
        ResponseContext responseContext = msg.getResponseContext();
        if (request instanceof MultipartHttpServletRequest) {
            MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
            // Cancellation is checked before each field, so a cancel skips the fields not yet
            // started. A field whose getFile returns null still reaches upload, where isValid
            // records the empty-filename error.
            for (Iterator iterator = multipartRequest.getFieldNames(); iterator.hasNext() && !isUploadCanceled(requestContext); ) {
                String key = (String) iterator.next();
                upload(session, multipartRequest.getFile(key), requestContext, responseContext);
            }
        }
        ResponseResult result = msg.getResult();
        // The template name is strings[1] when any upload step left an error on the result and
        // strings[2] otherwise, and the result object is handed to the view for rendering.
        View view = new JstlView(result.isError() ? strings[1] : strings[2]);
        view.addObject(result);
        view.render(msg.getRequest(), msg.getResponse());
        // Marked handled only after the view has rendered, so a render failure leaves the message
        // unhandled.
        msg.setHandled();
    }

    private void upload(SessionContext session, MultipartFile file, RequestContext requestContext, ResponseContext responseContext) {
        ResponseResult result = responseContext.getResult();
        if (!isValid(file)) {
            result.setErrorKey(ERROR_EMPTY_FILENAME);
            return;
        }

        // A token that is still copying means an earlier transfer on this request context has not
        // finished, so this file is rejected rather than sharing that token.
        if (isUploadInProgress(requestContext)) {
            result.setErrorKey(ERROR_UPLOAD_IN_PROGRESS);
            return;
        }

        VirtualFile target = null;
        InputStream uploaded = null;
        try {
            target = getVFS(session).getChild(file.getName());
            // Permission is tested by executing a DeleteEvent for the target. A
            // PermissionException from it or from checkSecurity is caught by the first catch and
            // sets ERROR_PERMISSION_DENIED, and no data is copied.
            checkOperationPermission(session, target);
            checkSecurity(target, requestContext.getRequest());
            // The mode parameter selects CompressedTransfer only when it matches ASCII_MODE_VALUE
            // ignoring case; a missing or different value selects CompressingTransfer.
            TransferMode transferMode = isAsciiMode(requestContext) ? new CompressedTransfer() : new CompressingTransfer();
            uploaded = file.getInputStream();
            // Opening at offset 0 makes the upload write from the start of the target.
            OutputStream src = target.getOutputStream(0L);
            // The token wraps the uploaded stream together with the declared size, so progress is
            // measured against file.getSize().
            UploadProgressToken token = UploadProgressToken.newInstance(requestContext, uploaded, file.getSize());
            UploadListener listener = new UploadListener(session, requestContext, responseContext, getAccount(session), target, token);
            // The start event goes out only after both streams and the listener exist, so a
            // failure opening either skips it.
            new FileUploadStartEvent(session, getAccount(session), target).dispatch();
            transferMode.transferBinary(uploaded, src, listener);
            // Reports the byte count the listener saw, with a success flag that is true only when
            // the listener recorded no error; it is skipped if transferBinary throws.
            new OffsetPermissionRequest(session, getAccount(session), target, listener.getTotalBytes(), null == listener.getError()).dispatch();

        } catch (PermissionException e) {
            result.setErrorKey(ERROR_PERMISSION_DENIED);
        } catch (Exception e) {
            result.setErrorKey(ERROR_IO);
        } finally {
            // Runs on success and failure alike, so the progress token is settled whatever the
            // outcome and the input stream is closed.
            setUploadComplete(requestContext, target);
            IOTools.close(uploaded);
        }
    }

    private void checkOperationPermission(SessionContext session, VirtualFile target) throws PermissionException {
        new DeleteEvent(session, getAccount(session), target).execute();
    }

    private boolean isValid(MultipartFile file) {
        // Rejects a null file or a name that StringTools.isValidString does not accept.
        return file != null && StringTools.isValidString(file.getName());
    }

    private boolean isAsciiMode(RequestContext context) {
        return ASCII_MODE_VALUE.equalsIgnoreCase(context.getParameter(MODE_PARAM));
    }

    private boolean isUploadInProgress(RequestContext requestContext) {
        UploadProgressToken token = UploadProgressToken.getToken(requestContext);
        // False when no token exists for the request context.
        return null != token && token.isCopying();
    }

    private boolean isUploadCanceled(RequestContext requestContext) {
        UploadProgressToken token = UploadProgressToken.getToken(requestContext);
        // False when no token exists, so requests without a token are never treated as canceled.
        return null != token && token.isCanceled();
    }

    /**
     * With no token it does nothing. A canceled token makes it delete the target recursively,
     * logging rather than throwing, because this runs inside the finally step. Otherwise the token
     * is marked complete.
     */
    private void setUploadComplete(RequestContext requestContext, VirtualFile virtualFile) {
        UploadProgressToken token = UploadProgressToken.getToken(requestContext);
        if (null == token) {
            return;
        }
        if (token.isCanceled()) {
            try {
                virtualFile.delete(true);
            } catch (Exception e) {
                // The warning is strings[0] followed by the exception message.
                Logger.getAnonymousLogger().warning(strings[0] + e.getMessage());
            }
        } else {
            token.setComplete();
        }
    }

    /**
     * Flips the lone character with 0x17 only when the input is exactly one character long; empty
     * or longer inputs pass through unchanged.
     */
    private static char[] xor(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x17;
        }
        return chars;
    }

    // Decodes the encoded string constants.
    private static String decode(char[] chars) {
        // Each character is XORed with one of five keys chosen by its index mod 5, so the keys
        // repeat every five characters; for example index 7 gives 7 % 5 = 2 and key 39. The result
        // is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
