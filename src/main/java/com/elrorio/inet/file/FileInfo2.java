/*
 * Record of a file-system type, a FileFlags, a FileAccessOptions and a name, each required
 * non-null. The fields are final, but the flags and options objects stay mutable.
 */
package com.elrorio.inet.file;

import com.elrorio.util.Assert;

public class FileInfo2 {

    protected final ChannelType fileSystem;
    protected final FileFlags flags;
    protected final FileAccessOptions options;
    protected final String name;
    /**
     * Static, shared by the whole program: FileMode, PermissionBits and LocalFile read it, and
     * FileMode's string constructor may write it.
     */
    public static int counter;

    public FileInfo2(ChannelType fileSystem, FileFlags flags, FileAccessOptions options, String name) {
        Assert.notNull(fileSystem);
        Assert.notNull(flags);
        Assert.notNull(options);
        Assert.notNull(name);
        this.fileSystem = fileSystem;
        this.flags = flags;
        this.options = options;
        this.name = name;
    }

    public ChannelType getFileSystem() {
        return fileSystem;
    }

    public FileFlags getFlags() {
        return flags;
    }

    public FileAccessOptions getOptions() {
        return options;
    }

    public String getName() {
        return name;
    }

}
