/*
 * Provides a scrollable form for editing an FTP configuration: timeouts, socket buffer sizes, a
 * redirection IP, a passive port range, a welcome message, cipher suites and security check boxes.
 * The constructor picks the configuration to edit, creates the widgets, sets their texts, lays
 * them out, and finally copies the configuration into them with loadFields. getConfiguration goes
 * the other way, building a fresh FtpConfiguration from the widgets and converting minutes to
 * milliseconds and buffer units to bytes. validateFields checks the IP text and port order, and
 * reports the first failure in a notification. The FTP configuration class is resolved lazily and
 * cached in a shared static field.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.inet.util.PortRange;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.ListPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class FtpConfigurationPanel extends ContextPanel {

  /**
   * Strings used by index throughout the class: resource keys for labels, MigLayout constraints, a
   * BorderLayout position, error texts, the class name passed to loadClass (index 18) and the
   * panel's display name (index 19).
   */
  private static final String[] messages = {
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble(""))
  };

  /**
   * Compiled as a regular expression in validateFields; the whole redirection IP text must match
   * it.
   */
  private static final String ipPattern = unscramble(scramble(""));

  private static final String welcomePrefix = unscramble(scramble(""));

  private static final String welcomeSuffix = unscramble(scramble(""));

  private static final int welcomeColumns = 20;

  private static final int welcomeRows = 3;

  /**
   * Buffer spinners count in units of this size. For example, a spinner value of 64 gives 64 *
   * 1024 = 65536 bytes in getConfiguration.
   */
  private final int bufferUnit = 1024;

  /**
   * Filled on first use by loadClass(messages[18]) and reused afterwards; the null check before
   * each use makes the lookup happen once per class loader.
   */
  static Class ftpConfigurationClass;

  /**
   * The configuration that loadFields copies into the widgets. reset replaces it with a snapshot
   * of the widgets.
   */
  private FtpConfiguration configuration;

  private final JLabel commandTimeoutLabel;

  private final IntegerSpinner commandTimeoutSpinner;

  private final JLabel commandTimeoutUnitLabel;

  private final JLabel dataTimeoutLabel;

  private final IntegerSpinner dataTimeoutSpinner;

  private final JLabel dataTimeoutUnitLabel;

  private final JLabel redirectionIpLabel;

  private final JTextField redirectionIpField;

  private final JLabel portRangeLabel;

  private final PortSpinner lowerPortSpinner;

  private final JLabel portRangeSeparatorLabel;

  private final PortSpinner upperPortSpinner;

  private final JLabel welcomeMessageLabel;

  private final JTextArea welcomeMessageArea;

  private final JLabel cipherSuitesLabel;

  private final ListPanel cipherSuitesPanel;

  private final JCheckBox commandClientAuthBox;

  private final JCheckBox dataClientAuthBox;

  private final JCheckBox blockBounceBox;

  private final JCheckBox blockPasvBox;

  private final JCheckBox shutdownSslBox;

  private final JCheckBox receiveBufferCheck;

  private final IntegerSpinner receiveBufferSpinner;

  private final JLabel receiveBufferUnitLabel;

  private final JCheckBox sendBufferCheck;

  private final IntegerSpinner sendBufferSpinner;

  private final JLabel sendBufferUnitLabel;

  public FtpConfigurationPanel(EventContext context, Configuration[] configurations) throws Throwable {
    super(context);
    configuration = findConfiguration(configurations);
    // A freshly loaded configuration, used here only to supply the full list of cipher suites that
    // cipherSuitesPanel offers; the values being edited come from configuration.
    final FtpConfiguration defaultConfiguration = (FtpConfiguration) new ConfigurationLoader(this.context).load().findConfiguration(ftpConfigurationClass != null ? ftpConfigurationClass : (ftpConfigurationClass = loadClass(messages[18])));
    commandTimeoutLabel = new JLabel();
    // Both timeout spinners hold minutes: getConfiguration multiplies them by 60 * 1000, and
    // loadFields divides by the same amount.
    commandTimeoutSpinner = new IntegerSpinner(0L, 60L, 1L, 5L);
    commandTimeoutUnitLabel = new JLabel();
    dataTimeoutLabel = new JLabel();
    dataTimeoutSpinner = new IntegerSpinner(0L, 60L, 1L, 1L);
    dataTimeoutUnitLabel = new JLabel();
    redirectionIpLabel = new JLabel();
    redirectionIpField = new JTextField();
    portRangeLabel = new JLabel();
    // A lower bound of 0 stands for "no port range": getConfiguration leaves the range unset in
    // that case.
    lowerPortSpinner = new PortSpinner(0L, 65535L, 0);
    portRangeSeparatorLabel = new JLabel();
    upperPortSpinner = new PortSpinner(0L, 65535L, 0);
    welcomeMessageLabel = new JLabel();
    // This initial text and the preselected SSL box at 233 are both overwritten when loadFields
    // runs at the end of the constructor.
    welcomeMessageArea = new JTextArea(new StringBuffer().append(new StringResource(this.context, welcomePrefix).toString()).append(" ").append(new StringResource(this.context, welcomeSuffix).toString()).toString(), 3, 20);
    cipherSuitesLabel = new JLabel();
    cipherSuitesPanel = new ListPanel(this.context, defaultConfiguration.getCipherSuites());
    commandClientAuthBox = new JCheckBox();
    dataClientAuthBox = new JCheckBox();
    blockBounceBox = new JCheckBox();
    blockPasvBox = new JCheckBox();
    shutdownSslBox = new JCheckBox();
    shutdownSslBox.setSelected(true);
    receiveBufferCheck = new JCheckBox();
    receiveBufferSpinner = new IntegerSpinner(64L, 1024L, 64L);
    receiveBufferUnitLabel = new JLabel();
    new EnablingController(receiveBufferCheck, receiveBufferSpinner);
    sendBufferCheck = new JCheckBox();
    sendBufferSpinner = new IntegerSpinner(64L, 1024L, 64L);
    sendBufferUnitLabel = new JLabel();
    new EnablingController(sendBufferCheck, sendBufferSpinner);
    // The order matters: every widget must exist before labels and layout are applied, and
    // loadFields needs configuration, which was set at 210.
    applyLabels();
    initLayout();
    loadFields();
  }

  public FtpConfiguration getConfiguration() {
    final FtpConfiguration result = new FtpConfiguration();
    result.setWelcomeMessage(welcomeMessageArea.getText());
    result.setRedirectionIp(redirectionIpField.getText());
    // Minutes to milliseconds. For example, 5 minutes gives 5 * 60 * 1000 = 300000.
    result.setCommandConnectionTimeout(commandTimeoutSpinner.getLongValue() * 60 * 1000);
    result.setDataConnectionTimeout(dataTimeoutSpinner.getLongValue() * 60 * 1000);
    // With the lower bound at 0, the upper spinner's value is ignored and no PortRange is set.
    if (lowerPortSpinner.getIntValue() != 0) {
      result.setPortRange(new PortRange(lowerPortSpinner.getIntValue(), upperPortSpinner.getIntValue()));
    }
    result.setShutdownSsl(shutdownSslBox.isSelected());
    result.setCommandNeedClientAuth(commandClientAuthBox.isSelected());
    result.setDataNeedClientAuth(dataClientAuthBox.isSelected());
    result.setBlockBounceAttack(blockBounceBox.isSelected());
    result.setBlockPasvAttack(blockPasvBox.isSelected());
    result.setCipherSuites(cipherSuitesPanel.getSelectedElements());
    // Null means the option is unchecked. When checked, the spinner value is scaled to bytes; for
    // example, 128 gives 131072.
    result.setReceiveBufferSize(receiveBufferCheck.isSelected() ? new Integer(receiveBufferSpinner.getIntValue() * bufferUnit) : null);
    result.setSendBufferSize(sendBufferCheck.isSelected() ? new Integer(sendBufferSpinner.getIntValue() * bufferUnit) : null);
    return result;
  }

  /**
   * Only snapshots the current widget values into configuration, so a later loadFields restores
   * those values; nothing is reloaded from outside the panel.
   */
  public void reset() {
    configuration = getConfiguration();
  }

  public void loadFields() {
    // Milliseconds to whole minutes by integer division, so a sub-minute remainder is lost. For
    // example, 90000 ms gives 90000 / 60 / 1000 = 1 minute, and writes back as 60000.
    commandTimeoutSpinner.setLongValue(configuration.getCommandConnectionTimeout() / 60 / 1000);
    dataTimeoutSpinner.setLongValue(configuration.getDataConnectionTimeout() / 60 / 1000);
    redirectionIpField.setText(configuration.getRedirectionIp());
    final PortRange portRange = configuration.getPortRange();
    // A missing range shows as 0 and 0, which getConfiguration maps back to "no range".
    lowerPortSpinner.setIntValue(portRange != null ? portRange.getLowerBound() : 0);
    upperPortSpinner.setIntValue(portRange != null ? portRange.getUpperBound() : 0);
    welcomeMessageArea.setText(configuration.getWelcomeMessage());
    commandClientAuthBox.setSelected(configuration.getCommandNeedClientAuth());
    dataClientAuthBox.setSelected(configuration.getDataNeedClientAuth());
    blockBounceBox.setSelected(configuration.getBlockBounceAttack());
    blockPasvBox.setSelected(configuration.getBlockPasvAttack());
    shutdownSslBox.setSelected(configuration.getShutdownSsl());
    cipherSuitesPanel.setSelectedElements(configuration.getCipherSuites());
    receiveBufferCheck.setSelected(configuration.getReceiveBufferSize() != null);
    // Bytes to units by integer division. For example, 100000 / 1024 = 97, which writes back as
    // 99328. With no size set, the spinner still gets 64 so it holds a value while its box is
    // unchecked.
    receiveBufferSpinner.setIntValue(configuration.getReceiveBufferSize() != null ? (configuration.getReceiveBufferSize().intValue() / bufferUnit) : 64);
    sendBufferCheck.setSelected(configuration.getSendBufferSize() != null);
    sendBufferSpinner.setIntValue(configuration.getSendBufferSize() != null ? (configuration.getSendBufferSize().intValue() / bufferUnit) : 64);
  }

  public boolean validateFields() {
    final String host = redirectionIpField.getText();
    try {
      // An empty redirection IP is accepted; only non-empty text is checked against the pattern.
      if (host.length() > 0) {
        UIAssert.isTrue(Pattern.compile(ipPattern).matcher(host).matches(), redirectionIpField, messages[22]);
      }
      // Equal bounds pass, including 0 and 0. Lower 100 with upper 0 fails and points at the lower
      // spinner.
      UIAssert.isTrue(lowerPortSpinner.getIntValue() <= upperPortSpinner.getIntValue(), lowerPortSpinner, messages[20]);
    } catch (VerificationException verificationException) {
      // UIAssert throws on the first failed check, so only that message is shown. Focus moves to
      // the failing component before returning false.
      new Notification(context, messages[21], verificationException.getMessage(), 0).show();
      verificationException.getComponent().requestFocus();
      return false;
    }
    return true;
  }

  public String toString() {
    return messages[19];
  }

  private FtpConfiguration findConfiguration(Configuration[] configurations) throws Throwable {
    // First searches the given configurations with a ClassEqualityCriterion on the FTP class, then
    // falls back to the loaded configuration. If neither yields one, it throws with messages[30].
    FtpConfiguration result = (FtpConfiguration) new ObjectFinder(new ClassEqualityCriterion(ftpConfigurationClass != null ? ftpConfigurationClass : (ftpConfigurationClass = loadClass(messages[18])))).find(configurations);
    if (result == null) {
      result = (FtpConfiguration) new ConfigurationLoader(context).load().findConfiguration(ftpConfigurationClass != null ? ftpConfigurationClass : (ftpConfigurationClass = loadClass(messages[18])));
    }
    if (result == null) {
      throw new Exception(messages[30]);
    }
    return result;
  }

  private void applyLabels() {
    // Each label text is a message key resolved through StringResource against the panel's
    // context.
    commandTimeoutLabel.setText(new StringResource(context, messages[9]).toString());
    commandTimeoutUnitLabel.setText(new StringResource(context, messages[3]).toString());
    dataTimeoutLabel.setText(new StringResource(context, messages[4]).toString());
    dataTimeoutUnitLabel.setText(new StringResource(context, messages[7]).toString());
    redirectionIpLabel.setText(new StringResource(context, messages[17]).toString());
    portRangeLabel.setText(new StringResource(context, messages[6]).toString());
    // The separator text gets a trailing space so it does not touch the upper spinner.
    portRangeSeparatorLabel.setText(new StringBuffer().append(new StringResource(context, messages[2]).toString()).append(" ").toString());
    welcomeMessageLabel.setText(new StringResource(context, messages[12]).toString());
    commandClientAuthBox.setText(new StringResource(context, messages[10]).toString());
    dataClientAuthBox.setText(new StringResource(context, messages[16]).toString());
    blockBounceBox.setText(new StringResource(context, messages[5]).toString());
    blockPasvBox.setText(new StringResource(context, messages[1]).toString());
    shutdownSslBox.setText(new StringResource(context, messages[0]).toString());
    cipherSuitesLabel.setText(new StringResource(context, messages[14]).toString());
    receiveBufferCheck.setText(new StringResource(context, messages[8]).toString());
    receiveBufferUnitLabel.setText(new StringResource(context, messages[11]).toString());
    sendBufferCheck.setText(new StringResource(context, messages[15]).toString());
    sendBufferUnitLabel.setText(new StringResource(context, messages[13]).toString());
  }

  private void initLayout() {
    setLayout(new BorderLayout());
    // The whole form is wrapped in a scroll pane and placed at the BorderLayout position named by
    // messages[29].
    add(new JScrollPane(createContentPanel()), messages[29]);
    setBorder(UITools.createRecommendedBorder());
  }

  private JPanel createContentPanel() {
    // MigLayout receives empty layout constraints, with column constraints from messages[27] and
    // row constraints from messages[25]. Rows are then added as a label followed by its widget,
    // with the wrapping constraint on the second component.
    final JPanel result = new JPanel(new MigLayout("", messages[27], messages[25]));
    result.add(commandTimeoutLabel);
    result.add(UITools.createPanel(new JComponent[]{commandTimeoutSpinner, commandTimeoutUnitLabel}), messages[26]);
    result.add(dataTimeoutLabel);
    result.add(UITools.createPanel(new JComponent[]{dataTimeoutSpinner, dataTimeoutUnitLabel}), messages[26]);
    result.add(sendBufferCheck);
    result.add(UITools.createPanel(new JComponent[]{sendBufferSpinner, sendBufferUnitLabel}), messages[26]);
    result.add(receiveBufferCheck);
    result.add(UITools.createPanel(new JComponent[]{receiveBufferSpinner, receiveBufferUnitLabel}), messages[26]);
    result.add(redirectionIpLabel);
    result.add(redirectionIpField, messages[23]);
    result.add(portRangeLabel);
    result.add(UITools.createPanel(new JComponent[]{lowerPortSpinner, portRangeSeparatorLabel, upperPortSpinner}), messages[26]);
    result.add(welcomeMessageLabel);
    result.add(new JScrollPane(welcomeMessageArea), messages[23]);
    result.add(cipherSuitesLabel, messages[26]);
    // The list panel's own border is removed so it sits flush inside the form.
    cipherSuitesPanel.setBorder(null);
    result.add(cipherSuitesPanel, messages[28]);
    result.add(commandClientAuthBox, messages[24]);
    result.add(dataClientAuthBox, messages[24]);
    result.add(blockBounceBox, messages[24]);
    result.add(blockPasvBox, messages[24]);
    result.add(shutdownSslBox, messages[24]);
    return result;
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, keeping the
   * original exception as its cause, so the field initialisers and callers need not catch it.
   */
  static Class loadClass(String string) {
    try {
      return Class.forName(string);
    } catch (ClassNotFoundException classNotFoundException) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
    }
  }

  private static char[] scramble(String string) {
    // A one-character string has its char XORed with a fixed value; any other length passes
    // through unchanged.
    return (string.toCharArray().length == 1 ? new char[]{(char) (string.toCharArray()[0] ^ 51)} : string.toCharArray());
  }

  // XORs each character with a key chosen by its position modulo 5
  private static String unscramble(char[] cryptic) {
    // XORs the passed array in place and interns the result.
    char[] result = cryptic;
    for (int idx = 0, len = result.length; idx < len; idx++) {
      result[idx] ^= (idx % 5 == 0 ? 125 : (idx % 5 == 1 ? 2 : (idx % 5 == 2 ? 33 : (idx % 5 == 3 ? 100 : 51))));
    }
    return new String(result).intern();
  }
}
