/*
 * Builds a panel that shows a SelectableList in a scroll pane, with optional up and down buttons
 * next to it for reordering rows. The constructor creates the list and attaches a
 * MinimumSelectionListener bound to the event context. It then creates both row actions in
 * automatic mode, so the buttons track the list's selection, and finally lays everything out in
 * compose. The selected and unselected getters and setters pass straight through to the list,
 * converting the Object arrays it returns into String arrays.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.inet.mft.management.client.gui.MinimumSelectionListener;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.SelectableList;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A panel containing a SelectableList and optional up & down buttons.
 */
public class ListPanel extends JPanel {
    private final SelectableList list;
    /**
     * Both buttons stay null when showButtons is false. compose checks upButton to decide whether
     * to add the button panel.
     */
    private JButton upButton;
    private JButton downButton;
    /**
     * Holds the BorderLayout constraint strings: index 0 places the data panel and index 1 places
     * the button panel.
     */
    private static final String[] panelConstraints = new String[]{xorString(xorChars("")),
            xorString(xorChars(""))};

    /**
     * Creates a list panel containing a SelectableList and up and down buttons.
     * The buttons' actions are linked via the specified event context.
     */
    public ListPanel(EventContext context, String[] elements) {
        this(context, elements, true);
    }

    /**
     * Creates a list panel containing a SelectableList (and up & down buttons if requested).
     * The buttons' actions are linked via the specified event context.
     */
    public ListPanel(EventContext context, String[] elements, boolean showButtons) {
        list = new SelectableList(elements, true);
        // The new listener is not kept in a field; whatever it does is set up by its constructor
        // from the list and the context.
        new MinimumSelectionListener(list, context);
        if (showButtons) {
            // Passing true makes each action register on the list's selection model, so each
            // button enables or disables itself as the selection moves.
            upButton = new JButton(new ListPanel$RowUpAction(this, context, list, true));
            downButton = new JButton(new ListPanel$RowDownAction(this, context, list, true));
        }
        // Must run after the buttons are created, because compose checks upButton.
        compose();
    }

    public String[] getSelectedElements() {
        // Each element is cast to String, so a non-String element throws ClassCastException. An
        // empty selection yields an empty array.
        Object[] selected = list.getSelected();
        String[] result = new String[selected.length];
        for (int i = 0; i < result.length; i++)
            result[i] = (String) selected[i];
        return result;
    }

    public void setSelectedElements(String[] selectedElements) {
        list.setSelected(selectedElements);
    }

    public String[] getUnselectedElements() {
        // Converts the elements the same way as getSelectedElements, with the same String cast.
        Object[] unselected = list.getUnselected();
        String[] result = new String[unselected.length];
        for (int i = 0; i < result.length; i++)
            result[i] = (String) unselected[i];
        return result;
    }

    public void setUnselectedElements(String[] unselectedElements) {
        list.setUnselected(unselectedElements);
    }

    private void compose() {
        // Leaves 12-pixel gaps horizontally and vertically between the data panel and the button
        // panel.
        setLayout(new BorderLayout(12, 12));
        add(createDataPanel(), ListPanel.panelConstraints[0]);
        if (upButton != null)
            add(createButtonsPanel(), ListPanel.panelConstraints[1]);
        setBorder(UITools.createRecommendedBorder());
    }

    private JPanel createDataPanel() {
        JPanel result = new JPanel(new BorderLayout());
        result.add(new JScrollPane(list));
        return result;
    }

    private JPanel createButtonsPanel() {
        // Gives both buttons the same width before they are stacked one per line in the
        // GridBagPanel.
        UITools.makeSameWidth(new JComponent[]{upButton, downButton});
        GridBagPanel result = new GridBagPanel();
        result.addLine(upButton);
        result.addLine(downButton);
        return result;
    }

    /**
     * Converts the string to a char array, and XORs a single character with a fixed value.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 116;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key that repeats every five positions, then interns the
     * resulting string.
     */
    private static String xorString(char[] s) {
        final int chars = s.length;
        for (int i = 0; i < chars; i++) {
            s[i] ^= (char) ((i % 5
                    == 0 ? 29 :
                    i % 5 == 1 ? 28 :
                            i % 5 == 2 ? 112 :
                                    i % 5 == 3 ? '\f' :
                                            116));
        }
        return new String(s).intern();
    }
}
