/*
 * Workflow action that copies one remote file over SCP into a local directory and retries on
 * failure. execute gets a client from createScp, then for each attempt connects, sets the local
 * directory, downloads the remote path split into directory and name, and disconnects. The channel
 * is closed once, after all attempts. On success the result message holds the absolute path of the
 * downloaded file.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.transfer.ScpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

/**
 * Downloads a remote file via SCP.
 */
public class ScpFileDownloadAction extends AbstractScpAction {

  private static final String DESCRIPTION = decodeString(toXorChars(""));
  private static final String[] FIELDS = {decodeString(toXorChars("")), decodeString(toXorChars(""))};
  /**
   * Eleven properties; the second is an integer that defaults to 22 and is limited to 1 through
   * 65535 in steps of 1.
   */
  private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(decodeString(toXorChars("")), true), new PropertyDescriptor(decodeString(toXorChars("")), true, new IntegerField(22, 1, 65535, 1)), new PropertyDescriptor(decodeString(toXorChars("")), true), new PropertyDescriptor(decodeString(toXorChars("")), true, new PasswordField()), new PropertyDescriptor(decodeString(toXorChars("")), false, new FileField()), new PropertyDescriptor(decodeString(toXorChars("")), false, new PasswordField()), new PropertyDescriptor(decodeString(toXorChars("")), true, new DirectoryField()), new PropertyDescriptor(decodeString(toXorChars("")), true), new PropertyDescriptor(decodeString(toXorChars("")), true, new ChoiceField(new String[]{"", "", "", ""})), new PropertyDescriptor(decodeString(toXorChars("")), false, new FileField()), LOG_ACTION_DESCRIPTOR};

  public PropertyDescriptor[] getPropertyDescriptors() {
    return DESCRIPTORS;
  }

  public String getDescription() {
    return DESCRIPTION;
  }

  /**
   * Get the local download directory.
   * @return the local download directory.
   */
  public String getLocalDirectory() {
    return localDirectory;
  }

  /**
   * Set the local download directory.
   * @param localDirectory the local download directory.
   */
  public void setLocalDirectory(String localDirectory) {
    this.localDirectory = localDirectory;
  }

  /**
   * Get the remote file location.
   * @return the remote file location.
   */
  public String getRemoteFile() {
    return remoteFile;
  }

  /**
   * Set the remote file location.
   * @param remoteFile the remote file location.
   */
  public void setRemoteFile(String remoteFile) {
    this.remoteFile = remoteFile;
  }

  /**
   * Get the retry limit.
   * @return the retry limit.
   */
  public int getRetryLimit() {
    return retryLimit;
  }

  /**
   * Set the retry limit.
   * @param retryLimit the retry limit.
   */
  public void setRetryLimit(int retryLimit) {
    this.retryLimit = retryLimit;
  }

  protected void execute() throws Exception {
    ScpClient scp = createScp();
    try {
      // Makes retryLimit + 1 attempts: with retryLimit 2, i runs 0, 1, 2 and only the failure at i
      // == 2 is rethrown. With a negative limit the loop never runs, so nothing is downloaded and
      // resultMessage stays unset.
      for (int i = 0; i <= retryLimit; i++) {
        try {
          scp.connect();
          scp.setLocalDirectory(new File(localDirectory));
          File downloadedFile = scp.download(getRemoteDirectory(), getRemoteFileName());
          resultMessage = FIELDS[0].concat(downloadedFile.getAbsolutePath()).concat(FIELDS[1]);
          // Success leaves the loop; the inner finally still disconnects first.
          break;
        } catch (Exception e) {
          // Failures before the last attempt are discarded, and the next attempt connects again.
          if (i == retryLimit) {
            throw e;
          }
        } finally {
          // Runs after every attempt, successful or not, so each iteration starts from a
          // disconnected client.
          scp.disconnect();
        }
      }
    } finally {
      // Runs once, whether the last attempt succeeded or threw.
      IOTools.close(scp.getChannel());
    }
  }

  private String getRemoteDirectory() {
    // remoteFile must be non-null here, or the indexOf call throws NullPointerException.
    if (remoteFile.indexOf("") != -1) {
      return remoteFile.substring(0, remoteFile.lastIndexOf(""));
    } else {
      return "";
    }
  }

  private String getRemoteFileName() {
    if (remoteFile.indexOf("") != -1) {
      // The substring begins at the separator's own index, so the separator stays at the front of
      // the returned name.
      return remoteFile.substring(remoteFile.lastIndexOf(""), remoteFile.length());
    } else {
      return remoteFile;
    }
  }

  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      // Only one-character input is changed here.
      chars[0] ^= 0x6d;
    }
    return chars;
  }

  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String decodeString(char[] chars) {
    // The key cycles through five values by index modulo 5; index 6 uses the case-1 key.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 96;
          break;
        case 1:
          key = 23;
          break;
        case 2:
          key = 107;
          break;
        case 3:
          key = 73;
          break;
        default:
          key = 109;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  private String localDirectory;
  private String remoteFile;
  /**
   * Zero gives a single attempt with no retry.
   */
  private int retryLimit;
}
