/*
 * Gives every FtpListener callback an empty body, so a subclass overrides only the events it needs
 * while every other dispatched event is silently ignored; this is an alternative to implementing
 * all eleven methods of the interface directly.
 */
package com.elrorio.inet.ftpevent;

public class FtpListenerAdapter implements FtpListener {
    public FtpListenerAdapter() {
    }

    public void connected(ConnectedEvent e) {
    }

    public void disconnected(DisconnectedEvent e) {
    }

    public void download(DownloadEvent e) {
    }

    public void upload(UploadEvent e) {
    }

    public void progress(ProgressEvent e) {
    }

    public void dirListing(DirListingEvent e) {
    }

    public void deleteDir(DeleteDirEvent e) {
    }

    public void deleteFile(DeleteFileEvent e) {
    }

    public void renameFile(RenameFileEvent e) {
    }

    public void createDir(CreateDirEvent e) {
    }

    public void changeDir(ChangeDirEvent e) {
    }
}
