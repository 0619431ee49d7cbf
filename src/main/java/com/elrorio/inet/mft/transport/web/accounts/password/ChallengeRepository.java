/*
 * Keeps challenges in an in-memory map keyed by id and persists them through a DataFile as a list.
 * The constructor reads the file, then purges expired entries; get and store purge again before
 * reading or writing, while put and remove only touch the map, so changes reach the file only when
 * store is called.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.util.Assert;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChallengeRepository {

  private final DataFile repository;
  private final Map cache = new HashMap();

  public ChallengeRepository(DataFile repository) throws IOException {
    super();
    Assert.notNull(repository);
    this.repository = repository;
    load();
    clearExpired();
  }

  public Challenge get(String challengeValue) {
    clearExpired();
    return (Challenge) this.cache.get(challengeValue);
  }

  /**
   * A challenge whose id is already present replaces the earlier entry.
   */
  public void put(Challenge challenge) {
    this.cache.put(challenge.getId(), challenge);
  }

  public Challenge remove(String challengeValue) {
    return (Challenge) this.cache.remove(challengeValue);
  }

  public void store() throws IOException {
    clearExpired();
    // Writes a copy of the map values as a new list, the same shape that load casts back to.
    this.repository.write(new ArrayList(this.cache.values()));
  }

  private void clearExpired() {
    boolean flag = ChangePasswordHandler.controlFlag;
    synchronized (this.cache) {
      Iterator i = this.cache.values().iterator();
      while (i.hasNext()) {
        Challenge challenge = (Challenge) i.next();
        if (challenge.isExpired()) {
          i.remove();
        }

        if (flag) {
          break;
        }
      }
    }

  }

  private void load() throws IOException {
    boolean flag = ChangePasswordHandler.controlFlag;
    // With no file available yet, the cache starts empty.
    if (!this.repository.isAvailable()) {
      return;
    }
    List challenges = (List) this.repository.read();
    Iterator i = challenges.iterator();

    while (i.hasNext()) {
      Challenge challenge = (Challenge) i.next();
      put(challenge);
      if (flag) {
        break;
      }
    }
  }
}
