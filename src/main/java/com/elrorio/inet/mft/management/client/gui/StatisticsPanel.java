/*
 * Panel that shows the statistics of one named service and offers toggle, refresh and clear
 * actions as buttons and as a popup menu. The constructor builds the labels and fields, binds the
 * panel to its event class in the shared context, and then runs the refresh action once. handle
 * fills the fields only from events carrying this panel's name, and destroy undoes the binding.
 * Resource keys, format strings and class names are static strings resolved when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.client.DomainTabRegistry;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.LabelField;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.StringResource;

import java.awt.Component;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

final class StatisticsPanel extends DescriptorPanel implements StateEventHandler {

	/**
	 * Keys for label and status texts looked up through StringResource. emptyKey supplies the text
	 * shown when a date or quota is absent.
	 */
	private static final String statusKey = fromXorChars(toXorChars(""));
	private static final String startedKey = fromXorChars(toXorChars(""));
	private static final String stoppedKey = fromXorChars(toXorChars(""));
	private static final String startDateKey = fromXorChars(toXorChars(""));
	private static final String stopDateKey = fromXorChars(toXorChars(""));
	private static final String currentSessionsKey = fromXorChars(toXorChars(""));
	private static final String totalSessionsKey = fromXorChars(toXorChars(""));
	private static final String bytesUploadedKey = fromXorChars(toXorChars(""));
	private static final String bytesDownloadedKey = fromXorChars(toXorChars(""));
	private static final String uploadsQuotaKey = fromXorChars(toXorChars(""));
	private static final String downloadsQuotaKey = fromXorChars(toXorChars(""));
	private static final String transfersQuotaKey = fromXorChars(toXorChars(""));
	private static final String emptyKey = fromXorChars(toXorChars(""));

	/**
	 * bytesFilesFormat and quotaFormat each take two arguments, and dateFormat is the
	 * SimpleDateFormat pattern used by formatDate.
	 */
	private static final String bytesFilesFormat = fromXorChars(toXorChars(""));
	private static final String quotaFormat = fromXorChars(toXorChars(""));
	private static final String dateFormat = fromXorChars(toXorChars(""));

	private static final String iconPath = fromXorChars(toXorChars(""));

	/**
	 * Lazily filled caches for classes loaded by name: resourceOwnerClass supplies the class
	 * loader for the icon, and eventClass is the type the panel binds to.
	 */
	static Class resourceOwnerClass;
	static Class eventClass;

	/**
	 * names[0] is the class name bound in the context, and names[1] is the constraint used when
	 * adding the buttons panel.
	 */
	private static final String[] names = {fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))};

	/**
	 * Loaded once per class from iconPath on the resource owner's class loader, with an empty
	 * description.
	 */
	private static final Icon icon = new ImageIcon((resourceOwnerClass == null
			? (resourceOwnerClass = loadClass(fromXorChars(toXorChars(""))))
			: resourceOwnerClass).getClassLoader().getResource(iconPath), "");

	private final JLabel statusLabel = new JLabel();
	private final LabelField statusField = new LabelField();
	private final JLabel startDateLabel = new JLabel();
	private final LabelField startDateField = new LabelField();
	private final JLabel stopDateLabel = new JLabel();
	private final LabelField stopDateField = new LabelField();
	private final JLabel currentSessionsLabel = new JLabel();
	private final LabelField currentSessionsField = new LabelField();
	private final JLabel totalSessionsLabel = new JLabel();
	private final LabelField totalSessionsField = new LabelField();
	private final JLabel bytesUploadedLabel = new JLabel();
	private final LabelField bytesUploadedField = new LabelField();
	private final JLabel bytesDownloadedLabel = new JLabel();
	private final LabelField bytesDownloadedField = new LabelField();
	private final JLabel uploadsQuotaLabel = new JLabel();
	private final LabelField uploadsQuotaField = new LabelField();
	private final JLabel downloadsQuotaLabel = new JLabel();
	private final LabelField downloadsQuotaField = new LabelField();
	private final JLabel transfersQuotaLabel = new JLabel();
	private final LabelField transfersQuotaField = new LabelField();

	/**
	 * The same three Action objects back both the buttons and the popup menu items, so the enabled
	 * state shown in both places stays in step.
	 */
	private final ToggleActionHandler toggleAction;
	private final Action refreshAction;
	private final Action clearAction;

	/**
	 * Order matters here. The actions must exist before the buttons panel uses them, and binding
	 * happens before the refresh action runs. So any StatisticsEvent that refresh produces at once
	 * is already routed to handle.
	 */
	public StatisticsPanel(EventContext context, String name, DomainTabRegistry registry) {
		super(context, name);
		int flag = StatisticsAction.stopFlag;

		toggleAction = new ToggleActionHandler(this.context, this.name);
		refreshAction = new StatisticsAction(this.context, this.name);
		clearAction = new DeleteItemAction(this.context, this.name, registry);

		updateLabels();
		// The tab title is the service name, via toString.
		tabs.addTab(toString(), createFieldsPanel());
		add(createButtonsPanel(), names[1]);

		this.context.bind(eventClass == null ? (eventClass = loadClass(names[0])) : eventClass, this);

		refreshAction.actionPerformed(null);

		if (flag != 0) {
			int count = Event.counter;
			count++;
			Event.counter = count;
		}
	}

	/**
	 * Events for other services are ignored by name. A service counts as active when it has a
	 * start date and no stop date. A start date with a null stop date gives the started text and a
	 * selected toggle. No start date, or both dates set, gives the stopped text.
	 */
	public void handle(StatisticsEvent evt) {
		if (!evt.getName().equals(name)) return;

		Statistics stat = evt.getStatistics();
		boolean active = stat.getStartDate() != null && stat.getStopDate() == null;

		statusField.setText(new StringResource(context, active ? startedKey : stoppedKey).toString());
		toggleAction.setSelected(active);
		currentSessionsField.setText(Integer.toString(stat.getCurrentSessions()));
		totalSessionsField.setText(Integer.toString(stat.getTotalSessions()));
		startDateField.setText(formatDate(stat.getStartDate()));
		stopDateField.setText(formatDate(stat.getStopDate()));
		bytesUploadedField.setText(formatBytesAndFiles(stat.getBytesUploaded(), stat.getFilesUploaded()));
		bytesDownloadedField.setText(formatBytesAndFiles(stat.getBytesDownloaded(), stat.getFilesDownloaded()));
		uploadsQuotaField.setText(formatQuota(stat.getUploadsQuota(), stat.getCurrentUploads()));
		downloadsQuotaField.setText(formatQuota(stat.getDownloadsQuota(), stat.getCurrentDownloads()));
		transfersQuotaField.setText(formatQuota(stat.getTransfersQuota(), stat.getCurrentTransfers()));
	}

	/**
	 * A new popup is built on each call. The separator keeps the clear item apart from toggle and
	 * refresh, and every item uses a plain font.
	 */
	public void showMenu(Component c, int x, int y) {
		JPopupMenu menu = new JPopupMenu();
		JMenuItem item = new JMenuItem(toggleAction);
		item.setFont(item.getFont().deriveFont(Font.PLAIN));
		menu.add(item);
		item = new JMenuItem(refreshAction);
		item.setFont(item.getFont().deriveFont(Font.PLAIN));
		menu.add(item);
		menu.addSeparator();
		item = new JMenuItem(clearAction);
		item.setFont(item.getFont().deriveFont(Font.PLAIN));
		menu.add(item);
		menu.show(c, x, y);
	}

	public String getText() {
		return toString();
	}

	public Icon getIcon() {
		return icon;
	}

	/**
	 * Unbinds the same class the constructor bound, so the context stops delivering events to this
	 * panel.
	 */
	public void destroy() {
		context.unbind(eventClass == null ? (eventClass = loadClass(names[0])) : eventClass, this);
	}

	public String toString() {
		return name;
	}

	private void updateLabels() {
		statusLabel.setText(new StringResource(context, statusKey).toString());
		currentSessionsLabel.setText(new StringResource(context, currentSessionsKey).toString());
		totalSessionsLabel.setText(new StringResource(context, totalSessionsKey).toString());
		startDateLabel.setText(new StringResource(context, startDateKey).toString());
		stopDateLabel.setText(new StringResource(context, stopDateKey).toString());
		bytesUploadedLabel.setText(new StringResource(context, bytesUploadedKey).toString());
		bytesDownloadedLabel.setText(new StringResource(context, bytesDownloadedKey).toString());
		uploadsQuotaLabel.setText(new StringResource(context, uploadsQuotaKey).toString());
		downloadsQuotaLabel.setText(new StringResource(context, downloadsQuotaKey).toString());
		transfersQuotaLabel.setText(new StringResource(context, transfersQuotaKey).toString());
	}

	private JComponent createFieldsPanel() {
		StandardPanel panel = new StandardPanel();

		panel.addTextField(statusLabel, statusField);
		panel.addTextField(startDateLabel, startDateField);
		panel.addTextField(stopDateLabel, stopDateField);
		panel.addTextField(currentSessionsLabel, currentSessionsField);
		panel.addTextField(totalSessionsLabel, totalSessionsField);
		panel.addTextField(bytesUploadedLabel, bytesUploadedField);
		panel.addTextField(bytesDownloadedLabel, bytesDownloadedField);
		panel.addTextField(uploadsQuotaLabel, uploadsQuotaField);
		panel.addTextField(downloadsQuotaLabel, downloadsQuotaField);
		panel.addTextField(transfersQuotaLabel, transfersQuotaField);

		panel.finish();
		panel.useEmptyBorder();

		return panel;
	}

	/**
	 * Toggle and refresh share one button group and clear sits in another. The combined row gets a
	 * 12-pixel empty border above it.
	 */
	private JPanel createButtonsPanel() {
		JPanel panel1 = UITools.createButtonsPanel(new JButton[]{new JButton(toggleAction), new JButton(refreshAction)}, 0);
		JPanel panel2 = UITools.createButtonsPanel(new JButton[]{new JButton(clearAction)}, 2);
		JPanel panel = UITools.createHorizontalPanel(new JComponent[]{panel1, panel2}, 17, false);
		panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));

		return panel;
	}

	/**
	 * A fresh SimpleDateFormat per call means no formatter instance is shared between calls. A
	 * null date yields the emptyKey text.
	 */
	private String formatDate(Date date) {
		if (date != null) {
			SimpleDateFormat format = new SimpleDateFormat(dateFormat);
			return format.format(date);
		} else {
			return new StringResource(context, emptyKey).toString();
		}
	}

	/**
	 * The byte count is rendered by ByteFormat and the file count passed as a Long, as the two
	 * arguments of bytesFilesFormat.
	 */
	private String formatBytesAndFiles(long bytes, long files) {
		Object[] args = new Object[]{ByteFormat.format(bytes), new Long(files)};
		return new StringResource(context, bytesFilesFormat).toString(args);
	}

	/**
	 * With no quota the emptyKey text is shown. Otherwise the current value comes first and the
	 * quota second, both through ByteFormat. value is unboxed, so it must be non-null whenever
	 * quota is set.
	 */
	private String formatQuota(Long quota, Long value) {
		if (quota != null) {
			Object[] args = new Object[]{ByteFormat.format(value.longValue()), ByteFormat.format(quota.longValue())};
			return new StringResource(context, quotaFormat).toString(args);
		} else {
			return new StringResource(context, emptyKey).toString();
		}
	}

	/**
	 * Resolves a class by name and turns ClassNotFoundException into a NoClassDefFoundError that
	 * keeps the original exception as its cause.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	// String constants are stored in scrambled form and restored on class load.
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x6e;
		}
		return chars;
	}

	/**
	 * XORs each char with keys 56, 46, 22, 73 and 110, chosen by index modulo 5, and interns the
	 * result.
	 */
	private static String fromXorChars(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 56;
					break;
				case 1:
					key = 46;
					break;
				case 2:
					key = 22;
					break;
				case 3:
					key = 73;
					break;
				default:
					key = 110;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
