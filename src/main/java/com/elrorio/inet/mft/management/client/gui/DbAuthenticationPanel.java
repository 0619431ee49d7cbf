/*
 * A Swing form for editing a database authentication service: a connection URL, a username, a
 * password with a confirmation, a hasher class name, SQL text, an optional account template and a
 * statement type. setService copies a DBAuthenticationServiceDescriptor into the fields,
 * getService builds a new descriptor from them, and isCorrect validates the fields before they are
 * used. The constructor binds the panel into the event context under a class loaded by name, and
 * reload removes that binding. While bound, handleItemEvent refills the template combo with the
 * templates for this panel's provider and reselects the stored descriptor's template. Label texts
 * and layout constraints come from a static string table built by xorToString when the class
 * loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class DbAuthenticationPanel extends ContextPanel implements ServiceEditor, ItemEventHandler {

  /**
   * The provider id must be non-null because handleItemEvent filters events with it. Binding to
   * the context is the last step, so every component that handleItemEvent touches already exists
   * before any event can arrive.
   */
  public DbAuthenticationPanel(EventContext pContext, String pProviderId) {
    super(pContext);
    Assert.notNull(pProviderId);
    providerId = pProviderId;
    urlLabel = new MarkedLabel();
    urlField = new JTextField();
    usernameLabel = new MarkedLabel();
    usernameField = new JTextField();
    passwordLabel = new JLabel();
    passwordField = new JPasswordField();
    confirmLabel = new JLabel();
    confirmField = new JPasswordField();
    hasherLabel = new JLabel();
    hasherField = new JTextField();
    sqlLabel = new MarkedLabel();
    sqlArea = new JTextArea(textAreaRows, textAreaColumns);
    templateCheckBox = new JCheckBox();
    templateCombo = new JComboBox<>();
    statementTypeLabel = new JLabel();
    // The statement type combo starts with a single entry taken from the string table, so
    // getSelectedItem has a value before any descriptor is set.
    statementTypeCombo = new JComboBox<>(new String[] {stringTable[0]});
    firstButton = new JButton(new CreateServiceAction(context, this));
    secondButton = new ContextButton(context, buttonNames);
    initTexts();
    layoutPanel();
    // The class is loaded once and cached in the static contextClass, so later instances and
    // reload reuse the same Class object for bind and unbind.
    context.bind(contextClass == null ? (contextClass = loadClass(stringTable[1])) : contextClass, this);
  }

  /**
   * Builds the empty form, then fills it. setService also stores the descriptor, so later template
   * events can reselect its template.
   */
  public DbAuthenticationPanel(EventContext pContext, String pProviderId, DBAuthenticationServiceDescriptor pDescriptor) {
    this(pContext, pProviderId);
    setService(pDescriptor);
  }

  public boolean accepts(ServiceDescriptor pDescriptor) {
    return pDescriptor instanceof DBAuthenticationServiceDescriptor;
  }

  /**
   * Each call builds a new descriptor from the current field values. The template name is sent
   * only when the checkbox is ticked and the combo has a selection; otherwise it is null. The
   * confirmation field is not read here, so isCorrect is what enforces that both passwords match.
   */
  public ServiceDescriptor getService() {
    return new DBAuthenticationServiceDescriptor(
      urlField.getText(),
      usernameField.getText(),
      new String(passwordField.getPassword()),
      sqlArea.getText(),
      templateCheckBox.isSelected() && templateCombo.getSelectedItem() != null ? templateCombo.getSelectedItem().toString() : null,
      hasherField.getText(),
      statementTypeCombo.getSelectedItem().toString()
    );
  }

  /**
   * The cast throws ClassCastException for any other descriptor type, so callers can check accepts
   * first. The confirmation field receives the same password, so a loaded descriptor passes the
   * match check without retyping it. A null hasher class name is shown as an empty field.
   */
  public void setService(ServiceDescriptor pDescriptor) {
    descriptor = (DBAuthenticationServiceDescriptor) pDescriptor;
    urlField.setText(descriptor.getUrl());
    usernameField.setText(descriptor.getUsername());
    passwordField.setText(descriptor.getPassword());
    confirmField.setText(descriptor.getPassword());
    String hasherClassName = descriptor.getHasherClassName();
    hasherField.setText(hasherClassName != null ? hasherClassName : "");
    sqlArea.setText(descriptor.getSql());
    // The checkbox is ticked only if the combo already holds a template with that name; otherwise
    // it is cleared.
    selectTemplate(descriptor.getAccountTemplate());
    statementTypeCombo.setSelectedItem(descriptor.getStatementType());
  }

  /**
   * Unbinds with the same cached class used in the constructor, so template events stop reaching
   * this panel.
   */
  public void reload() {
    context.unbind(contextClass == null ? (contextClass = loadClass(stringTable[1])) : contextClass, this);
  }

  /**
   * The checks run in order: URL, username, password match, SQL. The first failure throws, so only
   * that message is shown. For example, an empty URL together with mismatched passwords reports
   * only the URL. The hasher, template and statement type are not checked. On failure the message
   * is shown as a notification, the offending component gets focus, and the method returns false.
   */
  public boolean isCorrect() {
    try {
      UIAssert.notEmpty(urlField, new StringResource(context, stringTable[16]).toString());
      UIAssert.notEmpty(usernameField, new StringResource(context, stringTable[15]).toString());
      UIAssert.isTrue(Arrays.equals(passwordField.getPassword(), confirmField.getPassword()),
        passwordField, new StringResource(context, stringTable[14]).toString());
      UIAssert.notEmpty(sqlArea, new StringResource(context, stringTable[17]).toString());
      return true;
    } catch (VerificationException e) {
      new Notification(context, stringTable[13], e.getMessage()).show();
      e.getComponent().requestFocus();
      return false;
    }
  }

  /**
   * Events for other providers are ignored. Replacing the whole model drops the previous
   * selection, so the stored descriptor's template is selected again. If no descriptor has been
   * set yet, the checkbox is left as it is.
   */
  public void handleItemEvent(AccountTemplatesEvent pEvent) {
    if (!providerId.equals(pEvent.getName())) return;
    templateCombo.setModel(new DefaultComboBoxModel<>(pEvent.getTemplates()));
    if (descriptor != null) {
      selectTemplate(descriptor.getAccountTemplate());
    }
  }

  /**
   * Returns a fixed entry from the string table as the panel's display name.
   */
  public String toString() {
    return stringTable[12];
  }

  /**
   * Each label text is resolved through a StringResource against the context, using a key from the
   * string table.
   */
  private void initTexts() {
    urlLabel.setText(new StringResource(context, stringTable[4]).toString());
    usernameLabel.setText(new StringResource(context, stringTable[11]).toString());
    passwordLabel.setText(new StringResource(context, stringTable[7]).toString());
    confirmLabel.setText(new StringResource(context, stringTable[6]).toString());
    hasherLabel.setText(new StringResource(context, stringTable[10]).toString());
    sqlLabel.setText(new StringResource(context, stringTable[5]).toString());
    templateCheckBox.setText(new StringResource(context, stringTable[9]).toString());
    statementTypeLabel.setText(new StringResource(context, stringTable[8]).toString());
  }

  private void layoutPanel() {
    new EnablingController(templateCheckBox, templateCombo);
    setLayout(new BorderLayout());
    // The fields panel sits in a scroll pane in one BorderLayout region, and the buttons take
    // another; both region constraints come from the string table.
    add(new JScrollPane(createFieldsPanel()), stringTable[3]);
    add(createButtonsPanel(), stringTable[2]);
  }

  private JPanel createFieldsPanel() {
    // The MigLayout has empty layout constraints, with column and row constraints from the table.
    // Each label is followed by its field, and most fields share the same cell constraint.
    JPanel panel = new JPanel(new MigLayout("", stringTable[22], stringTable[21]));
    panel.add(urlLabel);
    panel.add(urlField, stringTable[19]);
    panel.add(usernameLabel);
    panel.add(usernameField, stringTable[19]);
    panel.add(passwordLabel);
    panel.add(passwordField, stringTable[19]);
    panel.add(confirmLabel);
    panel.add(confirmField, stringTable[19]);
    panel.add(sqlLabel);
    // The SQL area goes into its own scroll pane, so text beyond its 3 rows by 20 columns scrolls.
    panel.add(new JScrollPane(sqlArea), stringTable[23]);
    panel.add(hasherLabel);
    panel.add(hasherField, stringTable[19]);
    panel.add(templateCheckBox, stringTable[18]);
    panel.add(templateCombo, stringTable[20]);
    return panel;
  }

  private JPanel createButtonsPanel() {
    // The first button runs CreateServiceAction with this panel, and the second is a ContextButton
    // built from buttonNames.
    JPanel panel = UITools.createButtonsPanel(new JButton[] {firstButton, secondButton}, 2);
    panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
    return panel;
  }

  /**
   * Does a linear scan that casts every combo item to AccountTemplate, so the model must hold only
   * that type. The comparison is getName().equals(pName), so a null pName never matches and clears
   * the checkbox. For example, with items named a and b and pName b, index 1 is selected and the
   * checkbox is ticked.
   */
  private void selectTemplate(String pName) {
    for (int i = 0, numItems = templateCombo.getItemCount(); i < numItems; ++i) {
      if (((AccountTemplate) templateCombo.getItemAt(i)).getName().equals(pName)) {
        templateCheckBox.setSelected(true);
        templateCombo.setSelectedIndex(i);
        return;
      }
    }
    templateCheckBox.setSelected(false);
  }

  private final String providerId;
  private final JLabel urlLabel;
  private final JTextField urlField;
  private final JLabel usernameLabel;
  private final JTextField usernameField;
  private final JLabel passwordLabel;
  private final JPasswordField passwordField;
  private final JLabel confirmLabel;
  private final JPasswordField confirmField;
  private final JLabel hasherLabel;
  private final JTextField hasherField;
  private final JLabel sqlLabel;
  private final JTextArea sqlArea;
  private final JCheckBox templateCheckBox;
  private final JComboBox templateCombo;
  private final JButton firstButton;
  private final JButton secondButton;
  private final JLabel statementTypeLabel;
  private final JComboBox statementTypeCombo;

  /**
   * Holds the descriptor last passed to setService; it stays null until then, and handleItemEvent
   * checks for that.
   */
  private DBAuthenticationServiceDescriptor descriptor;

  private static final int textAreaColumns = 20, textAreaRows = 3;

  private static final String[] buttonNames = new String[] {
    xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")),
  };

  /* class this panel is bound to in the context, loaded on first use */
  static Class contextClass;

  /**
   * A missing class is rethrown as NoClassDefFoundError with the original exception as its cause,
   * so the failure surfaces as an Error at the point of first use.
   */
  static Class loadClass(String pClassName) {
    try {
      return Class.forName(pClassName);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /* string defs */
  private static final String[] stringTable = new String[] {
    xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")),
    xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")),
    xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")),
    xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")),
    xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")),
    xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")),
  };

  /**
   * Only a one-character array is changed, by XOR with 42; any other length is returned unchanged.
   * toCharArray gives a fresh array, so the in-place edits never touch the argument string.
   */
  private static char[] xorChars(String pStr) {
    char[] chars = pStr.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 42;
    return chars;
  }

  /**
   * Changes the array in place, applying XOR keys 27, 57, 26, 84 and 42 chosen by index modulo 5;
   * index 5 uses 27 again and index 7 uses 26. The result is interned, so equal strings share one
   * instance.
   */
  private static String xorToString(char[] pChars) {
    int numChars = pChars.length;
    char[] chars = pChars;
    for (int i = 0; i < numChars; ++i) {
      switch (i % 5) {
        case 0:
          chars[i] ^= 27;
          break;
        case 1:
          chars[i] ^= 57;
          break;
        case 2:
          chars[i] ^= 26;
          break;
        case 3:
          chars[i] ^= 84;
          break;
        default:
          chars[i] ^= 42;
      }
    }
    return new String(chars).intern();
  }
}
