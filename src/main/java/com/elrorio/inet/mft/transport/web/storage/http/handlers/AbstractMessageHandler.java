/*
 * Builds the file listing page for the web storage handlers. createListView reads the session's
 * virtual folder, checks list permission and the HTTPS requirement, and lists the folder's
 * children. It then wraps and sorts them by the session's sort token and puts them into a JSTL
 * view along with login, timeout, email and UI flags. Listing errors do not stop the page: they
 * set an error key on the message's result and leave the listing empty. Settings come from
 * SessionContext options and from HTTP session attributes keyed by class names, and text keys come
 * from a static table built when the class loads.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.mft.AccessRequest;
import com.elrorio.inet.mft.transport.web.common.EmailFileAllowedRequest;
import com.elrorio.inet.mft.transport.web.common.GetAllowedWebUiRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebFileInfo;
import com.elrorio.inet.mft.transport.web.common.WebFileInfo$FilenameComparator;
import com.elrorio.inet.mft.transport.web.common.WebFileInfo$FileSizeComparator;
import com.elrorio.inet.mft.transport.web.common.WebFileInfo$FileDateComparator;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.AutoLogoutToken;
import com.elrorio.inet.mft.transport.web.tokens.SortOrderToken;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFolder;
import com.elrorio.inet.vfs.ResultEvent;
import com.elrorio.util.FileInfo;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Base for session event handlers: a subclass acts on its message, then calls createListView and
 * renders the returned view.
 */
public abstract class AbstractMessageHandler implements SessionEventHandler {

    protected static final String CURRENT_DIR = ""; //$NON-NLS-1$
    /**
     * These constants are assigned in the static block below, from the same decoding as the
     * strings table.
     */
    protected static final String HTTP_SCHEME;
    protected static final String HTTPS_SCHEME;
    protected static final String ERROR_ACCESS_DENIED;
    protected static final String ERROR_IO;
    protected static final String LOGIN_INFO_VISIBLE;
    /**
     * Safe to read strings here because instance initializers run after the class's static block
     * has filled the table.
     */
    protected final Logger logger = Logger.getLogger(AbstractMessageHandler.strings[4]);

    protected boolean isHttpScheme(RequestContext requestContext) {
        return HTTP_SCHEME.equalsIgnoreCase(requestContext.getRequest().getScheme());
    }

    protected boolean isHttpsScheme(RequestContext requestContext) {
        return HTTPS_SCHEME.equalsIgnoreCase(requestContext.getRequest().getScheme());
    }

    /**
     * A folder marked secured may only be served over HTTPS; the unchecked SecurityException is
     * caught by callers such as createListView.
     */
    protected void checkSecurity(VirtualFile folder, HttpServletRequest request) {
        if (folder.isSecured() && !HTTPS_SCHEME.equalsIgnoreCase(request.getScheme())) {
            throw new SecurityException();
        }
    }

    protected View createListView(String viewName, WebMsg msg) {
        SessionContext sessionContext = msg.getClient();
        HttpServletRequest request = msg.getRequest();
        ResponseResult result = msg.getResult();
        SortOrderToken sortOrderToken = getSortOrderToken(request);
        // Defaults let the view still be built when any step below fails, giving an empty listing.
        String currentDir = CURRENT_DIR;
        FileInfo[] files = new FileInfo[0];
        try {
            VirtualFolder vfs = getVFS(sessionContext);
            VirtualFile root = vfs.getParent();
            // currentDir is taken before the permission and scheme checks, so the page shows the
            // path even when access is then refused.
            currentDir = root.getRawPath();
            checkListOperationPermission(sessionContext, root);
            checkSecurity(root, request);
            files = getDirListing(vfs, root);
        } catch (PermissionException e) {
            result.setErrorKey(ERROR_ACCESS_DENIED);
        } catch (Throwable e) {
            result.setErrorKey(ERROR_IO);
        }
        List<WebFileInfo> webFileInfo = new ArrayList<WebFileInfo>();
        for (FileInfo file : files) {
            webFileInfo.add(new WebFileInfo(file));
            if (sentinel != 0) {
                Event.sentinel++;
                break;
            }
        }
        // Sorting runs on the wrapped list even after an error, where it is empty.
        sortFiles(webFileInfo, sortOrderToken);
        View view = new JstlView(viewName);
        // The result carries any error key set above, so the page can show it next to the
        // (possibly empty) listing.
        view.addObject(result);
        view.addModel(createLoginInfoModel(msg));
        view.addObject(strings[12], sortOrderToken);
        view.addObject(strings[7], getAutoLogoutToken(request));
        view.addObject(strings[13], getConnectionTimeout(sessionContext));
        view.addObject(strings[14], isEmailFileDenied(sessionContext));
        view.addObject(strings[9], isEmailServiceEnabled(sessionContext));
        view.addObject(strings[5], isAppletUiAllowed(sessionContext, request));
        view.addObject(strings[11], getShowButtonsShortcuts(sessionContext));
        view.addObject(strings[8], getShowTransferType(sessionContext));
        view.addObject(strings[10], currentDir);
        view.addObject(strings[6], webFileInfo);
        return view;
    }

    /**
     * Expects an AuthToken in the HTTP session, since getDomain and getUsername are called on it
     * directly; the last entry is fixed to FALSE.
     */
    protected Map createLoginInfoModel(WebMsg msg) {
        SessionContext sessionContext = msg.getClient();
        HttpServletRequest request = msg.getRequest();
        AuthToken token = getAuthToken(request);
        Map model = new HashMap();
        model.put(strings[15], token.getDomain());
        model.put(strings[19], token.getUsername());
        model.put(strings[17], isLoginInfoVisible(sessionContext));
        model.put(strings[16], isShowAccountLink(sessionContext));
        model.put(strings[18], Boolean.FALSE);
        return model;
    }

    protected VirtualFolder getVFS(SessionContext sessionContext) {
        return ((VirtualFolder) sessionContext.getOption(strings[22]));
    }

    protected Account getAccount(SessionContext sessionContext) {
        return ((Account) sessionContext.getOption(strings[1]));
    }

    /**
     * Column 1 sorts by name, 2 by size and 3 by date; any other value keeps the order from
     * getDirListing.
     */
    private void sortFiles(List<WebFileInfo> files, SortOrderToken sortOrderToken) {
        switch (sortOrderToken.getColumn()) {
            case 1:
                Collections.sort(files, new WebFileInfo$FilenameComparator());
                if (sentinel == 0) {
                    break;
                }
            case 2:
                Collections.sort(files, new WebFileInfo$FileSizeComparator());
                if (sentinel == 0) {
                    break;
                }
            case 3:
                Collections.sort(files, new WebFileInfo$FileDateComparator());
                break;
            default:
                // keep listing order
        }
        if (!sortOrderToken.isAscending()) {
            // directories come first; reverse them and the files separately
            int dirPartEnd = 0;
            // dirPartEnd ends as the length of the leading run of directories. For example, [dirA,
            // dirB, f1, f2] gives 2 and becomes [dirB, dirA, f2, f1]; if the first entry is a file
            // it stays 0 and the whole list is reversed as one block.
            for (int i = 0, count = files.size(); i < count && files.get(i).isDirectory(); i++) {
                dirPartEnd = i + 1;
                if (sentinel != 0) {
                    break;
                }
            }
            Collections.reverse(files.subList(0, dirPartEnd));
            Collections.reverse(files.subList(dirPartEnd, files.size()));
        }
    }

    /**
     * List permission is checked by dispatching a ResultEvent for the session's account and the
     * folder; a refusal comes back as the declared PermissionException.
     */
    protected void checkListOperationPermission(SessionContext sessionContext, VirtualFile file) throws PermissionException {
        new ResultEvent(sessionContext, getAccount(sessionContext), file).dispatch();
    }

    protected AuthToken getAuthToken(HttpServletRequest request) {
        // The session attribute key is the token class's name, resolved once and cached in
        // authTokenClass; setAuthToken writes under the same key.
        return ((AuthToken) request.getSession().getAttribute((authTokenClass == null ? (authTokenClass = classForName(strings[26])) : authTokenClass).getName()));
    }

    protected void setAuthToken(HttpServletRequest request, AuthToken token) {
        request.getSession().setAttribute((authTokenClass == null ? (authTokenClass = classForName(strings[26])) : authTokenClass).getName(), token);
    }

    /**
     * Copies the folder's children, leaving out any entry whose name equals CURRENT_DIR;
     * exceptions from listChildren propagate to createListView.
     */
    protected FileInfo[] getDirListing(VirtualFolder virtualFS, VirtualFile root) throws Exception {
        List<FileInfo> files = new ArrayList<FileInfo>();
        for (FileInfo f : virtualFS.listChildren(root)) {
            if (!CURRENT_DIR.equals(f.getName())) {
                files.add(f);
            }
            if (sentinel != 0) {
                break;
            }
        }
        return files.toArray(new FileInfo[files.size()]);
    }

    protected Boolean isLoginInfoVisible(SessionContext sessionContext) {
        return ((Boolean) sessionContext.getOption(strings[25]));
    }

    private Boolean isShowAccountLink(SessionContext sessionContext) {
        return ((Boolean) sessionContext.getOption(strings[24]));
    }

    private boolean isEmailFileDenied(SessionContext sessionContext) {
        // Email of files counts as denied if the domain's EmailFileAllowedRequest denies it or if
        // the email service is off for this session.
        return new EmailFileAllowedRequest(getDomainContext(sessionContext).getEnclosedContext()).fire().isDenied() || !isEmailServiceEnabled(sessionContext);
    }

    private boolean isEmailServiceEnabled(SessionContext sessionContext) {
        try {
            // Both the account flag and an AccessRequest grant on the domain context are required;
            // any exception is logged as a warning and treated as not enabled.
            return ((Account) sessionContext.getOption(strings[1])).isEmailFileTransferAllowed() && new AccessRequest(getDomainContext(sessionContext)).submit().isGranted();
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[0], e);
            return false;
        }
    }

    private Boolean isAppletUiAllowed(SessionContext sessionContext, HttpServletRequest request) {
        // The answer depends on the request scheme, so the same session can get different results
        // over HTTP and HTTPS.
        return new GetAllowedWebUiRequest(
                getDomainContext(sessionContext),
                request.getScheme()
        ).fire().isAppletUiAllowed();
    }

    private Boolean getShowButtonsShortcuts(SessionContext sessionContext) {
        return ((Boolean) sessionContext.getOption(strings[3]));
    }

    private Boolean getShowTransferType(SessionContext sessionContext) {
        return ((Boolean) sessionContext.getOption(strings[23]));
    }

    private Long getConnectionTimeout(SessionContext sessionContext) {
        return ((Long) sessionContext.getOption(strings[21]));
    }

    private AutoLogoutToken getAutoLogoutToken(HttpServletRequest request) {
        return ((AutoLogoutToken) request.getSession().getAttribute((autoLogoutTokenClass == null ? (autoLogoutTokenClass = classForName(strings[20])) : autoLogoutTokenClass).getName()));
    }

    private SortOrderToken getSortOrderToken(HttpServletRequest request) {
        return ((SortOrderToken)request.getSession().getAttribute((sortOrderTokenClass == null ? (sortOrderTokenClass = classForName(strings[2])) : sortOrderTokenClass).getName()));
    }
    private EventContext getDomainContext(SessionContext sessionContext) {
        // The domain context sits two enclosing levels above the session context.
        return sessionContext.getEnclosedContext().getEnclosedContext();
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps the original
     * as its cause, so callers need no throws clause.
     */
    static Class classForName(String xrefClassName) {
        try {
            return Class.forName(xrefClassName);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    /**
     * These fields are null until the first getter call resolves and caches them.
     */
    static Class authTokenClass;
    static Class autoLogoutTokenClass;
    static Class sortOrderTokenClass;
    public static int sentinel;
    private static final String[] strings;
    static {
        // Builds 27 entries; each one, like the five constants above it, passes through xorChars
        // and then decodeString.
        String[] decoded = new String[27];
        ERROR_IO = decodeString(xorChars(""));
        ERROR_ACCESS_DENIED = decodeString(xorChars(""));
        HTTP_SCHEME = decodeString(xorChars(""));
        HTTPS_SCHEME = decodeString(xorChars(""));
        LOGIN_INFO_VISIBLE = decodeString(xorChars(""));
        decoded[0] = decodeString(xorChars(""));
        decoded[1] = decodeString(xorChars(""));
        decoded[2] = decodeString(xorChars(""));
        decoded[3] = decodeString(xorChars(""));
        decoded[4] = decodeString(xorChars(""));
        decoded[5] = decodeString(xorChars(""));
        decoded[6] = decodeString(xorChars(""));
        decoded[7] = decodeString(xorChars(""));
        decoded[8] = decodeString(xorChars(""));
        decoded[9] = decodeString(xorChars(""));
        decoded[10] = decodeString(xorChars(""));
        decoded[11] = decodeString(xorChars(""));
        decoded[12] = decodeString(xorChars(""));
        decoded[13] = decodeString(xorChars(""));
        decoded[14] = decodeString(xorChars(""));
        decoded[15] = decodeString(xorChars(""));
        decoded[16] = decodeString(xorChars(""));
        decoded[17] = decodeString(xorChars(""));
        decoded[18] = decodeString(xorChars(""));
        decoded[19] = decodeString(xorChars(""));
        decoded[20] = decodeString(xorChars(""));
        decoded[21] = decodeString(xorChars(""));
        decoded[22] = decodeString(xorChars(""));
        decoded[23] = decodeString(xorChars(""));
        decoded[24] = decodeString(xorChars(""));
        decoded[25] = decodeString(xorChars(""));
        decoded[26] = decodeString(xorChars(""));

        // The field is assigned only once every slot is filled.
        strings = decoded;
    }
    protected AbstractMessageHandler() {
        super();
    }

    /**
     * Only a one-character input is first XORed with 0x7F; longer inputs pass through unchanged.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7F;
            return chars;
        } else {
            return chars;
        }
    }

    // reverses the XOR encoding of the string table with a five-char key
    private static String decodeString(char[] chars) {
        // The key depends on the position modulo 5; for example, index 7 gives 7 % 5 = 2 and key
        // 22, and index 9 gives 4 and key 127.
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded keys share one String instance.
        return new String(chars).intern();
    }
}
