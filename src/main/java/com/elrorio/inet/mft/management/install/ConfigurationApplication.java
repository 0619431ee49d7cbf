/*
 * Command-line tool that builds one manager connection configuration from host, port and password
 * options and writes it to two files. The manager file is written first with the manager timeout;
 * the timeout is then lowered on the same object and the client file is written. main calls
 * setCommandLineOptions first, and that method ends the process if the arguments are rejected.
 * Both methods print usage text built from the shared commandLine and a lazily resolved, cached
 * class.
 */
package com.elrorio.inet.mft.management.install;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.event.Event;

public final class ConfigurationApplication {
    private static final String MANAGER_CONFIG_FILE = fromChars(
        toChars("")
    );
    private static final String CLIENT_CONFIG_FILE = fromChars(
        toChars("")
    );
    /**
     * The client file gets 300000, half of the manager file's 600000; both values go to
     * ManagerConfiguration unchanged.
     */
    private static final int DEFAULT_CLIENT_TIMEOUT = 300000;
    private static final int DEFAULT_MANAGER_TIMEOUT = 600000;
    private static final String[] strings = {
        fromChars(
            toChars("")
        ),
        fromChars(toChars("")),
        fromChars(toChars(""))
    };
    private static final PairOption HOST_OPT = new PairOption(
        fromChars(toChars("")),
        fromChars(
            toChars(
                ""
            )
        ), true,
        Integer.MAX_VALUE
    );
    private static final PairOption PORT_OPT = new PairOption(
        fromChars(toChars("")),
        fromChars(
            toChars(
                ""
            )
        ), true,
        Integer.MAX_VALUE
    );
    private static final PairOption PASWORD_OPT = new PairOption(
        fromChars(toChars("")),
        fromChars(toChars("")),
        true,
        Integer.MAX_VALUE
    );
    /**
     * Shared static state: setArguments fills it, getOptionValue reads the three options back by
     * these same instances, and its string form is printed as usage text.
     */
    private static final CommandLine commandLine = new CommandLine(
        new com.elrorio.util.cli.Option[]{
            HOST_OPT, PORT_OPT, PASWORD_OPT
        }
    );
    /**
     * Cache for the class named by strings[0]. It is filled on first use in an error path and
     * reused afterwards.
     */
    static Class configurationClass;

    public static void main(String[] args) throws CloneNotSupportedException {
        boolean checkFlag = com.elrorio.inet.mft.management.install.SleepAction.checkFlag;
        // Must run before any option is read; if the arguments are rejected it exits, so main does
        // not continue.
        setCommandLineOptions(args);
        try {
            // Integer.parseInt throws NumberFormatException, a RuntimeException, for a non-numeric
            // port, so a bad port prints the usage text below rather than the generic error
            // message.
            ManagerConfiguration configuration = new ManagerConfiguration(
                commandLine.getOptionValue(HOST_OPT),
                Integer.parseInt(commandLine.getOptionValue(PORT_OPT)),
                commandLine.getOptionValue(PASWORD_OPT),
                DEFAULT_MANAGER_TIMEOUT,
                false
            );
            new ManagerConfigurationFile(MANAGER_CONFIG_FILE, null).write(configuration);
            // The same object is reused, so this change only affects the client write; the manager
            // file already holds 600000.
            configuration.setConnectionTimeout(DEFAULT_CLIENT_TIMEOUT);
            new ManagerConfigurationFile(CLIENT_CONFIG_FILE, null).write(configuration);
        } catch (RuntimeException e) {
            // The usage text is the prefix, then the resolved class, a space and the command
            // line's string form.
            System.out.println(
                new StringBuffer().append(strings[1])
                    .append(
                        configurationClass == null
                            ? (configurationClass = classForName(strings[0]))
                            : configurationClass)
                    .append(" ")
                    .append(commandLine)
                    .toString()
            );
        } catch (Throwable e) {
            // Any throwable that is not a RuntimeException, such as a checked write failure,
            // prints only a prefix and its message.
            System.out.println(
                new StringBuffer().append(strings[2])
                    .append(e.getMessage())
                    .toString()
            );
        }
        if (checkFlag) {
            Event.handledCount++;
        }
    }

    private static void setCommandLineOptions(String[] args)
            throws CloneNotSupportedException {
        try {
            commandLine.setArguments(args);
        } catch (RuntimeException e) {
            System.out.println(
                new StringBuffer().append(strings[1])
                    .append(
                        configurationClass == null
                            ? (configurationClass = classForName(strings[0]))
                            : configurationClass)
                    .append(" ")
                    .append(commandLine)
                    .toString()
            );
            // Exits with status 0 even though the arguments were rejected.
            System.exit(0);
        }
    }

    /**
     * Rethrows ClassNotFoundException as NoClassDefFoundError with the original as cause, so
     * callers in static expressions need no checked handling.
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
        // Only a one-character input gets this extra XOR; longer inputs pass through unchanged.
        if (chars.length == 1) { chars[0] ^= 0x5D; }
        return chars;
    }

    // Decodes an obfuscated string constant (second step).
    private static String fromChars(char[] chars) {
        char[] ca = chars;
        // XORs each char in place with a value picked by its position modulo 5. XOR is its own
        // inverse, so running the same pass twice restores the input.
        for (int i = 0, len = ca.length; i < len; i++) {
            char c;
            switch (i % 5) {
                case 0: { c = 0x000A; break; }
                case 1: { c = 0x000A; break; }
                case 2: { c = 0x0003; break; }
                case 3: { c = 0x0031; break; }
                default: { c = 0x005D; break; }
            }
            ca[i] ^= c;
        }
        // Interning returns the pooled instance, so equal results share one String.
        return new String(ca).intern();
    }
}
