/*
 * Swing panel that edits one domain's limit settings: connection counts, per-session and per-file
 * limits, volume-over-period quotas, and attempt-and-timeout authorization rules. Each limit is a
 * check box plus one or two integer spinners, backed by a descriptor field that is null while the
 * limit is off. The constructor looks up each descriptor in the domain, builds and lays out the
 * controls, and then fills them from those descriptors. The spinners hold megabytes, days and
 * minutes, so values are multiplied on the way out and integer-divided on the way back. Both
 * buildServiceDescriptors and applyControlsToDescriptors read the same controls; the first returns
 * a new array, and the second replaces the fields that updateControlsFromDescriptors reads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxConcurrentConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileDownloadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileUploadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxIPConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.BoxController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.StringResource;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import net.miginfocom.swing.MigLayout;

public final class ConnectionLimitsPanel extends DescriptorPanel {
    /**
     * Resource keys for check box and unit label texts. They are assigned once in the static block
     * and read only by setLabelTexts, each through a StringResource bound to the panel's context.
     */
    private static final String concurrentConnectionsLabelKey;
    private static final String ipConnectionsLabelKey;
    private static final String fileUploadSizeLabelKey;
    private static final String fileDownloadSizeLabelKey;
    private static final String sessionUploadsLabelKey;
    private static final String sessionDownloadsLabelKey;
    private static final String uploadsLabelKey;
    private static final String downloadsLabelKey;
    private static final String transfersLabelKey;
    private static final String volumeUnitLabelKey;
    private static final String periodUnitLabelKey;
    private static final String accountAuthorizationLabelKey;
    private static final String ipAuthorizationLabelKey;
    private static final String attemptsLabelKey;
    private static final String timeoutLabelKey;
    /**
     * Resource path handed to a class loader's getResource when the shared icon is built in the
     * static block, so it must be assigned before that icon line runs.
     */
    private static final String iconPath;

    /**
     * One icon instance for the class, created when the class initializes and returned by getIcon
     * for every panel.
     */
    private static final Icon icon;
    /**
     * 1,048,576 bytes per spinner unit. A file-size spinner set to 100 becomes 100 × 1,048,576 =
     * 104,857,600 bytes in the descriptor, and the same factor divides the value back when the
     * controls are refilled.
     */
    private static final int BYTES_PER_MEGABYTE = 1024 * 1024;

    /**
     * Current descriptor for each limit. They start with what the domain holds, are replaced by
     * applyControlsToDescriptors, and are read by updateControlsFromDescriptors. A null field
     * means the limit is off, and its box shows unchecked.
     */
    private MaxConcurrentConnectionsServiceDescriptor maxConcurrentConnectionsDescriptor;
    private MaxIPConnectionsServiceDescriptor maxIPConnectionsDescriptor;
    private MaxSessionDownloadsServiceDescriptor maxSessionDownloadsDescriptor;
    private MaxSessionUploadsServiceDescriptor maxSessionUploadsDescriptor;
    private MaxFileDownloadSizeServiceDescriptor maxFileDownloadSizeDescriptor;
    private MaxFileUploadSizeServiceDescriptor maxFileUploadSizeDescriptor;
    private MaxUploadsServiceDescriptor maxUploadsDescriptor;
    private MaxDownloadsServiceDescriptor maxDownloadsDescriptor;
    private MaxTransfersServiceDescriptor maxTransfersDescriptor;
    private AccountAuthorizationServiceDescriptor accountAuthorizationDescriptor;
    private IPAuthorizationServiceDescriptor ipAuthorizationDescriptor;

    /**
     * Each check box is paired with its spinners through an EnablingController in the constructor,
     * and the box's selected state alone decides whether a descriptor is produced for that row.
     */
    private final JCheckBox concurrentConnectionsBox;
    private final IntegerSpinner concurrentConnectionsSpinner;

    private final JCheckBox ipConnectionsBox;
    private final IntegerSpinner ipConnectionsSpinner;

    private final JCheckBox sessionDownloadsBox;
    private final IntegerSpinner sessionDownloadsSpinner;

    private final JCheckBox sessionUploadsBox;
    private final IntegerSpinner sessionUploadsSpinner;

    private final JCheckBox fileDownloadSizeSpinnerBox;
    private final IntegerSpinner fileDownloadSizeSpinner;

    /**
     * Unit label shown after the file-size spinner. Its text comes from labelKeys[17], the same
     * key used for the upload-size unit label.
     */
    private final JLabel fileDownloadSizeUnitLabel;

    private final JCheckBox fileUploadSizeBox;
    private final IntegerSpinner fileUploadSizeSpinner;

    private final JLabel fileUploadSizeUnitLabel;

    /**
     * Quota row: the volume spinner is in megabytes and the period spinner counts days. Both
     * values go into a single descriptor, so the two spinners are always read together.
     */
    private final JCheckBox uploadsBox;
    private final IntegerSpinner uploadsVolumeSpinner;
    private final JLabel uploadsVolumeUnitLabel;
    private final IntegerSpinner uploadsPeriodSpinner;
    private final JLabel uploadsPeriodUnitLabel;

    private final JCheckBox downloadsBox;
    private final IntegerSpinner downloadsVolumeSpinner;
    private final JLabel downloadsVolumeUnitLabel;
    private final IntegerSpinner downloadsPeriodSpinner;
    private final JLabel downloadsPeriodUnitLabel;

    private final JCheckBox transfersBox;
    private final IntegerSpinner transfersVolumeSpinner;
    private final JLabel transfersVolumeUnitLabel;
    private final IntegerSpinner transfersPeriodSpinner;
    private final JLabel transfersPeriodUnitLabel;

    /**
     * Authorization row: the attempts spinner value is passed through as an int, while the timeout
     * spinner value is scaled by 60,000 when descriptors are built.
     */
    private final JCheckBox accountAuthorizationBox;
    private final IntegerSpinner accountAuthorizationAttemptsSpinner;
    private final JLabel accountAuthorizationAttemptsUnitLabel;
    private final IntegerSpinner accountAuthorizationTimeoutSpinner;
    private final JLabel accountAuthorizationTimeoutUnitLabel;

    private final JCheckBox ipAuthorizationBox;
    private final IntegerSpinner ipAuthorizationAttemptsSpinner;
    private final JLabel ipAuthorizationAttemptsUnitLabel;
    private final IntegerSpinner ipAuthorizationTimeoutSpinner;
    private final JLabel ipAuthorizationTimeoutUnitLabel;

    /**
     * Shared by the button panel and every popup built by showMenu, so a button and its menu item
     * run the same Action instance and show the same enabled state.
     */
    private final Action addAction;
    private final Action removeAction;

    // cached class lookups
    static Class iconClass;
    /**
     * Filled on first use in the constructor through loadClass, with the class name taken from
     * labelKeys. Because the fields are static, later panels reuse the loaded Class.
     */
    static Class maxConcurrentConnectionsDescriptorClass;
    static Class maxIPConnectionsDescriptorClass;
    static Class maxSessionDownloadsDescriptorClass;
    static Class maxSessionUploadsDescriptorClass;
    static Class maxFileDownloadSizeDescriptorClass;
    static Class maxFileUploadSizeDescriptorClass;
    static Class maxUploadsDescriptorClass;
    static Class maxDownloadsDescriptorClass;
    static Class maxTransfersDescriptorClass;
    static Class accountAuthorizationDescriptorClass;
    static Class ipAuthorizationDescriptorClass;

    public static boolean updating;

    /**
     * Eighteen strings from the static block. Indices 6 to 16 are class names for descriptor
     * lookups, 1 to 4 are layout constraints, 5 places the button panel, 0 is the display text and
     * 17 is the file-size unit key.
     */
    private static final String[] labelKeys;

    /**
     * Order matters: super supplies context and tabs, every descriptor field is set before
     * updateControlsFromDescriptors reads it, the controls exist before setLabelTexts names them,
     * and the actions exist before createButtonsPanel wraps them.
     */
    public ConnectionLimitsPanel(EventContext eventContext, DomainDescriptor domain) {
        super(eventContext, domain.getName());
        boolean wasUpdating = updating;
        // Resolves the descriptor class once, asks the domain for a matching service descriptor
        // and casts the result. A null result leaves the row unchecked when the controls are
        // filled.
        this.maxConcurrentConnectionsDescriptor = (MaxConcurrentConnectionsServiceDescriptor) domain.findServiceDescriptor(maxConcurrentConnectionsDescriptorClass == null ? (maxConcurrentConnectionsDescriptorClass = loadClass(labelKeys[7])) : maxConcurrentConnectionsDescriptorClass);
        concurrentConnectionsBox = new JCheckBox();
        concurrentConnectionsSpinner = new IntegerSpinner(0L, 1000L, 1L, 100L);
        new EnablingController(concurrentConnectionsBox, concurrentConnectionsSpinner);
        this.maxIPConnectionsDescriptor = (MaxIPConnectionsServiceDescriptor) domain.findServiceDescriptor(maxIPConnectionsDescriptorClass == null ? (maxIPConnectionsDescriptorClass = loadClass(labelKeys[12])) : maxIPConnectionsDescriptorClass);
        ipConnectionsBox = new JCheckBox();
        ipConnectionsSpinner = new IntegerSpinner(0L, 1000L, 1L, 100L);
        new EnablingController(ipConnectionsBox, ipConnectionsSpinner);
        this.maxSessionDownloadsDescriptor = (MaxSessionDownloadsServiceDescriptor) domain.findServiceDescriptor(maxSessionDownloadsDescriptorClass == null ? (maxSessionDownloadsDescriptorClass = loadClass(labelKeys[15])) : maxSessionDownloadsDescriptorClass);
        sessionDownloadsBox = new JCheckBox();
        sessionDownloadsSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        new EnablingController(sessionDownloadsBox, sessionDownloadsSpinner);
        this.maxSessionUploadsDescriptor = (MaxSessionUploadsServiceDescriptor) domain.findServiceDescriptor(maxSessionUploadsDescriptorClass == null ? (maxSessionUploadsDescriptorClass = loadClass(labelKeys[11])) : maxSessionUploadsDescriptorClass);
        sessionUploadsBox = new JCheckBox();
        sessionUploadsSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        new EnablingController(sessionUploadsBox, sessionUploadsSpinner);
        this.maxFileDownloadSizeDescriptor = (MaxFileDownloadSizeServiceDescriptor) domain.findServiceDescriptor(maxFileDownloadSizeDescriptorClass == null ? (maxFileDownloadSizeDescriptorClass = loadClass(labelKeys[13])) : maxFileDownloadSizeDescriptorClass);
        fileDownloadSizeSpinnerBox = new JCheckBox();
        fileDownloadSizeSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        fileDownloadSizeUnitLabel = new JLabel();
        new EnablingController(fileDownloadSizeSpinnerBox, fileDownloadSizeSpinner);
        this.maxFileUploadSizeDescriptor = (MaxFileUploadSizeServiceDescriptor) domain.findServiceDescriptor(maxFileUploadSizeDescriptorClass == null ? (maxFileUploadSizeDescriptorClass = loadClass(labelKeys[9])) : maxFileUploadSizeDescriptorClass);
        fileUploadSizeBox = new JCheckBox();
        fileUploadSizeSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        fileUploadSizeUnitLabel = new JLabel();
        new EnablingController(fileUploadSizeBox, fileUploadSizeSpinner);
        this.maxUploadsDescriptor = (MaxUploadsServiceDescriptor) domain.findServiceDescriptor(maxUploadsDescriptorClass == null ? (maxUploadsDescriptorClass = loadClass(labelKeys[6])) : maxUploadsDescriptorClass);
        uploadsBox = new JCheckBox();
        uploadsVolumeSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        uploadsVolumeUnitLabel = new JLabel();
        uploadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        uploadsPeriodUnitLabel = new JLabel();
        new EnablingController(uploadsBox, uploadsVolumeSpinner, uploadsPeriodSpinner);
        this.maxDownloadsDescriptor = (MaxDownloadsServiceDescriptor) domain.findServiceDescriptor(maxDownloadsDescriptorClass == null ? (maxDownloadsDescriptorClass = loadClass(labelKeys[14])) : maxDownloadsDescriptorClass);
        downloadsBox = new JCheckBox();
        downloadsVolumeSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        downloadsVolumeUnitLabel = new JLabel();
        downloadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        downloadsPeriodUnitLabel = new JLabel();
        new EnablingController(downloadsBox, downloadsVolumeSpinner, downloadsPeriodSpinner);
        this.maxTransfersDescriptor = (MaxTransfersServiceDescriptor) domain.findServiceDescriptor(maxTransfersDescriptorClass == null ? (maxTransfersDescriptorClass = loadClass(labelKeys[10])) : maxTransfersDescriptorClass);
        transfersBox = new JCheckBox();
        transfersVolumeSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        transfersVolumeUnitLabel = new JLabel();
        transfersPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        transfersPeriodUnitLabel = new JLabel();
        new EnablingController(transfersBox, transfersVolumeSpinner, transfersPeriodSpinner);
        // Joins the uploads and downloads boxes, as one group, with the transfers box as a second
        // group, in one BoxController.
        new BoxController(new JCheckBox[] {uploadsBox, downloadsBox}, new JCheckBox[] {transfersBox});
        this.accountAuthorizationDescriptor = (AccountAuthorizationServiceDescriptor) domain.findServiceDescriptor(accountAuthorizationDescriptorClass == null ? (accountAuthorizationDescriptorClass = loadClass(labelKeys[16])) : accountAuthorizationDescriptorClass);
        accountAuthorizationBox = new JCheckBox();
        accountAuthorizationAttemptsSpinner = new IntegerSpinner(1L, 100L, 1L, 3L);
        accountAuthorizationAttemptsUnitLabel = new JLabel();
        accountAuthorizationTimeoutSpinner = new IntegerSpinner(1L, 1000L, 1L, 3L);
        accountAuthorizationTimeoutUnitLabel = new JLabel();
        new EnablingController(accountAuthorizationBox, accountAuthorizationAttemptsSpinner, accountAuthorizationTimeoutSpinner);
        this.ipAuthorizationDescriptor = (IPAuthorizationServiceDescriptor) domain.findServiceDescriptor(ipAuthorizationDescriptorClass == null ? (ipAuthorizationDescriptorClass = loadClass(labelKeys[8])) : ipAuthorizationDescriptorClass);
        ipAuthorizationBox = new JCheckBox();
        ipAuthorizationAttemptsSpinner = new IntegerSpinner(1L, 100L, 1L, 3L);
        ipAuthorizationAttemptsUnitLabel = new JLabel();
        ipAuthorizationTimeoutSpinner = new IntegerSpinner(1L, 1000L, 1L, 3L);
        ipAuthorizationTimeoutUnitLabel = new JLabel();
        new EnablingController(ipAuthorizationBox, ipAuthorizationAttemptsSpinner, ipAuthorizationTimeoutSpinner);
        // Both actions get the panel's context and the panel itself. They are created here so the
        // buttons and popup menu items can share them.
        addAction = new ServiceDeployAction(context, this);
        removeAction = new RefreshAction(context, this);
        // Must run after every control above exists, because it sets the text on each box and unit
        // label.
        setLabelTexts();
        // The settings grid becomes a tab titled with toString(), which is labelKeys[0].
        tabs.addTab(toString(), createSettingsPanel());
        // The button row is added to this panel, outside the tabs, with labelKeys[5] as its layout
        // constraint.
        add(createButtonsPanel(), labelKeys[5]);
        // Shows the descriptors found above. Rows with no descriptor get unchecked boxes and
        // default spinner values.
        updateControlsFromDescriptors();
        if (wasUpdating) {
            int count = Event.handledCount;
            count++;
            Event.handledCount = count;
        }
    }

    /**
     * Builds one descriptor per checked row, in the fixed order of the rows, and leaves out
     * unchecked rows. With no box checked it returns an empty array. The panel's descriptor fields
     * are not changed.
     */
    public ServiceDescriptor[] buildServiceDescriptors() {
        List list = new ArrayList();
        if(concurrentConnectionsBox.isSelected()) {
            list.add(new MaxConcurrentConnectionsServiceDescriptor(concurrentConnectionsSpinner.getIntValue()));
        }
        if(ipConnectionsBox.isSelected()) {
            list.add(new MaxIPConnectionsServiceDescriptor(ipConnectionsSpinner.getIntValue()));
        }
        if(sessionDownloadsBox.isSelected()) {
            list.add(new MaxSessionDownloadsServiceDescriptor(sessionDownloadsSpinner.getIntValue()));
        }
        if(sessionUploadsBox.isSelected()) {
            list.add(new MaxSessionUploadsServiceDescriptor(sessionUploadsSpinner.getIntValue()));
        }
        if(fileDownloadSizeSpinnerBox.isSelected()) {
            // Megabytes to bytes. A spinner value of 250 gives 250 × 1,048,576 = 262,144,000. The
            // long cast keeps the product in 64-bit arithmetic.
            list.add(new MaxFileDownloadSizeServiceDescriptor(fileDownloadSizeSpinner.getLongValue() * (long)BYTES_PER_MEGABYTE));
        }
        if(fileUploadSizeBox.isSelected()) {
            list.add(new MaxFileUploadSizeServiceDescriptor(fileUploadSizeSpinner.getLongValue() * (long)BYTES_PER_MEGABYTE));
        }
        if(uploadsBox.isSelected()) {
            // Volume in megabytes becomes bytes and the period in days becomes 86,400,000 ms per
            // day. For example, 1000 MB over 2 days gives 1,048,576,000 bytes and 172,800,000 ms.
            // The long casts matter, because 1,000,000 × 1,048,576 would overflow an int.
            list.add(new MaxUploadsServiceDescriptor(uploadsVolumeSpinner.getLongValue() * (long)BYTES_PER_MEGABYTE, uploadsPeriodSpinner.getLongValue() * (long)86400 * (long)1000));
        }
        if(downloadsBox.isSelected()) {
            list.add(new MaxDownloadsServiceDescriptor(downloadsVolumeSpinner.getLongValue() * (long)BYTES_PER_MEGABYTE, downloadsPeriodSpinner.getLongValue() * (long)86400 * (long)1000));
        }
        if(transfersBox.isSelected()) {
            list.add(new MaxTransfersServiceDescriptor(transfersVolumeSpinner.getLongValue() * (long)BYTES_PER_MEGABYTE, transfersPeriodSpinner.getLongValue() * (long)86400 * (long)1000));
        }
        if(accountAuthorizationBox.isSelected()) {
            // Attempts pass through unchanged, and the timeout is multiplied by 60,000 per unit,
            // so a spinner value of 3 gives 180,000.
            list.add(new AccountAuthorizationServiceDescriptor(accountAuthorizationAttemptsSpinner.getIntValue(), accountAuthorizationTimeoutSpinner.getLongValue() * (long)60 * (long)1000));
        }
        if(ipAuthorizationBox.isSelected()) {
            list.add(new IPAuthorizationServiceDescriptor(ipAuthorizationAttemptsSpinner.getIntValue(), ipAuthorizationTimeoutSpinner.getLongValue() * (long)60 * (long)1000));
        }

        // The list is untyped, so the array is cast back to ServiceDescriptor[] after toArray
        // fills the typed array of exact size.
        return (ServiceDescriptor[]) list.toArray(new ServiceDescriptor[list.size()]);
    }

    /**
     * Same conversions as buildServiceDescriptors, but the results replace the panel's descriptor
     * fields. An unchecked row sets its field to null, which drops whatever descriptor it held
     * before. Nothing is passed back to the domain here.
     */
    public void applyControlsToDescriptors() {
        maxConcurrentConnectionsDescriptor = concurrentConnectionsBox.isSelected() ? new MaxConcurrentConnectionsServiceDescriptor(concurrentConnectionsSpinner.getIntValue()) : null;
        maxIPConnectionsDescriptor = ipConnectionsBox.isSelected() ? new MaxIPConnectionsServiceDescriptor(ipConnectionsSpinner.getIntValue()) : null;
        maxSessionDownloadsDescriptor = sessionDownloadsBox.isSelected() ? new MaxSessionDownloadsServiceDescriptor(sessionDownloadsSpinner.getIntValue()) : null;
        maxSessionUploadsDescriptor = sessionUploadsBox.isSelected() ? new MaxSessionUploadsServiceDescriptor(sessionUploadsSpinner.getIntValue()) : null;
        maxFileDownloadSizeDescriptor = fileDownloadSizeSpinnerBox.isSelected() ? new MaxFileDownloadSizeServiceDescriptor(fileDownloadSizeSpinner.getLongValue() * (long)BYTES_PER_MEGABYTE) : null;
        maxFileUploadSizeDescriptor = fileUploadSizeBox.isSelected() ? new MaxFileUploadSizeServiceDescriptor(fileUploadSizeSpinner.getLongValue() * (long)BYTES_PER_MEGABYTE) : null;
        maxUploadsDescriptor = uploadsBox.isSelected() ? new MaxUploadsServiceDescriptor(uploadsVolumeSpinner.getLongValue() * (long)BYTES_PER_MEGABYTE, uploadsPeriodSpinner.getLongValue() * (long)86400 * (long)1000) : null;
        maxDownloadsDescriptor = downloadsBox.isSelected() ? new MaxDownloadsServiceDescriptor(downloadsVolumeSpinner.getLongValue() * (long)BYTES_PER_MEGABYTE, downloadsPeriodSpinner.getLongValue() * (long)86400 * (long)1000) : null;
        maxTransfersDescriptor = transfersBox.isSelected() ? new MaxTransfersServiceDescriptor(transfersVolumeSpinner.getLongValue() * (long)BYTES_PER_MEGABYTE, transfersPeriodSpinner.getLongValue() * (long)86400 * (long)1000) : null;
        accountAuthorizationDescriptor = accountAuthorizationBox.isSelected() ? new AccountAuthorizationServiceDescriptor(accountAuthorizationAttemptsSpinner.getIntValue(), accountAuthorizationTimeoutSpinner.getLongValue() * (long)60 * (long)1000) : null;
        ipAuthorizationDescriptor = ipAuthorizationBox.isSelected() ? new IPAuthorizationServiceDescriptor(ipAuthorizationAttemptsSpinner.getIntValue(), ipAuthorizationTimeoutSpinner.getLongValue() * (long)60 * (long)1000) : null;
    }

    /**
     * Reverse of applyControlsToDescriptors: a box is checked exactly when its descriptor is
     * non-null. The spinner gets the descriptor value divided back into panel units, or a fixed
     * default when the descriptor is null.
     */
    public void updateControlsFromDescriptors() {
        boolean _updating = updating;
        concurrentConnectionsBox.setSelected(maxConcurrentConnectionsDescriptor != null);
        // Unit counts need no conversion, and 100 is shown when the limit is off.
        concurrentConnectionsSpinner.setIntValue(maxConcurrentConnectionsDescriptor != null ? maxConcurrentConnectionsDescriptor.getValue() : 100);
        ipConnectionsBox.setSelected(maxIPConnectionsDescriptor != null);
        ipConnectionsSpinner.setIntValue(maxIPConnectionsDescriptor != null ? maxIPConnectionsDescriptor.getValue() : 100);
        sessionDownloadsBox.setSelected(maxSessionDownloadsDescriptor != null);
        sessionDownloadsSpinner.setIntValue(maxSessionDownloadsDescriptor != null ? maxSessionDownloadsDescriptor.getValue() : 100);
        sessionUploadsBox.setSelected(maxSessionUploadsDescriptor != null);
        sessionUploadsSpinner.setIntValue(maxSessionUploadsDescriptor != null ? maxSessionUploadsDescriptor.getValue() : 100);
        fileDownloadSizeSpinnerBox.setSelected(maxFileDownloadSizeDescriptor != null);
        // Integer division truncates. A limit of 1,572,864 bytes shows as 1 MB, and anything below
        // 1,048,576 shows as 0. A later apply would then store the truncated value.
        fileDownloadSizeSpinner.setLongValue(maxFileDownloadSizeDescriptor != null ? (maxFileDownloadSizeDescriptor.getValue() / (long)BYTES_PER_MEGABYTE) : 100);
        fileUploadSizeBox.setSelected(maxFileUploadSizeDescriptor != null);
        fileUploadSizeSpinner.setLongValue(maxFileUploadSizeDescriptor != null ? (maxFileUploadSizeDescriptor.getValue() / (long)BYTES_PER_MEGABYTE) : 100);
        uploadsBox.setSelected(maxUploadsDescriptor != null);
        // Default volume when the quota is off is 1000 MB.
        uploadsVolumeSpinner.setLongValue(maxUploadsDescriptor != null ? (maxUploadsDescriptor.getValue() / (long)BYTES_PER_MEGABYTE) : 1000);
        // Reset period in ms divided by 86,400,000. 172,800,000 shows as 2 days, while 43,200,000
        // truncates to 0. Defaults to 1 when the quota is off.
        uploadsPeriodSpinner.setLongValue(maxUploadsDescriptor != null ? maxUploadsDescriptor.getResetPeriod() / ((long)86400 * (long)1000) : 1);
        downloadsBox.setSelected(maxDownloadsDescriptor != null);
        downloadsVolumeSpinner.setLongValue(maxDownloadsDescriptor != null ? (maxDownloadsDescriptor.getValue() / (long)BYTES_PER_MEGABYTE) : 1000);
        downloadsPeriodSpinner.setLongValue(maxDownloadsDescriptor != null ? maxDownloadsDescriptor.getResetPeriod() / ((long)86400 * (long)1000) : 1);
        transfersBox.setSelected(maxTransfersDescriptor != null);
        transfersVolumeSpinner.setLongValue(maxTransfersDescriptor != null ? (maxTransfersDescriptor.getValue() / (long)BYTES_PER_MEGABYTE) : 1000);
        transfersPeriodSpinner.setLongValue(maxTransfersDescriptor != null ? maxTransfersDescriptor.getResetPeriod() / ((long)86400 * (long)1000) : 1);
        accountAuthorizationBox.setSelected(accountAuthorizationDescriptor != null);
        // Attempts are copied directly, and 3 is used when authorization is off.
        accountAuthorizationAttemptsSpinner.setIntValue(accountAuthorizationDescriptor != null ? accountAuthorizationDescriptor.getMaxAttempts() : 3);
        // Timeout in ms divided by 60,000. 180,000 shows as 3, and any remainder below 60,000 is
        // dropped.
        accountAuthorizationTimeoutSpinner.setLongValue(accountAuthorizationDescriptor != null ? (accountAuthorizationDescriptor.getMaxTimeout() / ((long)60 * (long)1000)) : 3);
        ipAuthorizationBox.setSelected(ipAuthorizationDescriptor != null);
        ipAuthorizationAttemptsSpinner.setIntValue(ipAuthorizationDescriptor != null ? ipAuthorizationDescriptor.getMaxAttempts() : 3);
        ipAuthorizationTimeoutSpinner.setLongValue(ipAuthorizationDescriptor != null ? (ipAuthorizationDescriptor.getMaxTimeout() / ((long)60 * (long)1000)) : 3);
        if (Event.handledCount != 0) {
            updating = !_updating;
        }
    }

    /**
     * Builds a new popup on every call. It holds one item for each shared action and is shown at
     * x,y relative to the given component.
     */
    public void showMenu(Component component, int x, int y) {
        JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem deployItem = new JMenuItem(addAction);
        // deriveFont(0) asks for style 0, Font.PLAIN, so the item draws without bold or italic.
        deployItem.setFont(deployItem.getFont().deriveFont(0));
        popupMenu.add(deployItem);
        JMenuItem removeItem = new JMenuItem(removeAction);
        removeItem.setFont(removeItem.getFont().deriveFont(0));
        popupMenu.add(removeItem);
        popupMenu.show(component, x, y);
    }

    /**
     * Returns the same text as toString, so the label shown elsewhere matches the tab title.
     */
    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * Also used as the title of the settings tab in the constructor.
     */
    public String toString() {
        return labelKeys[0];
    }

    /**
     * Each text is looked up through a new StringResource bound to the panel's context. Unit
     * labels in the quota and authorization rows share one key per unit, so they always read the
     * same.
     */
    private void setLabelTexts() {
        concurrentConnectionsBox.setText((new StringResource(context, concurrentConnectionsLabelKey)).toString());
        ipConnectionsBox.setText((new StringResource(context, ipConnectionsLabelKey)).toString());
        sessionDownloadsBox.setText((new StringResource(context, sessionDownloadsLabelKey)).toString());
        sessionUploadsBox.setText((new StringResource(context, sessionUploadsLabelKey)).toString());
        fileDownloadSizeSpinnerBox.setText((new StringResource(context, fileDownloadSizeLabelKey)).toString());
        fileDownloadSizeUnitLabel.setText((new StringResource(context, labelKeys[17])).toString());
        fileUploadSizeBox.setText((new StringResource(context, fileUploadSizeLabelKey)).toString());
        fileUploadSizeUnitLabel.setText((new StringResource(context, labelKeys[17])).toString());
        uploadsBox.setText((new StringResource(context, uploadsLabelKey)).toString());
        uploadsVolumeUnitLabel.setText((new StringResource(context, volumeUnitLabelKey)).toString());
        uploadsPeriodUnitLabel.setText((new StringResource(context, periodUnitLabelKey)).toString());
        downloadsBox.setText((new StringResource(context, downloadsLabelKey)).toString());
        downloadsVolumeUnitLabel.setText((new StringResource(context, volumeUnitLabelKey)).toString());
        downloadsPeriodUnitLabel.setText((new StringResource(context, periodUnitLabelKey)).toString());
        transfersBox.setText((new StringResource(context, transfersLabelKey)).toString());
        transfersVolumeUnitLabel.setText((new StringResource(context, volumeUnitLabelKey)).toString());
        transfersPeriodUnitLabel.setText((new StringResource(context, periodUnitLabelKey)).toString());
        accountAuthorizationBox.setText((new StringResource(context, accountAuthorizationLabelKey)).toString());
        accountAuthorizationAttemptsUnitLabel.setText((new StringResource(context, attemptsLabelKey)).toString());
        accountAuthorizationTimeoutUnitLabel.setText((new StringResource(context, timeoutLabelKey)).toString());
        ipAuthorizationBox.setText((new StringResource(context, ipAuthorizationLabelKey)).toString());
        ipAuthorizationAttemptsUnitLabel.setText((new StringResource(context, attemptsLabelKey)).toString());
        ipAuthorizationTimeoutUnitLabel.setText((new StringResource(context, timeoutLabelKey)).toString());
    }

    private JPanel createSettingsPanel() {
        // The three MigLayout arguments are layout, column and row constraints; the column
        // constraints come from labelKeys[4] and the row constraints from labelKeys[2].
        JPanel settingsPanel = new JPanel(new MigLayout("", labelKeys[4], labelKeys[2]));
        // Components are added row by row in reading order. labelKeys[1] goes on the last
        // component of each row, and labelKeys[3] on the first spinner of each two-spinner row, so
        // reordering these adds changes the grid.
        settingsPanel.add(concurrentConnectionsBox);
        settingsPanel.add(concurrentConnectionsSpinner, labelKeys[1]);
        settingsPanel.add(ipConnectionsBox);
        settingsPanel.add(ipConnectionsSpinner, labelKeys[1]);
        settingsPanel.add(sessionDownloadsBox);
        settingsPanel.add(sessionDownloadsSpinner, labelKeys[1]);
        settingsPanel.add(sessionUploadsBox);
        settingsPanel.add(sessionUploadsSpinner, labelKeys[1]);
        // Size rows place the spinner and then its unit label, and the row-ending constraint is on
        // the label rather than the spinner.
        settingsPanel.add(fileDownloadSizeSpinnerBox);
        settingsPanel.add(fileDownloadSizeSpinner);
        settingsPanel.add(fileDownloadSizeUnitLabel, labelKeys[1]);
        settingsPanel.add(fileUploadSizeBox);
        settingsPanel.add(fileUploadSizeSpinner);
        settingsPanel.add(fileUploadSizeUnitLabel, labelKeys[1]);
        settingsPanel.add(uploadsBox);
        settingsPanel.add(uploadsVolumeSpinner, labelKeys[3]);
        settingsPanel.add(uploadsVolumeUnitLabel);
        settingsPanel.add(uploadsPeriodSpinner);
        settingsPanel.add(uploadsPeriodUnitLabel, labelKeys[1]);
        settingsPanel.add(downloadsBox);
        settingsPanel.add(downloadsVolumeSpinner, labelKeys[3]);
        settingsPanel.add(downloadsVolumeUnitLabel);
        settingsPanel.add(downloadsPeriodSpinner);
        settingsPanel.add(downloadsPeriodUnitLabel, labelKeys[1]);
        settingsPanel.add(transfersBox);
        settingsPanel.add(transfersVolumeSpinner, labelKeys[3]);
        settingsPanel.add(transfersVolumeUnitLabel);
        settingsPanel.add(transfersPeriodSpinner);
        settingsPanel.add(transfersPeriodUnitLabel, labelKeys[1]);
        settingsPanel.add(accountAuthorizationBox);
        settingsPanel.add(accountAuthorizationAttemptsSpinner, labelKeys[3]);
        settingsPanel.add(accountAuthorizationAttemptsUnitLabel);
        settingsPanel.add(accountAuthorizationTimeoutSpinner);
        settingsPanel.add(accountAuthorizationTimeoutUnitLabel, labelKeys[1]);
        settingsPanel.add(ipAuthorizationBox);
        settingsPanel.add(ipAuthorizationAttemptsSpinner, labelKeys[3]);
        settingsPanel.add(ipAuthorizationAttemptsUnitLabel);
        settingsPanel.add(ipAuthorizationTimeoutSpinner);
        settingsPanel.add(ipAuthorizationTimeoutUnitLabel, labelKeys[1]);
        return settingsPanel;
    }

    /**
     * The two buttons wrap the same action instances as the popup menu items. A 12-pixel empty
     * border above the row separates it from the tabs.
     */
    private JPanel createButtonsPanel() {
        final JButton[] buttons = new JButton[] {new JButton(addAction), new JButton(removeAction)};
        JPanel panel = UITools.createButtonsPanel(buttons, 2);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * Class.forName resolves the name. A ClassNotFoundException is rethrown as
     * NoClassDefFoundError with the original as its cause, so the constructor and static block
     * callers need no try block.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // first stage of decoding an obfuscated string literal
    private static char[] prepareChars(String s) {
        // toCharArray returns a fresh array, so later in-place changes leave s untouched. Only a
        // one-character input is XORed with 0x3b, and longer or empty inputs pass through as is.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3b;
        }
        return chars;
    }

    // XORs every character with a key that cycles over five values
    private static String unscrambleChars(char[] chars) {
        // Changes the array in place. The key is picked from the index modulo 5, so index 7 uses
        // case 2, key 94. Applying the same pass again restores the input.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

    static {
        // Runs once when the class initializes. It assigns every static final key, fills an
        // eighteen-slot array and publishes it as labelKeys only after all slots are set.
        String[] keys = new String[18];
        fileUploadSizeLabelKey = unscrambleChars(prepareChars(""));
        sessionUploadsLabelKey = unscrambleChars(prepareChars(""));
        concurrentConnectionsLabelKey = unscrambleChars(prepareChars(""));
        timeoutLabelKey = unscrambleChars(prepareChars(""));
        volumeUnitLabelKey = unscrambleChars(prepareChars(""));
        iconPath = unscrambleChars(prepareChars(""));
        attemptsLabelKey = unscrambleChars(prepareChars(""));
        periodUnitLabelKey = unscrambleChars(prepareChars(""));
        accountAuthorizationLabelKey = unscrambleChars(prepareChars(""));
        ipConnectionsLabelKey = unscrambleChars(prepareChars(""));
        ipAuthorizationLabelKey = unscrambleChars(prepareChars(""));
        fileDownloadSizeLabelKey = unscrambleChars(prepareChars(""));
        sessionDownloadsLabelKey = unscrambleChars(prepareChars(""));
        downloadsLabelKey = unscrambleChars(prepareChars(""));
        transfersLabelKey = unscrambleChars(prepareChars(""));
        uploadsLabelKey = unscrambleChars(prepareChars(""));
        keys[0] = unscrambleChars(prepareChars(""));
        keys[1] = unscrambleChars(prepareChars(""));
        keys[2] = unscrambleChars(prepareChars(""));
        keys[3] = unscrambleChars(prepareChars(""));
        keys[4] = unscrambleChars(prepareChars(""));
        keys[5] = unscrambleChars(prepareChars(""));
        keys[6] = unscrambleChars(prepareChars(""));
        keys[7] = unscrambleChars(prepareChars(""));
        keys[8] = unscrambleChars(prepareChars(""));
        keys[9] = unscrambleChars(prepareChars(""));
        keys[10] = unscrambleChars(prepareChars(""));
        keys[11] = unscrambleChars(prepareChars(""));
        keys[12] = unscrambleChars(prepareChars(""));
        keys[13] = unscrambleChars(prepareChars(""));
        keys[14] = unscrambleChars(prepareChars(""));
        keys[15] = unscrambleChars(prepareChars(""));
        keys[16] = unscrambleChars(prepareChars(""));
        keys[17] = unscrambleChars(prepareChars(""));
        labelKeys = keys;
        // Must come after iconPath is assigned. It loads the class named by the decoded string,
        // caching it in iconClass, and asks that class's loader for the resource at iconPath; the
        // second ImageIcon argument is the icon's description.
        icon = new ImageIcon((iconClass != null ? iconClass : (iconClass = loadClass(unscrambleChars(prepareChars(""))))).getClassLoader().getResource(iconPath), "");
    }
}
