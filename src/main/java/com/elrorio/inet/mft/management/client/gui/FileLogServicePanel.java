/*
 * Edits a file log service: a target directory, one of four strategies chosen with radio buttons,
 * and a file size set in megabytes. The constructor creates the widgets, sets their texts and then
 * lays them out, in that order. getService and setService convert between these widgets and a
 * FileLogServiceDescriptor, turning megabytes into bytes and back. isCorrect requires a non-empty
 * directory and, if it is empty, shows a notification and moves focus to the field. A change
 * listener is attached to the default strategy radio, and the static accessors expose that radio
 * and the size spinner.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

final class FileLogServicePanel extends JPanel implements ServiceEditor {

  private static final String titleKey = xorDecode(xorChars(""));
  private static final String errorTitleKey = xorDecode(xorChars(""));
  private static final String directoryLabelKey = xorDecode(xorChars(""));
  private static final String directoryRequiredKey = xorDecode(xorChars(""));
  private static final String fileSizeLabelKey = xorDecode(xorChars(""));
  private static final String sizeLabelKey = xorDecode(xorChars(""));
  private static final String firstStrategyKey = xorDecode(xorChars(""));
  private static final String secondStrategyKey = xorDecode(xorChars(""));
  private static final String thirdStrategyKey = xorDecode(xorChars(""));
  private static final String fourthStrategyKey = xorDecode(xorChars(""));
  private static final String chooserKey = xorDecode(xorChars(""));
  private static final String chooserTitleKey = xorDecode(xorChars(""));
  /**
   * Indexes 1 and 2 are layout constraints, 0 is a prefix for the unit label, 3 is the toString
   * text, and 4 to 7 are the strategy names that getSelectedStrategyName and selectStrategy map to
   * the radios.
   */
  private static final String[] labels;
  /**
   * Spinner bounds in megabytes: 1 to 4000, starting at 1 and moving in steps of 10.
   */
  private static final int minimumSize = 1;
  private static final int maximumSize = 4000;
  private static final int initialSize = 1;
  private static final int spinnerStep = 10;
  private static final int bytesPerMegabyte = 1024 * 1024;
  private static final int textColumns = 5;

  static {
    labels = new String[]
      {
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
      };
  }

  private final EventContext context;
  private final JLabel directoryLabel;
  private final JTextField directoryField;
  private final JButton browseButton;
  private final JLabel fileSizeLabel;
  private final JRadioButton firstStrategyRadio;
  private final JRadioButton secondStrategyRadio;
  private final JRadioButton thirdStrategyRadio;
  private final JRadioButton defaultStrategyRadio;
  private final IntegerSpinner sizeSpinner;
  private final JLabel sizeUnitLabel;


  /**
   * initLabels and initLayout run last because they read every widget field assigned above.
   */
  public FileLogServicePanel(EventContext context) {
    super();
    Assert.notNull(context);
    this.context = context;
    directoryLabel = new MarkedLabel();
    directoryField = new JTextField();
    // The button text comes from titleKey, while the first character of the chooserTitleKey text
    // is passed as the action's char argument.
    browseButton = new JButton(
      new FileChooserAction(
        new StringResource(this.context, titleKey).toString(),
        new StringResource(this.context, chooserTitleKey).toString().charAt(0),
        createFileChooser(),
        directoryField
      )
    );
    fileSizeLabel = new JLabel();
    firstStrategyRadio = new JRadioButton();
    secondStrategyRadio = new JRadioButton();
    thirdStrategyRadio = new JRadioButton();
    defaultStrategyRadio = new JRadioButton();
    sizeSpinner = new IntegerSpinner((long) minimumSize, (long) maximumSize, (long) initialSize, (long) spinnerStep);
    sizeSpinner.setColumns(textColumns);
    sizeUnitLabel = new JLabel();
    initLabels();
    initLayout();
  }

  /**
   * setService runs only after the full widget setup in the other constructor.
   */
  public FileLogServicePanel(EventContext context, FileLogServiceDescriptor descriptor) {
    this(context);
    setService(descriptor);
  }

  public boolean accepts(ServiceDescriptor service) {
    return service instanceof FileLogServiceDescriptor;
  }

  /**
   * The spinner value is in megabytes and is stored in bytes. For example, 5 becomes 5 × 1048576 =
   * 5242880.
   */
  public ServiceDescriptor getService() {
    return new FileLogServiceDescriptor(
      directoryField.getText(),
      getSelectedStrategyName(),
      sizeSpinner.getLongValue() * bytesPerMegabyte
    );
  }

  /**
   * The cast throws for any other descriptor type, so callers are expected to check accepts first.
   */
  public void setService(ServiceDescriptor service) {
    FileLogServiceDescriptor fileLogService = (FileLogServiceDescriptor) service;
    directoryField.setText(fileLogService.getDirectory());
    selectStrategy(fileLogService.getStrategyName());
    // Bytes go back to megabytes. For example, 5242880 / 1048576 gives 5.
    sizeSpinner.setLongValue(fileLogService.getFileSize() / bytesPerMegabyte);
  }

  public void reload() {
  }

  /**
   * UIAssert throws VerificationException when the directory field is empty, and that exception
   * carries the offending component so focus can move to it.
   */
  public boolean isCorrect() {
    try {
      UIAssert.notEmpty(directoryField, new StringResource(context, directoryRequiredKey).toString());
      return true;
    } catch (VerificationException e) {
      new Notification(context, errorTitleKey, e.getMessage()).show();
      e.getComponent().requestFocus();
      return false;
    }
  }

  public String toString() {
    // The panel's display name is fixed and does not depend on the service being edited.
    return labels[3];
  }


  private JFileChooser createFileChooser() {
    JFileChooser chooser = new JFileChooser();
    chooser.setDialogTitle(new StringResource(context, chooserKey).toString());
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    return chooser;
  }

  private void initLabels() {
    directoryLabel.setText(new StringResource(context, directoryLabelKey).toString());
    fileSizeLabel.setText(new StringResource(context, fileSizeLabelKey).toString());
    firstStrategyRadio.setText(new StringResource(context, firstStrategyKey).toString());
    secondStrategyRadio.setText(new StringResource(context, secondStrategyKey).toString());
    thirdStrategyRadio.setText(new StringResource(context, thirdStrategyKey).toString());
    defaultStrategyRadio.setText(new StringResource(context, fourthStrategyKey).toString());
    // The unit label text is the prefix in labels[0] followed by the resource text.
    sizeUnitLabel.setText(labels[0] + new StringResource(context, sizeLabelKey).toString());
  }

  /**
   * The four radios share one group, so exactly one stays selected. The first radio starts
   * selected and the spinner starts disabled.
   */
  private void initLayout() {
    defaultStrategyRadio.addChangeListener(new EnabledStateListener(this));
    ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(firstStrategyRadio);
    buttonGroup.add(secondStrategyRadio);
    buttonGroup.add(thirdStrategyRadio);
    buttonGroup.add(defaultStrategyRadio);
    firstStrategyRadio.setSelected(true);
    sizeSpinner.setEnabled(false);
    setLayout(new BorderLayout());
    // The fields panel is wrapped in a scroll pane, and both parts are placed by the BorderLayout
    // constraints in labels[2] and labels[1].
    add(new JScrollPane(createFieldsPanel()), labels[2]);
    add(createButtonPanel(), labels[1]);
  }

  private JPanel createFieldsPanel() {
    StandardPanel fieldsPanel = new StandardPanel();
    fieldsPanel.addTextField(directoryLabel, directoryField, browseButton);
    JPanel radioPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    radioPanel.add(firstStrategyRadio);
    radioPanel.add(secondStrategyRadio);
    radioPanel.add(thirdStrategyRadio);
    radioPanel.add(defaultStrategyRadio);
    radioPanel.add(sizeSpinner);
    radioPanel.add(sizeUnitLabel);
    // The size caption sits in column 0 of row 1, and the radio row sits beside it in column 1,
    // which takes up the extra width.
    fieldsPanel.add(fileSizeLabel, new GBC().setGridX(0).setGridY(1).setAnchor(GridBagConstraints.NORTHWEST).setInsets(12, 0, 0, 0));
    fieldsPanel.add(radioPanel, new GBC().setGridX(1).setGridY(1).setAnchor(GridBagConstraints.NORTHWEST)
      .setInsets(12, 5, 0, 0).setWeightX(1.0));
    fieldsPanel.finish();
    fieldsPanel.setBorder(UITools.createRecommendedBorder());
    return fieldsPanel;
  }

  private JPanel createButtonPanel() {
    // Builds a right-aligned button panel from an empty button array.
    return UITools.createButtonsPanel(new JButton[0], FlowLayout.RIGHT);
  }

  /**
   * Radios are checked in order, and when none of the first three is selected the default
   * strategy's name is returned.
   */
  private String getSelectedStrategyName() {
    if (firstStrategyRadio.isSelected()) {
      return labels[6];
    }
    if (secondStrategyRadio.isSelected()) {
      return labels[5];
    }
    if (thirdStrategyRadio.isSelected()) {
      return labels[7];
    }
    return labels[4];
  }

  /**
   * A name that matches none of the four leaves the current selection as it was, and a null name
   * throws NullPointerException.
   */
  private void selectStrategy(String name) {
    if (name.equals(labels[6])) {
      firstStrategyRadio.setSelected(true);
      return;
    }
    if (name.equals(labels[5])) {
      secondStrategyRadio.setSelected(true);
      return;
    }
    if (name.equals(labels[7])) {
      thirdStrategyRadio.setSelected(true);
      return;
    }
    if (name.equals(labels[4])) {
      defaultStrategyRadio.setSelected(true);
    }
  }

  // Accessors used by the strategy change listener.
  static JRadioButton getDefaultStrategyRadio(FileLogServicePanel panel) {
    return panel.defaultStrategyRadio;
  }

  static IntegerSpinner getSizeSpinner(FileLogServicePanel panel) {
    return panel.sizeSpinner;
  }

  /**
   * Only one-character input is XORed with 0x0d; longer input is returned unchanged.
   */
  private static char[] xorChars(String in) {
    char[] out = in.toCharArray();
    if (out.length == 1)
      out[0] ^= 0x0d;
    return out;
  }

  /**
   * XORs each character in place with a key picked by its index modulo 5, then interns the result.
   */
  private static String xorDecode(char[] in) {
    char[] out = in;
    for (int i = 0, l = out.length; i < l; i++) {
      out[i] ^= i % 5 == 0 ? 0x2f : i % 5 == 1 ? 0x60 : i % 5 == 2 ? 0x6e : i % 5 == 3 ? 0x61 : 0x0d;
    }
    return new String(out).intern();
  }
}
