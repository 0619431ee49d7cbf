/*
 * Turns FTP client events into the workflow's external file transfer events and builds configured
 * command channels. createFtp registers this object as the listener of a new CommandChannel, so
 * that channel's upload and download callbacks arrive here. Each callback fires an
 * ExternalFileUploadEvent or ExternalFileDownloadEvent carrying the action's domain, hostname and
 * port, and the other listener callbacks do nothing. setTransferMode maps the inherited
 * transferMode string onto a channel mode, and isEmptyDir scans a listing enumeration. The string
 * constants are built at class load by passing toXorChars output through decodeString.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.client.FtpClient;
import com.elrorio.inet.ftp.ChangeDirEvent;
import com.elrorio.inet.ftp.CommandChannel;
import com.elrorio.inet.ftp.CommandSentEvent;
import com.elrorio.inet.ftp.ConnectedEvent;
import com.elrorio.inet.ftp.ConnectionLostEvent;
import com.elrorio.inet.ftp.CreateDirEvent;
import com.elrorio.inet.ftp.DeleteDirEvent;
import com.elrorio.inet.ftp.DeleteFileEvent;
import com.elrorio.inet.ftp.DisconnectedEvent;
import com.elrorio.inet.ftp.DownloadEvent;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.inet.ftp.FtpListener;
import com.elrorio.inet.ftp.ListingEvent;
import com.elrorio.inet.ftp.ProgressEvent;
import com.elrorio.inet.ftp.RenameEvent;
import com.elrorio.inet.ftp.ResponseEvent2;
import com.elrorio.inet.ftp.UploadEvent;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;

public abstract class AbstractFtpAction
extends AbstractRemoteAction
implements FtpListener {
  public static int sessionCount;
  /**
   * Mode names compared against transferMode by setTransferMode; entry 3 is also used by
   * isEmptyDir as a listing name to pass over.
   */
  private static final String[] transferModeNames
    = new String[] {
      decodeString(
        toXorChars("")
      ),
      decodeString(
        toXorChars("")
      ),
      decodeString(
        toXorChars("")
      ),
      decodeString(
        toXorChars("")
      )
    };

  public void connected(ConnectedEvent connectedEvent) {
  }

  public void disconnected(DisconnectedEvent disconnectedEvent) {
  }

  public void deleteDir(DeleteDirEvent deleteDirEvent) {
  }

  public void deleteFile(DeleteFileEvent deleteFileEvent) {
  }

  public void renameFile(RenameEvent renameEvent) {
  }

  public void createDir(CreateDirEvent createDirEvent) {
  }

  public void changeDir(ChangeDirEvent changeDirEvent) {
  }

  /**
   * The event source may be a CommandChannel or an FtpClient, and any other type fails the cast
   * with ClassCastException. The source's local directory is joined with the event's relative
   * local path to give the absolute path reported in the external event.
   */
  public void upload(UploadEvent uploadEvent) {
    File localDir;
    String localPath;
    if (uploadEvent.getSource() instanceof CommandChannel) {
      localDir = ((CommandChannel) uploadEvent.getSource()).getLocalDir();
    } else {
      localDir = ((FtpClient) uploadEvent.getSource()).getLocalDir();
    }
    localPath = new File(localDir, uploadEvent.getLocalPath()).getAbsolutePath();
    new ExternalFileUploadEvent(
      domain, hostname, port, uploadEvent.getLocalPath(),
      localPath, uploadEvent.getOffset(), false)
      .fire();
  }

  /**
   * fileName is the last component of the event's local path, or an empty string when StringTools
   * rejects that path. The absolute path is built the same way as in upload, from the source's
   * local directory, chosen by source type.
   */
  public void download(DownloadEvent downloadEvent) {
    String localPath = downloadEvent.getLocalPath(), serverPath,
      fileName = StringTools.isValidString(localPath)
        ? new File(localPath).getName()
        : "";
    if (downloadEvent.getSource() instanceof CommandChannel) {
      serverPath = new File(((CommandChannel) downloadEvent.getSource()).getLocalDir(),
        downloadEvent.getLocalPath()).getAbsolutePath();
    } else {
      serverPath = new File(((FtpClient) downloadEvent.getSource()).getLocalDir(),
        downloadEvent.getLocalPath()).getAbsolutePath();
    }
    new ExternalFileDownloadEvent(
      domain, hostname, port, fileName,
      serverPath, downloadEvent.getOffset(), false)
      .fire();
  }

  public void progress(ProgressEvent progressEvent) {
  }

  public void listing(ListingEvent listingEvent) {
  }

  public void commandSent(CommandSentEvent commandSentEvent) {
  }

  public void responseReceived(ResponseEvent2 responseEvent2) {
  }

  public void connectionLost(ConnectionLostEvent connectionLostEvent) {
  }

  /**
   * Registers this object as listener before returning, so transfers run on the channel reach
   * upload and download. Debug output is switched on only when createDebugStream returns a stream,
   * which happens when debugFile is set.
   */
  protected CommandChannel createFtp() throws IOException {
    CommandChannel ftp = new CommandChannel(hostname, username, password, port);
    ftp.addListener(this);
    PrintStream logStream = createDebugStream();
    if (logStream != null) {
      ftp.setDebug(true);
      ftp.setLogStream(logStream);
    }
    return ftp;
  }

  /**
   * Checks transferMode against names 1, 2 and 0 in that order and calls setAsciiMode,
   * setBinaryMode or setAutoMode(true). With skipRemaining false the first match returns. With it
   * true, the later checks still run. A null or unmatched transferMode leaves the channel as it
   * was.
   */
  protected void setTransferMode(CommandChannel ftp)
  throws FtpException {
    boolean b = AbstractRemoteAction.skipRemaining;
    if (transferModeNames[1].equals(transferMode)) {
      ftp.setAsciiMode();
      if (!b) {
        return;
      }
    }
    if (transferModeNames[2].equals(transferMode)) {
      ftp.setBinaryMode();
      if (!b) {
        return;
      }
    }
    if (transferModeNames[0].equals(transferMode)) {
      ftp.setAutoMode(true);
    }
  }

  /**
   * Returns false at the first entry whose name is neither empty nor transferModeNames[3], and
   * returns true once the enumeration runs out, including when it is empty. With skipRemaining
   * false, matching entries are passed over. With it true, the first matching entry ends the scan
   * with true.
   */
  public boolean isEmptyDir(Enumeration files)
  throws Exception {
    for (boolean b = AbstractRemoteAction.skipRemaining;;) {
      if (files.hasMoreElements()) {
        FtpFile file = (FtpFile) files.nextElement();
        String fileName = file.getName();
        if (fileName.equals("") || fileName.equals(transferModeNames[3])) {
          if (!b) {
            continue;
          }
        } else {
          return false;
        }
      }
      return true;
    }
  }
  /**
   * toCharArray gives a new array. Only a one-character string has its character XORed with 0x14;
   * longer and empty strings pass through unchanged.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x14;
    }
    return chars;
  }

  // Reverses the XOR encoding of the string constants.
  private static String decodeString(char[] chars) {
    // The key cycles on i mod 5: 0 gives 0x0B, 1 gives 0x1B, 2 gives 0x78, 3 gives 0x40 and 4
    // gives 0x14. For example, index 6 has remainder 1 and uses 0x1B. The array is changed in
    // place.
    for (int i = 0, l; i < (l = chars.length); i++) {
      chars[i] ^= (i % 5) == 0
        ? 0xB
        : (i % 5) == 2
        ? 0x78
        : (i % 5) == 3
        ? 0x40
        : (i % 5) == 4
        ? 0x14
        : 0x1B;
    }
    // Interning lets constants with equal text share one String instance.
    return new String(chars).intern();
  }


}
