/*
 * Handles two web messages: a POST that emails links to chosen virtual files, and a request that
 * downloads a file through one of those links. A send expands each chosen path, recursing into
 * folders, into one descriptor per file. Each file is permission-checked and given a random hashed
 * id. The mail body is built from configured server name, port and prebody text, the mail is
 * dispatched, sent events fire, and only then are the descriptors added to the repository and
 * stored. A download looks the id up in that same repository, which is the state both paths share,
 * loads the sharer's account into the session and streams the file.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.CompressingTransfer;
import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.EmailValidator;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.AccessRequest;
import com.elrorio.inet.mft.ServerStateEvent;
import com.elrorio.inet.mft.common.ApplicationXmlStore;
import com.elrorio.inet.mft.datastore.AccountEvent;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.EmailFileSentEvent;
import com.elrorio.inet.mft.transport.web.common.DownloadListener;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileDescriptor;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileRepository;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFormat;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileDownloadMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileDownloadMsg$Handler;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileMsg$Handler;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.ftp2.TransferMode;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.PathUtil;
import com.elrorio.inet.vfs.PermissionChecker;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFolder;
import com.elrorio.BlockDigest;
import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One instance serves both message types; handle(ContextEvent2) binds it to each session for both.
 */
public class EmailFileMessageHandler extends AbstractMessageHandler implements EmailFileMsg$Handler,
        EmailFileDownloadMsg$Handler {

    //--------------------------------------------------------------------------
    // Constants
    //--------------------------------------------------------------------------

    private static final String CT_APPLICATION_OCTET_STREAM;
    private static final String HEADER_CONTENT_DISPOSITION;

    private static final String PARAM_SEND;

    private static final String ERROR_EMPTY_FILENAME;
    private static final String ERROR_INVALID_TO_ADDRESS;
    private static final String ERROR_INVALID_FROM_ADDRESS;
    private static final String ERROR_INVALID_SUBJECT;

    private static final String ERROR_SEND_MSG;

    /**
     * Number of calendar days added to the current time when the message's expires value does not
     * parse as an int.
     */
    private static final int DEFAULT_EXPIRES_DAYS = 5;

    private static final String USERNAME_PATTERN;

    private static final String DEFAULT_PREBODY;

    private static final String DEFAULT_SUBJECT;

    /**
     * Count of random bytes appended to the username and path before hashing, so sending the same
     * file twice yields two different ids.
     */
    private static final int ID_RANDOM_BYTES = 32;

    /**
     * One static generator is shared by every instance and request for id creation.
     */
    private static final SecureRandom ID_RANDOM = new SecureRandom();


    //--------------------------------------------------------------------------
    // Fields
    //--------------------------------------------------------------------------

    private final EventContext eventContext;
    /**
     * Loaded from the data file at construction; sendEmail adds to it and stores it, and the
     * download handler reads from it by id.
     */
    private final EmailFileRepository repository;


    //--------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------

    public EmailFileMessageHandler(EventContext eventContext, DataFile repositoryFile) throws IOException {
        // Every configuration lookup and mail event below is built on this context, so a null one
        // is rejected up front.
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        // An IOException while opening the repository propagates out of the constructor.
        this.repository = new EmailFileRepository(repositoryFile);
    }

    //--------------------------------------------------------------------------
    // Message binding
    //--------------------------------------------------------------------------

    public void handle(ContextEvent2 event) {
        SessionContext sessionContext = event.getClient();
        // Records the message class under the send parameter's name before binding this handler
        // for both message classes on the session.
        sessionContext.setOption(PARAM_SEND, EmailFileMsg.class);
        sessionContext.bind(EmailFileMsg.class, this);
        sessionContext.bind(EmailFileDownloadMsg.class, this);
    }

    //--------------------------------------------------------------------------
    // EmailFileMsg.Handler methods
    //--------------------------------------------------------------------------

    public void handle(EmailFileMsg message) {
        // Anything other than a POST carrying the send parameter only renders the form, prefilled
        // by createView, with no validation or sending.
        if (!isSendEmail(message.getRequestContext())) {
            View view = createView(strings[3], message);
            view.render(message.getRequest(), message.getResponse());
            message.setHandled();
            return;
        }
        String[] paths = message.getPaths();
        // Resolved before validation, so an empty from field is replaced by the account email or
        // the access-request username first.
        String fromAddress = getFromAddress(message);
        String toAddress = message.getToAddress();
        String subject = getSubject(message);
        ResponseResult result = message.getResult();
        // A null path array sets its own error key and renders a separate view that carries only
        // the result, not the form fields.
        if (paths == null) {
            result.setErrorKey(EmailFileMessageHandler.ERROR_EMPTY_FILENAME);
            new JstlView(strings[2]).addObject(result).render(message.getRequest(), message.getResponse());
            message.setHandled();
            return;
        }
        // Checks run in order to, from, subject, and only the first failure is recorded. sendEmail
        // runs only when all pass. An empty but non-null path array passes and produces no
        // descriptors.
        if (!isValidEmail(toAddress)) {
            result.setErrorKey(EmailFileMessageHandler.ERROR_INVALID_TO_ADDRESS);
        } else if (!isValidEmail(fromAddress)) {
            result.setErrorKey(EmailFileMessageHandler.ERROR_INVALID_FROM_ADDRESS);
        } else if (!StringTools.isValidString(subject)) {
            result.setErrorKey(EmailFileMessageHandler.ERROR_INVALID_SUBJECT);
        } else {
            sendEmail(message, fromAddress, toAddress, subject, paths);
        }
        // Success here reflects both validation and sendEmail, which sets an error key on any
        // exception. On failure createView re-renders the form with the user's input kept.
        if (result.isSuccess()) {
            View successView = new JstlView(strings[1]);
            successView.render(message.getRequest(), message.getResponse());
        } else {
            View errorView = createView(strings[0], message);
            errorView.render(message.getRequest(), message.getResponse());
        }
        message.setHandled();
    }

    //--------------------------------------------------------------------------
    // EmailFileDownloadMsg.Handler methods
    //--------------------------------------------------------------------------

    public void handle(EmailFileDownloadMsg message) {
        SessionContext sessionContext = message.getSession();
        HttpServletRequest request = message.getRequest();
        HttpServletResponse response = message.getResponse();
        String id = message.getId();
        // A missing or blank id gets a bare 404 with no view rendered.
        if (!StringTools.isValidString(id)) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            message.setHandled();
            return;
        }
        EmailFileDescriptor descriptor = repository.get(id);
        // Unknown, expired and scheme-mismatched links all share one error view. The scheme must
        // equal the one stored at send time, so a link created over https and opened over http is
        // rejected.
        if (descriptor == null || descriptor.isExpired() ||
                !request.getScheme().equals(descriptor.getScheme())) {
            JstlView errorView = new JstlView(strings[9]);
            errorView.render(request, response);
            message.setHandled();
            return;
        }
        // The account is looked up from the login stored in the descriptor and put in the session
        // under the same option that getFromAddress and createMessageBody read. The download then
        // runs as the sharer's account, not as any session account.
        AccountEvent accountEvent = new AccountEvent(message.getDomain(), descriptor.getLogin());
        Account account = accountEvent.fire().getAccount();
        sessionContext.setOption(strings[6], account);
        download(sessionContext, response, descriptor);
        message.setHandled();
    }

    //--------------------------------------------------------------------------
    // Support methods
    //--------------------------------------------------------------------------

    private String getFromAddress(EmailFileMsg message) {
        // Fallback order is the explicit from field, then the session account's email, then the
        // username returned by an access request. The session is expected to hold an Account under
        // this option.
        String fromAddress = message.getFromAddress();
        if (StringTools.isValidString(fromAddress)) {
            return fromAddress;
        }

        Account account = (Account) message.getSession().getOption(strings[6]);
        String accountEmail = account.getEmailAddress();
        if (StringTools.isValidString(accountEmail)) {
            return accountEmail;
        }

        return new AccessRequest(eventContext).submit().getUsername();
    }

    /**
     * A blank subject falls back to the application store value, which itself defaults to
     * DEFAULT_SUBJECT.
     */
    private String getSubject(EmailFileMsg message) {
        return StringTools.isValidString(message.getSubject()) ?
                message.getSubject() :
                new ApplicationXmlStore(eventContext, strings[20]).fire().getValueOrDefault(DEFAULT_SUBJECT);
    }

    private boolean isSendEmail(RequestContext requestContext) {
        // The send parameter only needs to be present; its value is never read.
        return requestContext.isPostMethod() &&
                requestContext.getParameter(EmailFileMessageHandler.PARAM_SEND) != null;
    }

    private boolean isValidEmail(String emailAddress) {
        // Null is treated as invalid without building a validator.
        return (emailAddress == null ? false : new EmailValidator(emailAddress).isValid());
    }

    private Date getExpirationDate(EmailFileMsg message) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Calendar.DATE addition rolls over month and year ends; for example, expires 3 gives now
        // plus three days.
        calendar.add(Calendar.DATE, getExpires(message));
        return calendar.getTime();
    }

    private int getExpires(EmailFileMsg message) {
        try {
            // String.valueOf turns a null into the text null, so null and any non-integer both
            // reach the catch and yield the five-day default.
            return Integer.parseInt(String.valueOf(message.getExpires()));
        } catch (NumberFormatException e) {
            return EmailFileMessageHandler.DEFAULT_EXPIRES_DAYS;
        }
    }


    private void sendEmail(EmailFileMsg message, String fromAddress, String toAddress, String subject, String[] paths) {
        SessionContext sessionContext = message.getSession();
        ResponseResult result = message.getResult();
        // The steps run in order: expiry, descriptors (permission checks may throw), body, mail
        // dispatch, events, store. Because storing comes last, a failed dispatch persists no
        // descriptors. Any exception is logged and mapped to ERROR_SEND_MSG.
        try {
            Date expirationDate = getExpirationDate(message);
            VirtualFolder vfs = getVFS(sessionContext);
            EmailFileDescriptor[] descriptors = createDescriptors(sessionContext, message.getRequest(), vfs, paths, expirationDate, toAddress);
            String msgBody = createMessageBody(message, descriptors);
            ServerStateEvent event = new ServerStateEvent(eventContext, fromAddress, toAddress, subject, msgBody);
            event.dispatchAndCheck();
            // Each sent event catches its own failures, so event errors never stop the store that
            // follows.
            fireFilesSentEvents(sessionContext, vfs, descriptors);
            storeDescriptors(descriptors);
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[23], e);
            result.setErrorKey(EmailFileMessageHandler.ERROR_SEND_MSG);
        }
    }

    private void download(SessionContext sessionContext, HttpServletResponse response, EmailFileDescriptor descriptor) {
        try {
            // Permission is checked before the input stream is opened from offset zero.
            VirtualFile vfile = descriptor.asFile(sessionContext);
            checkOperationPermission(sessionContext, vfile);
            InputStream in = vfile.getInputStream(0L);
            OutputStream out = response.getOutputStream();
            TransferMode transfer = new CompressingTransfer();
            DownloadListener listener = new DownloadListener(sessionContext, getAccount(sessionContext), vfile);
            // Reset happens before the headers are set, clearing any buffered status and headers.
            response.reset();
            setHeaders(response, vfile);
            // Bytes are copied through CompressingTransfer's ASCII path, with the listener
            // counting them.
            transfer.transferAscii(in, out, listener);
            out.flush();
            // Fires only after the copy and flush succeed, and reports the listener's counted
            // bytes.
            fireFileRetrievedEvent(sessionContext, vfile, listener, descriptor);
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[21], e);
            // Any failure, including a permission denial, is logged and answered with status 500.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    private void fireFilesSentEvents(SessionContext sessionContext, VirtualFolder vfs, EmailFileDescriptor[] descriptors) {
        for (EmailFileDescriptor descriptor : descriptors) {
            // Each descriptor is resolved back to a file through its stored raw path.
            fireFileSentEvent(sessionContext, vfs.getChild(descriptor.getPath()), descriptor);
        }
    }

    private void fireFileSentEvent(SessionContext sessionContext, VirtualFile vfile, EmailFileDescriptor descriptor) {
        try {
            // The domain is taken two enclosing contexts above the session. A failure here, like
            // any failure in this method, is only logged.
            com.elrorio.inet.mft.common.Domain domain = (com.elrorio.inet.mft.common.Domain) sessionContext.getEnclosedContext().getEnclosedContext();
            Connection connection = sessionContext.getConnection();
            EmailFileSentEvent sentEvent = new EmailFileSentEvent(domain,
                    connection.getLocalAddress(), connection.getLocalPort(), connection.getRemoteAddress(),
                    connection.getRemotePort(), descriptor.getLogin(), vfile.getPath(), getParent(vfile),
                    getLocalPath(vfile), vfile.getLength(), descriptor.getRecipient());
            sentEvent.fire();
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[18], e);
        }
    }

    private void fireFileRetrievedEvent(SessionContext sessionContext, VirtualFile vfile, DownloadListener listener, EmailFileDescriptor descriptor) {
        try {
            // Same domain lookup as the sent event; failures are logged and never affect the
            // completed download.
            com.elrorio.inet.mft.common.Domain domain = (com.elrorio.inet.mft.common.Domain) sessionContext.getEnclosedContext().getEnclosedContext();
            Connection connection = sessionContext.getConnection();
            EmailFileRetrievedEvent event = new EmailFileRetrievedEvent(domain,
                    connection.getLocalAddress(), connection.getLocalPort(), connection.getRemoteAddress(),
                    connection.getRemotePort(), descriptor.getLogin(), vfile.getPath(), getParent(vfile),
                    getLocalPath(vfile), listener.getTotalBytes(), descriptor.getRecipient());
            event.fire();
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[19], e);
        }
    }

    private String getParent(VirtualFile vfile) {
        // Concatenating with an empty string always yields a String, so a null parent becomes the
        // text null.
        return PathUtil.getParent(vfile.getRawPath()) + "";
    }

    private String getLocalPath(VirtualFile vfile) {
        // Non-local files report an empty local path.
        return isLocal(vfile) ? ((LocalVirtualFile) vfile).getRealPath() : "";
    }

    private boolean isLocal(VirtualFile vfile) {
        return vfile instanceof LocalVirtualFile;
    }

    private void storeDescriptors(EmailFileDescriptor[] descriptors) throws IOException {
        // Entries are added first and then written out. An IOException from store propagates to
        // sendEmail's catch, which sets the send error.
        repository.addAll(descriptors);
        repository.store();
    }

    private View createView(String viewName, EmailFileMsg message) {
        View view = new JstlView(viewName);
        view.addObject(message.getResult());
        // Null to and body values are shown as empty text. From and subject go through the same
        // fallbacks the send path uses.
        view.addObject(strings[16], message.getToAddress() != null ? message.getToAddress() : "");
        view.addObject(strings[14], getFromAddress(message));
        view.addObject(strings[17], getSubject(message));
        view.addObject(strings[12], message.getBody() != null ? message.getBody() : "");
        // Expires is shown as the parsed number, or the five-day default.
        view.addObject(strings[13], new Integer(getExpires(message)));
        view.addObject(strings[15], getPathesPreview(message));
        view.addObject(strings[11], message.getPaths());
        return view;
    }

    private List getPathesPreview(EmailFileMsg message) {
        try {
            VirtualFolder vfs = getVFS(message.getSession());
            return getPathFiles(message.getPaths(), vfs);
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[10], e);
            // Any failure yields an empty preview instead of breaking the form. A null path array
            // also ends here, because the loop throws.
            return Collections.EMPTY_LIST;
        }
    }

    private String createMessageBody(EmailFileMsg message, EmailFileDescriptor[] descriptors) throws HandleException {
        HttpServletRequest request = message.getRequest();
        Account account = (Account) message.getSession().getOption(strings[6]);
        // Server name and port come from the application store and default to the request's own
        // values. A non-numeric configured port throws NumberFormatException into sendEmail's
        // catch.
        String serverName = new ApplicationXmlStore(eventContext, strings[8]).fire().getValueOrDefault(request.getServerName());
        int serverPort = Integer.parseInt(new ApplicationXmlStore(eventContext, strings[7]).fire().getValueOrDefault(Integer.toString(request.getServerPort())));
        String defaultBody = new ApplicationXmlStore(eventContext, strings[5]).fire().getValueOrDefault(EmailFileMessageHandler.DEFAULT_PREBODY);
        // Each match of the username pattern, read as a regular expression, is replaced with the
        // sending account's login.
        String prebody = defaultBody.replaceAll(USERNAME_PATTERN, account.getLogin());
        EmailFormat format = new EmailFormat(serverName, serverPort, message.getRequestContext().getContextPath(), prebody);
        return format.format(message.getBody(), descriptors, message.getDomain());
    }

    private void checkOperationPermission(SessionContext sessionContext, VirtualFile vfile) throws PermissionException {
        // The dispatch is declared to throw PermissionException, which aborts the caller: the
        // whole send or the download.
        PermissionChecker checker = new PermissionChecker(sessionContext, getAccount(sessionContext), vfile);
        checker.dispatch();
    }

    /**
     * Folders are replaced by their children, recursively, and files contribute their raw paths.
     * For example, /docs holding a.txt and sub/b.txt gives /docs/a.txt and /docs/sub/b.txt, in the
     * order list returns.
     */
    private List getPathFiles(String[] paths, VirtualFolder vfs) throws Exception {
        List files = new ArrayList();
        for (String path : paths) {
            VirtualFile vfile = vfs.getChild(path);
            if (vfile.isDirectory()) {
                files.addAll(getPathFiles(list(vfile), vfs));
            } else {
                files.add(vfile.getRawPath());
            }
        }
        return files;
    }

    private EmailFileDescriptor[] createDescriptors(SessionContext sessionContext, HttpServletRequest request,
                                                    VirtualFolder vfs, String[] paths, Date expirationDate,
                                                    String recipientAddress) throws Exception {
        // Mirrors getPathFiles but builds descriptors. Any failure on one file aborts the whole
        // set, so no partial list is returned.
        List descriptors = new ArrayList();
        for (String path : paths) {
            VirtualFile vfile = vfs.getChild(path);
            if (vfile.isDirectory()) {
                EmailFileDescriptor[] childDescriptors = createDescriptors(sessionContext, request, vfs, list(vfile), expirationDate, recipientAddress);
                descriptors.addAll(Arrays.asList(childDescriptors));
            } else {
                EmailFileDescriptor descriptor = createDescriptor(sessionContext, request, vfile, expirationDate, recipientAddress);
                descriptors.add(descriptor);
            }
        }
        return (EmailFileDescriptor[]) descriptors.toArray(new EmailFileDescriptor[descriptors.size()]);
    }

    private String[] list(VirtualFile vfile) throws IOException {
        List paths = new ArrayList();
        // Each child name is joined onto the folder's raw path, giving paths that vfs.getChild can
        // resolve.
        FileInfo[] files = vfile.list();
        for (FileInfo file : files) {
            paths.add(PathUtil.join(vfile.getRawPath(), file.getName()));
        }
        return (String[]) paths.toArray(new String[paths.size()]);
    }

    private EmailFileDescriptor createDescriptor(SessionContext sessionContext, HttpServletRequest request,
                                                 VirtualFile vfile, Date expirationDate, String recipientAddress) throws PermissionException {
        // The permission and security checks run before any token or id is made, so a rejected
        // file gets no descriptor.
        checkOperationPermission(sessionContext, vfile);
        checkSecurity(vfile, request);
        AuthToken token = getAuthToken(request);
        String id = createDescriptorId(token, vfile);
        EmailFileDescriptor descriptor = new EmailFileDescriptor(id);
        // The request token's username and password go into the descriptor, and the download later
        // looks up its account by this login.
        descriptor.setLogin(token.getUsername());
        descriptor.setPassword(token.getPassword());
        descriptor.setPath(vfile.getRawPath());
        // Size, expiry, scheme and recipient are captured at send time. The scheme is compared on
        // download and the recipient is reported in both events.
        descriptor.setSize(vfile.getLength());
        descriptor.setExpirationDate(expirationDate);
        descriptor.setScheme(request.getScheme());
        descriptor.setRecipient(recipientAddress);
        return descriptor;
    }

    private String createDescriptorId(AuthToken token, VirtualFile vfile) {
        // The id is the hex form of a BlockDigest over the encoded bytes of username plus raw
        // path, followed by the random bytes.
        String value = token.getUsername() + vfile.getRawPath();
        byte[] valueBytes = StringTools.encode(value, strings[4]);
        byte[] randomBytes = new byte[ID_RANDOM_BYTES];
        ID_RANDOM.nextBytes(randomBytes);
        // copyOf pads the value bytes with zeros to the full length, and arraycopy then fills the
        // tail. A 20-byte value gives a 52-byte input, with random bytes at positions 20 to 51.
        byte[] input = Arrays.copyOf(valueBytes, valueBytes.length + randomBytes.length);
        System.arraycopy(randomBytes, 0, input, valueBytes.length, randomBytes.length);
        byte[] digest = new BlockDigest().digest(input);
        return HexFormat.formatData(digest, "");
    }

    private void setHeaders(HttpServletResponse response, VirtualFile vfile) throws UnsupportedEncodingException {
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType(CT_APPLICATION_OCTET_STREAM);
        response.setHeader(HEADER_CONTENT_DISPOSITION, strings[22] + vfile.getPath() + "");
        // The length is narrowed to int, so lengths above 2147483647 wrap.
        response.setContentLength((int) vfile.getLength());
    }

    /**
     * Filled once in the static block; the indices used above refer to this table.
     */
    private static final String[] strings;

    private static char[] toKeyedChars(String s) {
        // Only one-character input is XORed with 0x56 here; longer input is returned as its
        // characters unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x56;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int length = chars.length;
        // Each character is XORed with a key chosen by its position modulo five. For example,
        // position 7 gives 7 % 5 = 2 and key 107.
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

    static {
        // Runs once at class load: the named constants are set first, then the 26 table entries,
        // and the table is published to strings last.
        String[] kv = new String[26];
        USERNAME_PATTERN = decodeString(toKeyedChars(""));
        HEADER_CONTENT_DISPOSITION = decodeString(toKeyedChars(""));
        ERROR_INVALID_SUBJECT = decodeString(toKeyedChars(""));
        PARAM_SEND = decodeString(toKeyedChars(""));
        ERROR_INVALID_TO_ADDRESS = decodeString(toKeyedChars(""));
        ERROR_INVALID_FROM_ADDRESS = decodeString(toKeyedChars(""));
        CT_APPLICATION_OCTET_STREAM = decodeString(toKeyedChars(""));
        ERROR_SEND_MSG = decodeString(toKeyedChars(""));
        ERROR_EMPTY_FILENAME = decodeString(toKeyedChars(""));
        DEFAULT_SUBJECT = decodeString(toKeyedChars(""));
        DEFAULT_PREBODY = decodeString(toKeyedChars(""));
        kv[0] = decodeString(toKeyedChars(""));
        kv[1] = decodeString(toKeyedChars(""));
        kv[2] = decodeString(toKeyedChars(""));
        kv[3] = decodeString(toKeyedChars(""));
        kv[4] = decodeString(toKeyedChars(""));
        kv[5] = decodeString(toKeyedChars(""));
        kv[6] = decodeString(toKeyedChars(""));
        kv[7] = decodeString(toKeyedChars(""));
        kv[8] = decodeString(toKeyedChars(""));
        kv[9] = decodeString(toKeyedChars(""));
        kv[10] = decodeString(toKeyedChars(""));
        kv[11] = decodeString(toKeyedChars(""));
        kv[12] = decodeString(toKeyedChars(""));
        kv[13] = decodeString(toKeyedChars(""));
        kv[14] = decodeString(toKeyedChars(""));
        kv[15] = decodeString(toKeyedChars(""));
        kv[16] = decodeString(toKeyedChars(""));
        kv[17] = decodeString(toKeyedChars(""));
        kv[18] = decodeString(toKeyedChars(""));
        kv[19] = decodeString(toKeyedChars(""));
        kv[20] = decodeString(toKeyedChars(""));
        kv[21] = decodeString(toKeyedChars(""));
        kv[22] = decodeString(toKeyedChars(""));
        kv[23] = decodeString(toKeyedChars(""));
        kv[24] = decodeString(toKeyedChars(""));
        kv[25] = decodeString(toKeyedChars(""));
        strings = kv;
    }
}
