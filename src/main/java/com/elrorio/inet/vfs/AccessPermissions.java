/*
 * Holds nine independent yes/no flags that say which file and directory operations are permitted,
 * for use by accounts and file descriptors. Each flag is a plain field with its own getter and
 * setter. Nothing checks or couples the flags, so any combination can be set. The default
 * constructor grants everything. The copy constructor duplicates a flag set so the copy can be
 * changed without touching the source.
 */
package com.elrorio.inet.vfs;

import java.io.Serializable;

/**
 * Access permissions.
 *
 * @see com.elrorio.inet.vfs.Account
 * @see VirtualFileDescriptor
 */
public final class AccessPermissions implements Serializable {

    /**
     * The first five flags cover operations on files: download, upload, delete, append and listing
     * files.
     */
    private boolean fileDownloadingAllowed;
    private boolean fileUploadingAllowed;
    private boolean fileDeletionAllowed;
    private boolean fileAppendingAllowed;
    private boolean fileListingAllowed;
    /**
     * The remaining flags cover directories: listing them, creating, deleting and descending into
     * subdirectories.
     */
    private boolean directoriesListingAllowed;
    private boolean directoryMakingAllowed;
    private boolean directoryDeletionAllowed;
    private boolean subdirectoriesBrowsingAllowed;


    /**
     * Starts fully permissive with every flag true, so callers restrict access by clearing flags
     * rather than by granting them.
     */
    public AccessPermissions() {
        this.fileDownloadingAllowed = true;
        this.fileUploadingAllowed = true;
        this.fileDeletionAllowed = true;
        this.fileAppendingAllowed = true;
        this.fileListingAllowed = true;
        this.directoriesListingAllowed = true;
        this.directoryMakingAllowed = true;
        this.directoryDeletionAllowed = true;
        this.subdirectoriesBrowsingAllowed = true;
    }


    /**
     * Copies field by field and throws NullPointerException for a null argument. A flag added to
     * the class must also be copied here, or copies will hold Java's default of false for it
     * instead of the source's value.
     */
    public AccessPermissions(AccessPermissions accessPermissions) {
        this.fileDownloadingAllowed = accessPermissions.fileDownloadingAllowed;
        this.fileUploadingAllowed = accessPermissions.fileUploadingAllowed;
        this.fileDeletionAllowed = accessPermissions.fileDeletionAllowed;
        this.fileAppendingAllowed = accessPermissions.fileAppendingAllowed;
        this.fileListingAllowed = accessPermissions.fileListingAllowed;
        this.directoriesListingAllowed = accessPermissions.directoriesListingAllowed;
        this.directoryMakingAllowed = accessPermissions.directoryMakingAllowed;
        this.directoryDeletionAllowed = accessPermissions.directoryDeletionAllowed;
        this.subdirectoriesBrowsingAllowed = accessPermissions.subdirectoriesBrowsingAllowed;
    }


    public boolean isFileDownloadingAllowed() {
        return this.fileDownloadingAllowed;
    }


    public void setFileDownloadingAllowed(boolean value) {
        this.fileDownloadingAllowed = value;
    }


    public boolean isFileUploadingAllowed() {
        return this.fileUploadingAllowed;
    }


    public void setFileUploadingAllowed(boolean value) {
        this.fileUploadingAllowed = value;
    }


    public boolean isFileDeletionAllowed() {
        return this.fileDeletionAllowed;
    }


    public void setFileDeletionAllowed(boolean value) {
        this.fileDeletionAllowed = value;
    }


    public boolean isFileAppendingAllowed() {
        return this.fileAppendingAllowed;
    }


    public void setFileAppendingAllowed(boolean value) {
        this.fileAppendingAllowed = value;
    }


    public boolean isFileListingAllowed() {
        return this.fileListingAllowed;
    }


    public void setFileListingAllowed(boolean value) {
        this.fileListingAllowed = value;
    }


    public boolean isDirectoriesListingAllowed() {
        return this.directoriesListingAllowed;
    }


    public void setDirectoriesListingAllowed(boolean value) {
        this.directoriesListingAllowed = value;
    }


    public boolean isDirectoryMakingAllowed() {
        return this.directoryMakingAllowed;
    }


    public void setDirectoryMakingAllowed(boolean value) {
        this.directoryMakingAllowed = value;
    }


    public boolean isDirectoryDeletionAllowed() {
        return this.directoryDeletionAllowed;
    }


    public void setDirectoryDeletionAllowed(boolean value) {
        this.directoryDeletionAllowed = value;
    }


    public boolean isSubdirectoriesBrowsingAllowed() {
        return this.subdirectoriesBrowsingAllowed;
    }


    public void setSubdirectoriesBrowsingAllowed(boolean value) {
        this.subdirectoriesBrowsingAllowed = value;
    }

}
