/*
 * A resource bundle over a Properties object. Keys are looked up through getProperty, so the
 * Properties defaults also apply.
 */
package com.elrorio.util;

import java.util.Properties;

public class PropertiesResourceBundle extends MapResourceBundle {

	public PropertiesResourceBundle(Properties impl) {
		super(impl);
	}

	protected Object handleGetObject(String key) {
		return ((Properties)impl).getProperty(key);
	}
}
