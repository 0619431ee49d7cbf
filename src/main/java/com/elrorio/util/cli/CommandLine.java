/*
 * Keeps a set of options as map keys and, after setArguments, each option's parsed value, which is
 * null when the option is unset. Parsing wraps each string in a fresh Argument, then lets every
 * option parse one shared iterator in HashMap key order. Matched arguments are marked parsed, so
 * that order decides which option takes an argument that two options could both match. toString
 * lists the options sorted by position.
 */
package com.elrorio.util.cli;

import com.elrorio.util.Assert;
import com.elrorio.util.ListIterator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommandLine {
	private final Map options;
	private String[] arguments;
	public static boolean verbose;

	/**
	 * Options that are equal share one key and keep one entry. Values start as null, so isSet is
	 * false until arguments are parsed.
	 */
	public CommandLine(Option[] options) {
		Assert.notNull(options);
		this.options = new HashMap();
		for (int i = 0; i < options.length; i++) {
			this.options.put(options[i], null);
		}
	}

	public CommandLine(List options) {
		this((Option[]) (Option[]) options.toArray(new Option[options.size()]));
	}

	/**
	 * setArguments must have been called first, because this clones the stored array.
	 */
	public String[] getArguments() throws CloneNotSupportedException {
		return (String[]) (String[]) arguments.clone();
	}

	/**
	 * Parsing runs before the copy is stored, so if a required option is missing the exception
	 * leaves the previous array in place. Option values written before the failure stay
	 * overwritten, however.
	 */
	public void setArguments(String[] arguments) throws CloneNotSupportedException {
		Assert.notNull(arguments);
		parseArguments(arguments);
		this.arguments = (String[]) (String[]) arguments.clone();
	}

	public Option[] getOptions() {
		Collection keys = options.keySet();
		return (Option[]) (Option[]) keys.toArray(new Option[keys.size()]);
	}

	/**
	 * The lookup uses equals and hashCode, so a distinct but equal option instance finds the same
	 * value.
	 */
	public String getOptionValue(Option option) {
		return (String) options.get(option);
	}

	public boolean isSet(Option option) {
		return getOptionValue(option) != null;
	}

	public String toString() {
		StringBuffer argumentsLine = new StringBuffer();
		Option options[] = getOptions();
		Arrays.sort(options);
		for (int i = 0; i < options.length;) {
			if (i > 0) {
				argumentsLine.append(" ");
			}
			argumentsLine.append(options[i]);
			if (!(AbstractOption.checkFlag != 0)) {
				i++;
			} else {
				break;
			}
		}
		return argumentsLine.toString();
	}

	private void parseArguments(String[] arguments) {
		ListIterator iterator = getArgumentsIterator(arguments);
		for (Iterator iterator1 = options.keySet().iterator(); iterator1.hasNext();) {
			Option option = (Option) iterator1.next();
			// Every value is replaced. A missing required option throws out of parse and ends the
			// loop at that option.
			options.put(option, option.parse(iterator));
			if (AbstractOption.checkFlag != 0) {
				break;
			}
		}

	}

	private ListIterator getArgumentsIterator(String[] arguments) {
		List argumentsList = new ArrayList();
		for (int i = 0; i < arguments.length;) {
			argumentsList.add(new Argument(arguments[i]));
			if (!(AbstractOption.checkFlag != 0)) {
				i++;
			} else {
				break;
			}
		}
		return new ListIterator(argumentsList);
	}
}
