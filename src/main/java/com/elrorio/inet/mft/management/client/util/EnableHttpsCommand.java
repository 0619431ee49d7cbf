/*
 * Enables HTTPS on the managed server from the command line. main parses the arguments into the
 * shared static CommandLine, then createCommand gathers address, port and key alias into a new
 * command, and execute runs process. process does a read-modify-write: it fetches the current web
 * configuration, changes only the HTTPS fields, and sends the whole configuration back.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.SetWebConfigRequest;
import com.elrorio.inet.mft.management.WebConfigurationRequest;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;
import com.elrorio.util.event.CommonEventContext;

/**
 * Enable HTTPS Command used to enable HTTPS.and specify HTTPS address and port
 */ 
public class EnableHttpsCommand extends ManagerCommand {

    /**
     * Text table read only by index: 0 and 1 are passed when the address and port are obtained, 2
     * and 3 bracket process, 4 to 9 make up the usage text, and 10 prefixes any error message in
     * main.
     */
    private static final String[] messages = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    /**
     * Static option definitions shared by main and createCommand; commandLine keeps the state
     * parsed by setArguments, so it must be set before any isSet or getOptionValue call.
     */
    private static final PairOption addressOption;
    private static final PairOption portOption;
    private static final PairOption keyAliasOption;
    private static final SingleOption helpOption;
    private static final CommandLine commandLine;

    static {
        addressOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
        portOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
        keyAliasOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
        helpOption = new SingleOption(decodeString(decodeChars("")), false, Integer.MAX_VALUE);
        commandLine = new CommandLine(new Option[] { addressOption, keyAliasOption, portOption, helpOption });
    }

    private final String httpsAddress;
    private final int httpsPort;
    private final String keyAlias;

    /**
     * After help output the JVM exits with status 1 before any command is built. Any Exception
     * from parsing, building or executing is reduced to one printed line of messages[10] plus its
     * message and is not rethrown.
     */
    public static void main(final String[] args) {
        try {
            commandLine.setArguments(args);
            if (commandLine.isSet(helpOption)) {
                printUsage();
                System.exit(1);
            }
            createCommand().execute();
        } catch (final Exception e) {
            System.out.println(messages[10] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(messages[8]);
        System.out.println();
        System.out.println(messages[5]);
        System.out.println();
        System.out.println(messages[4]);
        System.out.println(messages[6]);
        System.out.println(messages[9]);
        System.out.println(messages[7]);
    }

    private static ManagerCommand createCommand() throws Exception {
        final String httpsAddressLocal = getOptionOrPrompt(commandLine, addressOption, messages[0]);
        // The port is read as a Long with a default of 443 and narrowed by intValue, so a value
        // above Integer.MAX_VALUE wraps: for example, 4294967739 becomes 443.
        final int httpsPortLocal = getLongOptionOrPrompt(commandLine, portOption, messages[1], new Long(443)).intValue();
        // An absent key alias becomes the empty string rather than null. That value still goes
        // through resolveAlias in process.
        final String keyAliasLocal = commandLine.isSet(keyAliasOption) ? commandLine.getOptionValue(keyAliasOption) : ""; // $NON-NLS-1$

        return new EnableHttpsCommand(resolveKeystorePath(), httpsAddressLocal, httpsPortLocal, keyAliasLocal);
    }

    public EnableHttpsCommand(String keystorePath, final String httpsAddress, final int httpsPort, final String keyAlias)
            throws ManagerException {
        super(keystorePath);
        this.httpsAddress = httpsAddress;
        this.httpsPort = httpsPort;
        this.keyAlias = keyAlias;
    }

    /**
     * The get request must run before getConfiguration is read. Settings other than the four HTTPS
     * ones are sent back as fetched, together with the data and additional data from the same get
     * request.
     */
    protected void process() throws Exception {
        System.out.println(messages[2]);

        final CommonEventContext context = subsystem.getContext();
        final WebConfigurationRequest getRequest = new WebConfigurationRequest(context);
        subsystem.executeRequest(getRequest);

        final WebConfiguration configuration = getRequest.getConfiguration();
        configuration.setHttpsAddress(httpsAddress);
        configuration.setHttpsPort(httpsPort);
        configuration.setHttpsEnabled(true);
        configuration.setKeyAlias(resolveAlias(keyAlias));
        final SetWebConfigRequest setRequest = new SetWebConfigRequest(context, configuration, getRequest.getData(),
                getRequest.getAdditionalData());
        subsystem.executeRequest(setRequest);

        System.out.println(messages[3]);
    }

    /**
     * Only a one-character input is changed here, by XOR with 0x76; longer input is returned as
     * its char array unchanged.
     */
    private static char[] decodeChars(final String string) {
        final char ch[] = string.toCharArray();
        if (ch.length == 1) {
            ch[0] ^= 0x76;
        }
        return ch;
    }

    /**
     * XORs each char with a key chosen by position modulo 5 (0x18, 0x2c, 0x49, 0x65, 0x76),
     * changing the passed array in place, and returns the interned result. For a one-character
     * input, index 0 has already been XORed with 0x76, so the net key is 0x6e.
     */
    private static String decodeString(final char[] string) {
        for (int i = 0, max = string.length; i < max; i++) {
            string[i] = (char) (string[i] ^ (i % 5 == 0 ? 0x18 : i % 5 == 1 ? 0x2c : i % 5 == 2 ? 0x49 : i % 5 == 3 ? 0x65
                    : 0x76));
        }
        return new String(string).intern();
    }
}
