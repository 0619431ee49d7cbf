/*
 * Logs in over FTPS, changes into remoteDirectory if one is usable, deletes fileName there, and
 * sets a result message that places fileName between two MESSAGES parts. When regularExpression is
 * true, deleteMatching gets fileName as its pattern and the message uses MESSAGES[0] and [1].
 * Otherwise removeRemoteFile deletes the single named file and the message uses MESSAGES[2] and
 * [3]. When the static bypassFlag is set, the pattern branch falls through to the single-file
 * removal as well. The session and debug stream are closed in finally, whether the steps succeed
 * or throw.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.client.FtpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

public class FtpsDeleteFileAction extends AbstractFtpsAction
{
   private static final String DESCRIPTION = (decryptString(decryptChars("")));
   // Parts of the result messages
   private static final String[] MESSAGES = new String[]
   {
      decryptString(decryptChars("")),
      decryptString(decryptChars("")),
      decryptString(decryptChars("")),
      decryptString(decryptChars(""))
   };
   /**
    * Nine descriptors plus the inherited LOG_ACTION_DESCRIPTOR, returned as one shared array by
    * getPropertyDescriptors.
    */
   private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]
   {
      new PropertyDescriptor(decryptString(decryptChars("")), true),
      new PropertyDescriptor(decryptString(decryptChars("")), true, new IntegerField(21, 1, 65535, 1)),
      new PropertyDescriptor(decryptString(decryptChars("")), true),
      new PropertyDescriptor(decryptString(decryptChars("")), true, new PasswordField()),
      new PropertyDescriptor(decryptString(decryptChars("")), true),
      new PropertyDescriptor(decryptString(decryptChars("")), false),
      new PropertyDescriptor(decryptString(decryptChars("")), true, new ChoiceField(new String[]{decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), })),
      new PropertyDescriptor(decryptString(decryptChars("")), true, new BooleanField(false)),
      new PropertyDescriptor(decryptString(decryptChars("")), false, new FileField()),
      LOG_ACTION_DESCRIPTOR };

   private String fileName;
   private String remoteDirectory;
   /**
    * Starts false, so a new action deletes a single named file unless setRegularExpression(true)
    * is called first.
    */
   private boolean regularExpression = false;
   public PropertyDescriptor[] getPropertyDescriptors()
   {
      return DESCRIPTORS;
   }

   public String getDescription()
   {
      return DESCRIPTION;
   }

   public void setFileName(String fileName)
   {
      this.fileName = fileName;
   }

   public String getFileName()
   {
      return fileName;
   }

   public void setRegularExpression(boolean regularExpression)
   {
      this.regularExpression = regularExpression;
   }

   public boolean isRegularExpression()
   {
      return regularExpression;
   }

   public void setRemoteDirectory(String remoteDirectory)
   {
      this.remoteDirectory = remoteDirectory;
   }

   public String getRemoteDirectory()
   {
      return remoteDirectory;
   }

   protected void execute() throws Exception
   {
      FtpClient client = createFtps();
      try
      {
         client.connectAndLogin();
         // If isValidString rejects remoteDirectory, no changeDir is sent, and fileName is
         // resolved against the directory the server starts the session in.
         if (StringTools.isValidString(remoteDirectory))
         {
            client.changeDir(remoteDirectory);
         }
         if (regularExpression)
         {
            client.deleteMatching(fileName);
            resultMessage = new StringBuffer().append(MESSAGES[0]).append(fileName).append(MESSAGES[1]).toString();
            // When the flag is set, execution continues below and the single-file message replaces
            // the one just built.
            if (!AbstractRemoteAction.bypassFlag)
               return;
         }
         client.removeRemoteFile(fileName);
         resultMessage = new StringBuffer().append(MESSAGES[2]).append(fileName).append(MESSAGES[3]).toString();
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
         chars[0] ^= 0x4F;
      }
      return chars;
   }

   /**
    * XORs each char in place with a key chosen by index mod 5, so index 8 gives 8 % 5 = 3 and key
    * 0x30. decryptChars first XORs a one-character input with 0x4F, giving a net mask of 0x4F ^
    * 0x38 = 0x77. Running the same XOR again restores the input.
    */
   private static String decryptString(char[] chars)
   {
      for (int i = 0, charsLength = chars.length; i < charsLength; i++)
      {
         chars[i] ^= switch (i % 5) {
                        case 0 -> 0x38;
                        case 1 -> 0x54;
                        case 2 -> 0x35;
                        case 3 -> 0x30;
                        default -> 0x4F;
                     };
      }
      return new String(chars).intern();
   }

}
