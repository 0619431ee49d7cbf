/*
 * Command-line tool that adds an FTP transport service to a domain alongside its existing
 * services. main parses the arguments into the static CommandLine, createCommand gathers domain,
 * host, port, directory and an optional extra value, and execute on the base class runs process.
 * process stops a running domain and writes back the existing services plus the new FTP
 * descriptor, together with the domain's current configurations. It then starts the domain again
 * if it had been running.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;
import com.elrorio.util.event.Event;

public class AddServiceFtpCommand extends ManagerCommand {

    private static final String[] messages = { unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")) };

    private static final PairOption domainOption = new PairOption(unmask(toChars("")), unmask(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption hostOption = new PairOption(unmask(toChars("")), unmask(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption portOption = new PairOption(unmask(toChars("")), unmask(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption directoryOption = new PairOption(unmask(toChars("")), unmask(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption extraOption = new PairOption(unmask(toChars("")), unmask(toChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption helpOption = new SingleOption(unmask(toChars("")), false, Integer.MAX_VALUE);
    private static final CommandLine commandLine = new CommandLine(new Option[] { domainOption, hostOption, portOption, directoryOption,
            extraOption, helpOption });

    private final String domainName;
    private final String host;
    private final int port;
    private final String directory;
    private final String extra;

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
            // Every failure ends as a prefixed message on standard output, and main returns
            // normally afterwards.
            System.out.println(messages[14] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(messages[4]);
        System.out.println();
        System.out.println(messages[5]);
        System.out.println();
        System.out.println(messages[3]);
        System.out.println(messages[1]);
        System.out.println(messages[2]);
        System.out.println(messages[0]);
        System.out.println(messages[6]);
        System.out.println(messages[7]);
    }

    private static ManagerCommand createCommand() throws Exception {
        String domainName = getOptionOrPrompt(commandLine, domainOption, messages[9]);
        String host = getOptionOrPrompt(commandLine, hostOption, messages[8]);
        // The port is read as a Long, with 21 passed as the default, and then narrowed with
        // intValue, so a value outside int range wraps instead of failing.
        int port = getLongOptionOrPrompt(commandLine, portOption, messages[10], new Long(21)).intValue();
        String directory = getOptionOrPrompt(commandLine, directoryOption, messages[11]);
        // The extra value is never prompted for; when its option is absent, an empty string is
        // used and later passed through resolveAlias.
        String extra = commandLine.isSet(extraOption) ? commandLine.getOptionValue(extraOption) : "";

        return new AddServiceFtpCommand(resolveKeystorePath(), domainName, host, port, directory, extra);
    }

    public AddServiceFtpCommand(String keystorePassword, String domainName, String host, int port, String directory, String extra)
            throws ManagerException {
        super(keystorePassword);
        this.domainName = domainName;
        this.host = host;
        this.port = port;
        this.directory = directory;
        this.extra = extra;
    }

    protected void process() throws Exception {
        // flowState is captured before any work. It is written back only at the end, when
        // Event.flowState is non-zero, as the captured value plus one.
        int state = ManagerCommand.flowState;
        System.out.println(messages[13]);
        DomainDescriptor descriptor = findDomain(domainName);
        // Running state is read before the update, so the domain is stopped and later restarted
        // only if it was running. If setTransportServices throws, the restart step is skipped and
        // the exception reaches main.
        boolean restart = isRunning(domainName);
        if (restart) {
            subsystem.stopDomain(domainName);
        }
        // The service list is rebuilt from the domain's current descriptors that match
        // serviceClasses, with the new FTP descriptor appended, and the current configurations are
        // passed back as they are.
        subsystem.setTransportServices(domainName, appendService(descriptor.findServiceDescriptors(serviceClasses), new FtpServiceDescriptor(
                host, port, directory, resolveAlias(extra))), descriptor.getConfigurations());

        if (restart) {
            subsystem.startDomain(domainName);
        }

        // The completion message is printed only after the optional restart has returned.
        System.out.println(messages[12]);
        if (Event.flowState != 0) {
            state++;
            ManagerCommand.flowState = state;
        }
    }

    // First step of decoding a masked string constant.
    private static char[] toChars(String s) {
        // A one-character input gets an extra XOR before unmask runs; longer inputs are left as
        // they are.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x37;
        }
        return chars;
    }

    // Unmasks the characters with a repeating five-value XOR key.
    private static String unmask(char[] chars) {
        // Each character is XORed in place with a key chosen by its index modulo 5, and the
        // interned string lets equal texts share one instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
