/*
 * Answers WebDAV PROPFIND requests against a session's virtual file system by writing a 207
 * multistatus XML body through XMLPrinter. handle(ContextEvent2) registers this object with the
 * session for a message class, and later handle(PropfindMsg) calls reach it. That method resolves
 * the request path and checks browsing permission on the parent folder. It then emits response
 * elements through parseProperties, either for the target itself at depth zero or for the entries
 * of its listing otherwise. loadFileData supplies dates, size and directory flag, taken from a
 * FileInfo when a listing supplied one and from a virtual file lookup otherwise. The element
 * names, date patterns and attribute keys are static strings built once at class initialization by
 * decodeString.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.PropfindMsg;
import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.vfs.PathUtil;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFolder;
import com.elrorio.util.FileInfo;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.webdav.lib.util.WebdavStatus;
import org.apache.webdav.lib.util.XMLPrinter;
import org.mortbay.util.URIUtil;

/**
 * Handler for PropfindMsg. The shared XMLPrinter is passed down through every helper, so the order
 * of writeElement calls across methods decides the XML nesting. Following XMLPrinter's type codes,
 * 0 opens an element, 1 closes it and 2 writes an empty element.
 */
public class PropfindMsgHandler extends AbstractMessageHandler implements PropfindMsg.Handler {

    protected static final String DEFAULT_NAMESPACE;
    protected static final String CREATION_DATE_FORMAT;
    private static final String PROPERTY_ELEMENT;
    private static final String HREF_ELEMENT;
    private static final String DISPLAY_NAME_PROP;
    private static final String CREATION_DATE_PROP;
    private static final String RESOURCE_TYPE_PROP;
    private static final String GET_LAST_MODIFIED_PROP;
    private static final String GET_CONTENT_LANGUAGE_PROP;
    private static final String GET_CONTENT_LENGTH_PROP;
    private static final String GET_CONTENT_TYPE_PROP;
    private static final String GET_ETAG_PROP;
    private static final String PROPSTAT_ELEMENT;
    private static final String MULTISTATUS_ELEMENT;
    private static final String RESPONSE_ELEMENT;
    private static final String STATUS_ELEMENT;
    private static final String ETAG_FORMAT;
    private static final String ISO_DATE_FORMAT;
    private static final String HTTP_DATE_FORMAT;
    protected static final TimeZone TIME_ZONE;
    private static final String CONTENT_TYPE;
    private static final String SERVLET_MAPPING;
    private static final String RESOURCE_TYPE_COLLECTION;
    /**
     * Depth value kept next to the find-type codes. Nothing in this class reads it.
     */
    private static final int INFINITY = 3;
    /**
     * The three find-type codes pick the branch in parseProperties. handle always passes
     * FIND_ALL_PROP.
     */
    private static final int FIND_BY_PROPERTY = 0;
    private static final int FIND_ALL_PROP = 1;
    private static final int FIND_PROPERTY_NAMES = 2;
    /**
     * Thirteen strings built when the class initializes, before the static block runs because this
     * initializer comes first in the source. Entries are used by index: 0 is the response content
     * type, 1 the outer element name, and 2 and 3 the class name and option key in
     * handle(ContextEvent2). 4 is the ETag prefix, 6 and 7 the status line prefixes, 8 and 5 extra
     * property names, 9 the not-found message, and 10 to 12 request attribute keys.
     */
    private final static String[] decodedStrings = new String[] { PropfindMsgHandler.decodeString(toKeyedChars("")), PropfindMsgHandler.decodeString(toKeyedChars("")), PropfindMsgHandler.decodeString(toKeyedChars("")), PropfindMsgHandler.decodeString(toKeyedChars("")), PropfindMsgHandler.decodeString(toKeyedChars("")), PropfindMsgHandler.decodeString(toKeyedChars("")), PropfindMsgHandler.decodeString(toKeyedChars("")), PropfindMsgHandler.decodeString(toKeyedChars("")), PropfindMsgHandler.decodeString(toKeyedChars("")), PropfindMsgHandler.decodeString(toKeyedChars("")), PropfindMsgHandler.decodeString(toKeyedChars("")), PropfindMsgHandler.decodeString(toKeyedChars("")), PropfindMsgHandler.decodeString(toKeyedChars("")) };

    /**
     * Cache for the class loaded by loadClass. It is filled on first use and shared by all
     * instances. Access is not synchronized, so two first calls may both load it.
     */
    static Class propfindMsgClass;

    /**
     * Registers this handler with the client session. The class is stored as a session option
     * under decodedStrings[3] and then bound to this object, so messages of that class are
     * delivered to handle(PropfindMsg).
     */
    @Override
    public void handle(ContextEvent2 event) {
        SessionContext context = event.getClient();
        // The ternary loads and caches the class only while the static field is still null. The
        // bind call below repeats the same check, so it reuses the cached value.
        context.setOption(
                decodedStrings[3],
                PropfindMsgHandler.propfindMsgClass == null ? (PropfindMsgHandler.propfindMsgClass = loadClass(decodedStrings[2])) : PropfindMsgHandler.propfindMsgClass
        );
        context.bind(
                PropfindMsgHandler.propfindMsgClass == null ? (PropfindMsgHandler.propfindMsgClass = loadClass(decodedStrings[2])) : PropfindMsgHandler.propfindMsgClass,
                this
        );
    }

    /**
     * Builds the whole PROPFIND reply. Whatever happens, msg.setHandled() runs in the finally
     * block, so the message counts as handled even after an error reply.
     */
    @Override
    public void handle(PropfindMsg msg) {
        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();
        try {
            // The path is read a second time into relativePath below. The raw form goes to the
            // permission check, while the cleaned form names the resources in the XML.
            String source = getRelativePath(request);

            SessionContext context = msg.getContext();
            // A path that does not resolve gets a 500 reply, not 404, and no XML is written.
            if (resolvePath(source, context).exists()) {
                String relativePath = getRelativePath(request);
                String cleanPath = getCleanPath(source);
                // 207 Multi-Status
                response.setStatus(207);
                response.setContentType(decodedStrings[0]);

                XMLPrinter writer = new XMLPrinter(response.getWriter());
                writer.writeXMLHeader();
                writer.writeElement(null, decodedStrings[1], 0);

                // getDepth is inherited. At depth zero only the requested resource is described,
                // and any other depth lists its children.
                Depth depth = getDepth(request);
                if (depth.getValue() == 0) {
                    int propertyFindType = FIND_ALL_PROP;

                    // Runs before any entry is written. A SecurityException thrown here skips the
                    // output and ends in a 403 reply.
                    checkParentPermissionsPath(relativePath, getVFS(context));
                    parseProperties(request, writer, cleanPath, propertyFindType, null, null, context);
                    if (flag != 0) {
                        recursiveParseProperties(
                                cleanPath,
                                request,
                                writer,
                                propertyFindType,
                                null,
                                depth.getValue(),
                                null,
                                context
                        );
                    }
                } else {
                    // For a non-zero depth, only the entries returned by the listing get response
                    // elements. The requested folder itself gets none here.
                    recursiveParseProperties(cleanPath, request, writer, FIND_ALL_PROP, null, depth.getValue(), null, context);
                }

                // Closing the outer element and calling sendData finishes the body. An exception
                // thrown earlier leaves the partly written XML unsent, and the catch blocks reply
                // with an error instead.
                writer.writeElement(null, MULTISTATUS_ELEMENT, 1);
                writer.sendData();
            } else {
                sendError(response, 500);
            }
        } catch (SecurityException exc) {
            sendError(response, 403);

        } catch (PermissionException exc) {
            sendError(response, 403);

        } catch (Throwable thr) {
            sendError(response, 500);

        } finally {
            msg.setHandled();
        }
    }

    /**
     * Picks the request path. When the attribute keyed by decodedStrings[12] is present, the path
     * comes from attribute [11], falling back to [10]. Otherwise it comes from getPathInfo,
     * falling back to a path derived from the request URI. When StringTools.isValidString rejects
     * the result, the empty string is returned instead.
     */
    protected String getRelativePath(HttpServletRequest request) {
        String relativePath;

        if (request.getAttribute(decodedStrings[12]) != null) {
            relativePath = (String) request.getAttribute(decodedStrings[11]);
            if (relativePath == null) {
                relativePath = (String) request.getAttribute(decodedStrings[10]);
            }
        } else {
            relativePath = request.getPathInfo();

            if (relativePath == null) {
                relativePath = getServletPath(request);
            }
        }

        if (!StringTools.isValidString(relativePath)) {
            relativePath = "";
        }

        return relativePath;
    }

    /**
     * Derives a path from the whole request URI. A URI equal to SERVLET_MAPPING becomes empty, and
     * a URI starting with it keeps only the part after that prefix.
     */
    private String getServletPath(HttpServletRequest request) {
        String relativePath = request.getRequestURI();
        if (StringTools.isValidString(relativePath)) {
            // Lowercasing happens before the prefix comparison, so the returned path is lowercased
            // as a whole, including file and folder names.
            relativePath = relativePath.toLowerCase();
            if (relativePath.equals(SERVLET_MAPPING)) {
                relativePath = "";
            }
            if (relativePath.startsWith(SERVLET_MAPPING)) {
                relativePath = relativePath.substring(SERVLET_MAPPING.length());
            }

        }
        return relativePath;
    }

    /**
     * Drops the final character when the suffix check passes. A one-character path is returned
     * unchanged so it never becomes empty.
     */
    private String getCleanPath(String source) {
        if (source.endsWith("")) {
            if (source.length() > 1) {
                source = source.substring(0, source.length() - 1);
            }
        }
        return source;
    }

    /**
     * Builds the ETag by appending the length and the HTTP-format date to the prefix in
     * decodedStrings[4]. Two resources with the same size and modification time therefore get the
     * same tag.
     */
    private String getETag(String path, String length, String date) throws IOException {
        StringBuffer sb = new StringBuffer();
        sb.append(decodedStrings[4]);
        sb.append(length);
        sb.append("");
        sb.append(date);
        sb.append("");
        return sb.toString();
    }

    /**
     * Returns four values in a fixed order: creation date, directory flag (boxed as Boolean),
     * last-modified date and content length. parseProperties unpacks them by these positions and
     * casts, so the order and types must stay in step with it.
     */
    private Object[] loadFileData(String path, FileInfo fileInfo, SessionContext context) throws IOException, HandleException {
        String creationDate;
        boolean isDirectory;
        String lastModified;
        String contentLength;
        if (fileInfo != null) {
            // The creation date is formatted from the modification time in both branches, since
            // neither source is asked for a creation time.
            creationDate = getDate(fileInfo.getModificationTime(), ISO_DATE_FORMAT);
            // A FileInfo whose type character is 'd' counts as a directory.
            isDirectory = fileInfo.getType() == 'd';
            lastModified = getDate(fileInfo.getModificationTime(), HTTP_DATE_FORMAT);
            contentLength = String.valueOf(fileInfo.getLength());
        } else {
            // Used only when no listing entry was supplied, as for the depth-zero target. If
            // getChild returned null, the next line would throw NullPointerException, which handle
            // reports as 500.
            VirtualFile file = getVFS(context).getChild(path);
            isDirectory = file.isDirectory();
            // Directories get an empty length string, which the property writers skip for
            // directories anyway.
            contentLength = isDirectory ? "" : String.valueOf(file.getLength());
            long time = file.getModificationTime();

            creationDate = getDate(time, ISO_DATE_FORMAT);

            lastModified = getDate(time, HTTP_DATE_FORMAT);
        }
        return new Object[]{creationDate, isDirectory, lastModified, contentLength};
    }

    /**
     * Writes one response element for path, holding its href and one or two propstat blocks chosen
     * by propertyFindType. FIND_BY_PROPERTY needs a non-null properties vector of names. An
     * unknown type writes only the href.
     */
    private void parseProperties(
            HttpServletRequest request,
            XMLPrinter writer,
            String path,
            int propertyFindType,
            Vector properties,
            FileInfo fi,
            SessionContext context
    ) throws IOException, HandleException {
        Object[] fileData = loadFileData(path, fi, context);

        String creationDate = (String) fileData[0];
        boolean isDirectory = ((Boolean) fileData[1]).booleanValue();
        String lastModified = (String) fileData[2];
        String contentLength = (String) fileData[3];

        writer.writeElement(null, RESPONSE_ELEMENT, 0);
        // Every propstat except the not-found one reuses this 200 status line.
        String status = new StringBuffer().append(decodedStrings[6]).append(WebdavStatus.getStatusText(HttpServletResponse.SC_OK)).toString();

        writer.writeElement(null, HREF_ELEMENT, 0);
        // The href is SERVLET_MAPPING plus the path, percent-encoded by URIUtil.encodePath so
        // spaces and other reserved characters stay valid in the XML.
        String href = URIUtil.encodePath(new StringBuffer().append(SERVLET_MAPPING).append(path).toString());

        writer.writeText(href);
        writer.writeElement(null, HREF_ELEMENT, 1);
        String resourceName = PathUtil.getName(path);

        switch (propertyFindType) {
            case FIND_ALL_PROP:
                writer.writeElement(null, PROPSTAT_ELEMENT, 0);
                writer.writeElement(null, PROPERTY_ELEMENT, 0);

                // All-properties mode. Directories get a resourcetype containing the collection
                // element, while files get length, MIME type, ETag and an empty resourcetype.
                writer.writeProperty(null, CREATION_DATE_PROP, creationDate);
                if (isDirectory) {
                    writer.writeProperty(null, GET_LAST_MODIFIED_PROP, lastModified);
                    writer.writeElement(null, RESOURCE_TYPE_PROP, 0);
                    writer.writeElement(null, RESOURCE_TYPE_COLLECTION, 2);
                    writer.writeElement(null, RESOURCE_TYPE_PROP, 1);
                } else {
                    writer.writeProperty(null, GET_LAST_MODIFIED_PROP, lastModified);
                    writer.writeProperty(null, GET_CONTENT_LENGTH_PROP, contentLength);
                    // getSession() creates a session if none exists. getMimeType returns null for
                    // an unknown extension, which is why the property is written only when a type
                    // is found.
                    String contentType = request.getSession().getServletContext().getMimeType(path);
                    if (contentType != null) {
                        writer.writeProperty(null, GET_CONTENT_TYPE_PROP, contentType);
                    }

                    writer.writeProperty(null, GET_ETAG_PROP, getETag(path, contentLength, lastModified));
                    writer.writeElement(null, RESOURCE_TYPE_PROP, 2);
                }
                writer.writeProperty(null, decodedStrings[8], "");
                writer.writeElement(null, PROPERTY_ELEMENT, 1);
                writer.writeElement(null, STATUS_ELEMENT, 0);
                writer.writeText(status);
                writer.writeElement(null, STATUS_ELEMENT, 1);
                writer.writeElement(null, PROPSTAT_ELEMENT, 1);
                break;
            // Property-names mode writes empty elements naming what can be asked for. The
            // file-only names are left out for directories.
            case FIND_PROPERTY_NAMES:
                writer.writeElement(null, PROPSTAT_ELEMENT, 0);
                writer.writeElement(null, PROPERTY_ELEMENT, 0);
                writer.writeElement(null, CREATION_DATE_PROP, 2);

                writer.writeElement(null, DISPLAY_NAME_PROP, 2);
                if (!isDirectory) {
                    writer.writeElement(null, GET_CONTENT_LANGUAGE_PROP, 2);
                    writer.writeElement(null, GET_CONTENT_LENGTH_PROP, 2);
                    writer.writeElement(null, GET_CONTENT_TYPE_PROP, 2);
                    writer.writeElement(null, GET_ETAG_PROP, 2);
                    writer.writeElement(null, GET_LAST_MODIFIED_PROP, 2);
                }
                writer.writeElement(null, RESOURCE_TYPE_PROP, 2);
                writer.writeElement(null, decodedStrings[8], 2);
                writer.writeElement(null, decodedStrings[5], 2);

                writer.writeElement(null, PROPERTY_ELEMENT, 1);
                writer.writeElement(null, STATUS_ELEMENT, 0);
                writer.writeText(status);
                writer.writeElement(null, STATUS_ELEMENT, 1);
                writer.writeElement(null, PROPSTAT_ELEMENT, 1);
                break;
            // Named-properties mode answers each requested name in order, so a name listed twice
            // is written twice.
            case FIND_BY_PROPERTY:
                Vector propertiesNotFound = new Vector();
                writer.writeElement(null, PROPSTAT_ELEMENT, 0);
                writer.writeElement(null, PROPERTY_ELEMENT, 0);

                Enumeration enu = properties.elements();

                while (enu.hasMoreElements()) {
                    String property = (String) enu.nextElement();
                    if (property.equals(CREATION_DATE_PROP)) {
                        writer.writeProperty(null, CREATION_DATE_PROP, creationDate);
                    } else if (property.equals(DISPLAY_NAME_PROP)) {
                        writer.writeElement(null, DISPLAY_NAME_PROP, 0);
                        writer.writeData(resourceName);
                        writer.writeElement(null, DISPLAY_NAME_PROP, 1);
                    } else if (property.equals(GET_CONTENT_LANGUAGE_PROP)) {
                        if (isDirectory) {
                            // File-only properties asked of a directory are gathered and reported
                            // together under the 404 status below, not silently dropped.
                            propertiesNotFound.addElement(property);
                        } else {
                            writer.writeElement(null, GET_CONTENT_LANGUAGE_PROP, 2);
                        }
                    } else if (property.equals(GET_CONTENT_LENGTH_PROP)) {
                        if (isDirectory) {
                            propertiesNotFound.addElement(property);
                        } else {
                            writer.writeProperty(null, GET_CONTENT_LENGTH_PROP, contentLength);
                        }
                    } else if (property.equals(GET_CONTENT_TYPE_PROP)) {
                        if (isDirectory) {
                            propertiesNotFound.addElement(property);
                        } else {
                            writer.writeProperty(null, GET_CONTENT_TYPE_PROP,
                                    request.getSession().getServletContext().getMimeType(path));
                        }
                    } else if (property.equals(GET_ETAG_PROP)) {
                        if (isDirectory) {
                            propertiesNotFound.addElement(property);
                        } else {
                            writer.writeProperty(null, GET_ETAG_PROP, getETag(path, contentLength, lastModified));
                        }
                    } else if (property.equals(GET_LAST_MODIFIED_PROP)) {
                        if (isDirectory) {
                            propertiesNotFound.addElement(property);
                        } else {
                            writer.writeProperty(null, GET_LAST_MODIFIED_PROP, lastModified);
                        }
                    } else if (property.equals(RESOURCE_TYPE_PROP)) {
                        if (isDirectory) {
                            writer.writeElement(null, RESOURCE_TYPE_PROP, 0);
                            writer.writeElement(null, RESOURCE_TYPE_COLLECTION, 2);
                            writer.writeElement(null, RESOURCE_TYPE_PROP, 1);
                        } else {
                            writer.writeElement(null, RESOURCE_TYPE_PROP, 2);
                        }
                    } else if (property.equals(decodedStrings[8])) {
                        writer.writeProperty(null, decodedStrings[8], "");
                    } else {
                        // Any name not recognized here also lands in the not-found list.
                        propertiesNotFound.addElement(property);
                    }
                }
                writer.writeElement(null, PROPERTY_ELEMENT, 1);
                writer.writeElement(null, STATUS_ELEMENT, 0);
                writer.writeText(status);
                writer.writeElement(null, STATUS_ELEMENT, 1);
                writer.writeElement(null, PROPSTAT_ELEMENT, 1);

                enu = propertiesNotFound.elements();

                // The second propstat appears only if at least one name was not found. It repeats
                // each such name as an empty element under a 404 status line built from
                // decodedStrings[7].
                if (enu.hasMoreElements()) {
                    status = new StringBuffer().append(decodedStrings[7]).append(WebdavStatus.getStatusText(HttpServletResponse.SC_NOT_FOUND)).toString();
                    writer.writeElement(null, PROPSTAT_ELEMENT, 0);
                    writer.writeElement(null, PROPERTY_ELEMENT, 0);
                    while (enu.hasMoreElements()) {
                        writer.writeElement(null, (String) enu.nextElement(), 2);
                    }
                    writer.writeElement(null, PROPERTY_ELEMENT, 1);
                    writer.writeElement(null, STATUS_ELEMENT, 0);
                    writer.writeText(status);
                    writer.writeElement(null, STATUS_ELEMENT, 1);
                    writer.writeElement(null, PROPSTAT_ELEMENT, 1);
                }
                break;
            default:
                break;
        }
        writer.writeElement(null, RESPONSE_ELEMENT, 1);
    }

    /**
     * Despite its name it goes one level only. It lists path once and writes an entry for each
     * listed item, passing that item's FileInfo so loadFileData needs no further lookup. It never
     * calls itself, so any depth above zero gives the same output as depth one.
     */
    private void recursiveParseProperties(
            String path,
            HttpServletRequest request,
            XMLPrinter writer,
            int propertyFindType,
            Vector properties,
            int depth,
            FileInfo fileInfo,
            SessionContext context
    ) throws IOException, HandleException, PermissionException {
        String parentPath = path;
        if (!parentPath.endsWith("") && depth > 0) {
            // getDirListing is inherited. A null result means nothing is written for this path.
            FileInfo[] files = getDirListing(parentPath, context, request);

            if ((files != null) && (depth > 0)) {
                if (!parentPath.endsWith("")) {
                    parentPath = new StringBuffer().append(parentPath).append("").toString();
                }

                for (int i = 0; i < files.length; i++) {
                    fileInfo = files[i];
                    String name = fileInfo.getName();
                    // Child paths join the parent path and the entry name, with the separator
                    // added above only when the parent lacks it.
                    String childPath = new StringBuffer().append(parentPath).append(name).toString();
                    if (!childPath.endsWith("")) {
                        parseProperties(
                                request, writer, childPath, propertyFindType, properties, fileInfo, context
                        );
                    }
                }
            }
        }
    }

    /**
     * A new SimpleDateFormat is made per call because that class keeps mutable state and is not
     * safe to share across threads. Locale.ENGLISH keeps month and day names English whatever the
     * server locale is. No time zone is set, so formatting uses the JVM's default zone.
     */
    private String getDate(long time, String format) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat(format, Locale.ENGLISH);

        Date result = new Date(time);

        return dateFormatter.format(result);
    }

    /**
     * Throws SecurityException when the requested item's parent folder does not allow browsing
     * subdirectories. Throws IOException with message decodedStrings[9] when the item cannot be
     * found. An input that StringTools.isValidString rejects returns at once without any check.
     */
    public void checkParentPermissionsPath(String path, VirtualFolder currentFolder) throws IOException {
        if (!StringTools.isValidString(path)) {
            return;
        }

        String rememberedPath = "";

        try {
            int index;
            String pathWithoutLastElement;

            // When the path holds a separator, the part up to and including it is compared with
            // the folder's parent path. If they differ, that child is added to currentFolder
            // before the lookup.
            if ((index = path.lastIndexOf("")) != -1) {
                pathWithoutLastElement = path.substring(0, index + 1);

                // rememberedPath is cleared on the paths that need no restore. Any other value
                // makes the finally block re-add the child at that path, even when the lookup
                // below throws.
                rememberedPath = currentFolder.getParent().getPath();

                if (!pathWithoutLastElement.equals(rememberedPath)) {
                    currentFolder.addChild(currentFolder.getChild(pathWithoutLastElement));
                    if (flag != 0) {
                        rememberedPath = "";
                    }
                } else {
                    rememberedPath = "";
                }
            }

            VirtualFile file = currentFolder.getChild(path);

            if (file == null) {
                throw new IOException(decodedStrings[9]);
            }

            // The parent is looked up from the file's raw path. The check is skipped when there is
            // no parent, or when the parent is the same path as the file, as for a root.
            VirtualFile parent = currentFolder.getChild(PathUtil.getParent(file.getRawPath()));

            if (parent != null && !parent.isSamePath(file)) {
                // The check reads a copy of the parent's permissions, so it cannot change them. A
                // refusal becomes a 403 reply in handle.
                if (!parent.getAccessPermissionsCopy().isSubdirectoriesBrowsingAllowed()) {
                    throw new SecurityException();
                }
            }
        } finally {
            if (!rememberedPath.equals("")) {
                currentFolder.addChild(currentFolder.getChild(rememberedPath));
            }
        }
    }

    /**
     * Class.forName's checked ClassNotFoundException is rewrapped as NoClassDefFoundError with the
     * original as its cause. Being an unchecked Error, it can be thrown from inside the ternaries
     * in handle(ContextEvent2), which do not catch it.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException exc) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exc);
        }
    }

    /**
     * Turns the text into a char array and pre-XORs the lone character of a one-character input
     * with 0x16. That character is then XORed again by decodeString.
     */
    private static char[] toKeyedChars(String contents) {
        char[] chars = contents.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x16;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by position modulo five, so positions 0, 5,
     * 10 and so on share a key. XOR undoes itself, so applying the same keys again restores the
     * input. The result is interned, so equal strings share one instance.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            char c = chars[i];
            chars[i] = (char) (c ^ switch (i % 5) {
                case 0 ->
                    'Q';
                case 1 ->
                    '\\';
                case 2 ->
                    ')';
                case 3 ->
                    '>';
                default ->
                    '\026';
            });
        }
        return new String(chars).intern();
    }

    static {

        // Fills the constants in source order with the same decoding as decodedStrings. Each one
        // is computed once per class load.
        DEFAULT_NAMESPACE = (decodeString(toKeyedChars("")));

        CREATION_DATE_FORMAT = (decodeString(toKeyedChars("")));

        PROPERTY_ELEMENT = (decodeString(toKeyedChars("")));

        HREF_ELEMENT = (decodeString(toKeyedChars("")));

        DISPLAY_NAME_PROP = (decodeString(toKeyedChars("")));

        CREATION_DATE_PROP = (decodeString(toKeyedChars("")));

        RESOURCE_TYPE_PROP = (decodeString(toKeyedChars("")));

        GET_LAST_MODIFIED_PROP = (decodeString(toKeyedChars("")));

        GET_CONTENT_LANGUAGE_PROP = (decodeString(toKeyedChars("")));

        GET_CONTENT_LENGTH_PROP = (decodeString(toKeyedChars("")));

        GET_CONTENT_TYPE_PROP = (decodeString(toKeyedChars("")));

        GET_ETAG_PROP = (decodeString(toKeyedChars("")));

        PROPSTAT_ELEMENT = (decodeString(toKeyedChars("")));

        MULTISTATUS_ELEMENT = (decodeString(toKeyedChars("")));

        RESPONSE_ELEMENT = (decodeString(toKeyedChars("")));

        STATUS_ELEMENT = (decodeString(toKeyedChars("")));

        ETAG_FORMAT = (decodeString(toKeyedChars("")));

        ISO_DATE_FORMAT = (decodeString(toKeyedChars("")));

        HTTP_DATE_FORMAT = (decodeString(toKeyedChars("")));

        // TimeZone.getTimeZone returns GMT for an ID it does not recognize rather than failing.
        // Nothing in this class uses TIME_ZONE.
        TIME_ZONE = TimeZone.getTimeZone(
                decodeString(toKeyedChars(""))
        );

        CONTENT_TYPE = (decodeString(toKeyedChars("")));

        // Used both to strip the prefix in getServletPath and to build every href, so the two must
        // stay in step.
        SERVLET_MAPPING = (decodeString(toKeyedChars("")));

        RESOURCE_TYPE_COLLECTION = (decodeString(toKeyedChars("")));
    }
}
