/*
 * Holds one password-change challenge: an id, the domain and login it belongs to, a used flag and
 * an expiration date. Equality and hashing use only the id, matching how the repository keys its
 * map.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.util.Assert;

import java.util.Date;

public class Challenge {

  private String id;
  private String domain;
  private String login;
  private boolean used;
  private Date expirationDate;

  /**
   * The no-argument constructor leaves every field unset, so the setters must run before
   * isExpired, equals or hashCode are called.
   */
  public Challenge() {}

  public Challenge(String id) {
    setId(id);
  }

  public String getId() {
    return this.id;
  }

  public void setId(String id) {
    Assert.isValidString(id);
    this.id = id;
  }

  public String getDomain() {
    return this.domain;
  }

  public void setDomain(String domain) {
    Assert.isValidString(domain);
    this.domain = domain;
  }

  public void setLogin(String login) {
    Assert.isValidString(login);
    this.login = login;
  }

  public String getLogin() {
    return this.login;
  }

  public Date getExpirationDate() {
    return this.expirationDate;
  }

  public void setExpirationDate(Date expirationDate) {
    Assert.notNull(expirationDate);
    this.expirationDate = expirationDate;
  }

  public boolean isUsed() {
    return this.used;
  }

  public void setUsed(boolean used) {
    this.used = used;
  }

  /**
   * Compares the current time in milliseconds with the stored date; a challenge still counts as
   * valid at exactly its expiration instant.
   */
  public boolean isExpired() {
    return System.currentTimeMillis() > this.expirationDate.getTime();
  }

  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if ((obj == null) || (getClass() != obj.getClass())) {
      return false;
    } else {
      final Challenge challenge = (Challenge) obj;
      return this.id.equals(challenge.id);
    }
  }

  public int hashCode() {
    return this.id.hashCode();
  }
}
