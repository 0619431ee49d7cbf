/*
 * Decides whether a request carries a multipart body and parses it into a
 * MultipartHttpServletRequest, using a configured size limit and temporary directory. It later
 * releases the stored upload data.
 */
package com.elrorio.inet.mft.transport.web.multipart;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

public interface MultipartResolver {

    public void setMaxUploadSize(long maxUploadSize);

    public void setUploadTempDir(File uploadTempDir);

    public boolean isMultipart(HttpServletRequest servletRequest);

    public MultipartHttpServletRequest resolveMultipart(HttpServletRequest servletRequest) throws MultipartException;

    public void cleanupMultipart(MultipartHttpServletRequest multipartRequest);
}
