/*
 * Streams one virtual file to the HTTP client as an attachment, falling back to the file list page
 * when the download fails before output is committed. The ContextEvent2 handler binds a message
 * class to this handler on the session. The DownloadMsg handler validates the path and calls
 * download, which resolves the file from the session's VirtualFolder, runs permission and security
 * checks, resets the response and writes headers. It then copies the file through a
 * CompressingTransfer while a DownloadListener tracks the copy. Start and finish events are
 * dispatched around the copy, and caught failures become error keys on the message's
 * ResponseResult instead of exceptions.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.CompressingTransfer;
import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mime.HeaderException;
import com.elrorio.inet.mft.transport.web.common.DownloadListener;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.DownloadMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.DownloadMsg$Handler;
import com.elrorio.inet.ftp2.TransferMode;
import com.elrorio.inet.vfs.FileDownloadStartEvent;
import com.elrorio.inet.vfs.FileDownloadedEvent;
import com.elrorio.inet.vfs.PermissionChecker;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFolder;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.PermissionException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DownloadMessageHandler extends AbstractMessageHandler implements DownloadMsg$Handler {

    /**
     * Same lazy load and cache of the message class as the bind that follows, but here the session
     * option is keyed by COMMAND_NAME. Run this before DownloadMsg events can arrive.
     */
    public void handle(ContextEvent2 event) {
        SessionContext session = event.getClient();
        session.setOption(
                COMMAND_NAME,
                downloadMsgClass == null ? (downloadMsgClass = classForName(strings[0])) : downloadMsgClass
        );
        session.bind(
                downloadMsgClass == null ?
                        (downloadMsgClass = classForName(strings[0])) :
                        downloadMsgClass,
                this);
    }

    /**
     * An invalid path only records ERROR_EMPTY_FILENAME. Afterwards the list view replaces the
     * response only if an error was recorded and nothing was committed yet. Once file bytes have
     * reached the client, the error stays on the result with no page, and a successful download
     * renders no list at all.
     */
    public void handle(DownloadMsg event) {
        String path = event.getPath();
        ResponseResult result = event.getResult();
        if (!StringTools.isValidString(path)) {
            result.setErrorKey(ERROR_EMPTY_FILENAME);
            if (sentinel != 0) {
                download(event);
            }
        } else {
            download(event);
        }
        if (result.isError() && !event.getResponse().isCommitted()) {
            event.getResponse().reset();
            createListView(strings[6], event).render(event.getRequest(), event.getResponse());
        }
        event.setHandled();
    }

    /**
     * Permission, checkSecurity and opening the file at offset 0 all happen before response.reset,
     * so a failure there occurs before this method writes anything. PermissionException maps to
     * ERROR_QUOTA_EXCEEDED, SecurityException to ERROR_ACCESS_DENIED, and any other Exception to
     * ERROR_IO. An exception during the copy skips FileDownloadedEvent.
     */
    private void download(DownloadMsg event) {
        SessionContext session = event.getContext();
        String path = event.getPath();
        HttpServletResponse response = event.getResponse();
        ResponseResult result = event.getResult();
        try {
            VirtualFolder vfs = getVFS(session);

            VirtualFile file = vfs.getChild(path);
            checkOperationPermission(session, file);
            checkSecurity(file, event.getRequest());

            InputStream in = file.getInputStream(0L);
            OutputStream out = response.getOutputStream();

            TransferMode transfer = new CompressingTransfer();

            DownloadListener listener = new DownloadListener(session, getAccount(session), file);
            // reset clears buffered content, status and headers, so setHeaders starts from a blank
            // response.
            response.reset();
            setHeaders(event.getRequest(), response, file);

            new FileDownloadStartEvent(session, getAccount(session), file).dispatch();

            transfer.transferAscii(in, out, listener);
            out.flush();

            // Reports the byte count gathered by the listener, with the success flag true only
            // when the listener recorded no error.
            new FileDownloadedEvent(session, getAccount(session), file, listener.getTotalBytes(), listener.getError() == null).dispatch();

        } catch (PermissionException e) {
            result.setErrorKey(ERROR_QUOTA_EXCEEDED);
        } catch (SecurityException e) {
            result.setErrorKey(ERROR_ACCESS_DENIED);
        } catch (Exception e) {
            result.setErrorKey(ERROR_IO);
        }
    }

    private void checkOperationPermission(SessionContext session, VirtualFile file)
            throws PermissionException {
        PermissionChecker permChecker = new PermissionChecker(session, getAccount(session), file);
        permChecker.dispatch();
    }

    /**
     * Content-Length is taken from vFile.getLength() cast to int. The disposition value is built
     * from the full virtual path, not just the file name.
     */
    private void setHeaders(HttpServletRequest request, HttpServletResponse res, VirtualFile vFile)
            throws Exception {
        res.setStatus(HttpServletResponse.SC_OK);
        res.setContentType(CT_APPLICATION_OCTET_STREAM);
        res.setHeader(HEADER_CONTENT_DISPOSITION,
                      getContentDispositionValue(request, vFile.getPath()));
        res.setContentLength((int) vFile.getLength());
    }

    /**
     * URL-encodes the whole path with the charset named by strings[5], which throws
     * UnsupportedEncodingException for an unknown charset. It then replaces every match of the
     * regular expression strings[3] with strings[1]. Clients that isMSIE accepts get prefix
     * strings[4]; all others get strings[2].
     */
    private String getContentDispositionValue(HttpServletRequest request, String path)
            throws UnsupportedEncodingException, HeaderException {
        String encoded = URLEncoder.encode(path, strings[5]);
        encoded = encoded.replaceAll(strings[3], strings[1]);
        if (isMSIE(request)) {
            return strings[4] + encoded;
        }
        return strings[2] + encoded;
    }

    /**
     * Case-sensitive substring test on the header named by HEADER_USER_AGENT; a missing header
     * gives false.
     */
    private boolean isMSIE(HttpServletRequest request) {
        String userAgent = request.getHeader(HEADER_USER_AGENT);
        return userAgent != null && userAgent.indexOf(BROWSER_IE) != -1;
    }

    static Class downloadMsgClass;

    private static final String strings[] = {
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
    };

    /**
     * Content type, header names, result keys and option key, each built once at class
     * initialization through xorChars and decodeString.
     */
    private static final String CT_APPLICATION_OCTET_STREAM = decodeString(xorChars(""));

    private static final String HEADER_CONTENT_DISPOSITION = decodeString(xorChars(""));

    private static final String HEADER_USER_AGENT = decodeString(xorChars(""));

    private static final String BROWSER_IE = decodeString(xorChars(""));

    private static final String ERROR_EMPTY_FILENAME = decodeString(xorChars(""));

    private static final String ERROR_ACCESS_DENIED = decodeString(xorChars(""));

    private static final String ERROR_QUOTA_EXCEEDED = decodeString(xorChars(""));

    private static final String ERROR_IO = decodeString(xorChars(""));

    private static final String COMMAND_NAME = decodeString(xorChars(""));
    static Class class$0(String arg0) {
        try {
            return Class.forName(arg0);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] xorChars(String arg0) {
        char[] chars = arg0.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 71);
        }
        return chars;
    }

    /**
     * In-place XOR with five keys cycling by index mod 5, returning the interned string.
     */
    private static String decodeString(char[] arg0) {
        for (int ix = 0, len = arg0.length; ix < len; ++ix) {
            int val;
            switch (ix % 5) {
                case 0: {
                    val = '^' ^ arg0[ix];
                    break;
                }
                case 1: {
                    val = 26 ^ arg0[ix];
                    break;
                }
                case 2: {
                    val = '%' ^ arg0[ix];
                    break;
                }
                case 3: {
                    val = '`' ^ arg0[ix];
                    break;
                }
                default: {
                    val = 71 ^ arg0[ix];
                    break;
                }
            }
            arg0[ix] = (char) val;
        }
        return (new String(arg0)).intern();
    }

    static Class classForName(String name) {
        Class cls = null;
        try {
            cls = class$0(name);
        } catch (Throwable t) {
            throw rethrow(t);
        }
        return cls;
    }

    /**
     * The erased cast hands the original throwable back unchanged, checked or not, without a
     * throws clause at the caller.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable cause) throws T {
        throw (T) cause;
    }
}
