/*
 * Command-line tool that registers a directory monitor on a server. main loads the arguments into
 * the shared static CommandLine. createCommand then takes each value from an option or a prompt,
 * converts seconds to milliseconds and megabytes to bytes, and builds the command, which main
 * executes. process builds the DirectoryMonitor with an optional DirectoryQuota and passes it to
 * subsystem.addDirectoryMonitor for the chosen server. Console messages and usage lines are read
 * by index from the static strings table.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddDirectoryMonitorCommand extends ManagerCommand {
  protected void process() throws Exception {
    System.out.println(strings[7]);
    // A null quotaBytes means no quota, and the monitor is then built with a null DirectoryQuota.
    DirectoryQuota quota = quotaBytes != null ?
      new DirectoryQuota(quotaBytes.longValue()) : null;
    DirectoryMonitor monitor = new DirectoryMonitor(monitorName, directoryPath, intervalMillis, reportCreated, reportModified, reportDeleted, reportRenamed, quota);

    // subsystem comes from ManagerCommand. The completion message prints only if this call returns
    // without throwing.
    subsystem.addDirectoryMonitor(server, monitor);
    System.out.println(new StringBuffer().append(strings[6]).append(monitorName).append(strings[8]).toString());
  }

  /**
   * The constructor is private, so instances come only from createCommand. intervalMillis arrives
   * already in milliseconds, and quotaBytes already in bytes or null. super may throw
   * ManagerException for the keystore path.
   */
  private AddDirectoryMonitorCommand(String keystorePath, String server, String monitorName,
                                     String directoryPath, long intervalMillis, Long quotaBytes, boolean reportCreated, boolean reportModified, boolean reportDeleted, boolean reportRenamed)
    throws ManagerException {
    super(keystorePath);

    this.server = server;
    this.monitorName = monitorName;
    this.directoryPath = directoryPath;
    this.intervalMillis = intervalMillis;
    this.quotaBytes = quotaBytes;
    this.reportCreated = reportCreated;
    this.reportModified = reportModified;
    this.reportDeleted = reportDeleted;
    this.reportRenamed = reportRenamed;
  }

  public static void main(String[] args) {
    try {
      // The arguments must be set before any isSet or prompt lookup reads the shared CommandLine.
      commandLine.setArguments(args);
      if (commandLine.isSet(helpOption)) {
        printUsage();
        // With help set, usage prints and the process exits with status 1 before anything is
        // prompted for or built.
        System.exit(1);
      }
      ManagerCommand command = createCommand();
      command.execute();
    } catch (Exception e) {
      System.out.println(new StringBuffer().append(strings[5]).append(e.getMessage()).toString());
    }
  }

  private static void printUsage() {
    System.out.println(strings[12]);
    System.out.println();

    System.out.println(strings[19]);
    System.out.println();
    System.out.println(strings[10]);
    System.out.println(strings[13]);
    System.out.println(strings[9]);
    System.out.println(strings[17]);
    System.out.println(strings[15]);
    System.out.println(strings[14]);
    System.out.println(strings[11]);
    System.out.println(strings[20]);
    System.out.println(strings[16]);
    System.out.println(strings[18]);
  }

  private static ManagerCommand createCommand() throws Exception {
    // Each value comes from its option when one is given, otherwise from a prompt with the given
    // text. The prompts run in this order.
    String server = getOptionOrPrompt(commandLine, serverOption, strings[2]);
    String monitorName = getOptionOrPrompt(commandLine, nameOption, strings[0]);
    String directoryPath = getOptionOrPrompt(commandLine, pathOption, strings[1]);

    // reportCreated is set by recursiveOption, and each of the other three report flags follows
    // the option of matching name.
    boolean reportCreated = commandLine.isSet(recursiveOption);

    boolean reportModified = commandLine.isSet(modifiedOption);

    boolean reportDeleted = commandLine.isSet(deletedOption);

    boolean reportRenamed = commandLine.isSet(renamedOption);
    long intervalSeconds;

    // The entered value is multiplied by 1000, so 60 becomes 60000. From this line on,
    // intervalSeconds holds milliseconds.
    intervalSeconds = getLongOptionOrPrompt(commandLine, intervalOption, strings[3], new Long(3600000L)) * 1000L;

    String quotaMBytesStr = getOptionOrPrompt(commandLine, quotaOption, strings[4]);

    Long quotaMBytes;

    // An empty answer means no quota. Any other text must parse as a long; otherwise a
    // NumberFormatException reaches main's catch.
    quotaMBytes = quotaMBytesStr.length() > 0 ? new Long(quotaMBytesStr) : null;

    // Converts megabytes to bytes with 1048576 = 1024 * 1024, so 5 becomes 5242880. Very large
    // entries overflow the long without any error.
    quotaMBytes = quotaMBytes != null ? new Long(quotaMBytes.longValue() * 1048576L) : null;

    // resolveKeystorePath is inherited and supplies the keystore path for the ManagerCommand
    // constructor.
    return new AddDirectoryMonitorCommand(resolveKeystorePath(), server, monitorName, directoryPath, intervalSeconds, quotaMBytes, reportCreated, reportModified, reportDeleted, reportRenamed);
  }

  private final String server;
  private final String monitorName;
  private final String directoryPath;
  private final long intervalMillis;
  private final Long quotaBytes;
  private final boolean reportCreated;
  private final boolean reportModified;
  private final boolean reportDeleted;
  private final boolean reportRenamed;
  private static final long MILLIS_PER_SECOND = 1000L;
  private static final long BYTES_PER_MB = 1048576L;
  private static final PairOption serverOption;
  private static final PairOption nameOption;
  private static final PairOption pathOption;
  private static final PairOption intervalOption;
  private static final PairOption quotaOption;
  private static final SingleOption recursiveOption;
  private static final SingleOption modifiedOption;
  private static final SingleOption deletedOption;
  private static final SingleOption renamedOption;
  private static final SingleOption helpOption;
  private static final CommandLine commandLine;
  /**
   * Static initialization runs in text order, so this table is filled before the static block
   * below and before main runs.
   */
  private static final String[] strings = {decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars(""))};

  static {
    // Each pair option is built from two decoded strings, a false flag and Integer.MAX_VALUE.
    serverOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, 2147483647);

    nameOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, 2147483647);

    pathOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, 2147483647);

    intervalOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, 2147483647);

    quotaOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, 2147483647);

    recursiveOption = new SingleOption(decodeString(decodeChars("")), false, 2147483647);

    modifiedOption = new SingleOption(decodeString(decodeChars("")), false, 2147483647);

    deletedOption = new SingleOption(decodeString(decodeChars("")), false, 2147483647);

    renamedOption = new SingleOption(decodeString(decodeChars("")), false, 2147483647);

    helpOption = new SingleOption(decodeString(decodeChars("")), false, 2147483647);

    // Built last because it references every option above. Its array order differs from the order
    // of declaration.
    commandLine = new CommandLine(new Option[]{serverOption, pathOption, helpOption, nameOption, intervalOption, quotaOption, recursiveOption, modifiedOption, deletedOption, renamedOption});
  }

  // Obfuscated string constants are decoded in two XOR passes.
  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    // Only one-character inputs get this extra XOR with 'F'.
    if (chars.length == 1) chars[0] ^= 'F';
    return chars;
  }

  private static String decodeString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      // The keys cycle by index modulo 5, so index 6 uses case 1, key 65. The array is changed in
      // place and the result is interned.
      int key = switch (i % 5) {
        case 0 -> 45;
        case 1 -> 65;
        case 2 -> 49;
        case 3 -> 91;
        default -> 70;
      };
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
