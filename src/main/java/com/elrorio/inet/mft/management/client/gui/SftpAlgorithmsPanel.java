/*
 * A tabbed panel of four lists covering key exchange, cipher, MAC and compression algorithms. Each
 * list offers the choices reported by the SftpAlgorithms configuration, and its selection is read
 * and replaced through a matching getter and setter. The constructor loads the configuration and
 * looks it up by a class resolved from a name on first use and cached in a static field, letting
 * any failure propagate as a Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.SftpAlgorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ListPanel;
import com.elrorio.util.resources.StringResource;

class SftpAlgorithmsPanel extends TabbedContentPanel {
    private static final String kexTabTitleKey = decodeString(toXorChars(""));
    private static final String cipherTabTitleKey = decodeString(toXorChars(""));
    private static final String macTabTitleKey = decodeString(toXorChars(""));
    private static final String compressionTabTitleKey = decodeString(toXorChars(""));

    private final ListPanel kexList;
    private final ListPanel cipherList;
    private final ListPanel macList;
    private final ListPanel compressionList;
    /**
     * Resolved on the first construction and reused by every later one.
     */
    static Class algorithmsClass;

    private static final String algorithmsClassName =
            decodeString(toXorChars(""));

    public SftpAlgorithmsPanel(EventContext context) throws Throwable {
        super(context);

        // The cast requires the configuration found for that class to be an SftpAlgorithms.
        SftpAlgorithms algorithms =
                (SftpAlgorithms)
                        new ConfigurationLoader(this.context)
                                .load()
                                .findConfiguration(algorithmsClass == null ?
                                        (algorithmsClass = loadClass(algorithmsClassName)) :
                                        algorithmsClass);

        // Each list offers only the algorithms that the configuration reports as supported, and
        // the setters below choose among these.
        kexList = new ListPanel(this.context, algorithms.getSupportedKexes());
        cipherList = new ListPanel(this.context, algorithms.getSupportedCiphers());
        macList = new ListPanel(this.context, algorithms.getSupportedMacs());
        compressionList = new ListPanel(this.context, algorithms.getSupportedCompressions());

        tabs.addTab(new StringResource(this.context, kexTabTitleKey).toString(), kexList);
        tabs.addTab(new StringResource(this.context, cipherTabTitleKey).toString(), cipherList);
        tabs.addTab(new StringResource(this.context, macTabTitleKey).toString(), macList);
        tabs.addTab(new StringResource(this.context, compressionTabTitleKey).toString(), compressionList);
    }

    /**
     * Each getter returns the current selection of its list, and each matching setter replaces
     * that selection.
     */
    public String[] getKexes() {
        return kexList.getSelectedElements();
    }

    public void setKexes(String[] kexes) {
        kexList.setSelectedElements(kexes);
    }

    public String[] getCiphers() {
        return cipherList.getSelectedElements();
    }

    public void setCiphers(String[] ciphers) {
        cipherList.setSelectedElements(ciphers);
    }

    public String[] getMacs() {
        return macList.getSelectedElements();
    }

    public void setMacs(String[] macs) {
        macList.setSelectedElements(macs);
    }

    public String[] getCompressions() {
        return compressionList.getSelectedElements();
    }

    public void setCompressions(String[] compressions) {
        compressionList.setSelectedElements(compressions);
    }

    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError with the original exception as
     * its cause, so callers see an unchecked Error.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }

        catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    /**
     * Returns the characters of str unchanged, except that a single-character input is first XORed
     * with a fixed value.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char) 0x0032;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5, then interns the
     * result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= (char) (
                    (i % 5 == 0) ? 0x0060 :
                            (i % 5 == 1) ? 0x0019 :
                                    (i % 5 == 2) ? 0x0035 :
                                            (i % 5 == 3) ? 0x0038 :
                                                    0x0032
            );
        }
        return new String(chars).intern();
    }
}
