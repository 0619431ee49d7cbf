/*
 * Opens a settings dialog built from the loaded web configuration and client settings, and loops
 * until the user cancels or a save succeeds. Each attempt applies the pane's configuration and
 * settings, runs the save tasks and applies the settings. It then compares the manager binding
 * from before and after the attempt, and only a changed binding reloads domains through
 * LoadDomainsAction on the owning MainFrame. A failure inside an attempt is fired as an ErrorEvent
 * and the same dialog and pane are shown again.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.settings.ConfigNavigationPane;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;

final class ConfigureBindingAction extends ContextAction {

	private final MainFrame manager;
	private static final String name;
	private static final String description = xorDecode(toXorChars(""));
	private static final String title;

	static {
		name = xorDecode(toXorChars(""));
		title = xorDecode(toXorChars(""));
	}

	public ConfigureBindingAction(MainFrame manager) {
		super(manager.getEventContext(), name, description);
		setAccelerator('S', 10);
		Assert.notNull(manager);
		this.manager = manager;
	}

	public void actionPerformed(ActionEvent ignore) {
		try {
			WebConfigurationProvider old1 = WebConfigurationProvider.load(context);
			ClientSettings settings = ClientSettings.load(context);
			ConfigNavigationPane pane = new ConfigNavigationPane(context, old1, settings);
			StandardDialog dialog = new StandardDialog(null, new StringResource(context, title).toString(), pane, context);
			dialog.setPacked(false);
			// Packing is turned off so the fixed 650x550 size is kept instead of being shrunk to
			// the pane's preferred size.
			dialog.setSize(650, 550);
			do {
				if (isDialogCancelled(dialog))
					break;
				// Captured before applying, so the binding in use before this attempt can be
				// compared with the one that results from it.
				ManagerConfiguration rollback = settings.getManagerConfiguration();
				try {
					WebConfigurationProvider new1 = pane.applyConfiguration();
					settings = pane.applySettings();
					// Save tasks run before settings.apply(), and the reconnect check comes only
					// after both succeed; a throw from any step skips the break and loops back to
					// the dialog.
					new1.runSaveTasks();
					settings.apply();
					reconnectIfChanged(rollback, settings.getManagerConfiguration());
					break;
				} catch (Throwable error) {
					(new ErrorEvent(context, error, true)).fire();
				}
			} while (true);
		} catch (Throwable error) {
			(new ErrorEvent(context, error, true)).fire();
		}
	}

	private boolean isDialogCancelled(StandardDialog dialog) {
		// The cancel flag is read after the dialog is shown and disposed, so it reflects how this
		// showing ended.
		dialog.setVisible(true);
		dialog.dispose();
		return dialog.isCanceled();
	}

	private void reconnectIfChanged(ManagerConfiguration previous, ManagerConfiguration current) {
		// Equal bindings leave domains as they are; only a changed binding triggers a reload.
		if (!previous.isSameBinding(current))
			(new LoadDomainsAction(manager)).actionPerformed(null);
	}

	// Decodes a string constant stored XOR-masked.
	private static char[] toXorChars(String string) {
		char chars[] = string.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 'q';
		return chars;
	}

	/**
	 * XORs each char in place with a key that repeats every five positions (chosen by i % 5), then
	 * returns the interned string.
	 */
	private static String xorDecode(char chars[]) {
		for (int i = 0; i < chars.length; i++) {
			char key;
			switch (i % 5) {
			case 0: // '\0'
				key = '.';
				break;

			case 1: // '\001'
				key = '\r';
				break;

			case 2: // '\002'
				key = 'P';
				break;

			case 3: // '\003'
				key = '\030';
				break;

			default:
				key = 'q';
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}

		return (new String(chars)).intern();
	}

}
