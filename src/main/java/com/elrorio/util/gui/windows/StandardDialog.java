/*
 * Modal, non-resizable dialog that wraps a caller's content component with ok and cancel buttons
 * and reports whether the user confirmed. The constructor stores the context, then init builds the
 * actions, binds Enter and Escape on the content to ok and cancel, and routes window closing to
 * cancel. The content pane is assembled only on the first setVisible(true), then packed if
 * requested and centered on the owner. confirm shows the dialog, which blocks because it is modal,
 * disposes it, and returns true only if the ok path cleared the canceled flag.
 */
package com.elrorio.util.gui.windows;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class StandardDialog extends JDialog {

    // Aggregation
    protected EventContext context;
    /**
     * Must not be null. init installs key bindings on it, and composeContentPane places it in the
     * pane.
     */
    protected JComponent content;
    protected Action okAction;
    protected Action cancelAction;

    // fields
    protected boolean composed;
    protected boolean packed;
    /**
     * init sets this to true, so every way out except a successful ok (cancel, Escape, closing the
     * window) leaves the dialog canceled.
     */
    protected boolean canceled;

    private static final String[] decodedStrings;
    protected static final String OK_ACTION;
    protected static final String OK_ACTION_MNEMONIC;
    protected static final String CANCEL_ACTION_MNEMONIC;
    protected static final String CANCEL_ACTION;

    public static int guardCounter;

    public StandardDialog(Frame parent, String title, JComponent content, EventContext context) {
        super(parent, title);

        // The context is checked and stored before init, because the actions built there read
        // their labels from it.
        Assert.notNull(context);
        this.context = context;

        init(content);
    }

    public boolean isPacked() {
        return packed;
    }

    public void setPacked(boolean packed) {
        this.packed = packed;
    }

    /**
     * setVisible(true) returns only after the modal dialog is hidden by ok or cancel; the result
     * then comes from the canceled flag.
     */
    public boolean confirm() {
        setVisible(true);
        dispose();
        return !isCanceled();
    }

    /**
     * Subclass overrides of initActions run here, during construction and before their own field
     * initializers.
     */
    protected void init(JComponent content) {
        Assert.notNull(content);
        this.content = content;

        initActions();
        initWindowListener();

        composed = false;
        packed = true;
        canceled = true;

        setModal(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);
    }

    protected void initActions() {
        initOkAction();
        initCancelAction();
    }

    protected void initOkAction() {
        okAction = new AbstractAction(new StringResource(context, OK_ACTION).toString()) {
            public void actionPerformed(ActionEvent e) {
                onOKAction();
            }
        };
        okAction.putValue(
                decodedStrings[2],
                new Integer(new StringResource(context, OK_ACTION_MNEMONIC).toString().charAt(0))
        );
        // Because the binding is WHEN_IN_FOCUSED_WINDOW, Enter triggers ok from any focused
        // component in the window, not only the content itself.
        content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), decodedStrings[3]);
        content.getActionMap()
                .put(decodedStrings[3], okAction);
    }

    /**
     * Content that is not Verifiable is always accepted; if isCorrect returns false, the dialog
     * stays open and canceled stays true.
     */
    protected void onOKAction() {
        JComponent tmp = getContent();
        if (!(tmp instanceof Verifiable) || ((Verifiable) tmp).isCorrect()) {
            setCanceled(false);
            setVisible(false);
        }
    }

    protected void initCancelAction() {
        int g = guardCounter;
        cancelAction = new AbstractAction(new StringResource(context, CANCEL_ACTION).toString()) {
            public void actionPerformed(ActionEvent e) {
                onCancelAction();
            }
        };
        cancelAction.putValue(
                decodedStrings[2],
                new Integer(new StringResource(context, CANCEL_ACTION_MNEMONIC).toString().charAt(0))
        );
        content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), decodedStrings[4]);
        content.getActionMap()
                .put(decodedStrings[4], cancelAction);
        if (Event.guardCounter != 0) {
            g++;
            guardCounter = g;
        }
    }

    /**
     * Sets canceled back to true even if an earlier ok had cleared it.
     */
    protected void onCancelAction() {
        canceled = true;
        setVisible(false);
    }

    /**
     * Closing the window goes through the same cancel action as the button; the null event is
     * never read by onCancelAction.
     */
    protected void initWindowListener() {
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancelAction.actionPerformed(null);
            }
        });
    }

    /**
     * BorderLayout with a 12-pixel horizontal gap and a 17-pixel vertical gap between the content
     * and the buttons.
     */
    protected JPanel composeContentPane() {
        JPanel result = new JPanel(new BorderLayout(
                12, 17));

        result.add(content, decodedStrings[1]);
        result.add(composeButtonsPanel(), decodedStrings[0]);
        result.setBorder(UITools.createRecommendedBorder());
        return result;
    }

    protected JPanel composeButtonsPanel() {
        JButton okButton = new JButton(okAction);
        JButton cancelButton = new JButton(cancelAction);
        JPanel result = UITools.createButtonsPanel(new JButton[]{okButton, cancelButton}, 2);
        result.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        return result;
    }

    /**
     * Composition happens once. Later calls reuse the same pane, and changing packed after the
     * first show has no effect.
     */
    public void setVisible(boolean visible) {
        if (visible && !composed) {
            // the content pane is built once, on first show
            setContentPane(composeContentPane());
            // Calling setPacked(false) before the first show skips pack, leaving the size to
            // whatever the caller set.
            if (packed) {
                pack();
            }
            setLocationRelativeTo(getOwner());
            composed = true;
        }
        super.setVisible(visible);
    }

    // Getters & Setters

    public JComponent getContent() {
        return content;
    }

    public boolean isCanceled() {
        return canceled;
    }

    protected void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    static {
        decodedStrings = new String[5];
        OK_ACTION = decodeXor(toXorChars(""));
        OK_ACTION_MNEMONIC = decodeXor(toXorChars(""));
        CANCEL_ACTION_MNEMONIC = decodeXor(toXorChars(""));
        CANCEL_ACTION = decodeXor(toXorChars(""));
        decodedStrings[0] = decodeXor(toXorChars(""));
        decodedStrings[1] = decodeXor(toXorChars(""));
        decodedStrings[2] = decodeXor(toXorChars(""));
        decodedStrings[3] = decodeXor(toXorChars(""));
        decodedStrings[4] = decodeXor(toXorChars(""));
    }

    /**
     * Same cyclic XOR as in AbstractWizard, but with this class's own five keys chosen by position
     * modulo 5; the interned result is returned.
     */
    private static String decodeXor(char[] chars) {
        for (int position = 0, length = chars.length; position < length; position++) {
            char letter = chars[position];
            int key;
            switch (position % 5) {
                case 0 :
                    key = 120;
                    break;
                case 1 :
                    key = 119;
                    break;
                case 2 :
                    key = 25;
                    break;
                case 3 :
                    key = 58; 
                    break;
                default :
                    key = 107;
                    break;
            }
            chars[position] = (char) (letter ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Only a one-character input is XORed with 107 before decodeXor; longer or empty inputs are
     * returned unchanged.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 107;
        }
        return chars;
    }
}
