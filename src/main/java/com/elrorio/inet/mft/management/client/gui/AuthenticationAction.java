/*
 * Swing editor panel for an LDAP authentication service: host, port, SSL flag, user DN pattern, an
 * optional account template and an empty-password flag. setService copies a
 * LDAPAccessAuthenticationServiceDescriptor into the fields and keeps it. getService builds a new
 * descriptor from whatever the fields currently hold, and isCorrect checks that host and DN are
 * filled in. The constructor binds the panel into the EventContext under a class loaded by name,
 * and reload unbinds it with the same class. handleItemEvent refills the template combo from
 * AccountTemplatesEvent events whose name equals descriptorType, then reselects the kept
 * descriptor's template.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class AuthenticationAction extends ContextPanel implements ServiceEditor, ItemEventHandler {
	
	private static final String[] resourceKeys = {
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars(""))
	};
	
	private static final String[] actionNames = {
			decodeString(toXorChars("")),
			decodeString(toXorChars(""))
	};
	
	/**
	 * 389 is the well-known LDAP port and becomes the spinner's starting value.
	 */
	private static final int defaultPort = 389;
	
	/**
	 * Only template events whose name equals this value are applied in handleItemEvent; it is
	 * required to be non-null.
	 */
	private final String descriptorType;
	private final JLabel hostLabel;
	private final JTextField hostField;
	private final JLabel portLabel;
	private final PortSpinner portSpinner;
	private final JCheckBox useSslCheckBox;
	private final JLabel userDnLabel;
	private final JTextField userDnField;
	private final JCheckBox accountTemplateCheckBox;
	private final JComboBox accountTemplateCombo;
	private final JCheckBox emptyPasswordCheckBox;
	private final JButton primaryButton;
	private final JButton secondaryButton;
	/**
	 * Stays null until setService is called; handleItemEvent checks for null before reselecting.
	 */
	private LDAPAccessAuthenticationServiceDescriptor currentDescriptor;
	
	public AuthenticationAction(EventContext context, String descriptorType) {
		super(context);
		Assert.notNull(descriptorType);
		this.descriptorType = descriptorType;
		hostLabel = new MarkedLabel();
		hostField = new JTextField();
		portLabel = new MarkedLabel();
		// The spinner accepts ports from 1 to 65535 and starts at defaultPort.
		portSpinner = new PortSpinner(1L, 65535L, defaultPort);
		useSslCheckBox = new JCheckBox();
		userDnLabel = new MarkedLabel();
		userDnField = new JTextField();
		accountTemplateCheckBox = new JCheckBox();
		accountTemplateCombo = new JComboBox();
		emptyPasswordCheckBox = new JCheckBox();
		// The primary button's action receives this panel along with the context; the secondary
		// button is built from actionNames.
		primaryButton = new JButton(new CreateServiceAction(this.context, this));
		secondaryButton = new ContextButton(this.context, actionNames);
		// Labels and layout are set up before the bind call, so the panel is fully built by the
		// time it is registered with the context.
		setLabels();
		layoutComponents();
		this.context.bind(panelClass == null ?
				(panelClass = loadClass(resourceKeys[2])) : panelClass, this);
	}
	
	public AuthenticationAction(EventContext context, String descriptorType, LDAPAccessAuthenticationServiceDescriptor descriptor) {
		this(context, descriptorType);
		// At this point the template combo has no items, so selectAccountTemplate finds no match
		// and clears the template checkbox. It is set again once handleItemEvent supplies the
		// templates.
		setService(descriptor);
	}
	
	public boolean accepts(ServiceDescriptor descriptor) {
		return descriptor instanceof LDAPAccessAuthenticationServiceDescriptor;
	}
	
	public ServiceDescriptor getService() {
		// A template name is passed only when the checkbox is ticked and the combo has a
		// selection; otherwise the descriptor gets null. The port is read from the spinner as an
		// int.
		return new LDAPAccessAuthenticationServiceDescriptor(hostField.getText(), portSpinner.getIntValue(),
				userDnField.getText(),
				accountTemplateCheckBox.isSelected() && accountTemplateCombo.getSelectedItem() != null ? accountTemplateCombo.getSelectedItem().toString() : null,
				useSslCheckBox.isSelected(), emptyPasswordCheckBox.isSelected());
	}
	
	public void setService(ServiceDescriptor descriptor) {
		// Any descriptor that is not an LDAPAccessAuthenticationServiceDescriptor throws
		// ClassCastException here, so callers check accepts first.
		currentDescriptor = (LDAPAccessAuthenticationServiceDescriptor)descriptor;
		hostField.setText(currentDescriptor.getHost());
		portSpinner.setIntValue(currentDescriptor.getPort());
		userDnField.setText(currentDescriptor.getUserDNPattern());
		selectAccountTemplate(currentDescriptor.getAccountTemplate());
		useSslCheckBox.setSelected(currentDescriptor.getUseSsl());
		emptyPasswordCheckBox.setSelected(currentDescriptor.getEmptyPasswordAllowed());
	}
	
	public void reload() {
		// Unbinds with the same lazily loaded class that the constructor used to bind.
		context.unbind(panelClass == null ?
				(panelClass = loadClass(resourceKeys[2])) : panelClass, this);
	}
	
	public boolean isCorrect() {
		try {
			// Each check throws VerificationException when its field is empty, so the first empty
			// field stops the rest. The catch shows the message in a Notification and moves focus
			// to the failing component.
			UIAssert.notEmpty(hostField, new StringResource(context, resourceKeys[16]).toString());
			UIAssert.notEmpty(userDnField, new StringResource(context, resourceKeys[17]).toString());
			return true;
		} catch (VerificationException e) {
			new Notification(context, resourceKeys[18], e.getMessage()).show();
			e.getComponent().requestFocus();
			return false;
		}
	}
	
	public void handleItemEvent(AccountTemplatesEvent event) {
		// Templates meant for other descriptor types are ignored.
		if (!descriptorType.equals(event.getName()))
			return;
		// Replacing the whole model drops the previous selection, which is why the template is
		// reselected afterwards.
		accountTemplateCombo.setModel(new DefaultComboBoxModel(event.getTemplates()));
		if (currentDescriptor != null)
			selectAccountTemplate(currentDescriptor.getAccountTemplate());
	}
	
	public String toString() {
		// Returns the stored key itself, not a string looked up through StringResource.
		return resourceKeys[3];
	}
	
	private void setLabels() {
		hostLabel.setText(new StringResource(context, resourceKeys[9]).toString());
		portLabel.setText(new StringResource(context, resourceKeys[7]).toString());
		useSslCheckBox.setText(new StringResource(context, resourceKeys[8]).toString());
		userDnLabel.setText(new StringResource(context, resourceKeys[4]).toString());
		accountTemplateCheckBox.setText(new StringResource(context, resourceKeys[6]).toString());
		emptyPasswordCheckBox.setText(new StringResource(context, resourceKeys[5]).toString());
	}
	
	private void layoutComponents() {
		new EnablingController(accountTemplateCheckBox, accountTemplateCombo);
		setLayout(new BorderLayout());
		// The form sits in a scroll pane and the buttons are placed beside it, each under a
		// BorderLayout constraint taken from resourceKeys.
		add(new JScrollPane(createFormPanel()), resourceKeys[0]);
		add(createButtonPanel(), resourceKeys[1]);
	}
	
	private JPanel createFormPanel() {
		JPanel panel = new JPanel(new MigLayout("", resourceKeys[10], resourceKeys[11]));
		panel.add(hostLabel);
		panel.add(hostField, resourceKeys[12]);
		panel.add(portLabel);
		panel.add(portSpinner, resourceKeys[13]);
		panel.add(userDnLabel);
		panel.add(userDnField, resourceKeys[12]);
		panel.add(useSslCheckBox, resourceKeys[15]);
		panel.add(emptyPasswordCheckBox, resourceKeys[15]);
		panel.add(accountTemplateCheckBox, resourceKeys[14]);
		panel.add(accountTemplateCombo, resourceKeys[13]);
		return panel;
	}
	
	private JPanel createButtonPanel() {
		JPanel buttonPanel = UITools.createButtonsPanel(new JButton[]{
				primaryButton, secondaryButton}, 2);
		// Leaves a 12-pixel gap above the buttons.
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
		return buttonPanel;
	}
	
	private void selectAccountTemplate(String templateName) {
		boolean stopEarly = LdapAuthenticationHandler.enabled;
		int i = 0;
		int n = accountTemplateCombo.getItemCount();
		while (i < n) {
			// Every combo item is cast to AccountTemplate and compared by name. A null
			// templateName matches no item, so the checkbox ends up cleared.
			if (((AccountTemplate)accountTemplateCombo.getItemAt(i)).getName().equals(templateName)) {
				accountTemplateCheckBox.setSelected(true);
				accountTemplateCombo.setSelectedIndex(i);
				return;
			}
			i++;
			if (stopEarly)
				break;
		}
		// With no match the checkbox is cleared, but the combo's current selection is left as it
		// is.
		accountTemplateCheckBox.setSelected(false);
	}
	
	private static char[] toXorChars(String s){
		char[] chars = s.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0x65;
		return chars;
	}
	
	// Reverses the XOR encoding of the string constants.
	private static String decodeString(char[] chars){
		int length = chars.length;
		for(int i = 0; i < length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 92; break;
				case 1: key = 64; break;
				case 2: key = 61; break;
				case 3: key = 59; break;
				default: key = 101;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}
	
	static Class panelClass;
	
	static Class loadClass(String className){
		try{
			return Class.forName(className);
		}catch(ClassNotFoundException cnfe){
			// A missing class becomes NoClassDefFoundError, with the ClassNotFoundException kept
			// as its cause.
			throw (Error)new NoClassDefFoundError().initCause(cnfe);
		}
	}

}
