/*
 * Base wizard step that lays out a header InfoPanel2 and a caller-supplied content panel in a
 * BorderLayout with a 12-pixel vertical gap, framed by an etched border around the recommended
 * inner border. Subclasses fill contentPanel and register their step title on tabPane. Moving
 * forward is gated by the subclass's isCorrect check, while moving back is always permitted.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.WizardPanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public abstract class AbstractWizardPanel
    extends ContextPanel
    implements Verifiable, WizardPanel {

    /**
     * Header panel created by the constructor; subclasses add their step labels to it.
     */
    protected InfoPanel2 tabPane;

    /**
     * The panel passed to the constructor, asserted non-null; subclasses cast it back to the
     * concrete type they supplied.
     */
    protected JPanel contentPanel;

    public AbstractWizardPanel(EventContext eventcontext,
                               JPanel jpanel) {
        super(eventcontext);
        setLayout(new BorderLayout(0, 12));
        tabPane = new InfoPanel2();
        add(tabPane,
            layoutConstraints[1]);
        Assert.notNull(jpanel);
        contentPanel = jpanel;
        add(contentPanel, layoutConstraints[0]);
        setBorder(BorderFactory.createCompoundBorder(
                      BorderFactory.createEtchedBorder(), UITools.createRecommendedBorder()));
    }

    /**
     * Delegates to Verifiable.isCorrect, so a failed check blocks the Next step.
     */
    public boolean allowsNext() {
        return isCorrect();
    }

    public boolean allowsPrevious() {
        return true;
    }

    // Decodes the obfuscated string constants.
    private static char[] xorChars(String source) {
        // Returns the input as a char array; only a one-character input is altered, by XOR with a
        // fixed character.
        char[] chars = source.toCharArray();

        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 'I');

        return chars;
    }

    /**
     * Two BorderLayout constraint strings built at class load: index 0 places contentPanel and
     * index 1 places tabPane.
     */
    private static final String[] layoutConstraints = {
        xorToString(xorChars("")), xorToString(xorChars(""))
    };

    public static boolean initialized;

    private static String xorToString(char[] chars) {
        char[] d = chars;
        // XORs each char in place with a key chosen by its index modulo 5, then interns the
        // resulting string.
        for (int i = 0, l = d.length; i < l; ++i) {
            d[i] ^= ((i % 5) == 0) ? 32 : (((i % 5) == 1) ? 85 : (((i % 5) == 2) ? 92 : (((i % 5) == 3) ? 2 : 73)));
        }
        return new String(d).intern();
    }
}
