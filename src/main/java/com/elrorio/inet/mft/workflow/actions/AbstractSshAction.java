/*
 * SFTP base action that adds private key settings to the remote settings. getSshParameters builds
 * ConnectionSettings from host, port and credentials, loading the key file only when one is
 * configured, and the SCP subclass reuses it. createSftp registers this object as listener on a
 * new SftpClient. Only download and upload do work: they fire external file events with the
 * source's local root joined to the file name and the bytes transferred. setTransferMode maps
 * transferMode onto SftpClient state.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.session.SftpClient;
import com.elrorio.inet.ftpevent.ChangeDirEvent;
import com.elrorio.inet.ftpevent.ConnectedEvent;
import com.elrorio.inet.ftpevent.CreateDirEvent;
import com.elrorio.inet.ftpevent.DeleteDirEvent;
import com.elrorio.inet.ftpevent.DeleteFileEvent;
import com.elrorio.inet.ftpevent.DirListingEvent;
import com.elrorio.inet.ftpevent.DisconnectedEvent;
import com.elrorio.inet.ftpevent.DownloadEvent;
import com.elrorio.inet.ftpevent.ProgressEvent;
import com.elrorio.inet.ftpevent.RenameFileEvent;
import com.elrorio.inet.ftpevent.FtpListener;
import com.elrorio.inet.ftpevent.UploadEvent;
import com.elrorio.inet.hostkey.ConnectionSettings;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

public abstract class AbstractSshAction
extends AbstractRemoteAction
implements FtpListener {
  protected String privateKeyFile;
  protected String privateKeyFilePassword;
  /**
   * Compared against transferMode by setTransferMode(SftpClient).
   */
  private static final String[] lookupStrings = new String[]
  {
      decodeString(
        toXorChars("")
      ),
      decodeString(
          toXorChars("")
      ), decodeString(
        toXorChars("")
    )
  };

  public String getPrivateKeyFile() {
    return privateKeyFile;
  }

  /**
   * Read by getSshParameters; a path rejected by StringTools means no key file is loaded.
   */
  public void setPrivateKeyFile(String privateKeyFile) {
    this.privateKeyFile = privateKeyFile;
  }

  public String getPrivateKeyFilePassword() {
    return privateKeyFilePassword;
  }

  /**
   * Passed with the key file to loadKeyFile and may be null.
   */
  public void setPrivateKeyFilePassword(String privateKeyFilePassword) {
      this.privateKeyFilePassword = privateKeyFilePassword;
  }

  public void connected(ConnectedEvent connectedEvent) {
  }

  public void disconnected(DisconnectedEvent disconnectedEvent) {
  }

  /**
   * The size reported is getBytesDone, and the path is resolved against the event source's local
   * root.
   */
  public void download(DownloadEvent downloadEvent) {
    new ExternalFileDownloadEvent(
      domain, hostname, port, downloadEvent.getFileName(),
      new File(downloadEvent.getSource().getLocalRoot(),
        downloadEvent.getFileName()).getAbsolutePath(),
      downloadEvent.getBytesDone(), false)
      .fire();
  }

  /**
   * Mirrors download: the bytes done and the absolute path under the source's local root go into
   * an ExternalFileUploadEvent.
   */
  public void upload(UploadEvent uploadEvent) {
    new ExternalFileUploadEvent(
      domain, hostname, port, uploadEvent.getFileName(),
      new File(uploadEvent.getSource().getLocalRoot(),
        uploadEvent.getFileName()).getAbsolutePath(),
      uploadEvent.getBytesDone(), false)
      .fire();
  }

  public void progress(ProgressEvent progressEvent) {
  }

  public void dirListing(DirListingEvent dirListingEvent) {
  }

  public void deleteDir(DeleteDirEvent deleteDirEvent) {
  }

  public void deleteFile(DeleteFileEvent deleteFileEvent) {
  }

  public void renameFile(RenameFileEvent renameFileEvent) {
  }

  public void createDir(CreateDirEvent createDirEvent) {
  }

  public void changeDir(ChangeDirEvent changeDirEvent) {
  }

  /**
   * Settings are built fresh on each call, so setter changes made before creation are picked up.
   * Debug logging depends on debugFile as in the other create methods.
   */
  protected SftpClient createSftp()
  throws IOException {
    SftpClient ftp = new SftpClient(getSshParameters());
    ftp.addListener(this);
    PrintStream logStream = createDebugStream();
    if (logStream != null) {
      ftp.setDebug(true);
      ftp.setLogStream(logStream);
    }
    return ftp;
  }

  /**
   * Checks transferMode against entries 0, 2 and 1 in that order, calling useSecureState,
   * useDefaultState or setSecure(true). With skipRemaining false the first match returns, and with
   * it true the later checks still run. An unmatched value changes nothing.
   */
  protected void setTransferMode(SftpClient ftp) {
    boolean b = AbstractRemoteAction.skipRemaining;
    if (lookupStrings[0].equals(transferMode)) {
      ftp.useSecureState();
      if (!b) {
        return;
      }
    }
    if (lookupStrings[2].equals(transferMode)) {
      ftp.useDefaultState();
      if (!b) {
        return;
      }
    }
    if (lookupStrings[1].equals(transferMode)) {
      ftp.setSecure(true);
    }
  }

  /**
   * A relative privateKeyFile path is resolved against the process working directory by File.
   */
  protected ConnectionSettings getSshParameters() {
    ConnectionSettings sshParameters = new ConnectionSettings(
        hostname, port, username, password);
    if (StringTools.isValidString(privateKeyFile)) {
        sshParameters.loadKeyFile(new File(privateKeyFile), privateKeyFilePassword);
    }
    return sshParameters;
  }
  /**
   * Only a one-character string has its character XORed with 0x1E.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x1E;
    }
    return chars;
  }

  // Reverses the XOR encoding of the string constants.
  private static String decodeString(char[] chars) {
    // The key cycles on i mod 5: 0 gives 0x3B, 1 gives 0x6C, 2 gives 0x68, 3 gives 0x49 and 4
    // gives 0x1E. For example, index 8 has remainder 3 and uses 0x49.
    for (int i = 0, l; i < (l = chars.length); i++) {
      chars[i] ^= (i % 5) == 0
          ? 0x3B
          : (i % 5) == 2
          ? 0x68
          : (i % 5) == 3
          ? 0x49
          : (i % 5) == 4
          ? 0x1E
          : 0x6C;
    }
    return new String(chars).intern();
  }


}
