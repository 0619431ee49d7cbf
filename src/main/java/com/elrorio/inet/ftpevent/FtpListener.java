/*
 * Callback contract with one method per event type; each event's dispatch calls exactly one of
 * these, so a direct implementation must provide all eleven handlers.
 */
package com.elrorio.inet.ftpevent;

public interface FtpListener {
    public void connected(ConnectedEvent event);

    public void disconnected(DisconnectedEvent event);

    public void download(DownloadEvent event);

    public void upload(UploadEvent event);

    public void progress(ProgressEvent event);

    public void dirListing(DirListingEvent event);

    public void deleteDir(DeleteDirEvent event);

    public void deleteFile(DeleteFileEvent event);

    public void renameFile(RenameFileEvent event);

    public void createDir(CreateDirEvent event);

    public void changeDir(ChangeDirEvent event);
}
