/*
 * A DiskFileItem whose output stream is wrapped so that every byte written into the item is
 * reported to a listener.
 */
package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.multipart.OutputStreamListener;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.fileupload.disk.DiskFileItem;

public class MonitoredDiskFileItem extends DiskFileItem {

    MonitoredOutputStream out;
    OutputStreamListener listener;

    public MonitoredDiskFileItem(String fieldName, String contentType, boolean isFormField, String fileName,
                                 int sizeThreshold, File repository, OutputStreamListener listener) {
        super(fieldName, contentType, isFormField, fileName, sizeThreshold, repository);
        this.listener = listener;
    }

    public OutputStream getOutputStream() throws IOException {
        // The wrapper is created once and reused, so the listener's start, which the wrapper's
        // constructor fires, runs once per item even if the stream is requested again.
        if (out == null) {
            OutputStream rawOut = super.getOutputStream();
            out = new MonitoredOutputStream(rawOut, listener);
        }
        return out;
    }
}
