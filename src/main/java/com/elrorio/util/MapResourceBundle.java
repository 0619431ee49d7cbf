package com.elrorio.util;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * A resource bundle, which provides strings based on a <code>Map</code>
 */
public class MapResourceBundle extends ResourceBundle {
	protected final Map impl;

	/**
	 * Create an instance of <code>MapResourceBundle</code>.
	 *
	 * @param impl map holding strings
	 */
	public MapResourceBundle(Map impl) {
		Assert.notNull(impl);

		this.impl = impl;
	}

	/**
	 * {@inheritDoc}
	 */
	public Enumeration getKeys() {
		Collection c = impl.keySet();

		return Collections.enumeration(c);
	}

	/**
	 * {@inheritDoc}
	 */
	protected Object handleGetObject(String s) {
		return impl.get(s);
	}

}
