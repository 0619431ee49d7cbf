/*
 * Settings panel for editing one WebConfiguration: HTTP and HTTPS listener switches with addresses
 * and ports, a key alias picked from a fixed list, cipher exclusions and a lost-password option.
 * The constructor creates the remaining widgets. initTexts then sets their captions, and
 * initLayout links checkboxes to widgets and places three sub-panels in a BorderLayout.
 * setConfiguration pushes a configuration into the widgets, and getConfiguration builds a new one
 * from their current state. Every caption and layout constraint is read by index from the static
 * strings table, which class initialization fills before any instance exists.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.ListPanel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class WebConfigurationPanel
  extends ContextPanel {
  /**
   * keyAliases must be non-null, or its length check throws. Field initializers run right after
   * super(context), so httpsCheckBox already exists when it is disabled here. With no key aliases,
   * the user cannot switch HTTPS on, because its checkbox and the alias box both start disabled.
   */
  public WebConfigurationPanel(final EventContext context, final String[] keyAliases, final String[] ciphers) {
    super(context);
    keyAliasComboBox = new JComboBox(keyAliases);
    if (keyAliases.length == 0) {
      httpsCheckBox.setEnabled(false);
      keyAliasComboBox.setEnabled(false);
    }
    lostPasswordCheckBox = new JCheckBox();
    ciphersLabel = new JLabel();
    ciphersPanel = new ListPanel(this.context, ciphers, false);
    // initTexts and initLayout must come after the assignments above, because they use
    // lostPasswordCheckBox, ciphersLabel and ciphersPanel, which are created only in this
    // constructor.
    initTexts();
    initLayout();
  }

  /**
   * Builds a fresh WebConfiguration from what the widgets show now. An alias box with no selection
   * gives an empty alias rather than null. The ciphers left unselected in ciphersPanel become the
   * excluded list, which mirrors how setConfiguration loads exclusions as unselected elements.
   */
  public WebConfiguration getConfiguration() {
    return new WebConfiguration(httpCheckBox.isSelected(), httpAddressField.getText(), httpPortSpinner.getIntValue(), httpsCheckBox.isSelected(), httpsAddressField.getText(), httpsPortSpinner.getIntValue(), keyAliasComboBox.getSelectedItem() != null ? keyAliasComboBox.getSelectedItem().toString() : "", ciphersPanel.getUnselectedElements(), lostPasswordCheckBox.isSelected());
  }


  /**
   * Copies each field of configuration into the widgets, so configuration must be non-null. The
   * address fields and port spinners are enabled or disabled here directly from the flags,
   * alongside the checkbox selection, so they match the loaded flags at once.
   */
  public void setConfiguration(final WebConfiguration configuration) {
    httpAddressField.setText(configuration.getHttpAddress());
    httpAddressField.setEnabled(configuration.getHttpEnabled());
    httpPortSpinner.setIntValue(configuration.getHttpPort());
    httpPortSpinner.setEnabled(configuration.getHttpEnabled());
    httpCheckBox.setSelected(configuration.getHttpEnabled());
    httpsAddressField.setText(configuration.getHttpsAddress());
    httpsAddressField.setEnabled(configuration.getHttpsEnabled());
    httpsPortSpinner.setIntValue(configuration.getHttpsPort());
    httpsPortSpinner.setEnabled(configuration.getHttpsEnabled());
    httpsCheckBox.setSelected(configuration.getHttpsEnabled());
    String keyAlias = configuration.getKeyAlias();
    // A null alias with at least one entry falls back to the first entry; for example, aliases {a,
    // b} with no saved alias selects a. In every other case the saved alias is passed straight to
    // the combo box.
    if ((keyAlias == null) && (keyAliasComboBox.getItemCount() > 0)) {
      keyAliasComboBox.setSelectedIndex(0);
      if (SettingsState.flag != 0) {
        keyAliasComboBox.setSelectedItem(keyAlias);
      }
    }
    else {
      keyAliasComboBox.setSelectedItem(keyAlias);
    }
    // The alias box is enabled exactly when the loaded configuration has HTTPS enabled.
    keyAliasComboBox.setEnabled(configuration.getHttpsEnabled());
    ciphersPanel.setUnselectedElements(configuration.getExcludedCiphers());
    lostPasswordCheckBox.setSelected(configuration.getLostPasswordEnabled());
  }


  /**
   * Returns text built from strings[3] and the panel's context, so anything that renders this
   * panel through toString shows that text.
   */
  public String toString() {
    return new StringResource(context, strings[3]).toString();
  }

  private void initTexts() {
    httpCheckBox.setText(new StringResource(context, strings[10]).toString());
    // Both port labels are filled from the same resource, strings[12].
    httpPortLabel.setText(new StringResource(context, strings[12]).toString());
    httpsCheckBox.setText(new StringResource(context, strings[7]).toString());
    httpsPortLabel.setText(new StringResource(context, strings[12]).toString());
    keyAliasLabel.setText(new StringResource(context, strings[11]).toString());
    ciphersLabel.setText(new StringResource(context, strings[8]).toString());
    lostPasswordCheckBox.setText(new StringResource(context, strings[9]).toString());
  }

  private void initLayout() {
    // Each EnablingController gets a checkbox plus the widgets of the same listener; the HTTPS one
    // also gets the alias box. The instances are not stored in fields.
    new EnablingController(httpCheckBox, httpAddressField, httpPortSpinner);
    new EnablingController(httpsCheckBox, new JComponent[]{httpsAddressField, httpsPortSpinner, keyAliasComboBox});
    setLayout(new BorderLayout(0, 0));
    add(createServerPanel(), strings[1]);
    // Adds an empty border of 12 pixels on the left, bottom and right, and none on top. The other
    // two regions are built fresh by their create methods.
    ciphersPanel.setBorder(BorderFactory.createEmptyBorder(0, 12, 12, 12));
    add(ciphersPanel, strings[0]);
    add(createOptionsPanel(), strings[2]);
  }

  private JPanel createServerPanel() {
    // MigLayout takes layout, column and row constraints in that order. Here the layout
    // constraints are left empty and the other two come from the table. Components go in in
    // reading order, and the constraint strings passed with some adds shape their cells.
    JPanel panel = new JPanel(new MigLayout("", strings[13], strings[6]));
    panel.add(httpCheckBox);
    panel.add(httpAddressField, strings[14]);
    panel.add(httpPortLabel);
    panel.add(httpPortSpinner, strings[5]);
    panel.add(httpsCheckBox);
    panel.add(httpsAddressField, strings[14]);
    panel.add(httpsPortLabel);
    panel.add(httpsPortSpinner, strings[5]);
    panel.add(keyAliasLabel);
    panel.add(keyAliasComboBox, strings[5]);
    // ciphersLabel sits in the server panel, while the cipher list itself is a separate region of
    // the outer BorderLayout.
    panel.add(ciphersLabel, strings[5]);
    return panel;
  }

  private JPanel createOptionsPanel() {
    // Uses the same row constraints as the server panel, strings[6], with column constraints of
    // its own.
    JPanel panel = new JPanel(new MigLayout("", strings[4], strings[6]));
    panel.add(lostPasswordCheckBox, strings[5]);
    return panel;
  }

  private final JCheckBox httpCheckBox = new JCheckBox();
  private final JTextField httpAddressField = new JTextField();
  private final JLabel httpPortLabel = new JLabel();
  private final PortSpinner httpPortSpinner = new PortSpinner();
  private final JCheckBox httpsCheckBox = new JCheckBox();
  private final JTextField httpsAddressField = new JTextField();
  private final JLabel httpsPortLabel = new JLabel();
  private final PortSpinner httpsPortSpinner = new PortSpinner();
  private final JLabel keyAliasLabel = new JLabel();
  private final JComboBox keyAliasComboBox;
  private final JLabel ciphersLabel;
  private final ListPanel ciphersPanel;
  private final JCheckBox lostPasswordCheckBox;
  /**
   * Filled once during class initialization, in index order; every index used above points into
   * this array.
   */
  private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars(""))};

  // Obfuscated string constants are decoded in two XOR passes.
  private static char[] decodeChars(final String s) {
    // Only a one-character input gets this extra XOR with '%'. Longer inputs reach decodeString
    // unchanged.
    final char[] chars = s.toCharArray();
    if (chars.length == 1) chars[0] = (char) (chars[0] ^ '%');
    return chars;
  }


  private static String decodeString(final char[] chars) {
    int n;
    // Each character is XORed in place with a key chosen by its index modulo 5, so the five keys
    // repeat; index 7, for example, uses case 2, key 19.
    for (int n2 = n = chars.length, i = 0; n2 > i; n = ++i) {
      char[] array = chars;
      int n3 = i;
      char c = array[n3];
      int n4 = switch (i % 5) {
        case 0 -> 121;
        case 1 -> 59;
        case 2 -> 19;
        case 3 -> 34;
        default -> 37;
      };
      array[n3] = (char) (c ^ n4);
    }
    // Interning returns the pooled instance, so equal results are the same String object.
    return new String(chars).intern();
  }
}
