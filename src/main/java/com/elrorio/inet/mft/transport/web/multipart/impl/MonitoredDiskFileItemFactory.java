/*
 * A DiskFileItemFactory that hands out MonitoredDiskFileItems sharing one listener, so every
 * upload parsed through it reports its written bytes.
 */
package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.multipart.OutputStreamListener;
import com.elrorio.util.Assert;

import java.io.File;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

public class MonitoredDiskFileItemFactory extends DiskFileItemFactory {

    private OutputStreamListener listener;

    /**
     * Uses the factory's default threshold and repository, which can still be changed before
     * parsing because createItem reads them for each item.
     */
    public MonitoredDiskFileItemFactory(OutputStreamListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
    }

    public MonitoredDiskFileItemFactory(int sizeThreshold, File repository, OutputStreamListener listener) {
        super(sizeThreshold, repository);
        Assert.notNull(listener);
        this.listener = listener;
    }

    public FileItem createItem(String fieldName, String contentType, boolean isFormField, String fileName) {
        // Threshold and repository are read at creation time, so setters called on the factory
        // after construction apply to items created later.
        return new MonitoredDiskFileItem(fieldName, contentType, isFormField, fileName,
                getSizeThreshold(), getRepository(), listener);
    }

}
