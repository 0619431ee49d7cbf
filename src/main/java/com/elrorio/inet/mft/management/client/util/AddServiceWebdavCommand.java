/*
 * Adds a WebDAV transport service to a named domain. main parses the arguments and handles the
 * help flag. createCommand prompts for the domain if it is missing and reads two boolean flags.
 * process swaps the domain's service list for one with a new WebDavServiceDescriptor appended,
 * stopping and restarting the domain only when it was running.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddServiceWebdavCommand extends ManagerCommand {

   private static final PairOption domainOption;
   private static final SingleOption secureOption;
   private static final SingleOption allowWriteOption;
   private static final SingleOption helpOption;
   private static final CommandLine commandLine;

   private String domainName;
   private boolean secure;
   private boolean allowWrite;
   private static final String[] messages;

   public static void main(String[] args) {
      try {
         commandLine.setArguments(args);

         // Help prints usage and exits with status 1 before any prompt appears.
         if (commandLine.isSet(helpOption)) {
            printUsage();
            System.exit(1);
         }

         createCommand().execute();
      } catch (Exception e) {
         // Failures print messages[8] followed by the exception message, and no exit status is
         // set.
         System.out.println(messages[8] + e.getMessage());
      }
   }

   private static void printUsage() {
      System.out.println(messages[7]);
      System.out.println();
      System.out.println(messages[2]);
      System.out.println();
      System.out.println(messages[3]);
      System.out.println(messages[5]);
      System.out.println(messages[4]);
      System.out.println(messages[6]);
   }

   private static ManagerCommand createCommand() throws Exception {
      String domainName = getOptionOrPrompt(commandLine, domainOption, messages[9]);
      boolean secure = commandLine.isSet(secureOption);
      // The allow-write flag travels as allowOnline through createCommand and the constructor, and
      // ends up in the allowWrite field.
      boolean allowOnline = commandLine.isSet(allowWriteOption);

      return new AddServiceWebdavCommand(resolveKeystorePath(), domainName, secure, allowOnline);
   }

   public AddServiceWebdavCommand(String keystorePath, String domainName, boolean secure, boolean allowOnline) throws ManagerException {
      super(keystorePath);
      this.domainName = domainName;
      this.secure = secure;
      allowWrite = allowOnline;
   }

   protected void process() throws Exception {
      System.out.println(messages[0]);
      DomainDescriptor descriptor = findDomain(domainName);
      // The running state is captured before any change so that the restart below happens only for
      // a domain that was running.
      boolean isDomainRunning = isRunning(domainName);

      // Stop and restart bracket the update; without a finally block, an exception in
      // setTransportServices leaves a previously running domain stopped.
      if (isDomainRunning) {
         subsystem.stopDomain(domainName);
      }

      // Services matching serviceClasses are kept, the new descriptor carrying the secure and
      // write flags is appended, and the configurations are reused as they are.
      subsystem.setTransportServices(domainName, appendService(descriptor.findServiceDescriptors(serviceClasses), new WebDavServiceDescriptor(secure, allowWrite)), descriptor.getConfigurations());

      if (isDomainRunning) {
         subsystem.startDomain(domainName);
      }

      System.out.println(messages[1]);
   }

   static {
      messages = new String[]{
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

      domainOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
      secureOption = new SingleOption(decodeString(decodeChars("")), false, Integer.MAX_VALUE);
      allowWriteOption = new SingleOption(decodeString(decodeChars("")), false, Integer.MAX_VALUE);
      helpOption = new SingleOption(decodeString(decodeChars("")), false, Integer.MAX_VALUE);
      // Registers the four options with the single parser that main uses.
      commandLine = new CommandLine(new Option[]{domainOption, secureOption, allowWriteOption, helpOption});
   }

   /**
    * A one-character input has its char XORed with 56 here before decodeString XORs it again with
    * the index-0 key of 67.
    */
   private static char[] decodeChars(String str) {
      char[] chars = str.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 56);
      }

      return chars;
   }

   // XOR-decodes an embedded string with a five-value repeating key
   private static String decodeString(char[] chars) {
      int bound = 0;

      for(int len = chars.length; bound < len; ++bound) {
         // The key is picked by index modulo 5: remainders 0 to 3 use 67, 116, 118 and 7, and
         // remainder 4 keeps 56, so index 8 uses 7 and index 9 uses 56.
         int code = 56;
         switch(bound % 5) {
         case 0:
            code = 67;
            break;
         case 1:
            code = 116;
            break;
         case 2:
            code = 118;
            break;
         case 3:
            code = 7;
            break;
         }

         chars[bound] = (char)(chars[bound] ^ code);
      }

      return (new String(chars)).intern();
   }
}
