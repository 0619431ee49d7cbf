/*
 * Creates a user account in a named domain from the command line. createCommand prompts for the
 * domain, username and home directory when they are missing, and defaults the display name,
 * password, email and group to empty strings. process checks whether the username exists and
 * validates the password against the domain's password service rules. It then builds an Account
 * with one file entry at the home directory and hands it to the subsystem. The domain and the
 * password service class are looked up through findDomainDescriptor and classForName.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddUserCommand extends ManagerCommand {

   private static final PairOption domainOption;
   private static final PairOption displayNameOption;
   private static final PairOption usernameOption;
   private static final PairOption passwordOption;
   private static final PairOption homeDirectoryOption;
   private static final PairOption emailOption;
   private static final PairOption groupOption;
   private static final SingleOption overwriteOption;
   private static final SingleOption helpOption;
   private static final CommandLine commandLine;

   private final String domainName;
   private final String displayName;
   private final String username;
   /**
    * The constructor stores the caller's array as given, without copying it here.
    */
   private final char[] password;
   private final String homeDirectory;
   private final String email;
   private final String groupName;
   /**
    * True unless the overwrite flag was given, because createCommand inverts that option.
    */
   private final boolean rejectExisting;
   /**
    * Holds the password service class, which is loaded by name on first use and reused after that.
    */
   static Class passwordServiceClass;
   private static final String[] messages;

   public static void main(String[] args) {
      try {
         commandLine.setArguments(args);

         if (commandLine.isSet(helpOption)) {
            printUsage();
            System.exit(1);
         }

         createCommand().execute();
      } catch (Exception e) {
         // Any failure prints messages[0] plus the exception message, and main then returns
         // normally.
         System.out.println(messages[0] + e.getMessage());
      }
   }

   private static void printUsage() {
      System.out.println(messages[17]);
      System.out.println();
      System.out.println(messages[19]);
      System.out.println();
      System.out.println(messages[16]);
      System.out.println(messages[21]);
      System.out.println(messages[13]);
      System.out.println(messages[15]);
      System.out.println(messages[12]);
      System.out.println(messages[14]);
      System.out.println(messages[20]);
      System.out.println(messages[18]);
      System.out.println(messages[11]);
   }

   private static ManagerCommand createCommand() throws Exception {
      String domainName = getOptionOrPrompt(commandLine, domainOption, messages[1]);
      String displayName = commandLine.isSet(displayNameOption) ? commandLine.getOptionValue(displayNameOption) : "";
      String username = getOptionOrPrompt(commandLine, usernameOption, messages[2]);
      // An absent password becomes an empty string and then an empty char array, which still goes
      // through the password checks in process.
      String password = commandLine.isSet(passwordOption) ? commandLine.getOptionValue(passwordOption) : "";
      String homeDirectory = getOptionOrPrompt(commandLine, AddUserCommand.homeDirectoryOption, messages[3]);
      String email = commandLine.isSet(emailOption) ? commandLine.getOptionValue(emailOption) : "";
      String groupName = commandLine.isSet(groupOption) ? commandLine.getOptionValue(groupOption) : "";
      boolean rejectExisting = !commandLine.isSet(overwriteOption);

      return new AddUserCommand(resolveKeystorePath(), domainName, displayName, username, password.toCharArray(), homeDirectory, email, groupName, rejectExisting);
   }

   public AddUserCommand(String keystorePath, String domainName, String displayName, String username, char[] password, String homeDirectory, String email, String groupName, boolean rejectExisting) throws ManagerException {
      super(keystorePath);
      this.domainName = domainName;
      this.displayName = displayName;
      this.username = username;
      this.password = password;
      this.homeDirectory = homeDirectory;
      this.email = email;
      this.groupName = groupName;
      this.rejectExisting = rejectExisting;
   }

   protected void process() throws Exception {
      // Only an existing username together with the overwrite flag skips the add, printing
      // messages[6]. A new username, or an existing one without the flag, goes on to validation
      // and addAccount.
      if (accountExist() && !rejectExisting) {
         System.out.println(messages[6]);
      } else {
         // Validation runs before anything reaches the subsystem, so a check that throws ends the
         // command with no account added.
         verifyPassword();
         System.out.println(messages[4]);
         // The single file entry maps the home directory from the command line; the Account
         // receives it as a one-element array, with null as the last argument.
         VirtualLocalFileDescriptor defaultFileEntry = new VirtualLocalFileDescriptor("", new AccessPermissions(), homeDirectory, true);
         Account account = new Account(displayName, username, password, new VirtualFileDescriptor[] { defaultFileEntry }, null);
         account.setGroupName(groupName);
         account.setEmailAddress(email);
         account.setEmailFileTransferAllowed(true);
         account.setPasswordChangingAllowed(true);
         subsystem.addAccount(domainName, account);
         System.out.println(messages[7] + username + messages[5]);
      }
   }

   /**
    * Compares usernames with String.equals, so matching is exact and case-sensitive; a domain with
    * no accounts gives false.
    */
   private boolean accountExist() throws ManagerException {
      int loopBit = ManagerCommand.loopGuard;
      Account[] accounts = subsystem.getAccounts(domainName);
      int i = 0;

      while (i < accounts.length) {
         if (accounts[i].getUsername().equals(username)) {
            return true;
         }

         ++i;
         if (loopBit != 0) {
            break;
         }
      }

      return false;
   }

   private void verifyPassword() throws Exception {
      // Each assert checks one rule against the same array: length, upper case, lower case, digit,
      // then a non-alphanumeric character. The first check that throws ends validation.
      PasswordServiceDescriptor psd = getPasswordServiceDescriptor();
      psd.assertLengthValid(password);
      psd.assertUppercaseIncluded(password);
      psd.assertLowercaseIncluded(password);
      psd.assertNumericIncluded(password);
      psd.assertNonAlphaNumericIncluded(password);
   }

   private PasswordServiceDescriptor getPasswordServiceDescriptor() throws Exception {
      DomainDescriptor domainDescriptor = findDomainDescriptor();
      // The class named by messages[8] is loaded only while the cached field is null. If the
      // domain has no such descriptor, a default PasswordServiceDescriptor supplies the rules.
      PasswordServiceDescriptor descriptor = (PasswordServiceDescriptor)domainDescriptor.findServiceDescriptor(passwordServiceClass == null ? (passwordServiceClass = classForName(messages[8])) : passwordServiceClass);
      return descriptor != null ? descriptor : new PasswordServiceDescriptor();
   }

   /**
    * Compares domainName with the descriptor names using equals. When no name matches, including
    * when no domains are returned, a ManagerException naming the domain is thrown.
    */
   private DomainDescriptor findDomainDescriptor() throws ManagerException {
      int loopBit = ManagerCommand.loopGuard;
      DomainDescriptor[] descriptors = subsystem.getAllDomains();
      int i = 0;

      while (i < descriptors.length) {
         if (domainName.equals(descriptors[i].getName())) {
            return descriptors[i];
         }

         ++i;
         if (loopBit != 0) {
            break;
         }
      }

      throw new ManagerException(messages[9] + domainName + messages[10]);
   }

   /**
    * A missing class is rethrown as NoClassDefFoundError with the ClassNotFoundException as its
    * cause, so callers handle no checked exception.
    */
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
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
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

      domainOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
      displayNameOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
      usernameOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
      passwordOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
      homeDirectoryOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
      emailOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
      groupOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
      overwriteOption = new SingleOption(decodeString(decodeChars("")), false, Integer.MAX_VALUE);
      helpOption = new SingleOption(decodeString(decodeChars("")), false, Integer.MAX_VALUE);
      // Registers all nine options with the parser used by main and createCommand.
      commandLine = new CommandLine(new Option[]{domainOption, usernameOption, passwordOption, emailOption, groupOption, overwriteOption, helpOption, homeDirectoryOption, displayNameOption});
   }

   /**
    * A one-character input is XORed with 66 here and again with 71 in decodeString.
    */
   private static char[] decodeChars(String str) {
      char[] chars = str.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 66);
      }

      return chars;
   }

   // XOR-decodes an embedded string with a five-value repeating key
   private static String decodeString(char[] chars) {
      int bound = 0;

      for(int len = chars.length; bound < len; ++bound) {
         // The key is picked by index modulo 5: remainders 0 and 1 both use 71, 2 uses 43, 3 uses
         // 42, and remainder 4 keeps 66, so index 6 uses 71 and index 4 uses 66.
         int code = 66;
         switch(bound % 5) {
         case 0:
            code = 71;
            break;
         case 1:
            code = 71;
            break;
         case 2:
            code = 43;
            break;
         case 3:
            code = 42;
            break;
         }

         chars[bound] = (char)(chars[bound] ^ code);
      }

      return (new String(chars)).intern();
   }
}
