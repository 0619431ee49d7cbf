package com.elrorio.util;

public class NullStringFilter extends StringFilter {

	/**
	 * Create an instance of <code>NullStringFilter</code>.
	 */
	public NullStringFilter() {
		super();
	}

	/**
	 * Create an instance of <code>NullStringFilter</code>.
	 */
	public NullStringFilter(StringFilter filter) {
		super(filter);
	}

	/**
	 * {@inheritDoc}
	 */
	protected String doApply(String data) throws ProcessException {
		return data;
	}

}
