/*
 * Orders file entries so that directories come before files, and entries of the same kind sort by
 * ascending modification time.
 */
package com.elrorio.inet.mft.transport.web.common;

import java.util.Comparator;

public class WebFileInfo$FileDateComparator implements Comparator<WebFileInfo> {

    public int compare(WebFileInfo info1, WebFileInfo info2) {
        if (info1.isDirectory() == info2.isDirectory()) {
            return Long.compare(info1.getTime(), info2.getTime());
        } else {
            return info1.isDirectory()
                    ? -1
                    : 1;
        }
    }
}
