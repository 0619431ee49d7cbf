/*
 * A servlet request that also exposes uploaded files by form field name, either the first file or
 * every file under that field.
 */
package com.elrorio.inet.mft.transport.web.multipart;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface MultipartHttpServletRequest extends HttpServletRequest {

    Iterator getFieldNames();

    MultipartFile getFile(String name);

    MultipartFile[] getFileValues(String name);

    Map getFileMap();
}
