/*
 * Wraps a FileInfo for web listings, exposing its name, length, modification time and a CSS class
 * looked up from the name. An entry counts as a directory only when its type char is 'd'.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

public class WebFileInfo {
    private FileInfo info;

    public WebFileInfo(FileInfo info) {
        Assert.notNull(info);
        this.info = info;
    }

    public String getName() {
        return info.getName();
    }

    public String getPath() {
        return info.getName();
    }

    public String getCssClass() {
        return MimeType2Css.getCssClass(getName());
    }

    public long getSize() {
        return info.getLength();
    }

    public long getTime() {
        return info.getModificationTime();
    }

    public boolean isDirectory() {
        return info.getType() == 'd';
    }
}
