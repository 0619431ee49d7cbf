/*
 * A wizard page for building an expression as a tree. The left side lists the expression's nodes
 * in a Tree; the right side edits one node in an ExpressionEditorPanel, with a row of buttons and
 * a read-only text preview below it. The panel holds the root ExpressionNode. setExpression wraps
 * an Expression in a new root, hands it to the editor and calls refresh, which rebuilds the whole
 * tree from the root and rewrites the preview. Selecting a tree node goes through
 * TreeSelectionForwarder to forwardSelection, which loads that node into the editor.
 * replaceSelected writes the editor's built expression back into the selected node.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.Tree;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.Expression;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

final class ExpressionEditorPanel2 extends AbstractWizardPanel {
    public static final String headingKey;
    public static final String descriptionKey;
    public static final String treeTitleKey;
    public static final String editorTitleKey;

    /**
     * A zero minimum size on both sides of the split pane lets the divider move all the way to
     * either edge.
     */
    private static final Dimension minimumSize = new Dimension(0, 0);
    private static final int dividerLocation = 170;
    private static final int rowCount = 4;

    private final ExpressionEditorPanel propertiesPanel;
    private Tree tree;
    private final JTextArea previewArea;
    private final ExpressionDialogAction addAction;

    private final String summary;
    private final String description;

    /**
     * Null until setExpression or reset runs. While it is null, refresh returns early, and
     * getExpression must not be called.
     */
    private ExpressionNode root;

    /**
     * The constructor uses entries 0, 1 and 2 as BorderLayout constraints and entry 3 as the label
     * of the tree's root.
     */
    private static final String labels[];

    static {
        descriptionKey = decode(prepare(""));
        headingKey = decode(prepare(""));
        editorTitleKey = decode(prepare(""));
        treeTitleKey = decode(prepare(""));
        labels = new String[]{decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))};
    }


    /**
     * The tree and the editor are created first, because the actions below are given this panel.
     * Then come the button row and the preview, and finally the titled tree and editor sides
     * joined in a split pane.
     */
    public ExpressionEditorPanel2(EventContext context) {
        super(context, new JPanel(new BorderLayout(0, 12)));
        int mode = PropertyPanel.flowMode;
        tree = new Tree(labels[3]);
        tree.addTreeSelectionListener(new TreeSelectionForwarder(this));
        propertiesPanel = new ExpressionEditorPanel(this.context);
        addAction = new ExpressionDialogAction(this.context, this);
        Action replaceAction = new ContextCommandAction(this.context, this);
        JButton replaceButton = new JButton(replaceAction);
        Action activateAction = new ActivateAction(this.context, this);
        JButton activateButton = new JButton(activateAction);
        JButton addButton = new JButton(addAction);
        JPanel panel = UITools.createButtonsPanel(new JButton[]{replaceButton, activateButton, addButton}, 2);
        previewArea = new JTextArea();
        previewArea.setRows(4);
        previewArea.setEditable(false);
        previewArea.setBackground(Color.WHITE);
        JPanel bottomPanel = new JPanel(new BorderLayout(0, 12));
        bottomPanel.add(panel, labels[2]);
        bottomPanel.add(new JScrollPane(previewArea), labels[0]);
        JPanel treePanel = new JPanel(new BorderLayout(0, 12));
        Border timesTitled = BorderFactory.createTitledBorder(new StringResource(this.context, treeTitleKey).toString());
        treePanel.setBorder(timesTitled);
        treePanel.add(new JScrollPane(tree), labels[0]);
        treePanel.setMinimumSize(minimumSize);
        JPanel rightPanel = new JPanel(new BorderLayout(0, 12));
        rightPanel.setBorder(BorderFactory.createTitledBorder(new StringResource(this.context, editorTitleKey).toString()));
        rightPanel.add(propertiesPanel, labels[0]);
        rightPanel.add(bottomPanel, labels[1]);
        rightPanel.setMinimumSize(minimumSize);
        // Orientation 1 is JSplitPane.HORIZONTAL_SPLIT, which places the tree to the left of the
        // editor.
        JSplitPane splitPane = new JSplitPane(1);
        splitPane.setDividerSize(5);
        splitPane.setDividerLocation(170);
        splitPane.setOneTouchExpandable(true);
        splitPane.setContinuousLayout(true);
        splitPane.setLeftComponent(treePanel);
        splitPane.setRightComponent(rightPanel);
        contentPanel.add(splitPane, labels[0]);
        summary = new StringResource(this.context, headingKey).toString();
        description = new StringResource(this.context, descriptionKey).toString();
        // Registers the heading and description with the wizard's tab pane; toString and
        // getDescription return the same two strings.
        tabPane.addContentLabel(summary, description);
        if (mode != 0) Event.handledCount++;

    }

    /**
     * Depth-first walk: adds the node under path, then its left and then its right subtree under
     * the node itself, and a null child ends that branch. For a root whose left child A has
     * children B and C, the tree gets A under the root, then B and C under A.
     */
    private void addTreeNodes(ExpressionNode path, ExpressionNode node) {
        if (node == null) {
            return;
        }
        tree.addObject(path, node);
        ExpressionNode left = node.getLeft();
        addTreeNodes(node, left);
        ExpressionNode right = node.getRight();
        addTreeNodes(node, right);
    }

    public Expression getExpression() {
        return root.toExpression();
    }

    /**
     * Replaces the root rather than editing it, so nodes from an earlier expression drop out of
     * the tree on refresh.
     */
    public void setExpression(Expression expression) {
        root = new ExpressionNode(expression);
        propertiesPanel.setExpression(root);
        refresh();
    }

    /**
     * Starts over with a constant expression holding Boolean.TRUE.
     */
    public void reset() {
        setExpression(new ConstantExpression(Boolean.TRUE));
    }

    /**
     * Does nothing when no node is selected. Otherwise the selected node is changed in place, and
     * refresh then redraws the tree and the preview from the root.
     */
    public void replaceSelected() {
        ExpressionNode root = getSelectedNode();
        if (root == null) {
            return;
        }
        root.setExpression(propertiesPanel.buildExpression());
        refresh();
    }

    /**
     * Keeps the editor and the add action on the same target class.
     */
    public void setType(Class classType) {
        propertiesPanel.setTargetClass(classType);
        addAction.setTargetClass(classType);

    }


    public String getDescription() {
        return description;
    }

    /**
     * Reports the page as valid in every state.
     */
    public boolean isCorrect() {
        return true;
    }

    public String toString() {
        return summary;
    }

    /**
     * Clears and refills the tree from the root on each call rather than patching it. The root's
     * two children are added here because setRootObject places only the root, and addTreeNodes
     * adds just the node it is given plus its subtrees. The preview comes from getExpression, so
     * it shows the expression rebuilt from the node tree.
     */
    private void refresh() {
        if (root == null) {
            return;
        }
        tree.clearObjects();
        tree.setRootObject(root);
        addTreeNodes(root, root.getLeft());
        addTreeNodes(root, root.getRight());
        tree.revalidate();
        tree.repaint();
        previewArea.setText(getExpression().toString());
    }

    /**
     * Every tree node must be a DefaultMutableTreeNode whose user object is an ExpressionNode;
     * otherwise the casts throw ClassCastException.
     */
    private ExpressionNode getSelectedNode() {
        TreePath path = tree.getSelectionPath();
        if (path == null) {
            return null;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        return (ExpressionNode) node.getUserObject();
    }

    /**
     * Ignores events that leave no selected path, such as a cleared selection.
     */
    private void onSelectionChanged(TreeSelectionEvent e) {
        ExpressionNode root = getSelectedNode();
        if (root == null) {
            return;
        }
        propertiesPanel.setExpression(root);
    }

    /**
     * Static entry point through which the forwarding listener reaches the private handler.
     */
    static void forwardSelection(ExpressionEditorPanel2 editor, TreeSelectionEvent e) {
        editor.onSelectionChanged(e);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x45;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
