/*
 * Command-line tool that sets upload, download or combined transfer quotas on one account in a
 * domain. main loads the arguments into the shared static commandLine, and createCommand reads the
 * domain, user and quota values through inherited helpers, turning megabytes and days into a
 * Quota's bytes and milliseconds. The built instance runs through execute(), where process looks
 * up the account, rewrites its quotas and stores it back with subsystem.addAccount. A transfers
 * quota and separate upload/download quotas are never left set together on the account.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class SetUserQuotaCommand extends ManagerCommand {

    private static final PairOption domainOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption helpOption = new SingleOption(decodeString(decodeChars("")), false, Integer.MAX_VALUE);
    private static final PairOption uploadsQuotaOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
    private static final PairOption uploadsTimeOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
    private static final PairOption downloadsQuotaOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
    private static final PairOption downloadsTimeOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
    private static final PairOption transfersQuotaOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
    private static final PairOption transfersTimeOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
    private static final PairOption userOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
    /**
     * Static and shared by main, createCommand and quotaSet, so setArguments must run before any
     * of them reads an option.
     */
    private static final CommandLine commandLine = new CommandLine(new Option[]{domainOption, userOption, helpOption,
            uploadsQuotaOption, uploadsTimeOption,
            downloadsQuotaOption, downloadsTimeOption,
            transfersQuotaOption, transfersTimeOption});

    /**
     * 1024 × 1024 = 1,048,576 bytes per megabyte; a quota given in megabytes is multiplied by
     * this.
     */
    private static final int BYTES_PER_MB = 1024 * 1024;

    /**
     * Number of days passed as the default when a time limit is read for a quota that is present.
     */
    private static final Long defaultTimeLimit = new Long(10);

    /**
     * 86,400 × 1000 = 86,400,000 ms; time limits given in days are multiplied by this to get a
     * long millisecond value.
     */
    private static final long MILLIS_PER_DAY = 86400L * 1000L;

    public static void main(String[] args) {

        try {
            commandLine.setArguments(args);
            // The help check comes before createCommand, so no option is read and no value is
            // asked for; usage is printed and the JVM exits with status 1.
            if (commandLine.isSet(helpOption)) {
                printUsage();
                System.exit(1);
            }
            ManagerCommand command = createCommand();
            command.execute();
        } catch (Exception e) {
            // Any failure, including a NumberFormatException from parsing a quota option or an
            // error from execute, is printed after the messages[8] prefix and not rethrown.
            System.out.println(messages[8] + e.getMessage());
        }
    }

    /**
     * Prints fixed usage lines in a set order that does not follow the array indexes; the empty
     * println calls separate the sections.
     */
    private static void printUsage() {
        System.out.println(messages[21]);
        System.out.println();
        System.out.println(messages[15]);
        System.out.println();
        System.out.println(messages[13]);
        System.out.println(messages[23]);
        System.out.println(messages[22]);
        System.out.println(messages[20]);
        System.out.println(messages[17]);
        System.out.println(messages[14]);
        System.out.println(messages[16]);
        System.out.println(messages[18]);
        System.out.println(messages[19]);
    }

    private static ManagerCommand createCommand() throws Exception {

        String domain = getOptionOrPrompt(commandLine, domainOption, messages[6]);
        String username = getOptionOrPrompt(commandLine, userOption, messages[2]);
        // If no quota option was given, the uploads quota comes from getLongOptionOrPrompt with a
        // null default. If any quota option was given, only the command line is used, and an
        // absent uploads option leaves this null.
        Long uploadsQuota = (!quotaSet() ? getLongOptionOrPrompt(commandLine, uploadsQuotaOption, messages[5], (Long) null) :
                (commandLine.isSet(uploadsQuotaOption) ? new Long(commandLine.getOptionValue(uploadsQuotaOption)) : null));
        // A time limit is read only for a quota that is present, with defaultTimeLimit as the
        // fallback; otherwise it stays null.
        Long uploadsTime = (uploadsQuota != null ? getLongOptionOrPrompt(commandLine, uploadsTimeOption, messages[0], defaultTimeLimit) : null);
        Long downloadsQuota = (!quotaSet() ? getLongOptionOrPrompt(commandLine, downloadsQuotaOption, messages[4], (Long) null) :
                (commandLine.isSet(downloadsQuotaOption) ? new Long(commandLine.getOptionValue(downloadsQuotaOption)) : null));
        Long downloadsTime = (downloadsQuota != null ? getLongOptionOrPrompt(commandLine, downloadsTimeOption, messages[7], defaultTimeLimit) : null);
        // In the interactive case transfers is asked for only when both uploads and downloads came
        // back null. For example, entering an uploads value skips it, so transfers stays null
        // unless its option is on the command line.
        Long transfersQuota = (!quotaSet() && uploadsQuota == null && downloadsQuota == null ? getLongOptionOrPrompt(commandLine, transfersQuotaOption, messages[3], (Long) null) :
                (commandLine.isSet(transfersQuotaOption) ? new Long(commandLine.getOptionValue(transfersQuotaOption)) : null));
        Long transfersTime = (transfersQuota != null ? getLongOptionOrPrompt(commandLine, transfersTimeOption, messages[1], defaultTimeLimit) : null);
        // Each present quota becomes a Quota of bytes and milliseconds, e.g. 5 MB over 10 days
        // gives 5 × 1,048,576 = 5,242,880 bytes and 10 × 86,400,000 = 864,000,000 ms; absent ones
        // are passed as null.
        return new SetUserQuotaCommand(resolveKeystorePath(), domain, username,
                (uploadsQuota != null ? new Quota(uploadsQuota.longValue() * BYTES_PER_MB, uploadsTime.longValue() * MILLIS_PER_DAY) : null),
                (downloadsQuota != null ? new Quota(downloadsQuota.longValue() * BYTES_PER_MB, downloadsTime.longValue() * MILLIS_PER_DAY) : null),
                (transfersQuota != null ? new Quota(transfersQuota.longValue() * BYTES_PER_MB, transfersTime.longValue() * MILLIS_PER_DAY) : null));
    }

    /**
     * True when any of the three quota options is on the command line; this switches createCommand
     * from asking for quotas to taking them only from the arguments.
     */
    private static boolean quotaSet() {
        return commandLine.isSet(uploadsQuotaOption) || commandLine.isSet(downloadsQuotaOption) || commandLine.isSet(transfersQuotaOption);
    }

    private String domain;
    private String username;
    /**
     * A null quota field means that kind of quota is cleared on the account by setQuotas.
     */
    private Quota uploadsQuota;
    private Quota downloadsQuota;
    private Quota transfersQuota;

    /**
     * The keystore path goes to ManagerCommand, whose constructor may throw ManagerException; the
     * other values are only stored for process.
     */
    public SetUserQuotaCommand(String keystorePath, String domain, String username, Quota uploadsQuota, Quota downloadsQuota, Quota transfersQuota) throws ManagerException {
        super(keystorePath);
        this.domain = domain;
        this.username = username;
        this.uploadsQuota = uploadsQuota;
        this.downloadsQuota = downloadsQuota;
        this.transfersQuota = transfersQuota;
    }

    /**
     * Finds the account, applies the quotas and writes it back with subsystem.addAccount, then
     * prints a success line built from messages[11], the username and messages[9]. An
     * AccountLookupException from this block is reported with messages[12] instead; other
     * exceptions leave process.
     */
    protected void process() throws Exception {
        System.out.println(messages[10]);
        try {
            Account account = findAccount(domain, username);
            setQuotas(account);
            subsystem.addAccount(domain, account);
            System.out.println(messages[11] + username + messages[9]);
        } catch (AccountLookupException ex) {
            System.out.println(messages[11] + username + messages[12]);
        }
    }

    /**
     * A non-null transfers quota takes priority and clears both upload and download quotas;
     * otherwise transfers is cleared and the upload and download values, null or not, are applied
     * as given.
     */
    private void setQuotas(Account account) {
        if (transfersQuota == null) {
            account.setTransfersQuota(null);
            account.setUploadsQuota(uploadsQuota);
            account.setDownloadsQuota(downloadsQuota);
        } else {
            account.setTransfersQuota(transfersQuota);
            account.setUploadsQuota(null);
            account.setDownloadsQuota(null);
        }
    }

    // XOR-decodes an obfuscated string with a five-key cycle
    private static String decodeString(char[] cArray) {
        // Changes the passed array in place and interns the result, so equal decoded texts share
        // one String instance.
        int n = (cArray = cArray).length;
        int n2 = 0;
        while (n > n2) {
            cArray[n2] ^= (n2 % 5 == 0 ? 54 : (n2 % 5 == 1 ? 105 : (n2 % 5 == 2 ? 120 : (n2 % 5 == 3 ? 32 : 62))));
            ++n2;
        }

        return new String(cArray).intern();
    }

    /**
     * Only a one-character input gets an extra XOR before decodeString; longer inputs pass through
     * unchanged.
     */
    private static char[] decodeChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length == 1) {
            int n = 0;
            cArray[n] = (char) (cArray[n] ^ 62);
        }

        return cArray;
    }

    /**
     * Declared after the option fields, but it is read only when main, printUsage or process run,
     * by which time static initialization has finished; each caller picks its text by array
     * position.
     */
    private static final String[] messages = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars(""))};
}
