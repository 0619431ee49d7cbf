/*
 * Serves WebDAV HEAD and GET requests against the session's virtual file system.
 * handle(ContextEvent2) binds this object to both message classes on the session, and each later
 * message resolves the request path through resolvePath, then branches on whether the target
 * exists, whether it is a directory, and whether its path ends with a collection-resource suffix.
 * For plain files, setupFileHeaders adds date, length and content-type headers. GET then streams
 * the content from an offset taken from a request header, dispatching start and completion events
 * around the copy. Directories are answered with a newline-separated list of entry names.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.CompressingTransfer;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.transport.web.common.DownloadListener;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.GetMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.HeadMsg;
import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.ftp2.TransferMode;
import com.elrorio.inet.vfs.FileDownloadedEvent;
import com.elrorio.inet.vfs.FileDownloadStartEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.FileInfo;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class GetMsgHandler extends AbstractMessageHandler implements HeadMsg.Handler, GetMsg.Handler {

    /**
     * Prefix a header value must start with before getOffsetValue reads an offset from it.
     */
    private static final String RANGE_PREFIX = decodeString(toKeyedChars(""));

    /**
     * Message classes loaded the first time a session registers this handler and cached for later
     * registrations; the conditional expressions in handle(ContextEvent2) fill them lazily through
     * loadClass.
     */
    static Class headMsgClass;
    static Class getMsgClass;
    /**
     * Indexed by use: 0 starts the directory listing, 1 names the request header read for the
     * offset, 2 and 3 name the date and length response headers, 4 and 7 are class names given to
     * loadClass, and 5 and 6 are option keys set on the session.
     */
    private static final String[] decodedStrings = new String[]{decodeString(toKeyedChars("")),
                                                                decodeString(toKeyedChars("")),
                                                                decodeString(toKeyedChars("")),
                                                                decodeString(toKeyedChars("")),
                                                                decodeString(toKeyedChars("")),
                                                                decodeString(toKeyedChars("")),
                                                                decodeString(toKeyedChars("")),
                                                                decodeString(toKeyedChars(""))};

    // Registers this handler for HEAD and GET messages on the session
    public void handle(ContextEvent2 c2) {
        SessionContext sc = c2.getClient();
        // The same cached class is used for setOption and bind; whichever expression runs first
        // loads it, and the second reuses the static field.
        sc.setOption(decodedStrings[5], headMsgClass == null ? (headMsgClass = loadClass(decodedStrings[4])) : headMsgClass);
        sc.bind(headMsgClass == null ? (headMsgClass = loadClass(decodedStrings[4])) : headMsgClass, this);
        sc.setOption(decodedStrings[6], getMsgClass == null ? (getMsgClass = loadClass(decodedStrings[7])) : getMsgClass);
        sc.bind(getMsgClass == null ? (getMsgClass = loadClass(decodedStrings[7])) : getMsgClass, this);
    }

    /**
     * Behaves like GET without a body. A missing path gets 404, plain files outside
     * collection-resource paths get their headers, and anything else that exists gets 200 with no
     * entity headers. Any exception becomes 500, and the finally block marks the message handled
     * on every path, including the early return.
     */
    public void handle(HeadMsg msg) {
        HttpServletRequest req = msg.getRequest();
        HttpServletResponse res = msg.getResponse();
        try {
            String absPath = getRelativePath(req);

            VirtualFile wd = resolvePath(absPath, msg.getSession());
            if (!wd.exists()) {
                res.sendError(HttpServletResponse.SC_NOT_FOUND, req.getRequestURI());
                return;
            }
            // Directories and collection-resource paths skip the file headers but still answer
            // 200.
            if (!wd.isDirectory() && !this.isCollectionResourcesPath(absPath)) {
                setupFileHeaders(wd, req, res);
            }
            res.setStatus(HttpServletResponse.SC_OK);
        } catch (Exception ex) {
            this.sendError(res, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * A HandleException is answered with 403. Any other exception is answered with 500, including
     * a NumberFormatException thrown by Long.parseLong inside getOffsetValue.
     */
    public void handle(GetMsg msg) {
        HttpServletRequest req = msg.getRequest();
        HttpServletResponse res = msg.getResponse();
        String absPath = getRelativePath(req);

        try {
            SessionContext sc = msg.getSession();
            VirtualFile wd = resolvePath(absPath, sc);
            if (!wd.exists()) {
                res.sendError(HttpServletResponse.SC_NOT_FOUND, req.getRequestURI());
                return;
            }
            // A directory is answered with its listing and never reaches the suffix check or the
            // file headers.
            if (wd.isDirectory()) {
                FileInfo[] fi = getDirListing(absPath, sc, req);
                writeDirListing(fi, res);
                res.setStatus(HttpServletResponse.SC_OK);
                return;
            }
            // A non-directory path with a collection-resource suffix is reported as not found
            // instead of being streamed.
            if (!this.isCollectionResourcesPath(absPath)) {
                setupFileHeaders(wd, req, res);
                // The headers are set before writeFileBody opens the output stream, because once
                // the body is written and the response committed, the servlet container ignores
                // header changes.
                writeFileBody(wd, res, sc, this.getOffsetValue(req));
                res.setStatus(HttpServletResponse.SC_OK);
            } else {
                res.sendError(HttpServletResponse.SC_NOT_FOUND, req.getRequestURI());
            }
        } catch (HandleException e) {
            this.sendError(res, HttpServletResponse.SC_FORBIDDEN);
        } catch (Exception e) {
            this.sendError(res, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        msg.setHandled();
    }

    /**
     * Returns the start offset, or 0 when the header named by decodedStrings[1] is absent, lacks
     * RANGE_PREFIX, or has no separator after it. Only the text before the first separator is
     * parsed, so a remainder made of 500, the separator and 999 yields 500 and the rest is not
     * read. Non-numeric text throws NumberFormatException to the caller.
     */
    private long getOffsetValue(HttpServletRequest req) {
        String rangeHeader = req.getHeader(decodedStrings[1]);

        if (StringTools.isValidString(rangeHeader) && rangeHeader.startsWith(RANGE_PREFIX)) {
            String offsetString = rangeHeader.substring(RANGE_PREFIX.length());

            if (StringTools.isValidString(offsetString)) {
                int index = offsetString.indexOf("");
                if (index == -1) {
                    return 0;
                }
                String posStr = offsetString.substring(0, index);
                return Long.parseLong(posStr);
            }
        }
        return 0;
    }

    /**
     * True when the path ends with either of two fixed suffixes; such paths get no file headers in
     * HEAD and a 404 in GET.
     */
    private boolean isCollectionResourcesPath(String absPath) {
        return absPath.endsWith("") ||
                absPath.endsWith("");
    }

    /**
     * The length header carries the whole file length as a decimal string. The MIME type comes
     * from the servlet context's mapping for the raw path, and the content type is left unset when
     * there is no mapping.
     */
    private void setupFileHeaders(VirtualFile file, HttpServletRequest req, HttpServletResponse res) throws IOException {
        res.setDateHeader(decodedStrings[2], file.getModificationTime());
        res.setHeader(decodedStrings[3], String.valueOf(file.getLength()));
        HttpSession session = req.getSession();
        ServletContext servletContext = session.getServletContext();
        String mimeType = servletContext.getMimeType(file.getRawPath());
        if (mimeType != null) {
            res.setContentType(mimeType);
        }
    }

    /**
     * Opens the file content positioned at offset and copies it to the response through a
     * CompressingTransfer, which reports to the listener during the copy. The start event is
     * dispatched before the copy and the downloaded event after it. The downloaded event carries
     * the listener's byte count and a success flag that is true only when the listener recorded no
     * error. Both streams are closed in finally even if an event or the copy throws, and the
     * exception then propagates to handle(GetMsg).
     */
    private void writeFileBody(VirtualFile file, HttpServletResponse res, SessionContext sc, long offset)
            throws IOException, HandleException, PermissionException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = getFileContent(file, sc, offset);
            os = res.getOutputStream();
            TransferMode tm = new CompressingTransfer();
            DownloadListener listener = new DownloadListener(sc, getAccount(sc), file);
            new FileDownloadStartEvent(sc, getAccount(sc), file).dispatch();
            tm.transferAscii(is, os, listener);
            new FileDownloadedEvent(sc, getAccount(sc), file, listener.getTotalBytes(), listener.getError() == null).dispatch();
            os.flush();
        } finally {
            IOTools.close(is);
            IOTools.close(os);
        }
    }

    /**
     * Writes decodedStrings[0], then one name per line, each ending in a newline; an empty array
     * writes only the leading text. getBytes() with no argument encodes with the platform default
     * charset.
     */
    private void writeDirListing(FileInfo[] fi, HttpServletResponse res) throws IOException {
        StringBuffer entries = new StringBuffer(decodedStrings[0]);
        for (int i = 0; i < fi.length; i++) {
            FileInfo f = fi[i];
            entries.append(f.getName()).append("\n");
        }
        OutputStream os = null;
        try {
            os = res.getOutputStream();
            os.write(entries.toString().getBytes());
            os.flush();
        } finally {
            IOTools.close(os);
        }
    }

    /**
     * Turns a missing class into an unchecked NoClassDefFoundError with the ClassNotFoundException
     * as its cause. The cache field then stays null, so a later registration tries the load again.
     */
    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Single-character strings get an extra XOR with the last key byte
    private static char[] toKeyedChars(String string) {
        // toCharArray gives a fresh array, which decodeString then overwrites in place.
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 92;
        }
        return chars;
    }

    // XOR-decodes the characters with a rotating five-value key
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes each decoded constant share one instance with any equal string literal.
        return new String(chars).intern();
    }
}
