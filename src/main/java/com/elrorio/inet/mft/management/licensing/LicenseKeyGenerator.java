/*
 * Command-line tool that registers the BouncyCastle provider and generates a key pair. The
 * algorithm comes from one option and the provider name from strings[5]. It writes the pair
 * through PKCS8KeyPairFile and the public key through SshPublicKeyFile, using paths built from the
 * output option. If the arguments are rejected it prints usage and exits with status 1; other
 * failures print a message and return normally.
 */
package com.elrorio.inet.mft.management.licensing;

import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PKCS8KeyPairFile;
import com.elrorio.util.keystore.PublicKeyRecord;
import com.elrorio.util.keystore.SshPublicKeyFile;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class LicenseKeyGenerator {
    private static final PairOption algorithmOption = new PairOption(
        fromChars(toChars("")),
        fromChars(
            toChars(
                ""
            )
        ), true,
        Integer.MAX_VALUE
    );
    private static final PairOption outputOption = new PairOption(
        fromChars(toChars("")),
        fromChars(
            toChars(
                ""
            )
        ), true,
        Integer.MAX_VALUE
    );
    /**
     * Shared static state: parseArguments fills it, generate reads both options from it, and its
     * string form is the usage text.
     */
    private static final CommandLine commandLine = new CommandLine(
        new com.elrorio.util.cli.Option[]{
            algorithmOption, outputOption
        }
    );
    private static final String[] strings = {
        fromChars(
            toChars(
                ""
            )
        ),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(
            toChars(
                ""
            )
        ),
        fromChars(toChars(""))
    };
    /**
     * Cache for the class named by strings[1], filled on first use in the error path.
     */
    static Class licenseKeyGeneratorClass;

    public static void generate(String[] args) {
        parseArguments(args);
        // addProvider does not install a provider whose name is already registered, so repeated
        // generate calls do not add it twice.
        Security.addProvider(new BouncyCastleProvider());
        try {
            KeyPair keyPair = KeyPairGenerator.getInstance(
                commandLine.getOptionValue(algorithmOption), strings[5]
            ).generateKeyPair();
            String directory = commandLine.getOptionValue(outputOption);
            // The directory value and a suffix are concatenated as plain strings with no separator
            // inserted, so the resulting path depends on how the option value ends.
            new PKCS8KeyPairFile(new File(directory + strings[2])).setKeyPair(
                new KeyPairRecord(keyPair)
            );
            new SshPublicKeyFile(
                new File(directory + strings[4])
            ).setPublicKey(new PublicKeyRecord(keyPair.getPublic()));
        } catch (Throwable e) {
            // Any failure, such as an unknown algorithm or provider or a write error, prints
            // strings[3] followed by the message.
            System.out.println(strings[3] + e.getMessage());
        }
    }

    /**
     * Catches any Throwable, not only RuntimeException, and exits with status 1.
     */
    private static void parseArguments(String[] args) {
        try {
            commandLine.setArguments(args);
        } catch (Throwable e) {
            System.out.println(
                strings[0]
                    + (licenseKeyGeneratorClass == null
                    ? (licenseKeyGeneratorClass = classForName(strings[1]))
                    : licenseKeyGeneratorClass) + " " + commandLine
            );
            System.exit(1);
        }
    }

    /**
     * Rethrows ClassNotFoundException as NoClassDefFoundError with the original as cause.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Decodes an obfuscated string constant (first step).
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is changed here.
        if (chars.length == 1) { chars[0] ^= 0x004D; }
        return chars;
    }

    // Decodes an obfuscated string constant (second step).
    private static String fromChars(char[] chars) {
        char[] ca = chars;
        // Position modulo 5 picks the XOR value, and the same pass undoes itself.
        for (int i = 0, len = ca.length; i < len; i++) {
            char c;
            switch (i % 5) {
                case 0: { c = 0x002E; break; }
                case 1: { c = 0x000D; break; }
                case 2: { c = 0x0049; break; }
                case 3: { c = 0x0006; break; }
                default: { c = 0x004D; break; }
            }
            ca[i] ^= c;
        }
        // Equal results share one pooled String.
        return new String(ca).intern();
    }
}
