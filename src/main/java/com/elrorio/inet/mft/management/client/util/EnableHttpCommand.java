package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.WebConfigurationRequest;
import com.elrorio.inet.mft.management.SetWebConfigRequest;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;
import com.elrorio.util.event.CommonEventContext;

public class EnableHttpCommand extends ManagerCommand
{
    private static final PairOption hostOption;
    private static final PairOption portOption;
    private static final SingleOption helpOption;
    private static final CommandLine commandLine;
    private final String host;
    private final int port;
    private static final String[] messages;
    
    public static void main(final String[] arguments) {
        try {
            EnableHttpCommand.commandLine.setArguments(arguments);
            if (EnableHttpCommand.commandLine.isSet(EnableHttpCommand.helpOption)) {
                printUsage();
                System.exit(1);
            }
            createCommand().execute();
        }
        catch (Exception ex) {
            System.out.println(EnableHttpCommand.messages[9] + ex.getMessage());
        }
    }
    
    private static void printUsage() {
        System.out.println(EnableHttpCommand.messages[5]);
        System.out.println();
        System.out.println(EnableHttpCommand.messages[4]);
        System.out.println();
        System.out.println(EnableHttpCommand.messages[2]);
        System.out.println(EnableHttpCommand.messages[6]);
        System.out.println(EnableHttpCommand.messages[3]);
    }
    
    private static ManagerCommand createCommand() throws Exception {
        final String host = getOptionOrPrompt(EnableHttpCommand.commandLine, EnableHttpCommand.hostOption, EnableHttpCommand.messages[1]);
        final int port = getLongOptionOrPrompt(EnableHttpCommand.commandLine, EnableHttpCommand.portOption, EnableHttpCommand.messages[0], new Long(80L)).intValue();
        return new EnableHttpCommand(resolveKeystorePath(), host, port);
    }
    
    public EnableHttpCommand(final String keystorePath, final String host, final int port) throws ManagerException {
        super(keystorePath);
        this.host = host;
        this.port = port;
    }
    
    protected void process() throws Exception {
        System.out.println(EnableHttpCommand.messages[7]);
        final CommonEventContext context = this.subsystem.getContext();
        final WebConfigurationRequest request = new WebConfigurationRequest(context);
        this.subsystem.executeRequest(request);
        final WebConfiguration configuration = request.getConfiguration();
        configuration.setHttpAddress(this.host);
        configuration.setHttpPort(this.port);
        configuration.setHttpEnabled(true);
        final SetWebConfigRequest setRequest = new SetWebConfigRequest(context, configuration, request.getData(), request.getAdditionalData());
        this.subsystem.executeRequest(setRequest);
        System.out.println(EnableHttpCommand.messages[8]);
    }
    
    static {
        messages = new String[] {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };
        hostOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
        portOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
        helpOption = new SingleOption(decodeString(decodeChars("")), false, Integer.MAX_VALUE);
        commandLine = new CommandLine(new Option[] { EnableHttpCommand.hostOption, EnableHttpCommand.portOption, EnableHttpCommand.helpOption });
    }
    
    private static char[] decodeChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= '\u0003';
        }
        return charArray;
    }
    
    // Reverses the XOR obfuscation of string constants.
    private static String decodeString(final char[] array) {
        final int length = array.length;
        for (int i = 0; i < length; ++i) {
            final int n = array[i];
            int n2 = 0;
            switch (i % 5) {
                case 0: {
                    n2 = 97;
                    break;
                }
                case 1: {
                    n2 = 82;
                    break;
                }
                case 2: {
                    n2 = 15;
                    break;
                }
                case 3: {
                    n2 = 90;
                    break;
                }
                default: {
                    n2 = 3;
                    break;
                }
            }
            array[i] = (char)(n ^ n2);
        }
        return new String(array).intern();
    }
}
