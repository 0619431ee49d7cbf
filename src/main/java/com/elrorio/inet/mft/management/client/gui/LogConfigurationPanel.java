/*
 * Panel with a single verbose check box that edits a LogConfiguration. The constructor first
 * locates the current LogConfiguration, then builds the check box and shows that configuration's
 * setting. It looks among the configurations passed in and falls back to loading them through
 * ConfigurationLoader, failing if neither holds one. getConfiguration builds a new
 * LogConfiguration from the check box, and applyChanges keeps that as the state
 * loadFromConfiguration restores.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.resources.StringResource;

import javax.swing.JCheckBox;

class LogConfigurationPanel extends StandardPanel {
    private final EventContext context;
    private LogConfiguration configuration;
    private final JCheckBox verboseCheckBox;

    private static final String VERBOSE_KEY = decodeString(encodeChars(""));

    /**
     * Lazily loaded class used to pick the LogConfiguration out of a configuration list; it is
     * shared by all instances and filled on first use.
     */
    static Class configurationClass;
    /**
     * Assigned in the static block at the end; indices 0, 1 and 2 are read by toString, the
     * not-found exception and the class lookup.
     */
    private static final String[] resourceKeys;

    public LogConfigurationPanel(EventContext context, Configuration[] configurations) throws Throwable {
        Assert.notNull(context);
        this.context = context;
        // Must run before loadFromConfiguration, which dereferences configuration; a missing
        // configuration aborts construction here.
        configuration = findConfiguration(configurations);
        verboseCheckBox = new JCheckBox();
        verboseCheckBox.setSelected(true);
        setCheckBoxText();
        layoutCheckBox();
        loadFromConfiguration();
    }

    /**
     * Returns null only when validation fails, which isInputValid here never reports.
     */
    public LogConfiguration getConfiguration() {
        if (!isInputValid()) {
            return null;
        }
        return new LogConfiguration(verboseCheckBox.isSelected());
    }

    /**
     * Replaces the stored configuration, so a later loadFromConfiguration resets the check box to
     * what was last applied.
     */
    public void applyChanges() {
        configuration = getConfiguration();
    }

    public void loadFromConfiguration() {
        verboseCheckBox.setSelected(configuration.getVerbose());
    }

    public boolean isInputValid() {
        return true;
    }

    public String toString() {
        return resourceKeys[0];
    }

    /**
     * Searches the given array first, matching entries by the class named in resourceKeys[2]. Only
     * when none match is the full configuration loaded through ConfigurationLoader and searched.
     * If both searches fail, an Exception carrying resourceKeys[1] is thrown.
     */
    private LogConfiguration findConfiguration(Configuration[] configurations) throws Throwable {
        LogConfiguration configuration = (LogConfiguration)(new ObjectFinder(
                new ClassEqualityCriterion(configurationClass == null ? (configurationClass = loadClass(resourceKeys[2])) : configurationClass)))
                .find(configurations);

        if (configuration == null) {
            configuration = (LogConfiguration)(new ConfigurationLoader(context)).load().findConfiguration(
                    configurationClass != null ? configurationClass : (configurationClass = loadClass(resourceKeys[2])));
        }
        if (configuration == null) {
            throw new Exception(resourceKeys[1]);
        }
        return configuration;
    }

    private void setCheckBoxText() {
        verboseCheckBox.setText(new StringResource(context, VERBOSE_KEY).toString());
    }

    private void layoutCheckBox() {
        addCheckBox(verboseCheckBox);
        finish();
        useEmptyBorder();
    }

    /**
     * Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps the
     * original as its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cause) {
            NoClassDefFoundError err = new NoClassDefFoundError();
            err.initCause(cause);
            throw err;
        }
    }

    /**
     * Changes only single-character input, XOR-ing it with 29; other lengths come back unchanged.
     */
    private static char[] encodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 29);
        }
        return chars;
    }

    // Reverses the XOR scrambling of the string constants
    private static String decodeString(char[] chars) {
        // The key cycles every five positions through 21, 112, 95, 114 and 29; index 4 uses 29.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Runs when the class initializes, in source order after VERBOSE_KEY has been set.
        resourceKeys = (new String[]{
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars(""))
        });
    }
}
