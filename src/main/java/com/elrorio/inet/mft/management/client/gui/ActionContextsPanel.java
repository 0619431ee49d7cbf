/*
 * Builds a wizard page that lists action contexts in a single-selection table with a button bar of
 * five table actions. The table and the actions share one table model, which holds the contexts
 * that getActionContexts and setActionContexts read and replace. setObjectClass collects the
 * readable properties of a class for six fixed types and hands the same array to two of the
 * actions. Two actions start disabled, and a selection listener built with this panel is attached
 * to the table. The page title and description come from string resources that are resolved once
 * in the constructor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

final class ActionContextsPanel extends AbstractWizardPanel {

  public static final String nameKey = xorDecode(xorChars(""));
  public static final String descriptionKey = xorDecode(xorChars(""));
  /**
   * Index 0 names the class that the table renderer is registered for, while indexes 1 and 2 serve
   * as the layout constraints for the button bar and the table.
   */
  private static final String[] labelKeys;
  static {
    labelKeys = new String[3];
    labelKeys[0] = xorDecode(xorChars(""));
    labelKeys[1] = xorDecode(xorChars(""));
    labelKeys[2] = xorDecode(xorChars(""));
  }

  /**
   * Lazily filled class caches, so each Class.forName lookup happens at most once.
   */
  static Class propertyTypeClass;
  static Class rendererKeyClass;

  private static final Class[] propertyTypes;

  static {
    // The order here decides the order of the property list that getReadableProperties builds,
    // with all boolean properties first and the looked-up class last.
    propertyTypes = new Class[6];
    propertyTypes[0] = boolean.class;
    propertyTypes[1] = byte.class;
    propertyTypes[2] = short.class;
    propertyTypes[3] = int.class;
    propertyTypes[4] = long.class;
    propertyTypes[5] = propertyTypeClass == null ? (propertyTypeClass = loadClass(xorDecode(xorChars("")))) : propertyTypeClass;
  }
  /**
   * A width of Integer.MAX_VALUE lets the layout give the table all the horizontal room it has,
   * while the preferred visible height stays at 180 pixels.
   */
  private static final Dimension viewportSize = new Dimension(Integer.MAX_VALUE, 180);

  /**
   * Field initializers run after the super constructor returns, so the inherited context has
   * already been handed to the superclass when the model is built.
   */
  private final ActionContextModel contextsModel = new ActionContextModel(context);
  private final MoveUpAction addAction;
  private final MoveDownAction editAction;
  private final EditPropertiesAction2 insertAction;
  private final EditPropertiesAction moveUpAction;
  private final MoveDownAction2 moveDownAction;
  private final String name;
  private final String description;

  public ActionContextsPanel(EventContext context) {
    super(context, new JPanel(new BorderLayout(0, 12)));
    JTable table = new JTable(contextsModel);
    // Single selection means each action works on at most one selected row.
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Registers the renderer for the class named by labelKeys[0], loading that class on first use
    // and reusing the cached result afterwards.
    table.setDefaultRenderer(rendererKeyClass == null ? (rendererKeyClass = loadClass(labelKeys[0])) : rendererKeyClass, new DefaultDialogPanel());
    table.getTableHeader().setReorderingAllowed(false);
    table.setPreferredScrollableViewportSize(viewportSize);
    addAction = new MoveUpAction(this.context, table, true);
    editAction = new MoveDownAction(this.context, table, true);
    insertAction = new EditPropertiesAction2(this.context, table);
    moveUpAction = new EditPropertiesAction(this.context, table);
    // This action and the next one start disabled and stay that way until something enables them,
    // such as the selection listener attached below.
    moveUpAction.setEnabled(false);
    moveDownAction = new MoveDownAction2(this.context, table);
    moveDownAction.setEnabled(false);
    table.getSelectionModel().addListSelectionListener(new TableSelectionListener(this, table));
    contentPanel.add(new JScrollPane(table), labelKeys[2]);
    contentPanel.add(createButtonBar(), labelKeys[1]);
    // Both texts are resolved once here; name also serves as the result of toString.
    name = new StringResource(this.context, nameKey).toString();
    description = new StringResource(this.context, descriptionKey).toString();
    tabPane.addContentLabel(name, description);
  }

  private JPanel createButtonBar() {
    JPanel insertButtons =
      UITools.createButtonsPanel(
        new JButton[]{new JButton(insertAction), new JButton(moveUpAction), new JButton(moveDownAction)},
        FlowLayout.RIGHT
      );
    JPanel moveButtons = UITools.createButtonsPanel(new JButton[]{new JButton(addAction), new JButton(editAction)}, FlowLayout.LEFT);
    return UITools.createHorizontalPanel(new JComponent[]{moveButtons, insertButtons}, GridBagConstraints.WEST, false);
  }

  public ActionContext[] getActionContexts() {
    return contextsModel.getActionContexts();
  }

  public void setActionContexts(ActionContext[] actionContexts) {
    // A null array is rejected before it reaches the model.
    Assert.notNull(actionContexts);
    contextsModel.setActionContexts(actionContexts);
  }

  public String getDescription() {
    return description;
  }

  public void setObjectClass(Class objectClass) {
    // One lookup result is shared by both actions, so they offer the same property list.
    ObjectProperty[] props = getReadableProperties(objectClass);
    insertAction.setTarget(objectClass, props);
    moveUpAction.setTarget(objectClass, props);
  }

  public ObjectProperty[] getReadableProperties(Class objectClass) {
    List props = new ArrayList();
    // Results are appended type by type. For example, a class with one boolean and two int
    // properties yields the boolean one first and then the two int ones.
    for (int i = 0; i < propertyTypes.length; i++) {
      props.addAll(Arrays.asList(ObjectProperty.getReadableProperties(objectClass, propertyTypes[i])));
    }
    return (ObjectProperty[]) props.toArray(new ObjectProperty[props.size()]);
  }

  public boolean isCorrect() {
    return true;
  }

  public String toString() {
    return name;
  }

  /**
   * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
   * the original exception as its cause, so static initializers and constructors can call this
   * method without a try block.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
    }
  }

  /**
   * Static package-level accessors for the two actions that start disabled.
   */
  static EditPropertiesAction getMoveUpAction(ActionContextsPanel panel) {
    return panel.moveUpAction;
  }

  static MoveDownAction2 getMoveDownAction(ActionContextsPanel panel) {
    return panel.moveDownAction;
  }

  /**
   * Only a one-character input gets the extra XOR with 0x4d; longer inputs pass through unchanged.
   */
  private static char[] xorChars(String in) {
    char[] out = in.toCharArray();
    if (out.length == 1) {
      out[0] ^= 0x4d;
    }
    return out;
  }

  /**
   * XORs each character in place with a key picked by its index modulo 5, cycling 0x5d, 0x35,
   * 0x7f, 0x2c, 0x4d, and then interns the resulting String.
   */
  private static String xorDecode(char[] in) {
    char[] out = in;
    for (int i = 0, l = out.length; i < l; i++) {
      out[i] ^= i % 5 == 0 ? 0x5d : i % 5 == 1 ? 0x35 : i % 5 == 2 ? 0x7f : i % 5 == 3 ? 0x2c : 0x4d;
    }
    return new String(out).intern();
  }
}
