/*
 * Presents a fixed set of mount roots as one folder tree. The constructor checks that the roots
 * are non-empty, that no two share a path and that all are directories, then keeps a private copy
 * with the first root as the current directory. getChild resolves a path against the current
 * directory and delegates to the deepest non-denied mount covering it, while addChild only
 * switches the current directory. listChildren merges the node itself, the mount roots directly
 * below it and the node's own listable entries.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MountTable implements VirtualFolder {

    /**
     * Copied on construction and never modified afterwards; getChildren hands out copies, so
     * callers cannot change it.
     */
    private final VirtualFile[] nodes;
    /**
     * Starts as nodes[0] and is changed only by addChild; getParent returns it and getChild
     * resolves relative paths against it.
     */
    private VirtualFile current;
    private static final String[] messages = new String[] {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    public MountTable(VirtualFile[] nodes) {
        validate(nodes);
        this.nodes = (VirtualFile[]) nodes.clone();
        current = this.nodes[0];
    }

    public VirtualFile[] getChildren() {
        return (VirtualFile[]) nodes.clone();
    }

    public VirtualFile getChild(String path) {
        // A null from resolve is passed on as no child; otherwise the mount chosen by findMount
        // builds the successor for the full path.
        final String fullPath = PathUtil.resolve(current.getRawPath(), path);
        if (fullPath == null) {
            return null;
        }
        final VirtualFile child = findMount(fullPath);
        return child != null ? child.createSuccessor(fullPath) : null;
    }

    public VirtualFile getParent() {
        return current;
    }

    public void addChild(VirtualFile node) {
        Assert.isTrue(node.isDirectory(), messages[0]);
        // Both checks come before the assignment, the second requiring the node to lie inside a
        // non-denied mount.
        Assert.isTrue(findMount(node.getRawPath()) != null, messages[1]);
        current = node;
    }

    public FileInfo[] listChildren(VirtualFile node) throws IOException {
        Assert.notNull(node, messages[5]);
        // The listing is fetched before the directory check, and a non-directory gets it back
        // unchanged.
        FileInfo[] parentFiles = node.list();
        if (!node.isDirectory()) {
            return parentFiles;
        }
        List files = new ArrayList();
        FileInfo d = node.asFileInfo();
        // The node's own entry leads the list under an empty name.
        d.setName("");
        files.add(d);
        addMountedChildren(node.getRawPath(), files);
        AccessPermissions permissions = node.getAccessPermissionsCopy();
        for (int i = 0; i < parentFiles.length; i++) {
            FileInfo file = parentFiles[i];
            // Mount entries were added first, so an equal entry from the node's own listing is
            // skipped, as decided by FileInfo.equals through contains.
            if (isListable(file, permissions) && !files.contains(file)) {
                files.add(file);
            }
        }
        return (FileInfo[]) files.toArray(new FileInfo[files.size()]);
    }

    /**
     * Returns the longest-path mount containing path, skipping denied ones; with mounts /a and
     * /a/b and path /a/b/c, if isWithin matches both then /a/b wins because its length 4 beats 2.
     * On equal lengths the earlier mount stays, since the comparison is strict.
     */
    private VirtualFile findMount(String path) {
        VirtualFile parent = null;
        int index = -1;
        for (int i = 0; i < nodes.length; i++) {
            final VirtualFile file = nodes[i];
            if (file.isWithin(path)) {
                if (index < (file.getRawPath()).length() && !file.isDenied()) {
                    parent = file;
                    index = file.getRawPath().length();
                }
            }
        }
        return parent;
    }

    private void validate(VirtualFile[] nodes) {
        Assert.notNull(nodes);
        Assert.greater(nodes.length, 0L, messages[4]);
        checkNoOverlap(nodes);
        checkDirectories(nodes);
    }

    private void checkNoOverlap(VirtualFile[] nodes) {
        for (int i = 0; i < nodes.length; i++) {
            VirtualFile root1 = nodes[i];
            for (int j = i + 1; j < nodes.length; j++) {
                VirtualFile root2 = nodes[j];

                Assert.isFalse(root1.isSamePath(root2), messages[2]);
            }
        }
    }

    private void checkDirectories(VirtualFile[] nodes) {
        for (int i = 0; i < nodes.length; i++) {
            final VirtualFile fileEntry = nodes[i];
            if (fileEntry instanceof LocalVirtualFile) {
                LocalVirtualFile root = (LocalVirtualFile) fileEntry;
                Assert.isTrue(root.isDirectory(), new StringBuffer().append(messages[3]).append(root.getRealPath()).toString());
            } else {
                Assert.isTrue(fileEntry.isDirectory(), messages[0]);
            }
        }
    }

    private boolean isListable(FileInfo file, AccessPermissions permissions) {
        // Only types 'd' and '-' can pass, each gated by its own permission flag; any other type
        // is left out.
        return (file.getType() == 'd' && permissions.isDirectoriesListingAllowed()) || (file.getType() == '-' && permissions.isFileListingAllowed());
    }

    private void addMountedChildren(String parent, List files) {
        for (int i = 0; i < nodes.length; i++) {
            VirtualFile mount = nodes[i];
            String mountPath = mount.getRawPath();
            String shortName = PathUtil.getName(mountPath);
            // Picks mounts whose parent path equals parent, excluding a mount at parent itself,
            // and lists each one under its last name segment.
            if (!mountPath.equals(parent) && PathUtil.getParent(mountPath).equals(parent)) {
                final FileInfo file = mount.asFileInfo();
                file.setName(shortName);
                files.add(file);
            }
        }
    }

    private static char[] decodeChars(java.lang.String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) chars[0] ^= 109;
        return chars;
    }

    private static java.lang.String decodeString(char[] input) {
        char[] chars = input;
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
            case 0:
                chars[i] ^= 46;
                break;
            case 1:
                chars[i] ^= 75;
                break;
            case 2:
                chars[i] ^= 54;
                break;
            case 3:
                chars[i] ^= 57;
                break;
            default:
                chars[i] ^= 109;
                break;
            }
        }
        return new java.lang.String(chars).intern();
    }

}
