/*
 * Pairs a counting Limit with a fixed deadline; isExpired turns true once the limit is exceeded or
 * the deadline has passed.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.Limit;

public final class ThrottleLimit {

  private final Limit limit;
  private final long expiresAt;

  public ThrottleLimit(int limit, long ignoreInterval) {
    this.limit = new Limit(limit);
    // ignoreInterval is in milliseconds and is added to the time at construction.
    expiresAt = System.currentTimeMillis() + ignoreInterval;
  }

  public void increment() {
    limit.increment();
  }

  public synchronized boolean isExpired() {
    return limit.isExceeded() || expiresAt < System.currentTimeMillis();
  }
}
