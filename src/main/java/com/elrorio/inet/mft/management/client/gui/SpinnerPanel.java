/*
 * Panel that pairs an integer spinner row with a scrolling text area. The row holds a caption, the
 * spinner, a suffix label and a button for a CommandRunAction that is given this panel, so the
 * action can use getValue and setText. Captions are looked up as string resources while the panel
 * is built. The layout leaves a 12-pixel vertical gap between the row and the text area.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

final class SpinnerPanel extends JPanel {

    /**
     * These are resource keys resolved in the static block and turned into display text through
     * StringResource in initLabels.
     */
    private static final String spinnerCaption;
    private static final String statusCaption;

    static {
        spinnerCaption = xorDecode(toXorChars(""));
        statusCaption = xorDecode(toXorChars(""));
    }

    private final EventContext context;

    private final JLabel spinnerLabel;
    private final IntegerSpinner spinner;
    private final JLabel suffixLabel;
    private final Action action;
    private final JButton button;
    private final JTextArea textArea;

    /**
     * Entries 0 and 1 are the layout constraints for the text area and the spinner row; entry 2 is
     * the text returned by toString.
     */
    private static final String[] labels = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public SpinnerPanel(EventContext context, String actionLabel) {
        super();
        int counter = GuiFlags.counter;
        Assert.notNull(context);
        this.context = context;
        spinnerLabel = new JLabel();
        spinner = new IntegerSpinner(1L, 1000L, 10L, 10L);
        suffixLabel = new JLabel();
        action = new CommandRunAction(this.context, actionLabel, this);
        button = new JButton(action);
        textArea = new JTextArea();
        // Captions are set before layout, so the spinner row is built with its label text already
        // in place.
        initLabels();
        layoutComponents();
        // shared counter bookkeeping
        if (Event.eventsHandledCount != 0) {
            counter++;
            GuiFlags.counter = counter;
        }
    }

    /**
     * The spinner holds long bounds and steps; this narrows the current value to int through
     * getIntValue.
     */
    public int getValue() {
        return spinner.getIntValue();
    }

    public void setText(String text) {
        textArea.setText(text);
    }

    public String toString() {
        return labels[2];
    }

    private void initLabels() {
        spinnerLabel.setText(new StringResource(context, spinnerCaption).toString());
        suffixLabel.setText(new StringResource(context, statusCaption).toString());
    }

    private void layoutComponents() {
        setLayout(new BorderLayout(0, 12));
        add(buildSpinnerRow(), labels[1]);
        add(new JScrollPane(textArea), labels[0]);
        setBorder(UITools.createRecommendedBorder());
    }

    private JComponent buildSpinnerRow() {
        StandardPanel panel = new StandardPanel();
        panel.addSpinner(spinnerLabel, spinner, suffixLabel, button);
        panel.finish();
        return panel;
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) { // single-character strings get an extra XOR step
            chars[0] ^= 55;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value rolling key
    private static String xorDecode(char[] chars) {
        final int lg = chars.length;
        for (int i = 0; i < lg; i++)
            chars[i] ^= i % 5 == 0 ? 26 : i % 5 == 1 ? 56 : i % 5 == 2 ? 59 : i % 5 == 3 ? 27 : 55;
        // Interning makes each decoded caption share one instance with any equal string.
        return new String(chars).intern();
    }
}
