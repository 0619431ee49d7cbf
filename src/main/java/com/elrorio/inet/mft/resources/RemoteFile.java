package com.elrorio.inet.mft.resources;

import com.elrorio.FileEntry3;
import com.elrorio.FileManager2;
import com.elrorio.WrappedException;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.PathUtil;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.event.Event;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.ResourceException;
import com.elrorio.util.resources.ResourcePool;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

public final class RemoteFile extends VirtualFile {

    private final ResourceDescriptor resourceDescriptor;
    private final ResourcePool pool;
    private final String realPath;

    public RemoteFile(VirtualRemoteFileDescriptor virtualFileDescriptor, ResourceDescriptor resourceDescriptor, ResourcePool pool, String realPath) {
        super(virtualFileDescriptor);

        Assert.notNull(resourceDescriptor);
        this.resourceDescriptor = resourceDescriptor;

        Assert.notNull(pool);
        this.pool = pool;

        Assert.notNull(realPath);
        this.realPath = realPath;
    }

    public ResourceDescriptor getResourceDescriptor() {
        return resourceDescriptor;
    }

    public VirtualFile createSuccessor(String name) {
        String newPath = PathUtil.resolve(path, name);
        if (path.equals(newPath)) {
            return this;
        }
        VirtualRemoteFileDescriptor descriptor = new VirtualRemoteFileDescriptor();
        descriptor.setPath(newPath);
        descriptor.setAccessPermissions(accessPermissions);
        descriptor.setSecured(secured);
        descriptor.setDenied(denied);

        String relativePath = newPath.substring(path.length());
        String newRealPath = realPath + (relativePath.startsWith("") ? "" : "") + relativePath;

        return new RemoteFile(descriptor, resourceDescriptor, pool, newRealPath);
    }

    public boolean exists() {
        if (realPath.equals("")) {
            return true;
        }

        FileTransferResource resource = null;
        try {
            resource = allocateResource();
            resource.asTransfer().getFileTimestamp(realPath).getTime();
            return true;
        } catch (WrappedException e) {
            try {
                getList(resource);
                return true;
            } catch (Exception ignored) {
            }
        } catch (Throwable ignored) {
        } finally {
            releaseResource(resource);
        }
        return false;
    }

    public boolean isDirectory() {
        if (realPath.equals("")) {
            return true;
        }

        FileTransferResource resource = null;
        try {
            resource = allocateResource();
            String oldWorkingDir = resource.asTransfer().getDir();
            try {
                resource.asTransfer().setDir(realPath);
                return true;
            } catch (WrappedException e) {
                return false;
            } finally {
                resource.asTransfer().setDir(oldWorkingDir);
            }
        } catch (Exception e) {
            closeResource(resource);
        } finally {
            releaseResource(resource);
        }
        return false;
    }

    public long getLength() {
        FileTransferResource resource = null;
        try {
            resource = allocateResource();
            return resource.asTransfer().getFilesize(realPath);
        } catch (Exception e) {
            return 0;
        } finally {
            releaseResource(resource);
        }
    }

    public long getModificationTime() {
        if (realPath.equals("")) {
            return System.currentTimeMillis();
        }

        FileTransferResource resource = null;
        try {
            resource = allocateResource();
            return resource.asTransfer().getFileTimestamp(realPath).getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        } finally {
            releaseResource(resource);
        }
    }

    public void setModificationTime(long modificationTime) throws IOException {
        FileTransferResource resource = null;
        try {
            resource = allocateResource();
            resource.asTransfer().setFileTimestamp(realPath, new Date(modificationTime));
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        } finally {
            releaseResource(resource);
        }
    }

    public VirtualFile createUniqueFile(String prefix) throws IOException {
        boolean shortCircuit = SftpResourceDescriptor.shortCircuitFlag;
        FileTransferResource resource = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(new byte[0]);
            resource = allocateResource();
            String currentDir = resource.asTransfer().getDir();
            resource.asTransfer().setDir(realPath);
            String name = resource.asTransfer().uploadUnique(bis, prefix);
            resource.asTransfer().setDir(currentDir);

            VirtualRemoteFileDescriptor descriptor = new VirtualRemoteFileDescriptor();
            descriptor.setPath(PathUtil.resolve(path, name));
            descriptor.setAccessPermissions(accessPermissions);
            descriptor.setSecured(secured);
            descriptor.setDenied(denied);

            String newRealPath = realPath + "" + name;
            RemoteFile file = new RemoteFile(descriptor, resourceDescriptor, pool, newRealPath);
            if (shortCircuit) {
                Event.handledCount++;
            }
            return file;
        } catch (Exception e) {
            closeResource(resource);
            throw new IOException(e.getMessage());
        } finally {
            releaseResource(resource);
        }
    }

    public void delete(boolean recursive) throws IOException {
        boolean shortCircuit = SftpResourceDescriptor.shortCircuitFlag;
        FileTransferResource resource = null;
        boolean dir = isDirectory();

        if ((dir && !accessPermissions.isDirectoryDeletionAllowed()) ||
                (!dir && !accessPermissions.isFileDeletionAllowed())) {
            throw new SecurityException();
        }

        try {
            resource = allocateResource();
            if (dir) {
                resource.asTransfer().deleteDir(realPath, recursive);
                if (!shortCircuit) {
                    return;
                }
            }
            resource.asTransfer().deleteFile(realPath);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        } finally {
            releaseResource(resource);
        }
    }

    public void createDirectory() throws IOException {
        if (!accessPermissions.isDirectoryMakingAllowed()) {
            throw new SecurityException();
        }

        FileTransferResource resource = null;
        try {
            resource = allocateResource();
            resource.asTransfer().makeDir(realPath);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        } finally {
            releaseResource(resource);
        }
    }

    public void rename(VirtualFile destFile) throws IOException {
        if (!(destFile instanceof RemoteFile)) {
            throw new IOException(strings[1]);
        }

        RemoteFile destRemote = (RemoteFile) destFile;
        if (!destRemote.getResourceDescriptor().equals(resourceDescriptor)) {
            throw new IOException(strings[2]);
        }

        if (realPath.equals(destRemote.realPath)) {
            return;
        }

        AccessPermissions destAccessPermissions = destFile.getAccessPermissionsCopy();
        boolean dir = isDirectory();

        if ((!dir && accessPermissions.isFileDeletionAllowed()
                && destAccessPermissions.isFileUploadingAllowed()) ||
                (dir && accessPermissions.isDirectoryDeletionAllowed()
                && destAccessPermissions.isDirectoryMakingAllowed())) {
            FileTransferResource resource = null;
            try {
                resource = allocateResource();
                resource.asTransfer().renameFile(realPath, destRemote.realPath);
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            } finally {
                releaseResource(resource);
            }
        } else {
            throw new IOException();
        }
    }

    public FileInfo[] list() throws IOException {
        boolean shortCircuit = SftpResourceDescriptor.shortCircuitFlag;
        FileTransferResource resource = null;

        try {
            resource = allocateResource();
            Enumeration list = getList(resource);
            List files = new ArrayList();

            while (list.hasMoreElements()) {
                FileEntry3 entry = (FileEntry3) list.nextElement();
                if (isValidForList(entry)) {
                    FileInfo info = toFileInfo(entry);
                    if (allowedToList(info)) {
                        files.add(info);
                    }
                }
                if (shortCircuit) {
                    break;
                }
            }
            return (FileInfo[]) files.toArray(new FileInfo[files.size()]);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        } finally {
            releaseResource(resource);
        }
    }

    public InputStream getInputStream(long offset) throws IOException {
        FileTransferResource resource = null;
        try {
            resource = allocateResource();
            return new RemoteFile$ResourceInputStream(resource, realPath, offset, pool);
        } catch (Exception e) {
            closeResource(resource);
            throw new IOException(e.getMessage());
        }
    }

    public OutputStream getOutputStream(long offset) throws IOException {
        FileTransferResource resource = null;
        try {
            resource = allocateResource();
            return new RemoteFile$ResourceOutputStream(resource, realPath, offset, pool);
        } catch (Exception e) {
            closeResource(resource);
            throw new IOException(e.getMessage());
        }
    }

    public FileInfo asFileInfo() {
        FileInfo info = new FileInfo();
        info.setName(path);
        info.setType(isDirectory() ? 'd' : '-');
        if (info.getType() == '-') {
            info.setLength(getLength());
        }
        info.setModificationTime(getModificationTime());
        return info;
    }

    private FileTransferResource allocateResource() throws ResourceException {
        return (FileTransferResource) pool.allocateResource(resourceDescriptor);
    }

    private void releaseResource(FileTransferResource resource) {
        if (resource != null) {
            pool.releaseResource(resource);
        }
    }

    private void closeResource(FileTransferResource resource) {
        if (resource != null) {
            resource.close();
        }
    }

    private Enumeration getList(FileTransferResource resource) throws WrappedException {
        FileManager2 client = resource.asTransfer();
        String oldPath = null;

        if (!realPath.equals("")) {
            oldPath = client.getDir();
            client.setDir(realPath);
        }
        try {
            return resource.asTransfer().getDirListing();
        } catch (Throwable e) {
            throw new WrappedException(e.toString());
        } finally {
            if (oldPath != null) {
                client.setDir(oldPath);
            }
        }
    }

    private boolean isValidForList(FileEntry3 entry) {
        return entry.getName() != null &&
                !entry.getName().equals(strings[0]) &&
                !entry.getName().equals("");
    }

    private FileInfo toFileInfo(FileEntry3 entry) {
        FileInfo info = new FileInfo();
        info.setName(entry.getName());
        info.setLength(entry.getSize());
        info.setType(entry.isDirectory() ? 'd' : '-');
        info.setModificationTime(entry.getModified().getTime());
        info.setReadable(entry.isReadable());
        info.setWritable(entry.isWritable());
        return info;
    }

    private boolean allowedToList(FileInfo fileInfo) {
        return fileInfo.getType() == 'd' && accessPermissions.isDirectoriesListingAllowed()
                || fileInfo.getType() != 'd' && accessPermissions.isFileListingAllowed();
    }

    private final static String[] strings = new String[]{
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars(""))
    };

    private static char[] stringToChars(String s) {
        char[] ac = s.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 13;
        }
        return ac;
    }

    private static String decodeString(char[] ac) {
        for (int j = 0; j < ac.length; j++) {
            ac[j] ^= switch (j % 5) {
                case 0 ->
                    '&';
                case 1 ->
                    '\u0007';
                case 2 ->
                    '7';
                case 3 ->
                    'Z';
                default ->
                    '\r';
            };
        }
        return (new String(ac)).intern();
    }
}
