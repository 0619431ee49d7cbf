/*
 * Builds a License from command-line option values and writes it through LicenseFile, which is
 * given the public and private keys read from a PKCS#8 key file. generateLicense first hands the
 * arguments to the shared static CommandLine. It then reads each option: the host-id and expiry
 * values become null when they match their marker strings, and the output prefix is assembled. The
 * static initializer builds every option definition and text constant once, so commandLine is
 * ready before any call. A parse failure prints a message and exits the JVM, and later failures
 * are printed to standard output rather than thrown.
 */
package com.elrorio.inet.mft.management.licensing;

import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PKCS8KeyPairFile;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class LicenseGenerator
{
    /**
     * Decoded once at class load: getHostId and parseDate compare option values case-insensitively
     * against the two marker strings, and dateFormat is the SimpleDateFormat pattern for the
     * expiry value.
     */
    private static final String noHostIdMarker;
    private static final String dateFormat;
    private static final String emptyDateMarker;
    /**
     * Always ends the output prefix; a non-empty prefix option is placed in front of it.
     */
    private static final String defaultPrefix;

    /**
     * Every option passes true as its third argument except prefixOption, which passes false, and
     * each passes 0x7fffffff as its last argument.
     */
    private static final PairOption productNameOption;
    private static final PairOption productVersionOption;
    private static final PairOption ownerOption;
    private static final PairOption hostIdOption;
    private static final PairOption expiryDateOption;
    private static final PairOption keyFileOption;
    private static final PairOption prefixOption;
    /**
     * Single parser shared by all calls; parseArguments loads it and every getter below reads
     * whatever arguments it was last given.
     */
    private static final CommandLine commandLine;

    /**
     * Holds the result of loadClass(strings[0]), filled on first use by either error path and
     * reused afterwards.
     */
    static Class generatorClass;

    public static void generateLicense(String[] arguments)
    {
        // Must run before any getOptionValue call; on failure it exits the JVM, so nothing below
        // runs.
        parseArguments(arguments);
        try
        {
            String productName = commandLine.getOptionValue(productNameOption);
            String productVersion = commandLine.getOptionValue(productVersionOption);
            String owner = commandLine.getOptionValue(ownerOption);
            // Null when the value matches noHostIdMarker; License receives that null as is.
            String hostId = getHostId();
            String prefix = commandLine.getOptionValue(prefixOption);
            // Null when the value matches emptyDateMarker; a ParseException from a malformed date
            // is caught by the Throwable branch.
            Date expiryDate = parseDate(expiryDateOption);
            License license = new License(productName, productVersion, owner, hostId, expiryDate);
            String passKeyFile = commandLine.getOptionValue(keyFileOption);
            KeyPairRecord keyPair = new PKCS8KeyPairFile(new File(passKeyFile)).getKeyPair();
            // Prefix example: a prefix option "p1" gives "p1" followed by defaultPrefix, while a
            // null or empty prefix leaves defaultPrefix alone.
            String actualPrefix = defaultPrefix;
            if (prefix != null && !prefix.equals(""))
                actualPrefix = prefix + "" + actualPrefix;
            new LicenseFile(actualPrefix, keyPair.getPublic(), keyPair.getPrivate()).write(license);
        } catch (RuntimeException ioe)
        {
            // Prints strings[1], the loaded class and the command line's string form; a
            // NoClassDefFoundError from loadClass here is not caught and leaves the method.
            System.out.println(strings[1] + (generatorClass == null ? (generatorClass = loadClass(strings[0])) : generatorClass) + " " + commandLine);
        } catch (Throwable t)
        {
            // Catches checked failures such as ParseException and errors, printing strings[2]
            // followed by the exception message.
            System.out.println(strings[2] + t.getMessage());
        }
    }

    private static void parseArguments(String[] arguments)
    {
        try
        {
            commandLine.setArguments(arguments);
        } catch (Exception e)
        {
            System.out.println(strings[1] + (generatorClass == null ? (generatorClass = loadClass(strings[0])) : generatorClass) + " " + commandLine);
            // The process ends with status 0 even though the arguments were rejected.
            System.exit(0);
        }
    }

    /**
     * Returns null for the empty-date marker, otherwise the date parsed with dateFormat.
     */
    private static Date parseDate(Option option) throws ParseException
    {
        Date date = null;
        String dateString = commandLine.getOptionValue(option);
        if (!dateString.equalsIgnoreCase(emptyDateMarker))
        {
            // A new formatter per call, since SimpleDateFormat keeps mutable parsing state.
            SimpleDateFormat format = new SimpleDateFormat(dateFormat);
            // DateFormat.parse reads from the start of the text and may ignore trailing
            // characters, so only a text that does not begin with a matching date throws.
            date = format.parse(dateString);
        }
        return date;
    }

    private static String getHostId()
    {
        String hostId = commandLine.getOptionValue(hostIdOption);
        return hostId.equalsIgnoreCase(noHostIdMarker) ? null : hostId;
    }

    /**
     * Runs once at class load, in textual order: the constants first, then the options, then the
     * CommandLine that lists all seven options.
     */
    static
    {
        noHostIdMarker = unscramble(toScrambledChars(""));
        dateFormat = unscramble(toScrambledChars(""));
        emptyDateMarker = unscramble(toScrambledChars(""));
        defaultPrefix = unscramble(toScrambledChars(""));
        strings = new String[]{unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars(""))};

        productNameOption = new PairOption(unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), true, 0x7fffffff);
        productVersionOption = new PairOption(unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), true, 0x7fffffff);
        ownerOption = new PairOption(unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), true, 0x7fffffff);
        hostIdOption = new PairOption(unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), true, 0x7fffffff);
        expiryDateOption = new PairOption(unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), true, 0x7fffffff);
        keyFileOption = new PairOption(unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), true, 0x7fffffff);
        prefixOption = new PairOption(unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), false, 0x7fffffff);
        commandLine = new CommandLine(new Option[]{productNameOption, productVersionOption, ownerOption, hostIdOption, expiryDateOption, keyFileOption, prefixOption});
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the original as its cause, so the
     * failure surfaces as an Error.
     */
    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        } catch (ClassNotFoundException ex)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    // Single-char strings get an extra XOR on their only char
    private static char[] toScrambledChars(String s)
    {
        char[] a = s.toCharArray();
        // Only a one-character input is changed here; unscramble then XORs that character again
        // with its index-0 key, so it receives both keys.
        if (a.length == 1)
        {
            a[0] = (char)(a[0] ^ '&');
        }
        return a;
    }

    // Decodes in place: each char is XORed with a key cycling over five values
    private static String unscramble(char[] a)
    {
        // The key depends on i % 5, so position 7 uses the same key as position 2.
        for(int i = 0, len = a.length; i < len; ++i)
            a[i] = (char)(a[i] ^ ((char)(i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? '&' : '>') : 'T') : '\177') : 'C')));
        // intern returns the canonical instance, so equal decoded texts share one String object.
        return new String(a).intern();
    }

    /**
     * strings[0] is the class name given to loadClass; strings[1] and strings[2] begin the two
     * printed messages.
     */
    private static final String[] strings;
}
