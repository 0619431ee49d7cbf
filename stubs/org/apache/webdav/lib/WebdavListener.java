package org.apache.webdav.lib;

import java.util.EventListener;

/**
 * Stand-in for the progress listener of a WebDAV client library: Slide's webdavlib 2.1, the one
 * served, has none, so nothing calls it.
 */
public interface WebdavListener extends EventListener {

    void progress(WebdavProgressEvent event);
}
