/*
 * Command-line tool that adds an HTTP transport service to a domain. main parses the arguments
 * into the static CommandLine, createCommand prompts only for the domain and reads two flags, and
 * execute on the base class runs process. process follows the same stop, update and restart
 * sequence as the FTP command.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddServiceHttpCommand extends ManagerCommand {

    private static final String[] messages = { unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")) };

    private static final PairOption domainOption = new PairOption(unmask(toChars("")), unmask(toChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption enabledOption = new SingleOption(unmask(toChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption secureOption = new SingleOption(unmask(toChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption helpOption = new SingleOption(unmask(toChars("")), false, Integer.MAX_VALUE);
    private static final CommandLine commandLine = new CommandLine(new Option[] { domainOption, enabledOption, secureOption, helpOption });

    /**
     * Unlike the other commands, these fields are not final, though only the constructor assigns
     * them.
     */
    private String domainName;
    private boolean enabled;
    private boolean secure;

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
            System.out.println(messages[7] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(messages[2]);
        System.out.println();
        System.out.println(messages[5]);
        System.out.println();
        System.out.println(messages[1]);
        System.out.println(messages[4]);
        System.out.println(messages[0]);
        System.out.println(messages[3]);
    }

    private static ManagerCommand createCommand() throws Exception {
        String domainName = getOptionOrPrompt(commandLine, domainOption, messages[6]);
        // Both flags are presence checks with no prompt; an absent flag means false, so a bare
        // invocation adds a service with both values false.
        boolean enabled = commandLine.isSet(enabledOption);
        boolean secure = commandLine.isSet(secureOption);

        return new AddServiceHttpCommand(resolveKeystorePath(), domainName, enabled, secure);
    }

    public AddServiceHttpCommand(String keystorePassword, String domainName, boolean enabled, boolean secure) throws ManagerException {
        super(keystorePassword);

        this.domainName = domainName;
        this.enabled = enabled;
        this.secure = secure;
    }

    protected void process() throws Exception {
        System.out.println(messages[9]);
        DomainDescriptor descriptor = findDomain(domainName);
        // The domain is stopped only if it was running, and restarted under the same condition; an
        // exception from the update skips the restart and reaches main.
        boolean restart = isRunning(domainName);
        if (restart) {
            subsystem.stopDomain(domainName);
        }
        // The new HTTP descriptor is appended to the domain's current descriptors that match
        // serviceClasses, and the existing configurations are passed back unchanged.
        subsystem.setTransportServices(domainName, appendService(descriptor.findServiceDescriptors(serviceClasses), new HttpServiceDescriptor(
                enabled, secure)), descriptor.getConfigurations());

        if (restart) {
            subsystem.startDomain(domainName);
        }

        System.out.println(messages[8]);
    }

    // First step of decoding a masked string constant.
    private static char[] toChars(String s) {
        // Only a one-character input gets the extra XOR before the per-position key is applied.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x39;
        }
        return chars;
    }

    // Unmasks the characters with a repeating five-value XOR key.
    private static String unmask(char[] chars) {
        // The key cycles with the index modulo 5; the array is overwritten in place and the
        // interned result is returned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
