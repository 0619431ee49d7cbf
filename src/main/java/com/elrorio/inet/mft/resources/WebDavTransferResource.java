/*
 * Wraps a WebdavFileManager in a FileTransferResource whose isClosed closes the resource on every
 * call and then always reports true.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.WebdavFileManager;
import com.elrorio.util.resources.ResourceDescriptor;

public class WebDavTransferResource extends FileTransferResource {

    public WebDavTransferResource(ResourceDescriptor descriptor, WebdavFileManager fileTransfer) {
        super(descriptor, fileTransfer);
    }

    @Override
    public boolean isClosed() {
        close();
        return true;
    }
}
