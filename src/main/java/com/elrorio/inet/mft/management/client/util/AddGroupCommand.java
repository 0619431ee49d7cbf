/*
 * Command-line tool that creates a group in a named domain whose only resource is one virtual path
 * mapped onto a local directory. main parses the arguments into the shared static CommandLine, and
 * createCommand fills each value from its option or by prompting. execute on the ManagerCommand
 * base then runs process, which checks for an existing group before adding the new one. The option
 * objects, the CommandLine and the message table are static and shared by every static method of
 * the class.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddGroupCommand extends ManagerCommand {

    /**
     * Usage, prompt and result texts, looked up by position; each entry is produced by unmask when
     * the class loads, so the order of this array must match the indexes used in the methods
     * below.
     */
    private static final String[] messages = { unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")) };

    /**
     * Each option is built from unmasked name strings, with Integer.MAX_VALUE as the last
     * argument, and is registered in commandLine below, the only parser that main and
     * createCommand query.
     */
    private static final PairOption localPathOption = new PairOption(unmask(toChars("")), unmask(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption domainOption = new PairOption(unmask(toChars("")), unmask(toChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption noOverwriteOption = new SingleOption(unmask(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption pathOption = new PairOption(unmask(toChars("")), unmask(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption groupOption = new PairOption(unmask(toChars("")), unmask(toChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption helpOption = new SingleOption(unmask(toChars("")), false, Integer.MAX_VALUE);
    private static final CommandLine commandLine = new CommandLine(new Option[] { localPathOption, domainOption, noOverwriteOption, pathOption,
            helpOption, groupOption });

    private final String domainName;
    private final String groupName;
    private final String path;
    private final String localPath;
    private final boolean overwrite;

    public static void main(String[] args) {
        try {
            commandLine.setArguments(args);

            // Help short-circuits everything else: usage is printed and the JVM exits with status
            // 1 before any prompt is shown or any command is built.
            if (commandLine.isSet(helpOption)) {
                printUsage();
                System.exit(1);
            }

            ManagerCommand command = createCommand();
            command.execute();
        } catch (Exception e) {
            System.out.println(messages[16] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(messages[11]);
        System.out.println();
        System.out.println(messages[14]);
        System.out.println();
        System.out.println(messages[9]);
        System.out.println(messages[13]);
        System.out.println(messages[12]);
        System.out.println(messages[15]);
        System.out.println(messages[10]);
        System.out.println(messages[8]);
    }

    private static ManagerCommand createCommand() throws Exception {
        String localPath = getOptionOrPrompt(commandLine, localPathOption, messages[3]);
        String domain = getOptionOrPrompt(commandLine, domainOption, messages[0]);
        String group = getOptionOrPrompt(commandLine, groupOption, messages[2]);
        String path = getOptionOrPrompt(commandLine, pathOption, messages[1]);
        // Overwriting is the default; only the presence of the no-overwrite flag turns it off.
        boolean overwrite = !commandLine.isSet(noOverwriteOption);

        return new AddGroupCommand(resolveKeystorePath(), localPath, domain, group, path, overwrite);
    }

    public AddGroupCommand(String keystorePassword, String domainName, String groupName, String path, String localPath, boolean overwrite)
            throws ManagerException {
        super(keystorePassword);
        this.domainName = domainName;
        this.groupName = groupName;
        this.localPath = localPath;
        this.path = path;
        this.overwrite = overwrite;
    }

    protected void process() throws Exception {
        // An existing group is replaced only when overwrite is true; with the flag set, a notice
        // is printed and nothing is built or sent.
        if (groupExists() && !overwrite) {
            System.out.println(messages[7]);
            return;
        }

        System.out.println(messages[5]);

        // The new group holds exactly one descriptor: path mapped to localPath, with a fresh
        // default AccessPermissions and the flag set to true.
        VirtualFileDescriptor descriptor = new VirtualLocalFileDescriptor(path, new AccessPermissions(), localPath, true);

        Group group = new Group(groupName, new VirtualFileDescriptor[] { descriptor });

        subsystem.addGroup(domainName, group);

        System.out.println(messages[4] + groupName + messages[6]);
    }

    /**
     * Existence is probed by a lookup: a ValidationException from findGroup counts as absent, and
     * any other exception propagates out of process.
     */
    private boolean groupExists() throws Exception {
        try {
            findGroup(domainName, groupName);
            return true;
        } catch (ValidationException e) {
            return false;
        }
    }

    // First step of decoding a masked string constant.
    private static char[] toChars(String s) {
        // A one-character input gets an extra XOR on its only character before unmask applies the
        // per-position key; longer inputs pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x47;
        }
        return chars;
    }

    // Unmasks the characters with a repeating five-value XOR key.
    private static String unmask(char[] chars) {
        // The key cycles by index modulo 5, so positions 0 and 5 share a key. The array is changed
        // in place, and the result is interned so equal texts share one instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
