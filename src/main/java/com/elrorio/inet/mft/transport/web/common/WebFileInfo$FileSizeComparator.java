/*
 * Orders file entries by size, placing directories before files. Directories have no meaningful
 * size, so they are ordered among themselves by case-insensitive name, while files compare by
 * ascending length.
 */
package com.elrorio.inet.mft.transport.web.common;

import java.util.Comparator;

public class WebFileInfo$FileSizeComparator implements Comparator<WebFileInfo> {

    public int compare(WebFileInfo info1, WebFileInfo info2) {
        if (info1.isDirectory() && info2.isDirectory()) {
            return info1.getName().compareToIgnoreCase(info2.getName());
        } else if (!info1.isDirectory() && !info2.isDirectory()) {
            return Long.compare(info1.getSize(), info2.getSize());
        } else {
            return info1.isDirectory()
                    ? -1
                    : 1;
        }
    }
}
