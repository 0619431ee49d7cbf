/*
 * Connects to an FTPS server through the client from createFtps, works on one remote directory,
 * and sets a result message that places remoteDirectory between the two MESSAGES parts. After
 * login, execute calls changeOrCreateDir at once when recursive is true. Otherwise it records the
 * starting directory, enters the target and lists it, and passes a non-empty listing to
 * deleteDirectoryContents, which removes plain files and may return to the starting directory. The
 * static bypassFlag decides whether the recursive branch stops early and whether the file loop
 * stops after one entry. The session and debug stream are closed in finally, whether the steps
 * succeed or throw.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.client.FtpClient;
import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.util.Enumeration;

public class FtpsDeleteDirectoryAction extends AbstractFtpsAction
{
   private static final String DESCRIPTION = (decryptString(decryptChars("")));

   // Parts of the result message
   private static final String[] MESSAGES = new String[]
   {
      decryptString(decryptChars("")),
      decryptString(decryptChars(""))
   };

   /**
    * Eight descriptors plus the inherited LOG_ACTION_DESCRIPTOR. getPropertyDescriptors returns
    * this array itself, so all callers share one instance.
    */
   private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]
   {
      new PropertyDescriptor(decryptString(decryptChars("")), true),
      new PropertyDescriptor(decryptString(decryptChars("")), true, new IntegerField(21, 1, 65535, 1)),
      new PropertyDescriptor(decryptString(decryptChars("")), true),
      new PropertyDescriptor(decryptString(decryptChars("")), true, new PasswordField()),
      new PropertyDescriptor(decryptString(decryptChars("")), true),
      new PropertyDescriptor(decryptString(decryptChars("")), true,
       new ChoiceField(new String[]{decryptString(decryptChars("")), decryptString(decryptChars("")),
                                    decryptString(decryptChars(""))})),
      new PropertyDescriptor(decryptString(decryptChars("")), true, new BooleanField(true)),
      new PropertyDescriptor(decryptString(decryptChars("")), false, new FileField()),
      LOG_ACTION_DESCRIPTOR,
   };

   private String remoteDirectory;
   private boolean recursive = true;
   public PropertyDescriptor[] getPropertyDescriptors()
   {
      return DESCRIPTORS;
   }

   public String getDescription()
   {
      return DESCRIPTION;
   }

   public void setRecursive(boolean recursive)
   {
      this.recursive = recursive;
   }

   public boolean isRecursive()
   {
      return recursive;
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
      // Copied to a local once, so every branch in this call sees a single value even if the
      // static flag changes meanwhile.
      boolean bypass = AbstractRemoteAction.bypassFlag;
      FtpClient client = createFtps();
      try
      {
         client.connectAndLogin();
         // The label lets the recursive branch skip the listing steps with break and still reach
         // the result message after the block.
         deleteBlock:
         {
            if (recursive)
            {
               client.changeOrCreateDir(remoteDirectory, recursive);
               if (!bypass) break deleteBlock;
            }
            //Get the current directory (the original directory)
            String currentDir = client.parsePwd();
            client.changeDir(remoteDirectory);
            //List the contents in this directory
            Enumeration directoryEnum = client.listCurrentDir();
            if (!isEmptyDir(directoryEnum))
            {
               // currentDir is passed so that the helper can go back to the starting directory
               // once the target is empty; the helper takes its own fresh listing rather than
               // reusing this enumeration.
               deleteDirectoryContents(client, currentDir);
               //Only reached when the bypass flag is set
               if (bypass)
               {
                  client.changeDir(currentDir);
                  client.changeOrCreateDir(remoteDirectory, recursive);
               }
            }
            else
            {
               //Directory is empty: go back to the original directory first
               client.changeDir(currentDir);
               client.changeOrCreateDir(remoteDirectory, recursive);
            }
         }
         // Reached on every path that does not throw, the early break included; for
         // remoteDirectory "/in" the message is MESSAGES[0] + "/in" + MESSAGES[1].
         resultMessage = new StringBuffer().append(MESSAGES[0]).append(remoteDirectory).append(MESSAGES[1]).toString();
      }
      finally
      {
         client.closeSession();
         IOTools.close(client.getDebugStream());
      }
   }

   /**
    * Subdirectory entries are not removed, so if a later listing still shows entries, the session
    * stays inside the target and the return step is skipped.
    */
   private void deleteDirectoryContents(FtpClient client, String currentDir) throws Exception
   {
      boolean bypass = AbstractRemoteAction.bypassFlag;
      //List the directory content
      Enumeration directoryEnum = client.listCurrentDir();
      //The files in the current folder
      FtpFile listedFile;
      //Remove the plain files in this directory
      while (directoryEnum.hasMoreElements())
      {
         listedFile = (FtpFile) directoryEnum.nextElement();
         if (!listedFile.isDirectory())
         {
            client.removeRemoteFile(listedFile.getName());
         }
         // When the flag is set, only the first listed entry is examined.
         if (bypass) break;
      }
      //Once the directory is empty, return to the original directory
      if (isEmptyDir(client.listCurrentDir()))
      {
         client.changeDir(currentDir);
         client.changeOrCreateDir(remoteDirectory, recursive);
      }
   }

   private static char[] decryptChars(String s)
   {
      char[] chars = s.toCharArray();
      if (chars.length == 1)
      {
         chars[0] ^= 0x24;
      }
      return chars;
   }

   /**
    * XORs each char in place with a key chosen by index mod 5, so index 7 gives 7 % 5 = 2 and key
    * 0x24. decryptChars first XORs a one-character input with 0x24, giving a net mask of 0x24 ^
    * 0x28 = 0x0C. Running the same XOR again restores the input.
    */
   private static String decryptString(char[] chars)
   {
      for (int i = 0, charsLength = chars.length; i < charsLength; i++)
      {
         chars[i] ^= switch (i % 5) {
                        case 0 -> 0x28;
                        case 1 -> 0x4D;
                        case 2 -> 0x24;
                        case 3 -> 0x7B;
                        default -> 0x24;
                     };
      }
      return new String(chars).intern();
   }
}
