package com.elrorio.inet.mft.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The counters and masks that the domain's quota, lockout and access rules decide by. */
public class SecurityLimitsTest {

    @Test
    public void quotaKeepsItsCountUntilTheResetTimeThenStartsAgain() {
        long now = System.currentTimeMillis();
        TransferQuota running = new TransferQuota(100, 60000, 40, now + 60000);
        assertEquals(40, running.getTransferredBytes());
        assertFalse(running.isExceeded());
        running.onBytesTransferred(60);
        assertTrue(running.isExceeded());

        TransferQuota due = new TransferQuota(100, 60000, 150, now - 1);
        assertEquals(0, due.getTransferredBytes());
        assertFalse(due.isExceeded());
        assertTrue(due.getNextResetTime() >= now + 60000);
    }

    @Test
    public void throttleTripsOnTheLastAllowedAttempt() {
        ThrottleLimit attempts = new ThrottleLimit(3, 60000);
        attempts.increment();
        attempts.increment();
        assertFalse(attempts.isExpired());
        attempts.increment();
        assertTrue(attempts.isExpired());
    }

    @Test
    public void accessRuleMatchesItsMaskAndIsKnownByIt() {
        IPAccessRule rule = new IPAccessRule("127.0.*", "local", true);
        assertTrue(rule.matches("127.0.0.1"));
        assertFalse(rule.matches("128.0.0.1"));
        assertTrue(rule.isAllowed());
        // a blocker adds a rule only when no rule of the same mask is there
        assertEquals(rule, new IPAccessRule("127.0.*", "other", false));
        assertFalse(rule.equals(new IPAccessRule("127.0.0.1", "local", true)));
    }
}
