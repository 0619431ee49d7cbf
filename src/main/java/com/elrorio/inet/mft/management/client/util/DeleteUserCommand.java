/*
 * Deletes a user account from a domain after checking that the domain lists its login, as a
 * command-line tool. main loads the arguments into the static commandLine, prints usage and exits
 * on help, and otherwise createCommand takes the domain and login from options or prompts and
 * builds the command with the resolved keystore path. process asks accountExists, which reads
 * subsystem.getAccounts, calls deleteAccount only for a found login, and prints a result line with
 * one of two suffixes.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class DeleteUserCommand extends ManagerCommand
{
    private static final PairOption domainOption;
    private static final PairOption loginOption;
    private static final SingleOption helpOption;
    private static final CommandLine commandLine;
    private final String domain;
    private final String login;
    /**
     * Thirteen entries, indices 0 to 12, set once in the static initializer and used by position.
     */
    private static final String[] messages;
    
    /**
     * Failures are printed with the messages[0] prefix and do not change the exit status; only
     * help exits with 1.
     */
    public static void main(final String[] arguments) {
        try {
            DeleteUserCommand.commandLine.setArguments(arguments);
            if (DeleteUserCommand.commandLine.isSet(DeleteUserCommand.helpOption)) {
                printUsage();
                System.exit(1);
            }
            createCommand().execute();
        }
        catch (Exception ex) {
            System.out.println(DeleteUserCommand.messages[0] + ex.getMessage());
        }
    }
    
    private static void printUsage() {
        System.out.println(DeleteUserCommand.messages[1]);
        System.out.println();
        System.out.println(DeleteUserCommand.messages[5]);
        System.out.println();
        System.out.println(DeleteUserCommand.messages[2]);
        System.out.println(DeleteUserCommand.messages[3]);
        System.out.println(DeleteUserCommand.messages[6]);
        System.out.println(DeleteUserCommand.messages[4]);
    }
    
    private static ManagerCommand createCommand() throws Exception {
        String domain = getOptionOrPrompt(DeleteUserCommand.commandLine, DeleteUserCommand.domainOption, DeleteUserCommand.messages[12]);
        // The login is asked for after the domain, and the keystore path is resolved after both.
        String login = getOptionOrPrompt(DeleteUserCommand.commandLine, DeleteUserCommand.loginOption, DeleteUserCommand.messages[11]);
        return new DeleteUserCommand(resolveKeystorePath(), domain, login);
    }
    
    public DeleteUserCommand(final String keystorePath, final String domain, final String login) throws ManagerException {
        super(keystorePath);
        this.domain = domain;
        this.login = login;
    }
    
    /**
     * With loopGuard zero, a found login gets the success suffix messages[10] and returns, and a
     * missing one falls through to the messages[8] suffix, so one result line is printed.
     */
    protected void process() throws Exception {
        System.out.println(DeleteUserCommand.messages[7]);
        if (this.accountExists()) {
            this.subsystem.deleteAccount(this.domain, this.login);
            System.out.println(DeleteUserCommand.messages[9] + this.login + DeleteUserCommand.messages[10]);
            if (ManagerCommand.loopGuard == 0) {
                return;
            }
        }
        System.out.println(DeleteUserCommand.messages[9] + this.login + DeleteUserCommand.messages[8]);
    }
    
    /**
     * A linear scan comparing each account's login with case-sensitive equals. Example: logins
     * [alice, bob] and login bob match at index 1 and return true; an empty array returns false.
     */
    private boolean accountExists() throws ManagerException {
        final int loopGuard = ManagerCommand.loopGuard;
        final Account[] accounts = this.subsystem.getAccounts(this.domain);
        for (int index = 0; index < accounts.length; ++index) {
            if (accounts[index].getLogin().equals(this.login)) {
                return true;
            }
            // The scan moves past the first account only while loopGuard is zero.
            if (loopGuard != 0) {
                break;
            }
        }
        return false;
    }
    
    static {
        messages = new String[] {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };
        domainOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
        loginOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
        helpOption = new SingleOption(decodeString(decodeChars("")), false, Integer.MAX_VALUE);
        // Built last because it reads the option fields set just above.
        commandLine = new CommandLine(new Option[] { DeleteUserCommand.domainOption, DeleteUserCommand.loginOption, DeleteUserCommand.helpOption });
    }
    
    /**
     * A single char is XORed with 'P' (80) here and then with key 64 at index 0, a net XOR of 80 ^
     * 64 = 16.
     */
    private static char[] decodeChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= 'P';
        }
        return charArray;
    }
    
    // Reverses the XOR obfuscation of string constants.
    private static String decodeString(final char[] array) {
        // The key cycles 64, 117, 85, 125, 80 by index mod 5, and the array is changed in place
        // before it is interned.
        final int length = array.length;
        for (int i = 0; i < length; ++i) {
            final int n = array[i];
            int n2 = 0;
            switch (i % 5) {
                case 0: {
                    n2 = 64;
                    break;
                }
                case 1: {
                    n2 = 117;
                    break;
                }
                case 2: {
                    n2 = 85;
                    break;
                }
                case 3: {
                    n2 = 125;
                    break;
                }
                default: {
                    n2 = 80;
                    break;
                }
            }
            array[i] = (char)(n ^ n2);
        }
        return new String(array).intern();
    }
}
