package com.elrorio.inet;

import com.elrorio.inet.session.TransferException;
import com.elrorio.inet.session.RemoteFile2;
import com.elrorio.inet.file.FileAccessOptions;
import com.elrorio.inet.file.FileOpenOptions;
import com.elrorio.inet.file.FileType;
import com.elrorio.util.Assert;

public class RequestMessage 
		extends com.elrorio.inet.session.RemoteFileStream {

    public static boolean enabled;


    private static byte[] buildRequestBytes(RemoteFile2 remote, FileOpenOptions options, FileAccessOptions mode)
            throws TransferException {
        Assert.notNull(remote);
        Assert.notNull(options);
        Assert.notNull(mode);
        SessionSettings settings = new SessionSettings();
        settings.setHeader(FileType.regular);
        FileTransferSession session = (FileTransferSession) remote.getFileSystem();
        return session.getHandle2(remote.getPath2(), options, mode, settings);
    }

    public RequestMessage(RemoteFile2 remote, FileOpenOptions options, FileAccessOptions mode) throws TransferException {
        this(buildRequestBytes(remote, options, mode), (com.elrorio.inet.session.ProtocolClient) remote.getFileSystem());
        file = remote;
    }

    protected RequestMessage(byte[] handle, com.elrorio.inet.session.ProtocolClient fileSystem) {
        super(handle, fileSystem);
    }

}
