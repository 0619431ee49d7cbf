package com.elrorio;

import com.elrorio.inet.ftpevent.ChangeDirEvent;
import com.elrorio.inet.ftpevent.ConnectedEvent;
import com.elrorio.inet.ftpevent.CreateDirEvent;
import com.elrorio.inet.ftpevent.DeleteDirEvent;
import com.elrorio.inet.ftpevent.DeleteFileEvent;
import com.elrorio.inet.ftpevent.DirListingEvent;
import com.elrorio.inet.ftpevent.DisconnectedEvent;
import com.elrorio.inet.ftpevent.DownloadEvent;
import com.elrorio.inet.ftpevent.FtpListener;
import com.elrorio.inet.ftpevent.RenameFileEvent;
import com.elrorio.inet.ftpevent.UploadEvent;

import java.util.Vector;

/**
 * Hands the events of an {@link SshClient}'s session on to the client's listeners, as the
 * events of a file transfer client.
 */
class SshClientListener implements FtpListener {

    private final SshClient client;

    SshClientListener(SshClient client) {
        this.client = client;
    }

    public void connected(ConnectedEvent event) {
        fire(new StatusEvent2(client, event.getHost()));
    }

    public void disconnected(DisconnectedEvent event) {
        fire(new NamedEvent(client, event.getHost()));
    }

    public void download(DownloadEvent event) {
        fire(new ProgressEvent(client, event.getFileName(), event.getLocalPath(),
                event.getBytesDone(), event.getTotalBytes()));
    }

    public void upload(UploadEvent event) {
        fire(new TransferEvent(client, event.getFileName(), event.getLocalPath(),
                event.getBytesDone(), event.getTotalBytes()));
    }

    public void progress(com.elrorio.inet.ftpevent.ProgressEvent event) {
        fire(new ProgressEvent2(client, event.getFileName(), null, 0, event.getBytesDone(),
                event.getTotalBytes()));
    }

    public void dirListing(DirListingEvent event) {
        // listings are handed to the caller, not to the listeners
    }

    public void deleteDir(DeleteDirEvent event) {
        fire(new LabelPairEvent(client, event.getDirName(), event.getParentDir()));
    }

    public void deleteFile(DeleteFileEvent event) {
        fire(new StringPairEvent(client, event.getFileName(), event.getParentDir()));
    }

    public void renameFile(RenameFileEvent event) {
        fire(new FileMovedEvent2(client, event.getOldName(), event.getNewName(), event.getPath()));
    }

    public void createDir(CreateDirEvent event) {
        fire(new NamePairEvent(client, event.getDirName(), event.getParentDir()));
    }

    public void changeDir(ChangeDirEvent event) {
        fire(new NamedKeyEvent(client, event.getPath()));
    }

    private void fire(KeyEvent2 event) {
        Vector listeners = SshClient.getListeners(client);
        for (int i = 0; i < listeners.size(); i++) {
            event.dispatch((EventVisitor) listeners.elementAt(i));
        }
    }
}
