/*
 * Orders file entries by case-insensitive name, with every directory placed ahead of every file
 * whatever their names.
 */
package com.elrorio.inet.mft.transport.web.common;

import java.util.Comparator;

public class WebFileInfo$FilenameComparator implements Comparator<WebFileInfo> {

    public int compare(WebFileInfo info1, WebFileInfo info2) {
        if (info1.isDirectory() == info2.isDirectory())
            return info1.getName().compareToIgnoreCase(info2.getName());
        else
            return info1.isDirectory()
                    ? -1
                    : 1;
    }
}
