/*
 * Folder contract for looking up, adding and listing the virtual files under it, with access to
 * its parent.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.FileInfo;

import java.io.IOException;

public interface VirtualFolder {

    VirtualFile[] getChildren();

    VirtualFile getChild(String name);

    VirtualFile getParent();

    void addChild(VirtualFile virtualFile);

    FileInfo[] listChildren(VirtualFile file) throws IOException;
}
