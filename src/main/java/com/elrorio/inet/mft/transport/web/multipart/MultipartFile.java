/*
 * Read access to one uploaded file part: its client-side name, form field, size, content type and
 * content, plus delete to discard its stored data.
 */
package com.elrorio.inet.mft.transport.web.multipart;

import java.io.IOException;
import java.io.InputStream;

public interface MultipartFile {

    String getName();

    String getFieldName();

    long getSize();

    boolean isEmpty();

    String getContentType();

    byte[] getBytes() throws IOException;

    InputStream getInputStream() throws IOException;

    void delete();
}
