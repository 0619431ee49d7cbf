/*
 * Picks one of two limits depending on whether an optional expiry date counts as passed, and tests
 * a bound against the limit it picks.
 */
package com.elrorio.inet.mft.management.server;

import java.util.Date;

class ExpiryPolicy {


    private final long validValue;
    private final long expiredValue;


    public ExpiryPolicy(long validValue, long expiredValue) {
        this.validValue = validValue;
        this.expiredValue = expiredValue;
    }


    public long describeLimit(Date expiry, long time) {
        // With limits (100, 10), a null expiry gives 100 and an expiry already passed gives 10.
        return isExpired(expiry, time)?expiredValue:validValue;
    }


    public boolean isExceeded(long bound, Date expiry, long time) {
        // True when the picked limit is strictly below bound: with limit 100, a bound of 100 gives
        // false and 101 gives true.
        return isExpired(expiry, time) ?expiredValue<bound:validValue<bound;
    }


    // Expired once the date has passed or the clock is behind the given time
    private boolean isExpired(Date expiry, long time) {
        if (expiry==null) {
            return false;
        }
        long expiring = expiry.getTime();
        long now = System.currentTimeMillis();
        return expiring<now || now<time;
    }
}
