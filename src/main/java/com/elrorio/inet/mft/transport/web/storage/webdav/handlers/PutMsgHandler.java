/*
 * Handles HTTP PUT uploads for a WebDAV-style store, and registers itself with a session much as
 * the other handlers do. `handle(PutMsg)` resolves the target file and its parent, rejects
 * conflicting paths with 409, runs the security check and writes the request body. Existing files
 * are written from an offset read from a request header, and new files are written from offset 0.
 * The reply is 201 for a new file or 204 for a replacement, with a header carrying the resulting
 * file length. A `HandleException` maps to 403 and any other `Throwable` maps to 500, and the
 * `finally` block always marks the message handled.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.PutMsg;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.HandleException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PutMsgHandler extends AbstractMessageHandler implements PutMsg.Handler {
    /**
     * Prefix that the range header must start with before an offset is parsed from it.
     */
    private static final String CONTENT_RANGE_PREFIX;

    /**
     * Lazily loaded message class, cached in a static field shared across instances.
     */
    static Class putMsgClass;

    public void handle(ContextEvent2 evt) {
        SessionContext session = evt.getClient();
        Class optionClass = putMsgClass;
        if(optionClass == null) {
            optionClass = loadClass(strings[1]);
            putMsgClass = optionClass;
        }
        // The third `strings` entry is the option key, and the second entry is the class name.
        session.setOption(strings[2], optionClass);
        
        Class bindClass = putMsgClass;
        if(bindClass == null) {
            bindClass = loadClass(strings[1]);
            putMsgClass = bindClass;
        }
        session.bind(putMsgClass, this);
    }
    
    public void handle(PutMsg message) {
        HttpServletRequest req = message.getRequest();
        HttpServletResponse res = message.getResponse();
        try {
            String uri = getRelativePath(req);
            String parent = getParentPath(uri);
            SessionContext session = message.getSession();
            VirtualFile file = resolvePath(uri, session);
            VirtualFile parentFile = resolvePath(parent, session);
            // The request gets 409 when the path has no parent, the parent is not a directory, or
            // the target itself is a directory.
            if(parent == null || !parentFile.isDirectory() || file.isDirectory()) {
                sendError(res, 409);
                return;
            }
            // If this throws `HandleException`, the catch below turns it into a 403 response.
            checkSecurity(file, message.getRequest());
            // Existence is captured before writing, so the status reflects whether the file was
            // there before this request.
            boolean replacement = file.exists();
            long offset = 0L;
            if(replacement)
                offset = getOffsetValue(req);
            setFileContent(file, req.getInputStream(), session, offset);
            res.setStatus(replacement ? 204 : 201);
            // The length is read after writing, so the header reports the file size after the
            // upload.
            res.setHeader(strings[0], String.valueOf(file.getLength()));
        }
        catch(HandleException ex) {
            sendError(res, 403);
        }
        catch(Throwable ex) {
            // Every other failure, including a malformed offset number, becomes a 500 response.
            sendError(res, 500);
        }
        finally {
            // The message is marked handled whatever the outcome, including after an early 409
            // return or an error.
            message.setHandled();
        }
    }
    
    private long getOffsetValue(HttpServletRequest request) {
        // The fourth `strings` entry names the request header consulted for the offset.
        String header = request.getHeader(strings[3]);
        if(StringTools.isValidString(header) && header.startsWith(CONTENT_RANGE_PREFIX)) {
            String rangeSpec = header.substring(CONTENT_RANGE_PREFIX.length());
            // A header that consists only of the prefix yields offset 0.
            if(!StringTools.isValidString(rangeSpec))
                return 0L;
            int separatorIndex = rangeSpec.indexOf("");
            if(separatorIndex == -1)
                return 0L;
            // `Long.parseLong` throws `NumberFormatException` on non-numeric text, which
            // propagates to `handle` and becomes a 500 response.
            return Long.parseLong(rangeSpec.substring(0, separatorIndex));
        } else {
            return 0L;
        }
    }
    
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
    
    // Short literals carry an extra mask on their first char.
    private static char[] toKeyedChars(String s) {
        char[] cs = s.toCharArray();
        // A one-character literal is XORed with 0x7e here and then with 49 in `decodeString`.
        if(cs.length == 1)
            cs[0] ^= 0x7e;
        return cs;
    }
    
    // XORs each char with a key cycling over five values.
    private static String decodeString(char encoded[]) {
        StringBuilder sb = new StringBuilder(encoded.length);
        for(int i = 0; i < encoded.length; i++) {
            char c = encoded[i];
            int key;
            // Positions 0 to 4 use keys 49, 114, 87, 109 and 126, repeating every five characters.
            switch(i % 5) {
            case 0:
                key = 49;
                break;
    
            case 1:
                key = 114;
                break;
    
            case 3:
                key = 109;
                break;
    
            case 2:
                key = 87;
                break;
    
            default:
                key = 126;
                break;
            }
            sb.append((char)(c ^ key));
        }
    
        return sb.toString().intern();
    }
    
    private static final String strings[];
    static {
        String[] values = new String[4];
        // `CONTENT_RANGE_PREFIX` is assigned in the same static block so that it is set before any
        // handler method can use it.
        CONTENT_RANGE_PREFIX = decodeString(toKeyedChars(""));
        values[0] = decodeString(toKeyedChars(""));
        values[1] = decodeString(toKeyedChars(""));
        values[2] = decodeString(toKeyedChars(""));
        values[3] = decodeString(toKeyedChars(""));
        // Index 0 is the length response header, 1 the message class name, 2 the option key and 3
        // the request header read by `getOffsetValue`.
        strings = values;
    }
    

}
