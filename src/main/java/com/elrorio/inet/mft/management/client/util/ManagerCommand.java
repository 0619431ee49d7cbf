/*
 * Runs one management command against a server: a subclass's constructor sets SSL defaults and
 * builds a ManagerSubsystem for a host, then execute connects, runs the subclass's process and
 * disconnects in every case. Helpers fill in parameters from a command-line option when it is set,
 * or else from a console prompt. Further helpers look up domains, accounts and groups on the
 * connected subsystem by exact name, throwing a distinct exception type for each kind of miss. The
 * keystore path, the message texts and the service and manager class tables are built once at
 * class initialisation by passing each literal through decodeChars and then decodeString.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.client.api.ManagerSubsystem;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.inet.util.ssl.SSLContextTools;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.StringTools;
import com.elrorio.util.cli.CinReader;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ManagerCommand {

    /**
     * Checked by resolveKeystorePath: a file at this path is used as is, otherwise the user is
     * asked for one.
     */
    protected static final String keystorePath;
    /**
     * One console reader shared by every prompting helper and by resolveKeystorePath.
     */
    protected static final CinReader console;
    /**
     * Filled once in the static initialiser: four service classes and eleven manager classes, each
     * loaded by name.
     */
    protected static final Class [] serviceClasses;
    protected static final Class [] managerClasses;

    protected ManagerSubsystem subsystem;

    // when non-zero, the lookup loops stop after the first element
    public static int loopGuard;
    public static int flowState;

    // Class objects resolved lazily by name and cached
    static Class firstServiceClass;

    static Class secondServiceClass;

    static Class thirdServiceClass;

    static Class fourthServiceClass;

    static Class firstManagerClass;

    static Class secondManagerClass;

    static Class thirdManagerClass;

    static Class fourthManagerClass;

    static Class fifthManagerClass;

    static Class sixthManagerClass;

    static Class seventhManagerClass;

    static Class eighthManagerClass;

    static Class ninthManagerClass;

    static Class tenthManagerClass;

    static Class eleventhManagerClass;

    static {
        keystorePath = decodeString(decodeChars(""));
        console = new CinReader();
        // Each ternary loads a class only when its cache field is still null, which holds for
        // every entry during class initialisation, so each name is resolved exactly once here; a
        // missing class raises NoClassDefFoundError and fails initialisation of ManagerCommand.
        serviceClasses = new Class[]{
                firstServiceClass == null ? (firstServiceClass = loadClass(decodeString(decodeChars("")))) : firstServiceClass,
                secondServiceClass == null ? (secondServiceClass = loadClass(decodeString(decodeChars("")))) : secondServiceClass,
                thirdServiceClass == null ? (thirdServiceClass = loadClass(decodeString(decodeChars("")))) : thirdServiceClass,
                fourthServiceClass == null ? (fourthServiceClass = loadClass(decodeString(decodeChars("")))) : fourthServiceClass};
        managerClasses = new Class[]{
                firstManagerClass == null ? (firstManagerClass = loadClass(decodeString(decodeChars("")))) : firstManagerClass,
                secondManagerClass == null ? (secondManagerClass = loadClass(decodeString(decodeChars("")))) : secondManagerClass,
                thirdManagerClass == null ? (thirdManagerClass = loadClass(decodeString(decodeChars("")))) : thirdManagerClass,
                fourthManagerClass == null ? (fourthManagerClass = loadClass(decodeString(decodeChars("")))) : fourthManagerClass,
                fifthManagerClass == null ? (fifthManagerClass = loadClass(decodeString(decodeChars("")))) : fifthManagerClass,
                sixthManagerClass == null ? (sixthManagerClass = loadClass(decodeString(decodeChars("")))) : sixthManagerClass,
                seventhManagerClass == null ? (seventhManagerClass = loadClass(decodeString(decodeChars("")))) : seventhManagerClass,
                eighthManagerClass == null ? (eighthManagerClass = loadClass(decodeString(decodeChars("")))) : eighthManagerClass,
                ninthManagerClass == null ? (ninthManagerClass = loadClass(decodeString(decodeChars("")))) : ninthManagerClass,
                tenthManagerClass == null ? (tenthManagerClass = loadClass(decodeString(decodeChars("")))) : tenthManagerClass,
                eleventhManagerClass == null ? (eleventhManagerClass = loadClass(decodeString(decodeChars("")))) : eleventhManagerClass};
    }

    /**
     * The option value wins, and the prompt appears only when the option is absent.
     */
    protected static String getOptionOrPrompt(CommandLine cmdLine, Option option, String prompt) throws IOException {
        return cmdLine.isSet(option) ? cmdLine.getOptionValue(option) : console.prompt(prompt);
    }

    /**
     * Short-circuits: if the option is set, true is returned without prompting; otherwise the
     * reply must equal match ignoring case, so with match "y" a reply of "Y" gives true.
     */
    protected static boolean isOptionSetOrPromptMatches(CommandLine cmdLine, Option option, String prompt, String match) throws IOException {
        return cmdLine.isSet(option) || console.prompt(prompt).equalsIgnoreCase(match);
    }

    /**
     * Any text that does not parse as a long, from the option or the prompt, yields defaultValue.
     * For example "42" gives 42, while "abc" or a null value gives defaultValue.
     */
    protected static Long getLongOptionOrPrompt(CommandLine cmdLine, Option option, String prompt, Long defaultValue) throws IOException {
        String value = cmdLine.isSet(option) ? cmdLine.getOptionValue(option) : console.prompt(prompt);

        try {
            return new Long(value);
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    /**
     * The prompted path is only made absolute; unlike keystorePath, it is not checked for
     * existence.
     */
    protected static String resolveKeystorePath() throws IOException {
        File keystoreFile = new File(keystorePath);

        if(keystoreFile.exists()) {
            return keystoreFile.getAbsolutePath();
        }

        return new File(console.prompt(strings[3])).getAbsolutePath();
    }

    /**
     * Sets SSL defaults before the subsystem is created; no connection is opened here, which is
     * left to execute.
     */
    protected ManagerCommand(String host) throws ManagerException {
        SSLContextTools.initDefaults(strings[4]);
        subsystem = new ManagerSubsystem(host);
    }

    /**
     * The finally block disconnects even when connect or process throws, so disconnect can run on
     * a subsystem that never connected.
     */
    public void execute() throws Exception {
        try {
            subsystem.connect();
            process();
        } finally {
            subsystem.disconnect();
        }
    }

    /**
     * Called only between connect and disconnect, so subclasses may use subsystem freely here.
     */
    protected abstract void process() throws Exception;

    /**
     * If alias fails StringTools.isValidString, the first private-key alias on the server is used
     * instead, or null when the server has none.
     */
    protected String resolveAlias(String alias) throws ManagerException {
        if(!StringTools.isValidString(alias)){
            String[] aliases = subsystem.getPrivateKeys().getAliases();
            return aliases.length > 0 ? aliases[0] : null;
        }

        return alias;
    }

    /**
     * Running means a start date is recorded and no stop date is: a domain that never started, or
     * one that has stopped, counts as not running.
     */
    protected boolean isRunning(String domainName) throws Exception {
        Statistics stats = subsystem.getStatistics(domainName);
        return stats.getStartDate() != null && stats.getStopDate() == null;
    }

    /**
     * Matching is exact and case-sensitive. When no domain matches, including when the server has
     * none, a CommandException is thrown whose text is strings[2], then the name, then strings[0].
     */
    protected DomainDescriptor findDomain(String name) throws Exception{
        DomainDescriptor[] domains = subsystem.getAllDomains();

        for (DomainDescriptor domain : domains) {
            if(domain.getName().equals(name)) {
                return domain;
            }
            if (loopGuard != 0) {
                break;
            }
        }
        throw new CommandException(strings[2] + name + strings[0]);
    }
    /**
     * Returns a new array one element longer, with service last. Every element of services must be
     * a TransportServiceDescriptor, or storing it into the typed array fails with
     * ArrayStoreException.
     */
    protected TransportServiceDescriptor[] appendService(ServiceDescriptor[] services, TransportServiceDescriptor service) throws ManagerException {
        List list = new ArrayList(Arrays.asList((Object[])services));
        list.add(service);
        return (TransportServiceDescriptor[])list.toArray(new TransportServiceDescriptor[list.size()]);
    }

    /**
     * Matches the login exactly; on no match an AccountLookupException is thrown, built as
     * strings[1] + login + strings[0].
     */
    protected Account findAccount(String domainName, String login) throws Exception {
        Account[] accounts = subsystem.getAccounts(domainName);

        for (Account account : accounts) {
            if(account.getLogin().equals(login)) {
                return account;
            }
            if (loopGuard != 0) {
                break;
            }
        }
        throw new AccountLookupException(strings[1] + login + strings[0]);
    }

    /**
     * Matches the group name exactly; on no match a ValidationException is thrown, built as
     * strings[5] + name + strings[0].
     */
    protected Group findGroup(String domainName, String name) throws Exception {
        Group[] groups = subsystem.getGroups(domainName);

        for (Group group : groups) {
            if(group.getName().equals(name)) {
                return group;
            }
            if (loopGuard != 0) {
                break;
            }
        }
        throw new ValidationException(strings[5] + name + strings[0]);
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps it as the
     * cause, so the static initialiser needs no try block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Message parts used by position: 0 is the shared suffix of lookup errors, 1, 2 and 5 are
     * their prefixes, 3 is the keystore prompt and 4 goes to SSLContextTools.initDefaults.
     */
    private static final String[] strings = new String[] {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
    };

    /**
     * Only a one-character input is changed here, by XOR with 24; longer inputs pass through
     * unchanged. Because decodeString then XORs position 0 with 27, a single character c ends up
     * as c ^ 24 ^ 27, which is c ^ 3.
     */
    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 24);
        }

        return chars;
    }

    /**
     * Overwrites the given array in place, so it must not be reused. The key depends on position
     * mod 5; for example index 7 gives 7 % 5 = 2 and is XORed with 113. Interning makes equal
     * results share one String instance.
     */
    private static String decodeString(char[] chars) {
        int n = chars.length;
        for (int i = 0; i < n; i++) {
            int d;
            // XOR with a repeating five-value key
            switch (i % 5) {
                case 0:
                    d = 27;
                    break;
                case 1:
                    d = 92;
                    break;
                case 2:
                    d = 113;
                    break;
                case 3:
                    d = 57;
                    break;
                default:
                    d = 24;
                    break;
            }
            chars[i] = (char) (chars[i] ^ d);
        }
        return new String(chars).intern();
    }
}
