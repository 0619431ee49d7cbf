/*
 * Command-line tool that creates and starts a domain. main loads the arguments into the static
 * CommandLine. createCommand gathers the domain name, log directory and storage directory from
 * options or prompts and builds the command, which main executes. process builds a
 * DomainDescriptor with a fixed set of services, adds it through the inherited subsystem, then
 * starts the domain by name. Console messages and prompts are read by index from the static
 * strings table.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddDomainCommand
  extends ManagerCommand {

   /**
    * Unlike the factory path, this constructor is public, so callers can build the command
    * directly with their own keystore path. super may throw ManagerException.
    */
   public AddDomainCommand(String keystorePath, String domainName, String logDirectory, String storageDirectory)
  throws ManagerException {
    super(keystorePath);
    this.domainName = domainName;
    this.logDirectory = logDirectory;
    this.storageDirectory = storageDirectory;
  }

  public static void main(String[] args) {
    try {
      // The arguments must be set before any isSet or prompt lookup reads the shared CommandLine.
      commandLine.setArguments(args);
      if (commandLine.isSet(helpOption)) {
        printUsage();
        // With help set, usage prints and the process exits with status 1 before anything is
        // prompted for.
        System.exit(1);
      }
      ManagerCommand command = createCommand();


      command.execute();
    } catch (Exception e) {
      // Any failure ends as one printed line with the exception message, and main returns
      // normally.
      System.out.println(new StringBuffer().append(strings[10]).append(e.getMessage()).toString());
    }
  }

  private static void printUsage() {
    System.out.println(strings[7]);
    System.out.println();

    System.out.println(strings[5]);
    System.out.println();

    System.out.println(strings[6]);
    System.out.println(strings[8]);
    System.out.println(strings[9]);
    System.out.println(strings[4]);
  }

  private static ManagerCommand createCommand()
      throws Exception {
    // Each value is taken from its option or, when that is absent, prompted for with the given
    // text. The prompts run in this order.
    String domainName = getOptionOrPrompt(commandLine, domainOption, strings[13]);

    String logDirectory = getOptionOrPrompt(commandLine, logDirectoryOption, strings[11]);

    String storageDirectory = getOptionOrPrompt(commandLine, storageDirectoryOption, strings[12]);

    return new AddDomainCommand(resolveKeystorePath(), domainName, logDirectory, storageDirectory);
  }

  protected void process() throws Exception {
    System.out.println(new StringBuffer().append(strings[2]).append(domainName).append(strings[1]).toString());
    DomainDescriptor domainDescriptor = createDomainDescriptor();
    // startDomain uses the same name that was given to the descriptor, so it runs after addDomain.
    // If either call throws, the completion line is not printed.
    subsystem.addDomain(domainDescriptor);
    subsystem.startDomain(domainName);
    System.out.println(new StringBuffer().append(strings[0]).append(domainName).append(strings[3]).toString());
  }

  private DomainDescriptor createDomainDescriptor() {
    DomainDescriptor domainDescriptor = new DomainDescriptor(domainName, "");
    // Eleven service descriptors are attached. All are built with no arguments except the file
    // store, which gets the storage directory, and the file log, which gets the log directory,
    // strings[14] and 0L.
    domainDescriptor.addServiceDescriptor(new FileStoreServiceDescriptor(storageDirectory));
    domainDescriptor.addServiceDescriptor(new FileLogServiceDescriptor(logDirectory, strings[14], 0L));
    domainDescriptor.addServiceDescriptor(new AccountAuthenticationServiceDescriptor());
    domainDescriptor.addServiceDescriptor(new StatisticsServiceDescriptor());
    domainDescriptor.addServiceDescriptor(new ReportServiceDescriptor());
    domainDescriptor.addServiceDescriptor(new ResourceServiceDescriptor());
    domainDescriptor.addServiceDescriptor(new EventServiceDescriptor());
    domainDescriptor.addServiceDescriptor(new IPAccessServiceDescriptor());
    domainDescriptor.addServiceDescriptor(new DirectoryMonitorServiceDescriptor());
    domainDescriptor.addServiceDescriptor(new PasswordServiceDescriptor());
    domainDescriptor.addServiceDescriptor(new AccountTemplateServiceDescriptor());
    return domainDescriptor;
  }

  

  private final String domainName;
  private final String logDirectory;
  private final String storageDirectory;
  private static final PairOption domainOption;
  private static final PairOption logDirectoryOption;
  private static final PairOption storageDirectoryOption;
  private static final SingleOption helpOption;
  private static final CommandLine commandLine;
  /**
   * Filled during class initialization before the static block below, which is why the block can
   * call decodeString.
   */
  private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars(""))};

  static
  {
      domainOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, 2147483647);

      logDirectoryOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, 2147483647);

      storageDirectoryOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false,
          2147483647);

      helpOption = new SingleOption(decodeString(decodeChars("")), false, 2147483647);

      // Built after all the options because it references each of them.
      commandLine = new CommandLine(new Option[]{domainOption, logDirectoryOption, storageDirectoryOption, helpOption});
  }

  // Obfuscated string constants are decoded in two XOR passes.
  private static char[] decodeChars(String s)
  {
    char[] chars = s.toCharArray();
    // Only one-character inputs get this extra XOR with '|'.
    if (chars.length == 1) chars[0] ^= '|';
    return chars;
  }

  private static String decodeString(char[] chars)
  {
    // The keys repeat every five characters, so index 5 reuses case 0, key 95. The array is
    // overwritten in place and the result is interned.
    for (int i = 0; i < chars.length; i++) {
      int key = switch (i % 5) {
        case 0 -> 95;
        case 1 -> 36;
        case 2 -> 101;
        case 3 -> 28;
        default -> 124;
      };
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
