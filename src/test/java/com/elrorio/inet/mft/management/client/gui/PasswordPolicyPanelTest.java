package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.util.event.CommonEventContext;
import org.junit.Test;

import static org.junit.Assert.*;

/** The password policy editor of a domain: the policy shown is the policy saved. */
public class PasswordPolicyPanelTest {

    private static final long DAY = 86400000L;

    @Test
    public void policyComesBackAsItWasShown() {
        PasswordServiceDescriptor policy = new PasswordServiceDescriptor();
        policy.setMinPasswordLength(new Integer(12));
        policy.setMaxPasswordAge(new Long(30 * DAY));
        policy.setPasswordExpirationNotificationDays(new Integer(5));
        policy.setEqualPasswordsHistoryLength(new Integer(4));
        policy.setUppercaseRequired(true);
        policy.setNumericRequired(true);
        policy.setNonCompliantPasswordLoginDenied(true);

        PasswordServiceDescriptor saved = (PasswordServiceDescriptor)
                new PasswordPolicyPanel(new CommonEventContext(), policy).buildDescriptor();

        assertEquals(new Integer(12), saved.getMinPasswordLength());
        assertEquals(new Long(30 * DAY), saved.getMaxPasswordAge());
        assertEquals(new Integer(5), saved.getPasswordExpirationNotificationDays());
        assertEquals(new Integer(4), saved.getEqualPasswordsHistoryLength());
        assertTrue(saved.isUppercaseRequired());
        assertFalse(saved.isLowercaseRequired());
        assertTrue(saved.isNumericRequired());
        assertFalse(saved.isNonAlphaNumericRequired());
        assertTrue(saved.isNonCompliantPasswordLoginDenied());
    }

    @Test
    public void limitsNotSetStayUnset() {
        PasswordServiceDescriptor saved = (PasswordServiceDescriptor)
                new PasswordPolicyPanel(new CommonEventContext(), new PasswordServiceDescriptor()).buildDescriptor();

        assertNull(saved.getMinPasswordLength());
        assertNull(saved.getMaxPasswordAge());
        assertNull(saved.getPasswordExpirationNotificationDays());
        assertNull(saved.getEqualPasswordsHistoryLength());
    }
}
