/*
 * Replaces a domain's upload, download and transfer quotas from the command line. createCommand
 * gathers quota sizes in megabytes and periods in days, converts them to a byte count and
 * milliseconds, and builds Quota objects. Null means no quota of that kind. process reads the
 * domain's existing restriction service descriptors and removes every quota descriptor from them.
 * It then adds descriptors for the new quotas and writes the whole list back in one
 * setRestrictionServices call. A transfer quota takes precedence: when it is set, upload and
 * download quotas are not added.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Set Domain Quota command used to global limits on all user accounts for a given domain
 */ 
public class SetDomainQuotaCommand extends ManagerCommand {

    private static final PairOption domainOption;
    private static final SingleOption helpOption;
    private static final PairOption uploadQuotaOption;
    private static final PairOption uploadPeriodOption;
    private static final PairOption downloadQuotaOption;
    private static final PairOption downloadPeriodOption;
    private static final PairOption transferQuotaOption;
    private static final PairOption transferPeriodOption;

    private static final CommandLine commandLine;

    /**
     * Scale factors for user input: sizes are given in megabytes (1048576 bytes each) and periods
     * in days (86400000 ms each, which still fits in int arithmetic).
     */
    private static final int BYTES_PER_MB = 1024 * 1024;
    /**
     * Period in days used when a quota is set but its period option is not.
     */
    private final static Long defaultPeriod = new Long(10);
    private static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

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
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
    };

    static {
        domainOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
        helpOption = new SingleOption(decodeString(decodeChars("")), false, Integer.MAX_VALUE);
        uploadQuotaOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
        uploadPeriodOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
        downloadQuotaOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
        downloadPeriodOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
        transferQuotaOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
        transferPeriodOption = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), false, Integer.MAX_VALUE);
        commandLine = new CommandLine(new Option[] { domainOption, helpOption, uploadQuotaOption, uploadPeriodOption,
            downloadQuotaOption, downloadPeriodOption, transferQuotaOption, transferPeriodOption });
    }

    /**
     * Assigned only in the constructor; a null quota means that kind is not added.
     */
    private String domainName;
    private Quota uploadQuota;
    private Quota downloadQuota;
    private Quota transferQuota;

    /**
     * Help output exits with status 1 before any command is built. Any other Exception is printed
     * as one line: messages[12] plus its message.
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
            System.out.println(messages[12] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(messages[18]);
        System.out.println();
        System.out.println(messages[17]);
        System.out.println();
        System.out.println(messages[19]);
        System.out.println(messages[20]);
        System.out.println(messages[16]);
        System.out.println(messages[22]);
        System.out.println(messages[13]);
        System.out.println(messages[21]);
        System.out.println(messages[15]);
        System.out.println(messages[14]);
    }

    /**
     * The sizes have two modes. When no quota option is given at all, upload and download are
     * obtained through getLongOptionOrPrompt with a null default. When at least one quota option
     * is given, only the given ones are used, parsed with new Long, and a non-numeric value throws
     * NumberFormatException.
     */
    private static ManagerCommand createCommand() throws Exception {
        final String des = getOptionOrPrompt(commandLine, domainOption, messages[0]);

        final Long uploadQuotaOctets = !quotaSet() ? getLongOptionOrPrompt(commandLine, uploadQuotaOption, messages[5],
                (Long)null) : (commandLine.isSet(uploadQuotaOption) ? new Long(commandLine.getOptionValue(uploadQuotaOption)) : null);
        // A period is obtained only for a quota that is non-null, and it defaults to 10 days.
        final Long uploadQuotaPeriod = uploadQuotaOctets != null ? getLongOptionOrPrompt(commandLine, uploadPeriodOption, messages[1],
                defaultPeriod) : null;
        final Long downloadQuotaOctets = !quotaSet() ? getLongOptionOrPrompt(commandLine, downloadQuotaOption, messages[6],
                (Long)null) : (commandLine.isSet(downloadQuotaOption) ? new Long(commandLine.getOptionValue(downloadQuotaOption)) : null);
        final Long downloadQuotaPeroid = downloadQuotaOctets != null ? getLongOptionOrPrompt(commandLine, downloadPeriodOption, messages[4],
                defaultPeriod) : null;
        // In the no-option mode, the transfer quota is sought only if both the upload and download
        // sizes came back null. Otherwise it is taken only from its own option.
        final Long transferQuotaOctets = !quotaSet() && (uploadQuotaOctets == null && downloadQuotaOctets == null) ? getLongOptionOrPrompt(
                commandLine, transferQuotaOption, messages[3], (Long)null)
                : (commandLine.isSet(transferQuotaOption) ? new Long(commandLine.getOptionValue(transferQuotaOption)) : null);
        final Long transferQuotaPeriod = transferQuotaOctets != null ? getLongOptionOrPrompt(commandLine, transferPeriodOption, messages[2],
                defaultPeriod) : null;

        // Worked example: an upload size of 5 with period 10 becomes Quota(5 * 1048576 = 5242880
        // bytes, 10 * 86400000 = 864000000 ms).
        final Quota upQuota = uploadQuotaOctets != null ? new Quota(uploadQuotaOctets.longValue() * BYTES_PER_MB,
                uploadQuotaPeriod.longValue() * MILLIS_PER_DAY) : null;
        final Quota downQuota = downloadQuotaOctets != null ? new Quota(downloadQuotaOctets.longValue() * BYTES_PER_MB,
                downloadQuotaPeroid.longValue() * MILLIS_PER_DAY) : null;
        final Quota transferQuota = transferQuotaOctets != null ? new Quota(transferQuotaOctets.longValue() * BYTES_PER_MB,
                transferQuotaPeriod.longValue() * MILLIS_PER_DAY) : null;

        return new SetDomainQuotaCommand(resolveKeystorePath(), des, upQuota, downQuota, transferQuota);
    }

    /**
     * True if any of the three quota-size options is on the command line; period options do not
     * count.
     */
    private static boolean quotaSet() {
        return commandLine.isSet(uploadQuotaOption) || commandLine.isSet(downloadQuotaOption) || commandLine.isSet(transferQuotaOption);
    }

    /**
     * Construct a new set domain quota commnad.
     * 
     * @param domainName Name of the domain for which to set the quota name
     * @param uploadQuota Upload quota, null for none
     * @param downloadQuota Download quota, null for none
     * @param transferQuota Transfer quota, null for none
     * @throws ManagerException
     */
    public SetDomainQuotaCommand(String keystorePath, final String domainName, final Quota uploadQuota, final Quota downloadQuota,
            final Quota transferQuota) throws ManagerException {
        super(keystorePath);
        this.domainName = domainName;
        this.uploadQuota = uploadQuota;
        this.downloadQuota = downloadQuota;
        this.transferQuota = transferQuota;
    }

    /**
     * Only CommandException is turned into the failure message here. Other exceptions propagate to
     * main.
     */
    protected void process() throws Exception {
        System.out.println(messages[10]);

        try {
            final DomainDescriptor domain = findDomain(this.domainName);
            // The array is copied into a LinkedList because the list from Arrays.asList is
            // fixed-size and would reject the remove and add calls that follow.
            final List services = new LinkedList<>(Arrays.asList(domain.findServiceDescriptors(managerClasses)));
            // All three quota descriptor types are removed before new ones are added. A kind not
            // being set is therefore cleared, and when every quota is null the domain is left with
            // no quota descriptors.
            removeOldQuotas(services);
            addNewQuotas(services);
            // Sends the complete edited list, including the non-quota descriptors that were kept,
            // as the domain's restriction services.
            subsystem.setRestrictionServices(this.domainName,
                    (ServiceDescriptor[])services.toArray(new ServiceDescriptor[services.size()]));
            System.out.println(messages[8] + this.domainName + messages[7]);
        } catch (final CommandException commandException) {
            System.out.println(messages[9] + this.domainName + messages[11]);
        }
    }

    /**
     * Removes through the iterator so the list can shrink during traversal without a
     * ConcurrentModificationException.
     */
    private void removeOldQuotas(final List services) {
        for (final Iterator it = services.iterator(); it.hasNext();) {
            final ServiceDescriptor service = (ServiceDescriptor) it.next();
            if (service instanceof MaxUploadsServiceDescriptor ||
                    service instanceof MaxDownloadsServiceDescriptor ||
                    service instanceof MaxTransfersServiceDescriptor) {
                it.remove();
            }
        }
    }

    /**
     * Precedence example: with upload 5 and transfer 20 set, only a MaxTransfersServiceDescriptor
     * is added. With only upload and download set, one descriptor is added for each.
     */
    private void addNewQuotas(final List services) {
        if (transferQuota != null) {
            services.add(new MaxTransfersServiceDescriptor(transferQuota.getBytes(), transferQuota.getResetPeriod()));
        } else {
            if (uploadQuota != null) {
                services.add(new MaxUploadsServiceDescriptor(uploadQuota.getBytes(), uploadQuota.getResetPeriod()));
            }
            if (downloadQuota != null) {
                services.add(new MaxDownloadsServiceDescriptor(downloadQuota.getBytes(), downloadQuota.getResetPeriod()));
            }
        }
    }

    /**
     * Changes only a one-character input, by XOR with 0x36; longer input is returned as its char
     * array unchanged.
     */
    private static char[] decodeChars(final String string) {
        final char ch[] = string.toCharArray();
        if (ch.length == 1) {
            ch[0] ^= 0x36;
        }
        return ch;
    }

    /**
     * XORs each char in place with a key cycling by position modulo 5 (0x48, 0x0c, 0x09, 0x4f,
     * 0x36) and returns the interned result.
     */
    private static String decodeString(final char[] string) {
        for (int i = 0, max = string.length; i < max; i++) {
            string[i] = (char) (string[i] ^ (i % 5 == 0 ? 0x48 : i % 5 == 1 ? 0xc : i % 5 == 2 ? 0x9 : i % 5 == 3 ? 0x4f
                    : 0x36));
        }
        return new String(string).intern();
    }
}
