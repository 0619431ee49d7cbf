/*
 * Represents one path on a remote file system reached through a ProtocolClient, and implements
 * FileNode by turning each query or change into client calls. ensureLoaded fetches attributes into
 * info on first use. Every setter edits info, writes it back with saveInfo and reloads it.
 * Directory listing opens a handle, reads name chunks until the client returns null, builds child
 * nodes through the client and releases the handle in a finally block. Many FileNode features are
 * unsupported here: those methods throw a TransferException unconditionally.
 */
package com.elrorio.inet.session;

import com.elrorio.inet.FileAttributes2;
import com.elrorio.inet.ProtocolInfo;
import com.elrorio.inet.StatusMessage;
import com.elrorio.inet.file.FileAccessOptions;
import com.elrorio.inet.file.FileFilter2;
import com.elrorio.inet.file.FileHandleOutputStream;
import com.elrorio.inet.file.FileInfo2;
import com.elrorio.inet.file.FileMode;
import com.elrorio.inet.file.FileNode;
import com.elrorio.inet.file.FileOpenOptions;
import com.elrorio.inet.file.FileSystem;
import com.elrorio.inet.file.FileType;
import com.elrorio.inet.file.RandomAccessStream;
import com.elrorio.inet.file.WildcardNameFilter;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class RemoteFile2 implements FileNode {
    /**
     * Char code 47 is '/'. The path building and splitting below use the char literal directly.
     */
    protected static final char SEPARATOR = 47;
    protected static final String EMPTY = "";
    /**
     * Name left out of listings, together with the empty name, by filterEntries.
     */
    protected static final String EXCLUDED_NAME = (decode(toChars("")))
            .intern();
    protected final ProtocolClient client;
    /**
     * Set only by the child constructor. While it is null, getParent derives the parent from the
     * path string instead.
     */
    protected RemoteFile2 parent;
    protected String path;
    /**
     * Cached attributes: null until ensureLoaded or loadInfo fills them, and reloaded after every
     * saveInfo.
     */
    protected FileAttributes2 info;

    public RemoteFile2(String path, ProtocolClient client) {
        parent = null;
        this.path = null;
        info = null;
        Assert.notNull(path);
        Assert.notNull(client);
        this.path = path;
        this.client = client;
        // reset has an empty body in this class, so the call only matters to subclasses that
        // override it.
        reset();
    }

    public RemoteFile2(RemoteFile2 parent, String name,
                       ProtocolClient client) {
        // The delegate stores a null info, so a node built this way fetches its attributes on
        // first use.
        this(parent, name, null, client);
        reset();
    }

    protected RemoteFile2(RemoteFile2 parent, String name,
                          FileAttributes2 info, ProtocolClient client) {
        this.parent = null;
        path = null;
        this.info = null;
        Assert.notNull(parent);
        Assert.notNull(name);
        Assert.notNull(client);
        this.parent = parent;
        String parentPath = parent.getPath2();
        // Joins with '/' unless the parent path already ends in one: parent "/home" with name "a"
        // gives "/home/a", and parent "/" gives "/a".
        path = (new StringBuffer())
                .append(parentPath)
                .append(
                        parentPath.endsWith(String.valueOf('/')) ? name
                                : (new StringBuffer())
                                .append('/')
                                .append(name)
                                .toString()).toString();
        this.info = info;
        this.client = client;
    }

    public String getName4() {
        String fullPath = getPath2();
        // Keeps the text after the last '/': "/home/a" gives "a", "/" gives an empty name, and a
        // path with no '/' is returned whole.
        int i = fullPath.lastIndexOf('/');
        if (i >= 0) {
            return fullPath.substring(i + 1);
        } else {
            return fullPath;
        }
    }

    public String getPath2() {
        return path;
    }

    public FileNode getParent() {
        if (parent != null) {
            return parent;
        } else {
            String fullPath = getPath2();
            int i = fullPath.lastIndexOf('/');
            // Cuts the path at its last '/': "/home/a" gives "/home", "/a" gives an empty string,
            // and a path with no '/' gives itself. The client then resolves that path to a node.
            String parentPath = i < 0 ? fullPath : fullPath.substring(0, i);
            return client.getFile(parentPath);
        }
    }

    public FileType getType() throws TransferException {
        return getMode().getType();
    }

    public boolean isDirectory() throws TransferException {
        return getType() == FileType.directory;
    }

    public long getSize() throws TransferException {
        ensureLoaded();
        return info.getSize();
    }

    public String getOwner() throws TransferException {
        ensureLoaded();
        // Owner and group are numeric ids rendered as decimal text. The setters read them back
        // with Integer.parseInt, so a non-numeric name throws NumberFormatException before
        // anything is sent.
        return Integer.toString(info.getUid());
    }

    public void setOwner(String owner) throws TransferException {
        Assert.notNull(owner);
        ensureLoaded();
        info.setUid(Integer.parseInt(owner));
        saveInfo();
    }

    public String getGroup() throws TransferException {
        ensureLoaded();
        return Integer.toString(info.getGid());
    }

    public void setGroup(String group) throws TransferException {
        Assert.notNull(group);
        ensureLoaded();
        info.setGid(Integer.parseInt(group));
        saveInfo();
    }

    public FileMode getMode() throws TransferException {
        ensureLoaded();
        // The mode comes from the attributes' extra field, which also drives getType and
        // isDirectory.
        return info.getExtra();
    }

    public String getTypeName() throws TransferException {
        return getMode().toString();
    }

    public void setMode(FileMode mode) throws TransferException {
        Assert.notNull(mode);
        ensureLoaded();
        info.setExtra(mode);
        saveInfo();
    }

    public long getCreatedTime() throws TransferException {
        ensureLoaded();
        return info.getAccessTime();
    }

    public long getAccessedTime() throws TransferException {
        throw new TransferException(encodedStrings[3]);
    }

    public long getChangedTime() throws TransferException {
        throw new TransferException(encodedStrings[0]);
    }

    public long getBackupTime() throws TransferException {
        throw new TransferException(encodedStrings[3]);
    }

    public long getModifiedTime() throws TransferException {
        ensureLoaded();
        return info.getModifiedTime();
    }

    public long getMetaTime() throws TransferException {
        throw new TransferException(encodedStrings[3]);
    }

    public Date getTimestampDate() throws TransferException {
        // The modified time is taken as seconds and scaled to milliseconds for Date; a stored 60
        // becomes 60000 ms after the epoch.
        return new Date(getModifiedTime() * 1000L);
    }

    public String getTimestampString() throws TransferException {
        // Gives the millisecond count as plain digits, not a formatted date.
        return Long.toString(getTimestampDate().getTime());
    }

    public FileInfo2[] getAcl() throws TransferException {
        throw new TransferException(encodedStrings[0]);
    }

    public void setAcl(FileInfo2[] acl) throws TransferException {
        throw new TransferException(encodedStrings[0]);
    }

    public boolean isReadOnly() throws TransferException {
        throw new TransferException(encodedStrings[0]);
    }

    public boolean isLink() throws TransferException {
        throw new TransferException(encodedStrings[0]);
    }

    public boolean isHidden() throws TransferException {
        throw new TransferException(encodedStrings[0]);
    }

    public boolean isSystem() throws TransferException {
        throw new TransferException(encodedStrings[0]);
    }

    public boolean isTemporary() throws TransferException {
        throw new TransferException(encodedStrings[0]);
    }

    public void setTemporary(boolean b) throws TransferException {
        throw new TransferException(encodedStrings[0]);
    }

    public boolean isEncrypted() throws TransferException {
        throw new TransferException(encodedStrings[0]);
    }

    public boolean isCompressed() throws TransferException {
        throw new TransferException(encodedStrings[0]);
    }

    public boolean isSparse() throws TransferException {
        throw new TransferException(encodedStrings[0]);
    }

    public boolean isExecutable() throws TransferException {
        throw new TransferException(encodedStrings[0]);
    }

    public boolean isLocked() throws TransferException {
        throw new TransferException(encodedStrings[0]);
    }

    public void setLocked(boolean b) throws TransferException {
        throw new TransferException(encodedStrings[0]);
    }

    public boolean isOpen() throws TransferException {
        throw new TransferException(encodedStrings[0]);
    }

    public void setOpen(boolean b) throws TransferException {
        throw new TransferException(encodedStrings[0]);
    }

    public boolean exists() throws TransferException {
        // Tests existence by loading the attributes. A MismatchException escaping loadInfo means
        // the node is absent; any other failure propagates. A successful probe also refreshes
        // info.
        try {
            loadInfo();
            return true;
        } catch (MismatchException e) {
            return false;
        }
    }

    public void create() throws TransferException {
        if (exists()) {
            return;
        }
        // Opening and closing an output stream on this node leaves an empty file behind. An
        // IOException is rethrown as a TransferException carrying only its message.
        try {
            (new FileHandleOutputStream(this)).close();
        } catch (IOException e) {
            throw new TransferException(e.getMessage());
        }
        reset();
    }

    public void makeDirectory() throws TransferException {
        if (exists()) {
            return;
        } else {
            client.makeDirectory(path);
            reset();
            return;
        }
    }

    public void copyTo(FileNode fileNode) throws TransferException {
        throw new TransferException(encodedStrings[0]);
    }

    public void moveTo(FileNode fileNode) throws TransferException {
        Assert.notNull(fileNode);
        throw new TransferException(encodedStrings[0]);
    }

    public void delete() throws TransferException {
        if (!exists()) {
            return;
        } else if (isDirectory()) {
            client.removeDirectory(path);
        } else {
            client.delete(path);
        }
    }

    public void deleteRecursively() throws TransferException {
        // Depth first: every child is removed before the final delete removes the directory
        // itself. The cast requires openFileFromWith to produce RemoteFile2 nodes.
        if (!isDirectory()) {
            delete();
        } else {
            FileNode children[] = listFiles();
            for (int i = 0; i < children.length; i++) {
                RemoteFile2 childFile = (RemoteFile2) children[i];
                if (childFile.isDirectory()) {
                    childFile.deleteRecursively();
                } else {
                    childFile.delete();
                }
            }

            delete();
        }
    }

    public FileNode[] listFiles() throws TransferException {
        return listFiles(new WildcardNameFilter(""));
    }

    public FileNode[] listFiles(FileFilter2 filter)
            throws TransferException {
        Assert.notNull(filter);
        // This handle must be released whether or not listing succeeds, which is why it is passed
        // to sendBytes in the finally block.
        byte handle[] = client.getHandle(path);
        try {
            List rawEntries = new ArrayList();
            // Each call returns the next chunk of entries for the same handle, and null once the
            // listing is finished; all chunks are gathered before filtering.
            for (ProtocolInfo chunk[] = client.listNames(handle); chunk != null; chunk = client
                    .listNames(handle)) {
                rawEntries.addAll(Arrays.asList(chunk));
            }

            List entries = filterEntries(rawEntries, filter);
            return (FileNode[]) entries.toArray(new FileNode[entries.size()]);
        } finally {
            client.sendBytes(handle);
        }
    }

    public FileNode getLinkTarget() throws TransferException {
        throw new TransferException(encodedStrings[0]);
    }

    public FileSystem getFileSystem() {
        return client;
    }

    public RandomAccessStream open(FileOpenOptions openOptions,
                                   FileAccessOptions accessOptions) throws TransferException {
        Assert.notNull(openOptions);
        Assert.notNull(accessOptions);
        return new RemoteFileStream(this, openOptions, accessOptions);
    }

    public String toString() {
        // Builds type, owner, group, size and timestamp, each followed by a space. If one of those
        // fails, the parts already appended stay, and the finally block still appends the name, so
        // toString never throws for missing attributes.
        StringBuffer buffer = new StringBuffer();
        try {
            buffer.append(getTypeName()).append(' ');
            buffer.append(getOwner()).append(' ');
            buffer.append(getGroup()).append(' ');
            buffer.append(getSize()).append(' ');
            // A new formatter is created on every call. Its pattern and time zone come from table
            // entries 2 and 1.
            SimpleDateFormat sdf = new SimpleDateFormat(encodedStrings[2]);
            sdf.setTimeZone(TimeZone.getTimeZone(encodedStrings[1]));
            buffer.append(sdf.format(getTimestampDate())).append(' ');
        } catch (Exception e) {
        } finally {
            buffer.append(getName4());
        }
        return buffer.toString();
    }

    /**
     * Called after construction and after create or makeDirectory; the body is empty here.
     */
    protected void reset() {
    }

    protected void ensureLoaded() throws TransferException {
        if (info != null) {
            return;
        } else {
            loadInfo();
            return;
        }
    }

    protected void loadInfo() throws TransferException {
        try {
            // Link attributes are tried first. Only a mismatch carrying a StatusMessage falls back
            // to the plain attributes, and any failure of that fallback propagates to the caller.
            info = client.getLinkAttributes(path);
        } catch (MismatchException e) {
            if (e.getActual() instanceof StatusMessage) {
                info = client.getAttributes(path);
            }
        }
    }

    protected void saveInfo() throws TransferException {
        // Writes the whole cached attribute set back, then reloads it so that info matches what
        // the server now reports.
        client.setAttributes(path, info);
        loadInfo();
    }

    protected List filterEntries(List rawEntries, FileFilter2 filter) {
        List entries = new ArrayList();
        for (Iterator iterator = rawEntries.iterator(); iterator.hasNext();) {
            ProtocolInfo entryInfo = (ProtocolInfo) iterator.next();
            // Each raw entry becomes a node through the client, built from the listed name and
            // attributes. Nodes named empty or EXCLUDED_NAME are dropped before the filter is
            // consulted.
            FileNode entry = client.openFileFromWith(this,
                    entryInfo.getName(), entryInfo.getAttributes());
            if (!entry.getName4().equals(EMPTY)
                    && !entry.getName4().equals(EXCLUDED_NAME)
                    && filter.accept(entry)) {
                entries.add(entry);
            }
        }

        return entries;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Changes only the char of a one-char input, using the key that decode applies at
        // positions 4 mod 5.
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 0x57);
        return chars;
    }

    /**
     * XORs each char in place with one of five keys chosen by index mod 5, then interns the
     * result.
     */
    private static String decode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0: // '\0'
                    chars[i] = (char) (chars[i] ^ 0x5c);
                    break;

                case 1: // '\001'
                    chars[i] = (char) (chars[i] ^ 0x62);
                    break;

                case 2: // '\002'
                    chars[i] = (char) (chars[i] ^ 0x1e);
                    break;

                case 3: // '\003'
                    chars[i] = (char) (chars[i] ^ 0x7f);
                    break;

                default:
                    chars[i] = (char) (chars[i] ^ 0x57);
                    break;
            }
        }

        return (new String(chars)).intern();
    }

    /**
     * Indexes 0 and 3 give the messages thrown by the unsupported methods; indexes 1 and 2 give
     * the time zone and date pattern used by toString.
     */
    private static final String encodedStrings[] = {decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),};

}
