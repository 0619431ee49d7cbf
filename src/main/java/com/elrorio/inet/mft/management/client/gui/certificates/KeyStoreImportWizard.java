/*
 * Two-step wizard: a KeyGenerationPanel collects the alias, key type and key size, and a
 * CertificateOptionsPanel collects certificate options. The getters read the first step.
 * createGenerator wraps the second step in a SelfSignedCertificateGenerator. The title shows the
 * current step number and the step count.
 */
package com.elrorio.inet.mft.management.client.gui.certificates;

import com.elrorio.inet.mft.management.client.gui.CertificateOptionsPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.AbstractWizard;
import com.elrorio.util.resources.StringResource;

final class KeyStoreImportWizard extends AbstractWizard {

    private static final String titleFormat = xorDecode(xorChars(""));

    private final KeyGenerationPanel keyPanel;
    private final CertificateOptionsPanel optionsPanel;

    public KeyStoreImportWizard(EventContext context) {
        // The empty title is a placeholder; it is replaced once both steps are added.
        super(null, "", context);

        this.keyPanel = new KeyGenerationPanel(this.context);

        addStep(keyPanel);

        optionsPanel = new CertificateOptionsPanel(this.context);

        addStep(optionsPanel);

        // Must follow both addStep calls, so that the step count in the title is 2.
        setTitle(getTitle());
    }

    public String getTitle() {
        // currentItem is zero-based, hence the +1. On the first of two steps, the format gets the
        // arguments 1 and 2.
        Object[] messageArguments = {new Integer(currentItem + 1), new Integer(steps.size())};

        return new StringResource(context, titleFormat).toString(messageArguments);
    }

    public String getAlias() {
        return keyPanel.getAlias();
    }

    public String getKeyType() {
        return keyPanel.getKeyType();
    }

    public int getKeySize() {
        return keyPanel.getKeySize();
    }

    /**
     * Each call builds a new generator around the same options panel.
     */
    public CertificateGenerator createGenerator() {
        return new SelfSignedCertificateGenerator(optionsPanel);
    }

    /**
     * Turns the text into a char array; for a single-character text, that character is first XORed
     * with 51.
     */
    final private static char[] xorChars(String s) {
        char[] myBuffer = s.toCharArray();
        if (myBuffer.length == 1) {
            myBuffer[0] ^= 51;
        }
        return myBuffer;
    }

    // Decodes a string XORed with a rotating five-value key.
    final private static String xorDecode(char[] s) {
        int length = s.length;
        char[] myBuffer = s;

        for (int i = 0, end = length; i < end; i++) {
            char ch = myBuffer[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 51;
            }
            myBuffer[i] = (char) (ch ^ key);
        }

        return new String(myBuffer).intern();
    }
}
