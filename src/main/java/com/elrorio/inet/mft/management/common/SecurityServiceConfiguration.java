package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;

public class SecurityServiceConfiguration {

	private IPAccessRule[] rules;
	private Long authenticationTimeout;
	private Integer maxAuthenticationAttempts;
	private Long maxAuthenticationTimeout;

	private static final String[] messages = {
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars(""))
	};

	public SecurityServiceConfiguration(IPAccessRule[] rules,
	                                    Long authenticationTimeout,
	                                    Integer maxAuthenticationAttempts,
	                                    Long maxAuthenticationTimeout) {
		setRules(rules);
		setAuthenticationTimeout(authenticationTimeout);
		setMaxAuthenticationAttempts(maxAuthenticationAttempts);
		setMaxAuthenticationTimeout(maxAuthenticationTimeout);
	}

	public SecurityServiceConfiguration() {
	}

	public IPAccessRule[] getRules() {
		return rules;
	}

	public void setRules(IPAccessRule[] rules) {
		Assert.notNull(rules);
		this.rules = rules;
	}

	public Long getAuthenticationTimeout() {
		return authenticationTimeout;
	}

	public void setAuthenticationTimeout(Long authenticationTimeout) {
		Assert.isTrue(authenticationTimeout == null || authenticationTimeout > 0, messages[0]);
		this.authenticationTimeout = authenticationTimeout;
	}

	public Integer getMaxAuthenticationAttempts() {
		return maxAuthenticationAttempts;
	}

	public void setMaxAuthenticationAttempts(Integer maxAuthenticationAttempts) {
		Assert.isTrue(maxAuthenticationAttempts == null || maxAuthenticationAttempts > 0, messages[1]);
		this.maxAuthenticationAttempts = maxAuthenticationAttempts;
	}

	public Long getMaxAuthenticationTimeout() {
		return maxAuthenticationTimeout;
	}

	public void setMaxAuthenticationTimeout(Long maxAuthenticationTimeout) {
		Assert.isTrue(maxAuthenticationTimeout == null || maxAuthenticationTimeout > 0, messages[0]);
		this.maxAuthenticationTimeout = maxAuthenticationTimeout;
	}

	private static char[] toKeyedChars(String string) {
		char[] tx = string.toCharArray();
		if (tx.length == 1) {
			tx[0] = (char) (tx[0] ^ 'o');
		}
		return tx;
	}

	private static String decodeString(char[] string) {
		int size = string.length;
		char[] ca = string;
		for (int tx = 0; size > tx; ++tx) {
			ca[tx] = (char) (ca[tx] ^ "\\\u000BD\u0015o".charAt(tx % 5));
		}
		return new String(ca).intern();
	}

}
