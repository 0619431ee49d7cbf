/*
 * Imports user accounts from a text file into a domain, one account per line. main parses options
 * and builds the command, and process reads the file. Each line goes through restoreAccount, which
 * splits it, checks the password against the domain's password rules and builds an Account;
 * addAccount then stores that account. A ManagerFailureException on a line either stops the import
 * or, with the ignore-errors option, is printed and skipped. The password rules come from the
 * domain descriptor, looked up again for every line, with the password service class cached in a
 * static field after first use.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor$BadPasswordException;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Import users command used to import a list of user accounts from a file
 * into the user repository for a given domain.
 */ 
public class ImportUsersCommand extends ManagerCommand {

    private static final PairOption domainOption;
    private static final PairOption fileOption;
    private static final SingleOption helpOption;
    private static final SingleOption ignoreErrorsOption;
    private static final CommandLine commandLine;
    /**
     * Passed as both quote arguments of splitQuoted, so one character both opens and closes a
     * quoted field.
     */
    private static final char QUOTE_CHAR = '"';
    private static final String EMPTY_STRING = ""; // $NON-NLS-1$ 

    private final String domainName;
    private final String filePath;
    private final String delimiter;
    private final char quoteChar;
    private final boolean ignoreErrors;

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
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    static {
        domainOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
        fileOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
        helpOption = new SingleOption(decodeString(decodeChars("")), false, Integer.MAX_VALUE);
        ignoreErrorsOption = new SingleOption(decodeString(decodeChars("")), false, Integer.MAX_VALUE);
        commandLine = new CommandLine(new Option[] { domainOption, fileOption, helpOption, ignoreErrorsOption });
    }

    /**
     * Help output exits with status 1 before any command is built. Any other Exception ends in one
     * printed line: messages[6] followed by its message.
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
            System.out.println(messages[6] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(messages[13]);
        System.out.println();
        System.out.println(messages[14]);
        System.out.println();
        System.out.println(messages[12]);
        System.out.println(messages[17]);
        System.out.println(messages[15]);
        System.out.println(messages[16]);
    }

    /**
     * The delimiter and quote character are fixed constants, not options. Only the domain, the
     * file path and the ignore-errors flag come from the command line.
     */
    private static ManagerCommand createCommand() throws Exception {
        final String domain = getOptionOrPrompt(commandLine, domainOption, messages[0]);
        final String filePathLocal = getOptionOrPrompt(commandLine, fileOption, messages[1]);
        final String delimiterLocal = EMPTY_STRING;
        final char quoteCharLocal = QUOTE_CHAR;
        final boolean ignoreErrorsLocal = commandLine.isSet(ignoreErrorsOption);

        return new ImportUsersCommand(resolveKeystorePath(), domain, filePathLocal, delimiterLocal, quoteCharLocal,
                ignoreErrorsLocal);
    }

    /**
     * Construct a new import users command.
     * 
     * @param domain Domain
     * @param path File path
     * @param delimiter Delimiter
     * @param quoteChar Quote character
     * @param ignoreErrors true to ignore errors as they're encountered
     * @throws ManagerException
     */
    private ImportUsersCommand(final String keystorePath, final String domain, final String path,
            final String delimiter, final char quoteChar, final boolean ignoreErrors) throws Exception {
        super(keystorePath);
        this.domainName = domain;
        this.filePath = path;
        this.delimiter = delimiter;
        this.quoteChar = quoteChar;
        this.ignoreErrors = ignoreErrors;
    }

    /**
     * The file is read with the platform default charset through FileReader. The reader is closed
     * in the finally block on success, on a rethrown line error, and on any other exception.
     */
    protected void process() throws Exception {
        System.out.println(messages[9]);
        BufferedReader r = null;
        try {
            r = new BufferedReader(new FileReader(this.filePath));
            String line;
            // Lines are processed in file order and each is added as soon as it parses, so an
            // error that stops the import leaves the earlier accounts already added.
            while ((line = r.readLine()) != null) {
                try {
                    final Account account = restoreAccount(line);
                    subsystem.addAccount(this.domainName, account);
                    System.out.println(messages[8] + account.getLogin() + messages[10]);
                } catch (final ManagerFailureException improperAccountFormat) {
                    processError(line, improperAccountFormat);
                }
            }
            System.out.println(messages[7]);
        } finally {
            IOTools.close(r);
        }
    }

    /**
     * With ignoreErrors set, the offending line is printed after messages[11] and the loop
     * continues. Otherwise the same exception is rethrown out of process.
     */
    private void processError(final String line, final ManagerFailureException managerFailureException) throws Exception {
        if (this.ignoreErrors) {
            System.out.println(messages[11] + line);
        } else {
            throw managerFailureException;
        }
    }

    /**
     * Every Exception raised while parsing, including the one thrown for too few fields, a
     * password rule failure, an unknown domain or a findGroup failure, is wrapped into
     * ManagerFailureException. That makes all of them skippable with ignore-errors.
     */
    private Account restoreAccount(final String accountInfo) throws Exception {
        try {
            final String[] fields = StringTools.splitQuoted(accountInfo, this.delimiter, this.quoteChar, this.quoteChar,
                    true);
            // A line needs at least four fields. For example, a line that splits into three fields
            // is rejected with messages[2], while four fields give an account with no email
            // address and no group.
            if (fields.length < 4) {
                throw new ManagerFailureException(messages[2]);
            }
            // The third field is used untrimmed, so surrounding spaces become part of the password
            // and count toward the rule checks.
            final char[] password = fields[2].toCharArray();
            verifyPassword(password);

            // Fields 0, 1 and 3 are trimmed. Field 3 becomes the third argument of the account's
            // single VirtualLocalFileDescriptor, which is built with a default AccessPermissions.
            final Account account = new Account(fields[0].trim(), fields[1].trim(), password,
                    new VirtualFileDescriptor[] { new VirtualLocalFileDescriptor(EMPTY_STRING, new AccessPermissions(),
                            fields[3].trim(), true) }, null);
            account.setEmailFileTransferAllowed(true);
            account.setPasswordChangingAllowed(true);
            // The optional fifth field is stored untrimmed; when it is absent the email address is
            // set to null.
            account.setEmailAddress(fields.length > 4 ? fields[4] : null);
            // A sixth field is used only if it is non-empty. findGroup runs before setGroupName,
            // so a failing lookup rejects the line before the group is assigned.
            if (fields.length > 5 && (fields[5].length() > 0)) {
                findGroup(this.domainName, fields[5]);
                account.setGroupName(fields[5]);
            }

            return account;
        } catch (final Exception x) {
            throw new ManagerFailureException(x);
        }
    }

    /**
     * The five checks run in this order, and the first failing one throws BadPasswordException, so
     * later rules are not reported.
     */
    private void verifyPassword(final char[] password) throws ManagerException,
            PasswordServiceDescriptor$BadPasswordException {
        final PasswordServiceDescriptor d = getPasswordServiceDescriptor();
        d.assertLengthValid(password);
        d.assertUppercaseIncluded(password);
        d.assertLowercaseIncluded(password);
        d.assertNumericIncluded(password);
        d.assertNonAlphaNumericIncluded(password);
    }

    /**
     * Called once per imported line, so every line triggers a fresh getAllDomains call through
     * findCurrentDomainDescriptor.
     */
    private PasswordServiceDescriptor getPasswordServiceDescriptor() throws ManagerException {
        final DomainDescriptor domainDes = findCurrentDomainDescriptor();
        // The class named by messages[5] is loaded on first use and cached in the static
        // passwordServiceClass for later calls.
        final PasswordServiceDescriptor descriptor = (PasswordServiceDescriptor) domainDes
                .findServiceDescriptor(passwordServiceClass == null ? (passwordServiceClass = classForName(messages[5]))
                        : passwordServiceClass);
        // A domain without a matching service descriptor falls back to a default-constructed
        // PasswordServiceDescriptor.
        return descriptor != null ? descriptor : new PasswordServiceDescriptor();
    }

    /**
     * Linear search by exact, case-sensitive name. A missing domain throws ManagerException, which
     * restoreAccount wraps, so with ignore-errors every line of the file is skipped.
     */
    private DomainDescriptor findCurrentDomainDescriptor() throws ManagerException {
        final DomainDescriptor[] domainDescs = subsystem.getAllDomains();
        for (int i = 0; i < domainDescs.length; i++) {
            if (domainName.equals(domainDescs[i].getName()))
                return domainDescs[i];
        }
        throw new ManagerException(messages[4] + this.domainName + messages[3]);
    }

    static Class passwordServiceClass;

    /**
     * ClassNotFoundException becomes a NoClassDefFoundError carrying it as cause. Being an Error,
     * it passes through the catch (Exception) blocks in restoreAccount and main.
     */
    static Class classForName(final String className) {
        try {
            return Class.forName(className);
        } catch (final ClassNotFoundException x) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
        }
    }

    /**
     * Changes only a one-character input, by XOR with 0x38; longer input is returned as its char
     * array unchanged.
     */
    private static char[] decodeChars(final String string) {
        final char ch[] = string.toCharArray();
        if (ch.length == 1) {
            ch[0] ^= 0x38;
        }
        return ch;
    }

    /**
     * XORs each char in place with a key cycling by position modulo 5 (0x66, 0x65, 0x08, 0x1b,
     * 0x38) and returns the interned result.
     */
    private static String decodeString(final char[] string) {
        for (int i = 0, max = string.length; i < max; i++) {
            string[i] = (char) (string[i] ^ (i % 5 == 0 ? 0x66 : i % 5 == 1 ? 0x65 : i % 5 == 2 ? 0x8 : i % 5 == 3 ? 0x1b
                    : 0x38));
        }
        return new String(string).intern();
    }

}
