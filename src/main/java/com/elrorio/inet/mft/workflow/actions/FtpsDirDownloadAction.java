/*
 * Logs in over FTPS, sets the client's local directory from localDirectory, and calls
 * uploadFileEntries with remoteDirectory, retryLimit and performChecksum, then sets a result
 * message around remoteDirectory. All transfer, retry and checksum work happens inside FtpClient;
 * this class holds the settings and orders the calls. setLocalDir runs before uploadFileEntries,
 * so the local folder is in place when the transfer starts. The session and debug stream are
 * closed in finally, whether the steps succeed or throw.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.client.FtpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class FtpsDirDownloadAction extends AbstractFtpsAction
{

   private static final String DESCRIPTION = (decryptString(decryptChars("")));
   // Parts of the result message
   private static final String[] MESSAGES = new String[]
   {
      decryptString(decryptChars("")),
      decryptString(decryptChars(""))
   };
   /**
    * Ten descriptors plus the inherited LOG_ACTION_DESCRIPTOR, returned as one shared array by
    * getPropertyDescriptors.
    */
   private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]
   {
      new PropertyDescriptor(decryptString(decryptChars("")), true),
      new PropertyDescriptor(decryptString(decryptChars("")), true, new IntegerField(21, 1, 65535, 1)),
      new PropertyDescriptor(decryptString(decryptChars("")), true),
      new PropertyDescriptor(decryptString(decryptChars("")), true, new PasswordField()),
      new PropertyDescriptor(decryptString(decryptChars("")), true, new DirectoryField()),
      new PropertyDescriptor(decryptString(decryptChars("")), true),
      new PropertyDescriptor(decryptString(decryptChars("")), true, new ChoiceField(new String[]{decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars(""))})),
      new PropertyDescriptor(decryptString(decryptChars("")), false, new ChoiceField(new String[]{decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars(""))})),
      new PropertyDescriptor(decryptString(decryptChars("")), true, new BooleanField(false)),
      new PropertyDescriptor(decryptString(decryptChars("")), true, new ChoiceField(new String[]{"", "", "", ""})),
      new PropertyDescriptor(decryptString(decryptChars("")), false, new FileField()),
      LOG_ACTION_DESCRIPTOR };

   private String localDirectory;
   private String remoteDirectory;
   private boolean performChecksum;
   /**
    * Holds the Java default of 0 until setRetryLimit is called. It is passed unchanged to the
    * client, which decides how it is applied.
    */
   private int retryLimit;

   public PropertyDescriptor[] getPropertyDescriptors()
   {
      return DESCRIPTORS;
   }

   public String getDescription()
   {
      return DESCRIPTION;
   }

   public void setLocalDirectory(String localDirectory)
   {
      this.localDirectory = localDirectory;
   }

   public String getLocalDirectory()
   {
      return localDirectory;
   }

   public void setPerformChecksum(boolean performChecksum)
   {
      this.performChecksum = performChecksum;
   }

   public boolean getPerformChecksum()
   {
      return performChecksum;
   }

   public void setRemoteDirectory(String remoteDirectory)
   {
      this.remoteDirectory = remoteDirectory;
   }

   public String getRemoteDirectory()
   {
      return remoteDirectory;
   }

   public void setRetryLimit(int retryLimit)
   {
      this.retryLimit = retryLimit;
   }

   public int getRetryLimit()
   {
      return retryLimit;
   }

   protected void execute() throws Exception
   {
      FtpClient client = createFtps();
      try
      {
         client.connectAndLogin();
         // new File does not check that the path exists. A null localDirectory throws
         // NullPointerException here after login, and finally still closes the session.
         client.setLocalDir(new File(localDirectory));
         client.uploadFileEntries(remoteDirectory, retryLimit, performChecksum);
         // The message is assembled as MESSAGES[1], then remoteDirectory, then MESSAGES[0].
         resultMessage = new StringBuffer().append(MESSAGES[1]).append(remoteDirectory).append(MESSAGES[0]).toString();
      }
      finally
      {
         client.closeSession();
         IOTools.close(client.getDebugStream());
      }
   }

   private static char[] decryptChars(String s)
   {
      char[] chars = s.toCharArray();
      if (chars.length == 1)
      {
         chars[0] ^= 0x41;
      }
      return chars;
   }

   /**
    * XORs each char in place with a key chosen by index mod 5, so index 6 gives 6 % 5 = 1 and key
    * 0x51. decryptChars first XORs a one-character input with 0x41, giving a net mask of 0x41 ^
    * 0x50 = 0x11. Running the same XOR again restores the input.
    */
   private static String decryptString(char[] chars)
   {
      for (int i = 0, charsLength = chars.length; i < charsLength; i++)
      {
         chars[i] ^= switch (i % 5) {
                        case 0 -> 0x50;
                        case 1 -> 0x51;
                        case 2 -> 0x58;
                        case 3 -> 0x1B;
                        default -> 0x41;
                     };
      }
      return new String(chars).intern();
   }

}
