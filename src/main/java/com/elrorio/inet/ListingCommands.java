/*
 * Serves the directory-listing commands of a client session: LIST, MLSD and NLST stream a
 * formatted listing through a transfer started by createSession, while MLST replies inline with
 * code 250. On a ContextEvent2 it registers its command codecs and binds itself in the session
 * context under four handler types. The three streaming handlers share one pipeline: resolve the
 * path, dispatch a permission event, check access, list and filter the children, format, encode,
 * and hand the bytes to a TransferReplyListener. Each handler marks its event handled whatever the
 * outcome.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.CommandCodec;
import com.elrorio.inet.vfs.PathUtil;
import com.elrorio.inet.vfs.ResultEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFolder;
import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfoFormat;
import com.elrorio.util.NameFormat;
import com.elrorio.util.StringTools;
import com.elrorio.util.UnixFormat;
import com.elrorio.util.Wildcard;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.ByteArrayInputStream;

/**
 * Processes client messages related to file listings.
 */
public class ListingCommands extends CommandSupport
    implements SessionEventHandler, StatusEventHandler5, ResultHandler2,
    MessageEventHandler2, SessionEventHandler5
{
    /**
     * Static formats shared by all instances: unixFormat is the default for LIST, nameFormat
     * serves NLST, and mlsdFormat serves both MLSD and MLST.
     */
    protected static final FileInfoFormat unixFormat = new UnixFormat();
    protected static final FileInfoFormat nameFormat = new NameFormat();
    protected static final FileInfoFormat mlsdFormat =
    	new FileInfoFormatter();
    /**
     * Codecs registered into every session context by registerHandlers; the array is shared by all
     * instances.
     */
    protected static final CommandCodec handlers[] = new CommandCodec[] {
        new TextCodec(), 
        new StringMessageCodec4(),
        new StringCommandCodec(),
        new TextMessageCodec2()
    };

    /**
     * Used only by LIST; MLSD, MLST and NLST always use their fixed static formats.
     */
    private final FileInfoFormat format;

    public ListingCommands(FileInfoFormat format)
    {
        Assert.notNull(format);
        
        this.format = format;
    }

    public ListingCommands()
    {
        this(unixFormat);
    }

    /**
     * Registers command handlers and types for client session context.
     * 
     * @param event  session event
     */
    public void handle(ContextEvent2 event)
    {
        SessionContext ctx = event.getClient();
        
        registerHandlers(ctx);
        bindTypes(ctx);
    }

    /**
     * Sends reply with listing of files in requested directory (LIST command).
     * 
     * @param event  command event with double-string value
     */
    public void process(NamedStringRequest event)
    {
        SessionContext ctx = event.getClient();

        try {
            VirtualFolder root = getVfs(ctx);
			String pathname = event.getDetail();
            // A wildcard path is not resolved as a file: the listing comes from root.getParent()
            // and the pattern is applied later as a filter. Example: "*.txt" lists
            // root.getParent() and keeps the matching names, "docs" lists root.getChild("docs"),
            // and "" lists root.getParent().
            boolean wildcard = Wildcard.isWildcard(pathname);
            boolean useDir = pathname.length() > 0 && !wildcard; 
            VirtualFile obj = useDir ? root.getChild(pathname) : root.getParent();

            // checkPermissions dispatches a ResultEvent and may throw PermissionException or
            // InetException2; checkAccess comes from the superclass.
            checkPermissions(ctx, obj);                    
            checkAccess(ctx, obj);

            // When the target forbids subdirectory browsing, an empty array is listed, so the
            // transfer still starts but carries no entries.
            FileInfo[] lsts = obj.getAccessPermissionsCopy().isSubdirectoriesBrowsingAllowed() ? 
            					root.listChildren(obj) : new FileInfo[]{};
            // The wildcard filter wraps a SortingFilter, so matching entries are also sorted;
            // without a wildcard, sorting is the only step applied.
            FileInfoFilter filter = wildcard ? 
            					(FileInfoFilter)new WildcardFileFilter(new Wildcard(pathname), new SortingFilter()) : 
            					(FileInfoFilter)new SortingFilter();
            FileInfo[] sel = filter.filter(lsts);

            // The whole listing is built in memory and encoded with the charset name in strings[3]
            // before the transfer begins.
            ByteArrayInputStream in = 
				new ByteArrayInputStream(
					StringTools.encode(
						formatListing(sel, format),
						strings[3]
					)
                );
            // The transfer runs through obj2; this method returns after starting it and sends no
            // success reply itself.
            ResultObject obj2 = createSession(ctx); 

            obj2.startReading(
                in, 
                new TransferReplyListener(ctx, getAccount(ctx), obj, obj2)
            );
        } catch (InetException2 ex) {
            // InetException2 maps to reply 530, a HandleException sends no reply from here, and
            // any other failure maps to 450.
            sendLocalizedMessage(ctx, 530);
        } catch (HandleException ex1) {
        } catch (Throwable ex3) {
            sendLocalizedMessage(ctx, 450);
        } finally {
            // Runs on every path, including the silent HandleException branch, so the event is
            // always marked handled.
            event.setHandled();
        }
    }

    /**
     * Sends reply with listing of files in requested directory (MLSD command).
     * 
     * @param event  command event with single-string value
     */
    public void handleResult(TextEvent event)
    {
        SessionContext ctx = event.getClient();

        // Same pipeline as process, except that the path comes from getText and entries are
        // formatted with mlsdFormat.
        try {
            VirtualFolder root = getVfs(ctx);
            String pathname = event.getText();
            boolean wildcard = Wildcard.isWildcard(pathname);
            boolean useDir = pathname.length() > 0 && !wildcard; 
            VirtualFile obj = useDir ? root.getChild(pathname) : root.getParent();

            checkPermissions(ctx, obj);                    
            checkAccess(ctx, obj);

            FileInfo[] lsts = obj.getAccessPermissionsCopy().isSubdirectoriesBrowsingAllowed() ? 
            					root.listChildren(obj) : new FileInfo[]{};
            FileInfoFilter filter = wildcard ? 
            					(FileInfoFilter)new WildcardFileFilter(new Wildcard(pathname), new SortingFilter()) : 
            					(FileInfoFilter)new SortingFilter();
            FileInfo[] sel = filter.filter(lsts);
            ByteArrayInputStream in = 
				new ByteArrayInputStream(
					StringTools.encode(
						formatListing(sel, mlsdFormat),
						strings[3]
					)
			    );
            ResultObject obj2 = createSession(ctx);  

            obj2.startReading(
                in, 
                new TransferReplyListener(ctx, getAccount(ctx), obj, obj2)
            );
        } catch (InetException2 ex) {
            sendLocalizedMessage(ctx, 530);
        } catch (HandleException ex1) {
        } catch (Throwable ex3) {
            sendLocalizedMessage(ctx, 450);
        } finally {
            event.setHandled();
        }
    }

    /**
     * Sends reply with listing of single file being requested (MLST command).
     * 
     * @param event  command event with single-string value
     */
    public void handleMessage(StringValueEvent event)
    {
        SessionContext ctx = event.getClient();

        try {
            VirtualFolder root = getVfs(ctx);
            String pathname = event.getValue();                         
            // No wildcard test here: any non-empty path is resolved as a child, even one
            // containing pattern characters.
            VirtualFile obj = pathname.length() > 0 ? root.getChild(pathname) : root.getParent();

            checkPermissions(ctx, obj);
            // The target's parent, resolved from its raw path, must allow subdirectory browsing
            // unless it is null or is the target itself; otherwise the SecurityException lands in
            // the 450 branch.
            checkSameDirectory(root.getChild(PathUtil.getParent(obj.getRawPath())), obj);

            // Only the first entry that listChildren returns for the target is reported; an empty
            // result throws ArrayIndexOutOfBoundsException, which is caught as 450.
            FileInfo   lst = root.listChildren(obj)[0];
            // The reply is assembled from the fixed texts strings[0], strings[1] and strings[2]
            // around the entry name and its mlsdFormat line, and goes out as one 250 message.
            StringBuffer buff = new StringBuffer(strings[0])
            					.append(lst.getName());                     
            buff.append(strings[1]).append(
                 		mlsdFormat.format(
                 				lst));                 
            buff.append(strings[1]).append(strings[2]);
            sendMessage(ctx, 250, buff.toString());
        } catch (InetException2 ex) {
            // There is no separate HandleException branch here, so one falls into the Throwable
            // catch and yields 450.
            sendLocalizedMessage(ctx, 530);
        } catch (Throwable ex1) {
            sendLocalizedMessage(ctx, 450);
        } finally {
            event.setHandled();
        }
    }

    /**
     * Gives no result: the event stays unhandled.
     */
    public void onResponse(ResponseEvent5 event)
    {
    }

    /**
     * Sends reply with listing including file names only (NLST command).
     * 
     * @param event  command event with double-string value
     */
    public void onDualValueEvent(DualValueEvent event)
    {
        SessionContext ctx = event.getClient();

        try {
            VirtualFolder root = getVfs(ctx);
            // NLST takes its path from the event's second value; only the format below differs
            // from process.
            String pathname = event.getSecondValue();
            boolean wildcard = Wildcard.isWildcard(pathname);
            boolean useDir = pathname.length() > 0 && !wildcard; 
            VirtualFile obj = useDir ? root.getChild(pathname) : root.getParent();

            checkPermissions(ctx, obj);                    
            checkAccess(ctx, obj);

            FileInfo[] lsts = obj.getAccessPermissionsCopy().isSubdirectoriesBrowsingAllowed() ? 
            					root.listChildren(obj) : new FileInfo[]{};
            FileInfoFilter filter = wildcard ? 
            					(FileInfoFilter)new WildcardFileFilter(new Wildcard(pathname), new SortingFilter()) : 
            					(FileInfoFilter)new SortingFilter();
            FileInfo[] sel = filter.filter(lsts);

            ByteArrayInputStream in = 
				new ByteArrayInputStream(
					StringTools.encode(
						formatListing(sel, nameFormat),
						strings[3]
					)
                );
            ResultObject obj2 = createSession(ctx);  

            obj2.startReading(
                in, 
                new TransferReplyListener(ctx, getAccount(ctx), obj, obj2)
            );
        } catch (InetException2 ex) {
            sendLocalizedMessage(ctx, 530);
        } catch (HandleException ex1) {
        } catch (Throwable ex3) {
            sendLocalizedMessage(ctx, 450);
        } finally {
            event.setHandled();
        }
    }

    /**
     * @param ctx  session context
     */
    protected void registerHandlers(SessionContext ctx)
    {
        addListeners(ctx, handlers);
    }

    /**
     * @param ctx  session context
     */
    protected void bindTypes(SessionContext ctx)
    {
        // Each handler type is loaded by name on first use and cached in its static field; this
        // instance is bound under all four.
        ctx.bind((sessionHandlerType == null ? (sessionHandlerType = loadClass(strings[7])) : sessionHandlerType), this);
        ctx.bind((statusHandlerType == null ? (statusHandlerType = loadClass(strings[6])) : statusHandlerType), this);
        ctx.bind((resultHandlerType == null ? (resultHandlerType = loadClass(strings[5])) : resultHandlerType), this);
        ctx.bind((messageHandlerType == null ? (messageHandlerType = loadClass(strings[4])) : messageHandlerType), this);
    }

    /**
     * @param ctx  session context
     * @param obj  virtual file system object to check access permissions for
     * @throws PermissionException  on insufficient permissions
     * @throws InetException2  on VFS access violation
     */
    protected void checkPermissions(SessionContext ctx, VirtualFile obj)
        throws PermissionException, InetException2
    {
        // The exceptions this method declares come from building or dispatching this event, which
        // carries the context, account and target.
        ResultEvent event2 = new ResultEvent(ctx, getAccount(ctx), obj);
           
        event2.dispatch();
    }

    /**
     * Throws <code>SecurityException</code> unless the first object is null, 
     * has the same path as the second one or allows subdirectory browsing.
     * 
     * @param obj1  first object
     * @param obj2  second object
     */
    protected void checkSameDirectory(VirtualFile obj1, VirtualFile obj2)
    {
        // Order matters: a null obj1 returns before obj2 is touched, and equal raw paths skip the
        // permission lookup.
        if (obj1 == null || 
            obj1.getRawPath().equals(obj2.getRawPath()) || 
            obj1.getAccessPermissionsCopy().isSubdirectoriesBrowsingAllowed())
        {
            return;
        }

        throw new SecurityException();
    }

    /**
     * @param lst  array of file info descriptors
     * @param format  file info format instance
     * @return String  single string containing formatted info
     */
    private String formatListing(FileInfo[] lst, FileInfoFormat format)
    {
        StringBuffer bf = new StringBuffer();
        // The line separator comes from the system property named in strings[8], falling back to
        // strings[1] when it is unset.
        String sep = System.getProperty(strings[8]);

        if (sep == null) {
            sep = strings[1];
        }

        // The separator follows every entry, including the last, and an empty array yields an
        // empty string. Example: entries a and b give "a" + sep + "b" + sep.
        for (int i = 0; i < lst.length; i++) {
            FileInfo info = lst[i];

            bf.append(format.format(info)).append(sep);
        } 

        return bf.toString();
    } 

	static Class sessionHandlerType;
	static Class statusHandlerType;
	static Class resultHandlerType;
	static Class messageHandlerType;
	private static final String strings[] = {
		decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
	};

    /**
     * A ClassNotFoundException becomes a NoClassDefFoundError with the original as its cause, so a
     * failed load surfaces as an Error in the caller, for example bindTypes.
     */
    static Class loadClass(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
        }
    }

    /**
     * A one-char input is XORed here and then again in decodeString.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x70;
        return chars;
    }

    /**
     * Each char is XORed with a key chosen by its index modulo 5, and the result is interned.
     */
    private static String decodeString(char chars[]) {
        for(int j = 0; j < chars.length; j++)
            switch(j % 5) {
            default:
                chars[j] ^= 0x70;
                break;

            case 1:
                chars[j] ^= 0x4a;
                break;

            case 2:
                chars[j] ^= 0x49;
                break;

            case 3:
                chars[j] ^= 3;
                break;

            case 0:
                chars[j] ^= 0x1a;
                break;
            }

        return (new String(chars)).intern();
    }
}
