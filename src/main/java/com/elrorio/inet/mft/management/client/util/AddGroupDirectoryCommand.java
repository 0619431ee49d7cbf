/*
 * Command-line tool that adds or replaces one virtual path mapping inside an existing group of a
 * domain. main parses the arguments into the static CommandLine, createCommand collects the values
 * by option or prompt, and execute on the base class runs process. process looks up the group,
 * rewrites its resource list with addPath and stores the whole group back through addGroup. A
 * group that cannot be found is reported rather than created.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AddGroupDirectoryCommand extends ManagerCommand {

    /**
     * Texts are looked up by position, so the order of this array must match the indexes used
     * below; every entry is unmasked when the class loads.
     */
    private static final String[] messages = { unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")) };

    private static final PairOption domainOption = new PairOption(unmask(toChars("")), unmask(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption groupOption = new PairOption(unmask(toChars("")), unmask(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption localPathOption = new PairOption(unmask(toChars("")), unmask(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption pathOption = new PairOption(unmask(toChars("")), unmask(toChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption helpOption = new SingleOption(unmask(toChars("")), false, Integer.MAX_VALUE);
    private static final CommandLine commandLine = new CommandLine(new Option[] { domainOption, groupOption, helpOption, pathOption,
            localPathOption });

    private final String domainName;
    private final String groupName;
    private final String path;
    private final String localPath;

    public static void main(String[] args) {
        try {
            commandLine.setArguments(args);

            if (commandLine.isSet(helpOption)) {
                printUsage();
                System.exit(1);
            }

            ManagerCommand command = createCommand();
            command.execute();
        } catch (Exception e) {
            // Errors from any stage are reported only as a prefixed message, after which main
            // returns without setting an exit status.
            System.out.println(messages[0] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(messages[2]);
        System.out.println();
        System.out.println(messages[4]);
        System.out.println();
        System.out.println(messages[5]);
        System.out.println(messages[6]);
        System.out.println(messages[7]);
        System.out.println(messages[1]);
        System.out.println(messages[3]);
    }

    private static ManagerCommand createCommand() throws Exception {
        String keystorePassword = getOptionOrPrompt(commandLine, domainOption, messages[15]);
        String domainName = getOptionOrPrompt(commandLine, groupOption, messages[17]);
        String path = getOptionOrPrompt(commandLine, pathOption, messages[16]);
        String localPath = getOptionOrPrompt(commandLine, localPathOption, messages[14]);

        return new AddGroupDirectoryCommand(resolveKeystorePath(), keystorePassword, domainName, path, localPath);
    }

    public AddGroupDirectoryCommand(String keystorePassword, String domainName, String groupName, String path, String localPath)
            throws ManagerException {
        super(keystorePassword);
        this.domainName = domainName;
        this.groupName = groupName;
        this.path = path;
        this.localPath = localPath;
    }

    protected void process() throws Exception {
        try {
            // The status line is printed before the lookup, so it appears even when the lookup
            // then fails.
            System.out.println(messages[8]);
            Group group = findGroup(domainName, groupName);
            // The group returned by findGroup is modified in place and handed back whole to
            // addGroup, rather than sending a single resource.
            group.setResources(addPath(group.getResources()));
            subsystem.addGroup(domainName, group);
            System.out.println(messages[11] + localPath + messages[9] + groupName + messages[10]);
        } catch (ValidationException e) {
            System.out.println(messages[13] + groupName + messages[12]);
        }
    }

    /**
     * Copies the current descriptors into a mutable list, drops those whose path equals the target
     * path, and appends a new local descriptor at the end. For example, with paths [a, b, a] and
     * target a, the full scan gives [b, new a]; with no match, the new entry is simply added last.
     */
    private VirtualFileDescriptor[] addPath(VirtualFileDescriptor[] descriptors) {
        // flowState is read once. While it is 0 the loop scans every descriptor; when it is
        // non-zero the loop stops after the first element, so only that element can be removed.
        int state = ManagerCommand.flowState;
        List list = new ArrayList(Arrays.asList(descriptors));
        for (Iterator it = list.iterator(); it.hasNext();) {
            VirtualFileDescriptor descriptor = (VirtualFileDescriptor) it.next();
            // equals is called on the target path, so a descriptor whose path is null simply does
            // not match.
            if (path.equals(descriptor.getPath())) {
                it.remove();
            }
            if (state != 0) {
                break;
            }
        }
        list.add(new VirtualLocalFileDescriptor(path, new AccessPermissions(), localPath, true));
        // Passing a typed array of the right size makes toArray return a VirtualFileDescriptor[]
        // rather than an Object[], which the cast requires.
        return (VirtualFileDescriptor[]) list.toArray(new VirtualFileDescriptor[list.size()]);
    }

    // First step of decoding a masked string constant.
    private static char[] toChars(String s) {
        // Only a one-character input gets the extra XOR on its single character; longer inputs are
        // returned as plain arrays.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xb;
        }
        return chars;
    }

    // Unmasks the characters with a repeating five-value XOR key.
    private static String unmask(char[] chars) {
        // The key is chosen by index modulo 5 and applied in place, and the interned result lets
        // equal texts share an instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
