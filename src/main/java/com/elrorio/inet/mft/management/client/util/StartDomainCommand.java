/*
 * Command-line tool that starts one named domain through the management subsystem. main loads the
 * arguments into the static commandLine, prints usage and exits when help is set, and otherwise
 * createCommand gets the domain name through getOptionOrPrompt and builds an instance with the
 * resolved keystore path. execute() then reaches process, which prints a line before and after
 * subsystem.startDomain.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class StartDomainCommand extends ManagerCommand {

    private static final PairOption domainOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption helpOption = new SingleOption(decodeString(decodeChars("")), false, Integer.MAX_VALUE);
    /**
     * Static and shared by main and createCommand, so setArguments has to run before the domain
     * option is read.
     */
    private static final CommandLine commandLine = new CommandLine(new Option[]{domainOption, helpOption});

    public static void main(String[] args) {

        try {
            commandLine.setArguments(args);
            // Help is handled before createCommand, so no domain is read; the JVM exits with
            // status 1 after the usage text.
            if (commandLine.isSet(helpOption)) {
                printUsage();
                System.exit(1);
            }
            ManagerCommand command = createCommand();
            command.execute();
        } catch (Exception e) {
            // Any failure, whether in parsing, building the command or starting the domain, is
            // printed after the messages[8] prefix and not rethrown.
            System.out.println(messages[8] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(messages[6]);
        System.out.println();
        System.out.println(messages[4]);
        System.out.println();
        System.out.println(messages[7]);
        System.out.println(messages[5]);
    }

    private static ManagerCommand createCommand() throws Exception {
        String domainName = getOptionOrPrompt(commandLine, domainOption, messages[0]);
        return new StartDomainCommand(resolveKeystorePath(), domainName);
    }

    private final String domainName;

    public StartDomainCommand(String keystorePath, String domainName) throws ManagerException {
        super(keystorePath);
        this.domainName = domainName;
    }

    protected void process() throws Exception {
        // The second line is printed only if startDomain returns without throwing; otherwise the
        // exception goes on to main's handler.
        System.out.println(messages[3] + domainName + messages[2]);
        subsystem.startDomain(domainName);
        System.out.println(messages[3] + domainName + messages[1]);
    }

    // XOR-decodes an obfuscated string with a five-key cycle
    private static String decodeString(char[] cArray) {
        // Each character is XORed in place with a key chosen by its index mod 5, and the result is
        // interned.
        int n = (cArray = cArray).length;
        int n2 = 0;
        while (n > n2) {
            cArray[n2] ^= (n2 % 5 == 0 ? 67 : (n2 % 5 == 1 ? 91 : (n2 % 5 == 2 ? 15 : (n2 % 5 == 3 ? 12 : 82))));
            ++n2;
        }

        return new String(cArray).intern();
    }

    /**
     * Only a one-character input gets an extra XOR before decodeString; other inputs are returned
     * as split.
     */
    private static char[] decodeChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length == 1) {
            int n = 0;
            cArray[n] = (char) (cArray[n] ^ 82);
        }

        return cArray;
    }

    /**
     * Read only at run time by main, printUsage and process, after static initialization is done;
     * callers pick entries by position.
     */
    private static final String[] messages = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars(""))};
}
