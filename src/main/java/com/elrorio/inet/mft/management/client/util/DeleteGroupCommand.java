/*
 * Deletes a group from a domain after checking that the domain lists it, as a command-line tool.
 * main loads the arguments into the static commandLine, prints usage and exits on help, and
 * otherwise createCommand takes the domain and group name from options or prompts and builds the
 * command with the resolved keystore path. process asks groupExists, which reads
 * subsystem.getGroups, calls deleteGroup only for a found name, and prints a result line with one
 * of two suffixes.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class DeleteGroupCommand extends ManagerCommand
{
    private static final PairOption domainOption;
    private static final PairOption groupOption;
    private static final SingleOption helpOption;
    private static final CommandLine commandLine;
    private final String domain;
    private final String groupName;
    /**
     * Twelve entries, indices 0 to 11, set once in the static initializer and used by position.
     */
    private static final String[] messages;
    
    /**
     * Failures are printed with the messages[0] prefix and do not change the exit status; only
     * help exits with 1.
     */
    public static void main(final String[] arguments) {
        try {
            DeleteGroupCommand.commandLine.setArguments(arguments);
            if (DeleteGroupCommand.commandLine.isSet(DeleteGroupCommand.helpOption)) {
                printUsage();
                System.exit(1);
            }
            createCommand().execute();
        }
        catch (Exception ex) {
            System.out.println(DeleteGroupCommand.messages[0] + ex.getMessage());
        }
    }
    
    private static void printUsage() {
        System.out.println(DeleteGroupCommand.messages[8]);
        System.out.println();
        System.out.println(DeleteGroupCommand.messages[11]);
        System.out.println();
        System.out.println(DeleteGroupCommand.messages[7]);
        System.out.println(DeleteGroupCommand.messages[10]);
        System.out.println(DeleteGroupCommand.messages[9]);
    }
    
    private static ManagerCommand createCommand() throws Exception {
        String domain = getOptionOrPrompt(DeleteGroupCommand.commandLine, DeleteGroupCommand.domainOption, DeleteGroupCommand.messages[5]);
        // The group name is asked for after the domain, and the keystore path is resolved after
        // both.
        String groupName = getOptionOrPrompt(DeleteGroupCommand.commandLine, DeleteGroupCommand.groupOption, DeleteGroupCommand.messages[6]);
        return new DeleteGroupCommand(resolveKeystorePath(), domain, groupName);
    }
    
    public DeleteGroupCommand(final String keystorePath, final String domain, final String groupName) throws ManagerException {
        super(keystorePath);
        this.domain = domain;
        this.groupName = groupName;
    }
    
    /**
     * With loopGuard zero, a found group gets the success suffix messages[4] and returns, and a
     * missing group falls through to the messages[3] suffix, so one result line is printed.
     */
    protected void process() throws Exception {
        System.out.println(DeleteGroupCommand.messages[1]);
        if (this.groupExists()) {
            this.subsystem.deleteGroup(this.domain, this.groupName);
            System.out.println(DeleteGroupCommand.messages[2] + this.groupName + DeleteGroupCommand.messages[4]);
            if (ManagerCommand.loopGuard == 0) {
                return;
            }
        }
        System.out.println(DeleteGroupCommand.messages[2] + this.groupName + DeleteGroupCommand.messages[3]);
    }
    
    /**
     * A linear scan comparing names with case-sensitive equals. Example: groups [admins, ops] and
     * name ops match at index 1 and return true; an empty array returns false.
     */
    private boolean groupExists() throws Exception {
        final int loopGuard = ManagerCommand.loopGuard;
        Group[] groups = this.subsystem.getGroups(this.domain);
        for (int index = 0; index < groups.length; ++index) {
            if (groups[index].getName().equals(this.groupName)) {
                return true;
            }
            // The scan moves past the first group only while loopGuard is zero.
            if (loopGuard != 0) {
                break;
            }
        }
        return false;
    }
    
    static {
        messages = new String[] {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };
        domainOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
        groupOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
        helpOption = new SingleOption(decodeString(decodeChars("")), false, Integer.MAX_VALUE);
        // Built last because it reads the option fields set just above.
        commandLine = new CommandLine(new Option[] { DeleteGroupCommand.domainOption, DeleteGroupCommand.groupOption, DeleteGroupCommand.helpOption });
    }
    
    /**
     * A single char is XORed with 75 here and then with key 79 at index 0, a net XOR of 75 ^ 79 =
     * 4.
     */
    private static char[] decodeChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= '\u004b';
        }
        return charArray;
    }
    
    // Reverses the XOR obfuscation of string constants.
    private static String decodeString(final char[] array) {
        // The key cycles 79, 60, 35, 57, 75 by index mod 5, and the array is changed in place.
        final int length = array.length;
        for (int i = 0; i < length; ++i) {
            final int n = array[i];
            int n2 = 0;
            switch (i % 5) {
                case 0: {
                    n2 = 79;
                    break;
                }
                case 1: {
                    n2 = 60;
                    break;
                }
                case 2: {
                    n2 = 35;
                    break;
                }
                case 3: {
                    n2 = 57;
                    break;
                }
                default: {
                    n2 = 75;
                    break;
                }
            }
            array[i] = (char)(n ^ n2);
        }
        return new String(array).intern();
    }
}
