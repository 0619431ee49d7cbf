/*
 * SCP variant of the SSH action. createScp builds an ScpClient from the ConnectionSettings
 * assembled by the inherited getSshParameters and registers this object as its TransferListener.
 * Completed transfers then reach download and upload, which fire external file events with the
 * session's local root joined to the file name, plus the event's size. The connected, disconnected
 * and progress callbacks do nothing.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.transfer.ScpClient;
import com.elrorio.inet.transfer2.ConnectedEvent;
import com.elrorio.inet.transfer2.DisconnectedEvent;
import com.elrorio.inet.transfer2.DownloadEvent;
import com.elrorio.inet.transfer2.ProgressEvent;
import com.elrorio.inet.transfer2.TransferListener;
import com.elrorio.inet.transfer2.UploadEvent;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

public abstract class AbstractScpAction
extends AbstractSshAction
implements TransferListener {
  public void connected(ConnectedEvent connectedEvent) {
  }

  public void disconnected(DisconnectedEvent disconnectedEvent) {
  }

  /**
   * The path is resolved against the session's local root, not the working directory. The size
   * passed is the event's getSize value.
   */
  public void download(DownloadEvent downloadEvent) {
    new ExternalFileDownloadEvent(
      domain, hostname, port, downloadEvent.getName(),
      new File(downloadEvent.getSession().getLocalRoot(),
        downloadEvent.getName()).getAbsolutePath(),
      downloadEvent.getSize(), false)
      .fire();
  }

  public void upload(UploadEvent uploadEvent) {
    new ExternalFileUploadEvent(
      domain, hostname, port, uploadEvent.getName(),
      new File(uploadEvent.getSession().getLocalRoot(),
        uploadEvent.getName()).getAbsolutePath(),
      uploadEvent.getSize(), false)
      .fire();
  }

  public void progress(ProgressEvent progressEvent) {
  }

  /**
   * getSshParameters may load the private key file here, so key errors surface during creation.
   * Debug logging is enabled only when debugFile is set.
   */
  protected ScpClient createScp()
  throws IOException {
    ScpClient scpClient = new ScpClient(getSshParameters());
    scpClient.addListener(this);
    PrintStream logStream = createDebugStream();
    if (logStream != null) {
      scpClient.setDebug(true);
      scpClient.setLogStream(logStream);
    }
    return scpClient;
  }
}
