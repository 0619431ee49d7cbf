/*
 * Base for one editable form field tied to a reflected property. The constructor derives the
 * display label from the property name and shows it with a marked label when the property is
 * required. Subclasses supply getValue, setValue and reset. verify takes focus and fails with a
 * resource-formatted message when a required field's value is empty.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.resources.StringResource;

import javax.swing.JLabel;

public abstract class PropertyPanel extends StandardPanel {

	/**
	 * Resource key whose text is formatted with the label when a required value is missing.
	 */
	private static final String requiredFormat = decode(toXorArray(""));

	/**
	 * Regular expression applied to the property name. Every match is replaced by nameSeparator to
	 * form the display label.
	 */
	private static final String namePattern = decode(toXorArray(""));

	private static final String nameSeparator = decode(toXorArray(""));

	protected final EventContext context;
	protected final PropertyDescriptor property;
	protected final boolean required;
	protected final String label;
	protected final JLabel labelComponent;
	public static int flag;
	public static int counter;
	public static int num;
	public static int flowMode;

	/**
	 * Both arguments are checked for null before use. The label, the required flag and the label
	 * component are fixed here, so they cannot change for the life of the panel.
	 */
	protected PropertyPanel(EventContext context, PropertyDescriptor property) {
		Assert.notNull(context);
		this.context = context;
		Assert.notNull(property);
		this.property = property;
		label = this.property.getPropertyName().replaceAll(namePattern,
			nameSeparator);
		required = this.property.isRequired();
		labelComponent = required ? new MarkedLabel(label) : new JLabel(label);
	}

	/**
	 * The name is the label with all spaces removed, so a label "Log Folder" gives "LogFolder".
	 */
	public String getName() {
		return label.replaceAll(" ", "");
	}

	public abstract String getValue();

	public abstract void setValue(String value);

	/**
	 * Focus is requested before the check so the panel is focused whether or not verification
	 * fails. Subclasses of required properties must return a non-null value, because its length is
	 * read.
	 */
	public void verify() throws VerificationException {
		requestFocus();
		if (required) {
			UIAssert.isTrue(getValue().length() > 0, this,
				new StringResource(context, requiredFormat).toString(label));
		}
	}

	public abstract void reset();

	public void setEnabled(boolean flag) {}

	private static char[] toXorArray(String text) {
		char[] xor = text.toCharArray();
		if (xor.length == 1) {
			xor[0] = (char)(xor[0] ^ 20);
		}
		return xor;
	}

	/**
	 * Reverses a five-key XOR in place, choosing the key by index modulo 5 (index 3 uses 37), then
	 * interns the result. One-character inputs were pre-masked with 20, so their net mask is 7 ^
	 * 20 = 19.
	 */
	private static String decode(char[] encoded) {
		int len = encoded.length;
		for (int i = 0; i < len; ++i) {
			int j = i % 5;
			switch (j) {
				case 0: {
					encoded[i] = (char)(encoded[i] ^ 7);
					break;
				}
				case 1: {
					encoded[i] = (char)(encoded[i] ^ 38);
					break;
				}
				case 2: {
					encoded[i] = (char)(encoded[i] ^ 26);
					break;
				}
				case 3: {
					encoded[i] = (char)(encoded[i] ^ 37);
					break;
				}
				default: {
					encoded[i] = (char)(encoded[i] ^ 20);
					break;
				}
			}
		}
		return new String(encoded).intern();
	}
}
