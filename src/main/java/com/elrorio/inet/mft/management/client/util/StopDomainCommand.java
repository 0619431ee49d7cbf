/*
 * Command-line tool that stops one named domain through the management subsystem. main fills the
 * static commandLine, prints usage and exits on help, and otherwise createCommand gets the domain
 * name through getOptionOrPrompt and pairs it with the resolved keystore path. The instance runs
 * through execute(), whose process step wraps subsystem.stopDomain between two printed lines built
 * from messages[6] and the domain name.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class StopDomainCommand extends ManagerCommand {

    private static final PairOption domainOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption helpOption = new SingleOption(decodeString(decodeChars("")), false, Integer.MAX_VALUE);
    /**
     * Shared static parser, so setArguments must come before the domain option is read in
     * createCommand.
     */
    private static final CommandLine commandLine = new CommandLine(new Option[]{domainOption, helpOption
    });

    public static void main(String[] args) {

        try {
            commandLine.setArguments(args);
            // Usage is printed before anything else is read, and the JVM exits with status 1
            // afterwards.
            if (commandLine.isSet(helpOption)) {
                printUsage();
                System.exit(1);
            }
            ManagerCommand command = createCommand();
            command.execute();
        } catch (Exception e) {
            // Every exception, from argument parsing through stopping the domain, ends here with
            // the messages[0] prefix and is not rethrown.
            System.out.println(messages[0] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(messages[1]);
        System.out.println();
        System.out.println(messages[2]);
        System.out.println();
        System.out.println(messages[4]);
        System.out.println(messages[3]);
    }

    private static ManagerCommand createCommand() throws Exception {
        String domainName = getOptionOrPrompt(commandLine, domainOption, messages[5]);
        return new StopDomainCommand(resolveKeystorePath(), domainName);
    }

    private final String domainName;

    public StopDomainCommand(String keystorePath, String domainName) throws ManagerException {
        super(keystorePath);
        this.domainName = domainName;
    }

    protected void process() throws Exception {
        // messages[8] ends the line printed before the stop; messages[7] is printed only when
        // stopDomain returns normally.
        System.out.println(messages[6] + domainName + messages[8]);
        subsystem.stopDomain(domainName);
        System.out.println(messages[6] + domainName + messages[7]);
    }

    // XOR-decodes an obfuscated string with a five-key cycle
    private static String decodeString(char[] cArray) {
        // Rewrites the given array in place, XOR by index mod 5, and interns the decoded string.
        int n = (cArray = cArray).length;
        int n2 = 0;
        while (n > n2) {
            cArray[n2] ^= (n2 % 5 == 0 ? 36 : (n2 % 5 == 1 ? 82 : (n2 % 5 == 2 ? 11 : (n2 % 5 == 3 ? 106 : 22))));
            ++n2;
        }

        return new String(cArray).intern();
    }

    /**
     * A single-character input gets one extra XOR before decodeString; longer inputs are left as
     * split.
     */
    private static char[] decodeChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length == 1) {
            int n = 0;
            cArray[n] = (char) (cArray[n] ^ 22);
        }

        return cArray;
    }

    /**
     * Used only after class initialization, by main, printUsage and process, each selecting its
     * text by index.
     */
    private static final String[] messages = new String[]{decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
}
