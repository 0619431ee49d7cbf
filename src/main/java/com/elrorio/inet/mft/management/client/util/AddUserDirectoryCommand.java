/*
 * Adds a local directory to the resource list of an existing account, as a command-line tool. main
 * loads the arguments into the shared static commandLine, prints usage and exits when help is set,
 * and otherwise has createCommand take each value from its option or from a prompt. process finds
 * the account, rebuilds its descriptor array through addPath, and stores the account again with
 * subsystem.addAccount. The static initializer must build every option before commandLine, because
 * the CommandLine constructor reads those fields.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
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

public class AddUserDirectoryCommand extends ManagerCommand
{
    private static final PairOption domainOption;
    private static final PairOption usernameOption;
    private static final PairOption commentOption;
    private static final PairOption pathOption;
    private static final SingleOption helpOption;
    private static final CommandLine commandLine;
    /**
     * The four target values are fixed at construction, so one instance always applies one
     * directory to one account.
     */
    private final String domain;
    private final String username;
    private final String path;
    private final String comment;
    /**
     * Filled once in the static initializer with 18 entries, indices 0 to 17, which are used by
     * position; printUsage prints them in a different order from the array.
     */
    private static final String[] messages;
    
    /**
     * Any exception from parsing, prompting or the command itself is caught here and printed, so
     * main returns normally after a failure; only the help path ends the JVM with status 1.
     */
    public static void main(final String[] arguments) {
        try {
            AddUserDirectoryCommand.commandLine.setArguments(arguments);
            if (AddUserDirectoryCommand.commandLine.isSet(AddUserDirectoryCommand.helpOption)) {
                printUsage();
                // Exiting here keeps createCommand from prompting for values after usage is
                // printed.
                System.exit(1);
            }
            createCommand().execute();
        }
        catch (final Exception ex) {
            // Only the exception message is shown, with no stack trace; a null message prints as
            // the text "null" through string concatenation.
            System.out.println(AddUserDirectoryCommand.messages[7] + ex.getMessage());
        }
    }
    
    private static void printUsage() {
        System.out.println(AddUserDirectoryCommand.messages[5]);
        System.out.println();
        System.out.println(AddUserDirectoryCommand.messages[1]);
        System.out.println();
        System.out.println(AddUserDirectoryCommand.messages[4]);
        System.out.println(AddUserDirectoryCommand.messages[6]);
        System.out.println(AddUserDirectoryCommand.messages[3]);
        System.out.println(AddUserDirectoryCommand.messages[0]);
        System.out.println(AddUserDirectoryCommand.messages[2]);
    }
    
    private static ManagerCommand createCommand() throws Exception {
        // Values are gathered in a fixed order (domain, username, path, comment), and the prompts
        // appear in that order for any option left unset.
        final String domain = getOptionOrPrompt(AddUserDirectoryCommand.commandLine, AddUserDirectoryCommand.domainOption, AddUserDirectoryCommand.messages[16]);
        final String username = getOptionOrPrompt(AddUserDirectoryCommand.commandLine, AddUserDirectoryCommand.usernameOption, AddUserDirectoryCommand.messages[17]);
        final String path = getOptionOrPrompt(AddUserDirectoryCommand.commandLine, AddUserDirectoryCommand.pathOption, AddUserDirectoryCommand.messages[15]);
        final String comment = getOptionOrPrompt(AddUserDirectoryCommand.commandLine, AddUserDirectoryCommand.commentOption, AddUserDirectoryCommand.messages[14]);
        // The keystore path is resolved only after all four values are known.
        return new AddUserDirectoryCommand(resolveKeystorePath(), domain, username, path, comment);
    }
    
    public AddUserDirectoryCommand(final String keystorePath, final String domain, final String username, final String path, final String comment) throws ManagerException {
        super(keystorePath);
        this.domain = domain;
        this.username = username;
        this.path = path;
        this.comment = comment;
    }
    
    /**
     * Only AccountLookupException from findAccount is handled here, with a message that names the
     * username; any other exception, such as one from addAccount, reaches main's handler.
     */
    protected void process() throws Exception {
        try {
            final Account account = findAccount(this.domain, this.username);
            System.out.println(AddUserDirectoryCommand.messages[13]);
            // The new array from addPath replaces the account's resources before the whole account
            // is sent back under the same domain.
            account.setResources(this.addPath(account.getResources()));
            this.subsystem.addAccount(this.domain, account);
            System.out.println(AddUserDirectoryCommand.messages[12] + this.comment + AddUserDirectoryCommand.messages[11] + this.username + AddUserDirectoryCommand.messages[8]);
        }
        catch (AccountLookupException ex) {
            System.out.println(AddUserDirectoryCommand.messages[10] + this.username + AddUserDirectoryCommand.messages[9]);
        }
    }
    
    // Replaces any existing descriptor for the same path with a new local one.
    private VirtualFileDescriptor[] addPath(final VirtualFileDescriptor[] currentDescriptors) {
        final int loopGuard = ManagerCommand.loopGuard;
        // The copy into an ArrayList is required, since the list from Arrays.asList is fixed-size
        // and iterator.remove would throw UnsupportedOperationException on it.
        final List list = new ArrayList(Arrays.asList(currentDescriptors));
        final Iterator iterator = list.iterator();
        while (true) {
            if (iterator.hasNext()) {
                final VirtualFileDescriptor descriptor = (VirtualFileDescriptor)iterator.next();
                // Matching is exact string equality, so "/data" and "/data/" count as different
                // paths. Example: descriptors [/a, /b] with path /b remove the old /b and give
                // [/a, new /b].
                if (this.path.equals(descriptor.getPath())) {
                    iterator.remove();
                }
                // Scanning goes on to the next descriptor only while ManagerCommand.loopGuard is
                // zero.
                if (loopGuard == 0) {
                    continue;
                }
            }
            // The new descriptor is always appended last with a fresh AccessPermissions, so the
            // permissions of a replaced descriptor for the same path are not kept.
            list.add(new VirtualLocalFileDescriptor(this.path, new AccessPermissions(), this.comment, true));
            return (VirtualFileDescriptor[])list.toArray(new VirtualFileDescriptor[list.size()]);
        }
    }
    
    static {
        messages = new String[] {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };
        domainOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
        usernameOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
        commentOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
        pathOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
        helpOption = new SingleOption(decodeString(decodeChars("")), false, Integer.MAX_VALUE);
        // Options are passed in this array order; the fields must already be set, which is why
        // this line is last.
        commandLine = new CommandLine(new Option[] { AddUserDirectoryCommand.domainOption, AddUserDirectoryCommand.usernameOption, AddUserDirectoryCommand.helpOption, AddUserDirectoryCommand.pathOption, AddUserDirectoryCommand.commentOption });
    }
    
    /**
     * For a one-character string the char is XORed with 0x7a here and again with 122 (also 0x7a)
     * at index 0 in decodeString, so the two steps cancel and the char is left as it was.
     */
    private static char[] decodeChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= 0x7a;
        }
        return charArray;
    }
    
    // Reverses the XOR obfuscation of string constants.
    private static String decodeString(final char[] array) {
        // Each char is XORed in place with a key picked by index mod 5, cycling 122, 22, 43, 59,
        // 122; for example index 7 gives 7 % 5 = 2 and key 43.
        final int length = array.length;
        for (int i = 0; i < length; ++i) {
            final int n = array[i];
            int n2 = 0;
            switch (i % 5) {
                case 0: {
                    n2 = 122;
                    break;
                }
                case 1: {
                    n2 = 22;
                    break;
                }
                case 2: {
                    n2 = 43;
                    break;
                }
                case 3: {
                    n2 = 59;
                    break;
                }
                default: {
                    n2 = 122;
                    break;
                }
            }
            array[i] = (char)(n ^ n2);
        }
        // intern returns the pooled instance, so equal decoded texts share one String object.
        return new String(array).intern();
    }
}
