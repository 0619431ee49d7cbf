/*
 * Workflow action that sends one local file over SCP into a remote directory and retries on
 * failure. Each attempt connects, points the client at the file's parent directory, uploads the
 * file by its bare name, and disconnects. The channel is closed once after all attempts. The
 * result message quotes the local path exactly as configured.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.transfer.ScpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

/**
 * Uploads a local file via SCP.
 */
public class ScpFileUploadAction extends AbstractScpAction {

  private static final String DESCRIPTION = decodeString(toXorChars(""));
  private static final String[] FIELDS = {decodeString(toXorChars("")), decodeString(toXorChars(""))};
  /**
   * Same eleven-entry layout as the download action, except the seventh entry is a file field
   * rather than a directory field.
   */
  private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(decodeString(toXorChars("")), true), new PropertyDescriptor(decodeString(toXorChars("")), true, new IntegerField(22, 1, 65535, 1)), new PropertyDescriptor(decodeString(toXorChars("")), true), new PropertyDescriptor(decodeString(toXorChars("")), true, new PasswordField()), new PropertyDescriptor(decodeString(toXorChars("")), false, new FileField()), new PropertyDescriptor(decodeString(toXorChars("")), false, new PasswordField()), new PropertyDescriptor(decodeString(toXorChars("")), true, new FileField()), new PropertyDescriptor(decodeString(toXorChars("")), true), new PropertyDescriptor(decodeString(toXorChars("")), true, new ChoiceField(new String[]{"", "", "", ""})), new PropertyDescriptor(decodeString(toXorChars("")), false, new FileField()), LOG_ACTION_DESCRIPTOR};

  public PropertyDescriptor[] getPropertyDescriptors() {
    return DESCRIPTORS;
  }

  public String getDescription() {
    return DESCRIPTION;
  }

  /**
   * Get the local file name.
   * @return the local file name.
   */
  public String getLocalFile() {
    return localFile;
  }

  /**
   * Set the local file name.
   * @param localFile the local file name.
   */
  public void setLocalFile(String localFile) {
    this.localFile = localFile;
  }

  /**
   * Get the remote directory.
   * @return the remote directory.
   */
  public String getRemoteDirectory() {
    return remoteDirectory;
  }

  /**
   * Set the remote directory name.
   * @param remoteDirectory the remote directory name.
   */
  public void setRemoteDirectory(String remoteDirectory) {
    this.remoteDirectory = remoteDirectory;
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
      // retryLimit + 1 attempts in all; with retryLimit 1, a failure at i == 0 is retried and only
      // a failure at i == 1 propagates. A negative limit skips the upload entirely.
      for (int i = 0; i <= retryLimit; i++) {
        try {
          scp.connect();
          File fileToUpload = new File(localFile);
          // The client works relative to a local directory, so the path is split into parent and
          // name; a bare name like "a.txt" gives a null parent here.
          scp.setLocalDirectory(fileToUpload.getParentFile());
          scp.upload(remoteDirectory, fileToUpload.getName());
          // Uses localFile as written, not an absolute path.
          resultMessage = FIELDS[1].concat(localFile).concat(FIELDS[0]);
          break;
        } catch (Exception e) {
          // Earlier failures are discarded and the next pass reconnects.
          if (i == retryLimit) {
            throw e;
          }
        } finally {
          // Disconnects after every attempt, including the one that succeeds.
          scp.disconnect();
        }
      }
    } finally {
      // Closed once after the loop, whether it ended by success or by the last exception.
      IOTools.close(scp.getChannel());
    }
  }

  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      // Only one-character input is changed here.
      chars[0] ^= 0x36;
    }
    return chars;
  }

  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String decodeString(char[] chars) {
    // Each char is XORed with one of five keys chosen by index modulo 5, and the result is
    // interned.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 47;
          break;
        case 1:
          key = 18;
          break;
        case 2:
          key = 60;
          break;
        case 3:
          key = 39;
          break;
        default:
          key = 54;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  private String localFile;
  private String remoteDirectory;
  /**
   * Zero gives exactly one attempt.
   */
  private int retryLimit;
}
