/*
 * Chains FileInfo array filters: filter runs this link's filterInfos, then passes the result to
 * the next link, if there is one. The base filterInfos returns its input unchanged, so subclasses
 * override it to drop or change entries.
 */
package com.elrorio.inet;

import com.elrorio.util.FileInfo;

public class FileInfoFilter {

    public FileInfoFilter(FileInfoFilter next) {
        setNext(next);
    }

    public FileInfoFilter() {
    }

    public FileInfoFilter getNext() {
        return next;
    }

    public void setNext(FileInfoFilter next) {
        this.next = next;
    }

    public FileInfo[] filter(FileInfo[] fileInfos) throws CloneNotSupportedException {
        final FileInfo[] fi = filterInfos(fileInfos);

        return next != null ? next.filter(fi) : fi;
    }

    protected FileInfo[] filterInfos(FileInfo[] fileInfos) throws CloneNotSupportedException {
        return fileInfos;
    }

    private FileInfoFilter next;
}
