package com.elrorio.util;

/**
 * Implementation of java.util.regex based filter.
 */
public class RegexpFilter extends StringFilter {
	private final String regexp;
	private final String value;

	/**
	 * Create a new instance of <code>RegexpFilter</code>.
	 *
	 * @param regexp regexp
	 * @param value replacement value
	 */
	public RegexpFilter(String regexp, String value) {
		this(regexp, value, null);
	}

	/**
	 * Create a new instance of <code>RegexpFilter</code>.
	 *
	 * @param regexp regexp
	 * @param value replacement value
	 * @param next filter to invoke
	 * @see StringFilter#StringFilter(StringFilter)
	 */
	public RegexpFilter(String regexp, String value, StringFilter next) {
		super(next);

		Assert.notNull(regexp);
		this.regexp = regexp;

		Assert.notNull(value);
		this.value = value;
	}

	/**
	 * Apply the filter to the input.
	 *
	 * @param input input for filter
	 * @return result of applying filter to input
	 * @throws StringFilter.ProcessException on unexpected failure
	 */
	protected String doApply(String input) throws ProcessException {
		String applied;
		try {
			applied = input.replaceAll(regexp, value);
		}
		catch (Exception e) {
			throw new ProcessException(this, e);
		}

		return applied;
	}

}
