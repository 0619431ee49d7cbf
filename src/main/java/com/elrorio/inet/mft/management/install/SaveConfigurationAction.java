/*
 * Installer step that reads host, port and password from installer variables and builds one
 * manager configuration. It writes that configuration to two files under the installation
 * directory: the manager file with timeout 600000 and the client file with 300000. Each file is
 * written if it is absent or if the user confirms overwriting it; declining skips only that file.
 * Any throwable, including a cancel from the confirmation dialog, shows an error message and
 * returns false.
 */
package com.elrorio.inet.mft.management.install;

import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.util.gui.tools.Confirmation;

import java.io.File;

public final class SaveConfigurationAction extends AbstractInstallAction {
    private static final String MANAGER_CONFIG_FILE = fromChars(
        toChars("")
    );
    private static final String CLIENT_CONFIG_FILE = fromChars(
        toChars("")
    );
    private static final int DEFAULT_CLIENT_TIMEOUT = 300000;
    private static final int DEFAULT_MANAGER_TIMEOUT = 600000;
    private static final String[] strings = {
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

    public boolean install(InstallerContext context)
            throws UserCanceledException {
        try {
            // The port variable must hold an Integer. Another type fails the cast, and a missing
            // one throws NullPointerException at intValue; both end in the error branch.
            String host = (String) context.getVariable(strings[3]);
            int port = ((Integer) context.getVariable(strings[2])).intValue();
            String password = (String) context.getVariable(strings[4]);
            ManagerConfiguration configuration = new ManagerConfiguration(
                host,
                port,
                password,
                DEFAULT_MANAGER_TIMEOUT,
                false
            );
            // Paths are resolved against the installation directory, whereas
            // ConfigurationApplication passes the bare names.
            File managerConfigurationFile = new File(
                context.getInstallationDirectory(), MANAGER_CONFIG_FILE
            );
            // Short-circuit evaluation means the dialog appears only when the file already exists.
            if (!managerConfigurationFile.exists()
                    || confirmFileOverwriting(managerConfigurationFile)) {
                new ManagerConfigurationFile(
                    managerConfigurationFile.getAbsolutePath(), null
                ).write(configuration);
            }
            File clientConfigurationFile = new File(
                context.getInstallationDirectory(), CLIENT_CONFIG_FILE
            );
            if (!clientConfigurationFile.exists()
                    || confirmFileOverwriting(clientConfigurationFile)) {
                // Set only in this branch, after the manager write, so the manager file keeps
                // 600000 even when the client file is skipped.
                configuration.setConnectionTimeout(DEFAULT_CLIENT_TIMEOUT);
                new ManagerConfigurationFile(
                    clientConfigurationFile.getAbsolutePath(), null
                ).write(configuration);
            }
            // Returns true even when the user declined both overwrites.
            return true;
        } catch (Throwable e) {
            Util.showErrorMessage(e.getMessage());
            return false;
        }
    }

    /**
     * Builds a Confirmation from strings[1] and a message of the file's absolute path followed by
     * strings[0]; the result of show decides the overwrite.
     */
    private boolean confirmFileOverwriting(File file)
            throws UserCanceledException {
        return new Confirmation(
            null,
            strings[1],
            new StringBuffer().append(file.getAbsolutePath())
                .append(strings[0])
                .toString()
        ).show();
    }

    // Decodes an obfuscated string constant (first step).
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is changed here.
        if (chars.length == 1) { chars[0] ^= 0x0044; }
        return chars;
    }

    // Decodes an obfuscated string constant (second step).
    private static String fromChars(char[] chars) {
        char[] ca = chars;
        // Position modulo 5 picks the XOR value, and the same pass undoes itself.
        for (int i = 0, len = ca.length; i < len; i++) {
            char c;
            switch (i % 5) {
                case 0: { c = 0x007E; break; }
                case 1: { c = 0x0073; break; }
                case 2: { c = 0x000C; break; }
                case 3: { c = 0x001B; break; }
                default: { c = 0x0044; break; }
            }
            ca[i] ^= c;
        }
        // Equal results share one pooled String.
        return new String(ca).intern();
    }
}
