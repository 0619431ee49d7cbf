/*
 * Registers an SFTP transport service on a named domain from the command line. main parses the
 * arguments into the one static CommandLine and shows usage when the help flag is set. Otherwise
 * createCommand gathers the domain, host, port, four flags and key file, prompting for the first
 * three when they are missing. execute on the built command reaches process, which stops a running
 * domain, replaces its service list with the existing services plus one new SftpServiceDescriptor,
 * then restarts it. getAuthType reduces the flags to one auth string from the messages table.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddServiceSftpCommand extends ManagerCommand {

   /**
    * Options are built once in the static initializer and shared with the single static
    * commandLine that main fills and createCommand reads.
    */
   private static final PairOption domainOption;
   private static final PairOption hostOption;
   private static final PairOption portOption;
   private static final SingleOption passwordAuthOption;
   private static final SingleOption keyAuthOption;
   private static final SingleOption mutualAuthOption;
   private static final SingleOption strictHostKeyOption;
   private static final PairOption keyFileOption;
   private static final SingleOption helpOption;
   private static final CommandLine commandLine;

   private String domainName;
   private String host;
   private int port;
   private boolean passwordAuth;
   private boolean keyAuth;
   private boolean mutualAuth;
   private boolean strictHostKey;
   private String keyFile;
   private static final String[] messages;

   public static void main(String[] args) {
      try {
         commandLine.setArguments(args);

         // With the help flag set, usage is printed and the JVM exits with status 1 before any
         // option is resolved or any prompt appears.
         if (commandLine.isSet(helpOption)) {
            printUsage();
            System.exit(1);
         }

         createCommand().execute();
      } catch (Exception e) {
         System.out.println(messages[20] + e.getMessage());
      }
   }

   private static void printUsage() {
      System.out.println(messages[16]);
      System.out.println();
      System.out.println(messages[13]);
      System.out.println();
      System.out.println(messages[12]);
      System.out.println(messages[15]);
      System.out.println(messages[14]);
      System.out.println(messages[18]);
      System.out.println(messages[19]);
      System.out.println(messages[11]);
      System.out.println(messages[10]);
      System.out.println(messages[9]);
      System.out.println(messages[17]);
   }

   private static ManagerCommand createCommand() throws Exception {
      String domainName = getOptionOrPrompt(commandLine, domainOption, messages[8]);
      String host = getOptionOrPrompt(commandLine, hostOption, messages[7]);
      // Port falls back to 22 when neither the option nor the prompt gives a value; intValue
      // narrows the Long to the int the descriptor takes.
      int port = getLongOptionOrPrompt(commandLine, portOption, messages[6], new Long(22L)).intValue();
      boolean passwordAuth = commandLine.isSet(passwordAuthOption);
      boolean keyAuth = commandLine.isSet(keyAuthOption);
      boolean mutualAuth = commandLine.isSet(mutualAuthOption);
      boolean strictHostKey = commandLine.isSet(strictHostKeyOption);
      // Without the key file option the path is the empty string, never null, and process still
      // passes it through resolveAlias.
      String keyFile = commandLine.isSet(keyFileOption) ? commandLine.getOptionValue(keyFileOption) : "";

      return new AddServiceSftpCommand(resolveKeystorePath(), domainName, host, port, passwordAuth, keyAuth, mutualAuth, strictHostKey, keyFile);
   }

   public AddServiceSftpCommand(String keystorePath, String domainName, String host, int port, boolean passwordAuth, boolean keyAuth, boolean mutualAuth, boolean strictHostKey, String keyFile) throws ManagerException {
      super(keystorePath);
      this.domainName = domainName;
      this.host = host;
      this.port = port;
      this.passwordAuth = passwordAuth;
      this.keyAuth = keyAuth;
      this.mutualAuth = mutualAuth;
      this.strictHostKey = strictHostKey;
      this.keyFile = keyFile;
   }

   protected void process() throws Exception {
      System.out.println(messages[1]);
      // The descriptor is read before the domain is stopped, so its current services and
      // configurations are the ones carried into the update.
      DomainDescriptor descriptor = findDomain(domainName);
      boolean isDomainRunning = isRunning(domainName);

      // Stop and restart bracket the update, and the restart happens only if the domain was
      // running before; there is no finally block, so an exception from setTransportServices
      // leaves a previously running domain stopped.
      if (isDomainRunning) {
         subsystem.stopDomain(domainName);
      }

      // Existing services matching serviceClasses are kept and the new SFTP descriptor is
      // appended; the domain's configurations are passed back unchanged.
      subsystem.setTransportServices(domainName, appendService(descriptor.findServiceDescriptors(serviceClasses), new SftpServiceDescriptor(host, port, getAuthType(), resolveAlias(keyFile))), descriptor.getConfigurations());

      if (isDomainRunning) {
         subsystem.startDomain(domainName);
      }

      System.out.println(messages[0]);
   }

   /**
    * Only four exact flag combinations are mapped: password alone gives messages[2], mutual alone
    * messages[5], password plus mutual messages[3], and all four flags messages[4]. Any other mix
    * falls back to messages[2]; for example, key auth alone yields the same value as password
    * alone.
    */
   private String getAuthType() {
      if (passwordAuth && !mutualAuth && !keyAuth && !strictHostKey) {
         return messages[2];
      } else if (!passwordAuth && mutualAuth && !keyAuth && !strictHostKey) {
         return messages[5];
      } else if (passwordAuth && mutualAuth && !keyAuth && !strictHostKey) {
         return messages[3];
      } else if (passwordAuth && mutualAuth && keyAuth && strictHostKey) {
         return messages[4];
      } else {
         return messages[2];
      }
   }

   static {
      messages = new String[]{
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

      domainOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
      hostOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
      portOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
      passwordAuthOption = new SingleOption(decodeString(decodeChars("")), false, Integer.MAX_VALUE);
      keyAuthOption = new SingleOption(decodeString(decodeChars("")), false, Integer.MAX_VALUE);
      mutualAuthOption = new SingleOption(decodeString(decodeChars("")), false, Integer.MAX_VALUE);
      strictHostKeyOption = new SingleOption(decodeString(decodeChars("")), false, Integer.MAX_VALUE);
      keyFileOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
      helpOption = new SingleOption(decodeString(decodeChars("")), false, Integer.MAX_VALUE);
      // Registers all nine options declared above with the parser used by main and createCommand.
      commandLine = new CommandLine(new Option[]{domainOption, hostOption, portOption, passwordAuthOption, keyAuthOption, mutualAuthOption, strictHostKeyOption, helpOption, keyFileOption});
   }

   /**
    * A one-character input has its char XORed with 60 here and then again in decodeString; longer
    * and empty inputs pass through unchanged.
    */
   private static char[] decodeChars(String str) {
      char[] chars = str.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 60);
      }

      return chars;
   }

   // XOR-decodes an embedded string with a five-value repeating key
   private static String decodeString(char[] chars) {
      int bound = 0;

      for(int len = chars.length; bound < len; ++bound) {
         // The key is picked by index modulo 5, and remainder 4 keeps the default 60, so index 9
         // (9 % 5 = 4) uses 60 while index 7 (7 % 5 = 2) uses 43.
         int code = 60;
         switch(bound % 5) {
         case 0:
            code = 70;
            break;
         case 1:
            code = 19;
            break;
         case 2:
            code = 43;
            break;
         case 3:
            code = 124;
            break;
         }

         chars[bound] = (char)(chars[bound] ^ code);
      }

      return (new String(chars)).intern();
   }
}
