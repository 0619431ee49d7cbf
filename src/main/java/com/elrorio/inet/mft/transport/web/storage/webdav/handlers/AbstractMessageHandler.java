/*
 * Base for WebDAV message handlers, supplying helpers that read the destination, depth and
 * overwrite headers, resolve request paths against the session's virtual folder, list folders and
 * stream file content in and out, dispatching permission and upload events around each transfer.
 * The virtual folder and account come from session context options, and the auth token comes from
 * the HTTP session, so these must be set before the helpers run. It also builds the JSTL view for
 * the applet UI from a login-info model, a WebDAV URL and Base64-encoded credentials. Header names
 * and option keys are resolved once during class initialisation.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.CompressingTransfer;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.mft.transport.web.common.GetAllowedWebUiRequest;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.inet.ftp2.TransferMode;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DeleteEvent;
import com.elrorio.inet.vfs.FileUploadStartEvent;
import com.elrorio.inet.vfs.OffsetPermissionRequest;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFolder;
import com.elrorio.inet.vfs.ResultEvent;
import com.elrorio.inet.vfs.PermissionChecker;
import com.elrorio.util.FileInfo;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.util.URIUtil;

public abstract class AbstractMessageHandler implements SessionEventHandler {

    /**
     * Header names are resolved once at class load; the protected ones let subclasses read the
     * same headers this class reads.
     */
    protected static final String DESTIONATION_HEADER = decodeString(toKeyedChars(""));
    private static final String DEPTH_HEADER = decodeString(toKeyedChars(""));
    private static final String WEB_DAV_PATH_PARAM = decodeString(toKeyedChars(""));
    protected static final String CONTENT_LENGTH_HEADER = decodeString(toKeyedChars(""));
    protected static final String OVERWRITE_HEADER = decodeString(toKeyedChars(""));
    protected static final String LAST_MODIFIED_HEADER = decodeString(toKeyedChars(""));

    /**
     * OVERWRITE_TRUE is compared exactly, case-sensitively, with the overwrite header; CURRENT_DIR
     * is both the fallback request path and the name dropped from listings; SEPARATOR splits
     * parent paths and joins username to domain.
     */
    private static final String OVERWRITE_TRUE = "";
    private static final String CURRENT_DIR = "";
    private static final String SEPARATOR = "";
    /**
     * Compared ignoring case with the request scheme in checkSecurity.
     */
    private static final String HTTPS_SCHEME = decodeString(toKeyedChars(""));


    /**
     * The logger is an instance field, so it reads strings only after the static block at the end
     * of the class has filled the array; made static here, it would run before that block and find
     * strings still null.
     */
    protected final Logger logger = Logger.getLogger(strings[20]);


    protected AbstractMessageHandler() {
    }

    protected void sendError(HttpServletResponse response, int status) {
        sendError(response, status, null);
    }

    /**
     * The checked IOException from the servlet response is wrapped in an unchecked
     * RuntimeException so handlers need not declare it; an IllegalStateException for an already
     * committed response propagates unchanged.
     */
    protected void sendError(HttpServletResponse response, int status, String msg) {
        try {
            response.sendError(status, msg);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Starts from the base method set, adds the existing-file set when the file exists and the
     * folder set when it is also a directory; a file that does not exist gets strings[9] instead.
     */
    protected String getAllowedMethods(VirtualFile file) {
        StringBuffer allow = new StringBuffer(strings[12]);
        if (file.exists()) {
            allow.append(strings[11]);

            if(file.isDirectory()) {
                allow.append(strings[10]);
                if(flag != 0) {
                    allow.append(strings[9]);
                }
            }
        } else {
            allow.append(strings[9]);
        }

        return allow.toString();
    }

    /**
     * A missing header gives null, which equals rejects, so overwrite is false unless the header
     * matches OVERWRITE_TRUE exactly.
     */
    protected boolean isOverwrite(HttpServletRequest request) {
        String overwrite = request.getHeader(OVERWRITE_HEADER);
        return OVERWRITE_TRUE.equals(overwrite);
    }

    /**
     * The raw header, which is null when absent, goes straight to Depth.valueOf, so that method
     * decides how missing or unknown values are handled.
     */
    protected Depth getDepth(HttpServletRequest request) {
        return Depth.valueOf(request.getHeader(DEPTH_HEADER));
    }

    /**
     * Cuts at the last SEPARATOR and returns the text before it, or null when the path contains
     * none; a separator at index 0 gives an empty parent.
     */
    protected String getParentPath(String path) {
        int index = path.lastIndexOf(SEPARATOR);
        return (index != -1) ? path.substring(0, index) : null;
    }

    /**
     * Prefers the path info, falls back to the servlet path when that is null, and uses
     * CURRENT_DIR when StringTools.isValidString rejects the result.
     */
    protected String getRelativePath(HttpServletRequest request) {
        UrlPathHelper pathExtractor = new UrlPathHelper(request);
        String path = pathExtractor.getPathInfo();
        if (path == null) {
            path = pathExtractor.getServletPath();
        }
        if (!StringTools.isValidString(path)) {
            path = CURRENT_DIR;
        }
        return path;
    }

    protected String getDestinationPath(HttpServletRequest request) {
        String destinationPath = request.getHeader(DESTIONATION_HEADER);
        try {
            URI destinationPathUri = createPathURI(destinationPath);
            URI requestUri = new URI(request.getRequestURL().toString());

            // Built from scheme and host only, without a port, to match createPathURI, which also
            // drops the port; otherwise relativize would see different authorities and return the
            // destination unchanged.
            URI parentUri = new URI(requestUri.getScheme(), requestUri.getHost(),
                    new StringBuffer().append(request.getContextPath()).append(request.getServletPath()).toString(), null, null);

            return URIUtil.decodePath(parentUri.relativize(destinationPathUri).normalize().toString());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * If the raw path is not a valid URI, for example because it contains unescaped spaces, it is
     * percent-encoded and parsed again. normalize removes dot segments, and the rebuilt URI keeps
     * only scheme, host and path, dropping port, user info, query and fragment. A null path
     * throws, and getDestinationPath catches that.
     */
    protected URI createPathURI(String path) throws URISyntaxException, UnsupportedEncodingException {
        URI uri;
        try {
            uri = new URI(path).normalize();
        } catch (URISyntaxException e) {
            uri = new URI(URIUtil.encodePath(path)).normalize();
        }
        return new URI(uri.getScheme(), uri.getHost(), uri.getPath(), null);
    }

    /**
     * Reads from a session option and casts, so a value of another type raises ClassCastException
     * here.
     */
    protected VirtualFolder getVFS(SessionContext context) {
        return (VirtualFolder) context.getOption(strings[3]);
    }

    protected Account getAccount(SessionContext context) {
        return (Account) context.getOption(strings[13]);
    }

    protected VirtualFile resolvePath(String path, SessionContext context) throws HandleException {
        return getVFS(context).getChild(path);
    }

    protected FileInfo[] getDirListing(String path, SessionContext context, HttpServletRequest request)
            throws IOException, HandleException, PermissionException {
        return getDirListing(getVFS(context).getChild(path), context, request);
    }

    /**
     * ResultEvent is dispatched before the security check, and the listing is read only after
     * checkSecurity passes, so a secured folder reached over plain HTTP throws SecurityException
     * before any children are read. Entries named CURRENT_DIR are dropped, so the result can be
     * shorter than the raw listing.
     */
    protected FileInfo[] getDirListing(VirtualFile parentFolder, SessionContext context, HttpServletRequest request)
            throws IOException, HandleException, PermissionException {
        new ResultEvent(context, getAccount(context), parentFolder).dispatch();
        checkSecurity(parentFolder, request);

        List folderInfoList = new ArrayList();
        FileInfo[] fileInfos = getVFS(context).listChildren(parentFolder);
        for(int i = 0; i < fileInfos.length; ++i) {
            FileInfo fileInfo = fileInfos[i];
            if(!CURRENT_DIR.equals(fileInfo.getName())) {
                folderInfoList.add(fileInfo);
            }

            if(flag != 0) {
                break;
            }
        }
        return (FileInfo[]) folderInfoList.toArray(new FileInfo[folderInfoList.size()]);
    }

    protected InputStream getFileContent(VirtualFile file, SessionContext context)
            throws IOException, PermissionException {
        return getFileContent(file, context, 0L);
    }

    /**
     * The PermissionChecker is dispatched before the stream is opened, so a check that throws
     * stops the read before any stream exists; an offset of 0 reads from the start.
     */
    protected InputStream getFileContent(VirtualFile file, SessionContext context, long offset)
            throws IOException, PermissionException {
        new PermissionChecker(context, getAccount(context), file).dispatch();

        return file.getInputStream(offset);
    }

    protected void setFileContent(VirtualFile file, InputStream in, SessionContext context)
            throws IOException, PermissionException {
        setFileContent(file, in, context, 0L);
    }

    /**
     * The order is: DeleteEvent, then the output stream is opened at the offset,
     * FileUploadStartEvent is dispatched, bytes are copied through CompressingTransfer while
     * UploadListener counts them, and OffsetPermissionRequest reports the total and whether the
     * transfer had no error. The caller's input stream is closed in the finally block once the try
     * is entered.
     */
    protected void setFileContent(VirtualFile file, InputStream in, SessionContext context, long offset)
            throws IOException, PermissionException {
        new DeleteEvent(context, getAccount(context), file).execute();

        try {
            TransferMode transferMode = new CompressingTransfer();
            UploadListener listener = new UploadListener(context, getAccount(context), file);
            OutputStream out = file.getOutputStream(offset);

            new FileUploadStartEvent(context, getAccount(context), file).dispatch();
            transferMode.transferBinary(in, out, listener);
            new OffsetPermissionRequest(context, getAccount(context), file, listener.getTotalBytes(), (listener.getError() == null)).dispatch();
        } finally {
            IOTools.close(in);
        }
        if(Event.handledCount != 0) {
            flag++;
        }
    }

    /**
     * Requires an AuthToken in the HTTP session; without one, token.getUsername throws
     * NullPointerException. The username is joined to the domain with SEPARATOR before encoding,
     * and the password is encoded separately.
     */
    protected View createAppletView(String viewName, WebMsg webMsg) {
        SessionContext sessionContext = webMsg.getSession();
        HttpServletRequest request = webMsg.getRequest();
        AuthToken token = getAuthToken(request);

        View view = new JstlView(viewName);
        view.addModel(createLoginInfoModel(webMsg));
        view.addObject(webMsg.getResult());
        view.addObject(strings[14], createWebDavUrl(request));
        view.addObject(strings[19], encrypt(new StringBuffer().append(token.getUsername()).append(SEPARATOR).append(token.getDomain()).toString())); // NOI18N
        view.addObject(strings[16], encrypt(token.getPassword()));
        view.addObject(strings[15], Boolean.TRUE);
        view.addObject(strings[17], request.getLocale().getLanguage());
        view.addObject(strings[18], isHtmlUiAllowed(sessionContext, request));

        if(flag != 0) {
            Event.handledCount++;
        }

        return view;
    }

    /**
     * Puts the token's domain and username, two session option flags and a constant FALSE into a
     * fresh map for the view.
     */
    protected Map createLoginInfoModel(WebMsg webMsg) {
        SessionContext context = webMsg.getSession();
        AuthToken token = getAuthToken(webMsg.getRequest());

        Map model = new HashMap();
        model.put(strings[6], token.getDomain());
        model.put(strings[8], token.getUsername());
        model.put(strings[5], isLoginInfoVisible(context));
        model.put(strings[7], isShowAccountLink(context));
        model.put(strings[4], Boolean.FALSE);

        return model;
    }

    /**
     * Files that are not secured pass whatever the scheme; secured ones require the HTTPS scheme,
     * compared ignoring case.
     */
    protected void checkSecurity(VirtualFile file, HttpServletRequest request) {
        if(file.isSecured()) {
            if(!HTTPS_SCHEME.equalsIgnoreCase(request.getScheme())) {
                throw new SecurityException();
            }
        }
    }

    /**
     * The token is stored under AuthToken's class name; request.getSession creates a session if
     * none exists, so reading never fails for lack of a session.
     */
    protected AuthToken getAuthToken(HttpServletRequest request) {
        return (AuthToken) request.getSession().getAttribute(AuthToken.class.getName());
    }

    protected void setAuthToken(HttpServletRequest request, AuthToken token) {
        request.getSession().setAttribute(AuthToken.class.getName(), token);
    }

    protected Boolean isLoginInfoVisible(SessionContext context) {
        return (Boolean) context.getOption(strings[21]);
    }

    private Boolean isShowAccountLink(SessionContext context) {
        return (Boolean) context.getOption(strings[1]);
    }

    /**
     * Fires the request against the context two enclosing levels up, passing the request scheme,
     * and boxes the returned boolean.
     */
    private Boolean isHtmlUiAllowed(SessionContext context, HttpServletRequest request) {
        GetAllowedWebUiRequest uiRequest = new GetAllowedWebUiRequest(context.getEnclosedContext().getEnclosedContext(), request.getScheme());

        return uiRequest.fire().isHtmlUiAllowed();
    }

    /**
     * Plain Base64 of the bytes from getBytes, which uses the platform default charset, so
     * non-ASCII input can encode differently across JVMs.
     */
    private String encrypt(String s) {
        return new String(new Base64().encode(s.getBytes()));
    }

    /**
     * Uses the port the connection arrived on, which can differ from the port in the Host header,
     * and takes the path from a servlet context init parameter. On a syntax error it logs a
     * warning and returns an empty string rather than throwing.
     */
    private String createWebDavUrl(HttpServletRequest request) {
        try {
            URI uri = new URI(
                    request.getScheme(),
                    null,
                    request.getServerName(),
                    request.getLocalPort(),
                    request.getSession().getServletContext().getInitParameter(WEB_DAV_PATH_PARAM),
                    null,
                    null);
            return uri.toString();
        } catch (URISyntaxException e) {
            logger.log(Level.WARNING, strings[2]);
        }
        return "";
    }

    /**
     * Only one-character input changes, XORed with the key decodeString applies at index 4.
     */
    private static char[] toKeyedChars(String value) {
        char[] chars = value.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= ')';
        }

        return chars;
    }

    /**
     * XORs each char in place with the key for its index mod 5, then interns the result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            char b = chars[i];

            switch (i % 5) {
                case 0:
                    b ^= '\u001d';
                    break;
                case 1:
                    b ^= '\f';
                    break;
                case 2:
                    b ^= '\u0018';
                    break;
                case 3:
                    b ^= '#';
                    break;
                default:
                    b ^= ')';
                    break;
            }

            chars[i] = b;
        }

        return new String(chars).intern();
    }

    /**
     * Holds the option keys, view attribute names, log message and logger name, addressed by fixed
     * index throughout the class, so the order of entries must not change.
     */
    private static final String[] strings;
    public static int flag ;

    static {
        // Filled in a local array and assigned to strings only after all 22 entries are set.
        String[] strs = new String[22];
        strs[0] = decodeString(toKeyedChars(""));
        strs[1] = decodeString(toKeyedChars(""));
        strs[2] = decodeString(toKeyedChars(""));
        strs[3] = decodeString(toKeyedChars(""));
        strs[4] = decodeString(toKeyedChars(""));
        strs[5] = decodeString(toKeyedChars(""));
        strs[6] = decodeString(toKeyedChars(""));
        strs[7] = decodeString(toKeyedChars(""));
        strs[8] = decodeString(toKeyedChars(""));
        strs[9] = decodeString(toKeyedChars(""));
        strs[10] = decodeString(toKeyedChars(""));
        strs[11] = decodeString(toKeyedChars(""));
        strs[12] = decodeString(toKeyedChars(""));
        strs[13] = decodeString(toKeyedChars(""));
        strs[14] = decodeString(toKeyedChars(""));
        strs[15] = decodeString(toKeyedChars(""));
        strs[16] = decodeString(toKeyedChars(""));
        strs[17] = decodeString(toKeyedChars(""));
        strs[18] = decodeString(toKeyedChars(""));
        strs[19] = decodeString(toKeyedChars(""));
        strs[20] = decodeString(toKeyedChars(""));
        strs[21] = decodeString(toKeyedChars(""));
        strings = strs;
    }

}
