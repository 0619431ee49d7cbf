/*
 * Enforces a domain's password policy, which is read once from a PasswordPolicyConfig at
 * construction. On a password-change event it checks complexity and then history, and records any
 * breach on the event as a failure. On authentication it can reject passwords that do not comply
 * and rejects passwords older than the maximum age. Time ticks trigger a periodic background scan
 * that emails each account whose password expires within the notification window; each such
 * account is flagged so it is notified only once. Event bindings are registered from the
 * constructor and removed by unbindEvents.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.AuthenticationEvent;
import com.elrorio.inet.mft.AuthenticationHandler;
import com.elrorio.inet.mft.ErrorDetails;
import com.elrorio.inet.mft.FailureException;
import com.elrorio.inet.mft.PasswordChangeEvent;
import com.elrorio.inet.mft.PasswordChangeHandler;
import com.elrorio.inet.mft.PasswordComplexityException;
import com.elrorio.inet.mft.PasswordHistoryException;
import com.elrorio.inet.mft.ServerEvent;
import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.CurrentTimeListener;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.ApplicationXmlStore;
import com.elrorio.inet.mft.datastore.AccountsListEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.StringTools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

public class PasswordPolicyManager extends AbstractAuthenticationModule implements CurrentTimeListener, PasswordChangeHandler, AuthenticationHandler {

  /**
   * In the expiry notice, templateName is the default subject and messageTemplate the default
   * body; loginPlaceholder and datePlaceholder are regular expressions replaced in the body, and
   * dateFormatPattern formats the password date.
   */
  private static final String templateName = decryptString(toXorChars(""));
  private static final String datePlaceholder = decryptString(toXorChars(""));
  private static final String dateFormatPattern = decryptString(toXorChars(""));
  private static final String loginPlaceholder = decryptString(toXorChars(""));
  private static final String messageTemplate = decryptString(toXorChars(""));
  /**
   * Index use: 0 is the startup log prefix, 1 the log for a missing email, 2 the option key
   * marking notified accounts, 3 and 4 the store keys for subject and body, 5 the send-failure
   * log, 6 to 8 the event class names bound in bindEvents, and 9 the scan-failure log.
   */
  private static final String encryptedStrings[] = new String[] {
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars(""))};
  /**
   * A null Integer or Long switches its rule off: no length check, no age check, no expiry scans,
   * or no history check.
   */
  private final Integer minPasswordLength;
  private final Long maxPasswordAge;
  private final Integer passwordExpirationNotificationDays;
  private final Integer equalPasswordsHistoryLength;
  private final boolean uppercaseRequired;
  private final boolean lowercaseRequired;
  private final boolean numericRequired;
  private final boolean nonAlphaNumericRequired;
  private final boolean nonCompliantPasswordLoginDenied;
  /**
   * Starts at -1, so the first tick raises it to 0 and triggers a scan; later scans run on every
   * 1440th tick, for example ticks 1, 1441 and 2881.
   */
  private long minuteCounter;
  static Class accountDisabledEventClass;
  static Class ipAccessRuleEventClass;
  static Class ipAccessRulesQueryEventClass;

  public PasswordPolicyManager(Domain domain, PasswordPolicyConfig config) {
    super(domain);
    minPasswordLength = config.getMinPasswordLength();
    maxPasswordAge = config.getMaxPasswordAge();
    passwordExpirationNotificationDays = config.getPasswordExpirationNotificationDays();
    equalPasswordsHistoryLength = config.getEqualPasswordsHistoryLength();
    uppercaseRequired = config.isUppercaseRequired();
    lowercaseRequired = config.isLowercaseRequired();
    numericRequired = config.isNumericRequired();
    nonAlphaNumericRequired = config.isNonAlphaNumericRequired();
    nonCompliantPasswordLoginDenied = config.isNonCompliantPasswordLoginDenied();
    minuteCounter = -1L;
    logger.log(Level.INFO, (new StringBuffer()).append(encryptedStrings[0]).append(this.domain).toString());
    // bindEvents runs only after every final policy field is assigned, so an event delivered right
    // away sees the complete policy.
    bindEvents();
  }

  public void handle(CurrentTimeEvent cte) {
    // Without a notification window, no expiry scan is ever scheduled.
    if (passwordExpirationNotificationDays == null) {
      return;
    }

    // the expiry check runs once every 1440 ticks
    minuteCounter = ++minuteCounter % 1440L;
    if (minuteCounter != 0L) {
      return;
    }

    // The scan runs on its own daemon thread, so the tick handler returns at once and the thread
    // does not keep the JVM alive.
    ResetThread passwordExpirationCheckThread = new ResetThread(this);
    passwordExpirationCheckThread.setDaemon(true);
    passwordExpirationCheckThread.start();
  }

  public void onPasswordChange(PasswordChangeEvent pce) {
    // Complexity checks stop at the first rule broken; the history check runs only if all of them
    // pass.
    try {
      checkMinLength(pce.getPassword());
      checkUppercase(pce.getPassword());
      checkLowercase(pce.getPassword());
      checkDigits(pce.getPassword());
      checkSymbols(pce.getPassword());
      checkPasswordHistory(pce.getPassword(), pce.getAccount());
    } catch (ThreadStartException e) {
      pce.setFailure(new PasswordComplexityException(minPasswordLength, uppercaseRequired, lowercaseRequired, numericRequired, nonAlphaNumericRequired));
    } catch (ThreadWorkException e) {
      pce.setFailure(new PasswordHistoryException(equalPasswordsHistoryLength.intValue()));
    }
  }

  public void onAuthentication(AuthenticationEvent event) {
    try {
      // Login passwords are checked for complexity only when non-compliant logins are to be
      // denied.
      if (nonCompliantPasswordLoginDenied) {
        checkMinLength(event.getPassword());
        checkUppercase(event.getPassword());
        checkLowercase(event.getPassword());
        checkDigits(event.getPassword());
        checkSymbols(event.getPassword());
      }
      // Password age is checked only when the event has a resolved account.
      if (event.getAccount() != null) {
        checkPasswordAge(event.getPassword(), event.getAccount());
      }
    } catch (ThreadStartException e) {
      event.setFailure(new ErrorDetails(minPasswordLength, uppercaseRequired, lowercaseRequired, numericRequired, nonAlphaNumericRequired));
    } catch (ThreadStopException e) {
      event.setFailure(new FailureException());
    }
  }

  /**
   * Copies all nine values as they stand, nulls included, so the setter can tell a disabled rule
   * from a configured one.
   */
  public void copyPolicyTo(PasswordPolicySetter setter) {
    setter.setMinPasswordLength(minPasswordLength);
    setter.setMaxPasswordAge(maxPasswordAge);
    setter.setPasswordExpirationNotificationDays(passwordExpirationNotificationDays);
    setter.setEqualPasswordsHistoryLength(equalPasswordsHistoryLength);
    setter.setUppercaseRequired(uppercaseRequired);
    setter.setLowercaseRequired(lowercaseRequired);
    setter.setNumericRequired(numericRequired);
    setter.setNonAlphaNumericRequired(nonAlphaNumericRequired);
    setter.setNonCompliantPasswordLoginDenied(nonCompliantPasswordLoginDenied);
  }

  /**
   * Superclass bindings are registered first, then three event classes loaded by name from indices
   * 8, 7 and 6 and cached in static fields; unbindEvents removes the same three before the
   * superclass bindings.
   */
  protected synchronized void bindEvents() {
    super.bindEvents();
    domain.bind(accountDisabledEventClass != null ? accountDisabledEventClass : (accountDisabledEventClass = loadClass(encryptedStrings[8])), this);
    domain.bind(ipAccessRuleEventClass != null ? ipAccessRuleEventClass : (ipAccessRuleEventClass = loadClass(encryptedStrings[7])), this);
    domain.bind(ipAccessRulesQueryEventClass != null ? ipAccessRulesQueryEventClass : (ipAccessRulesQueryEventClass = loadClass(encryptedStrings[6])), this);
  }

  protected synchronized void unbindEvents() {
    domain.unbind(accountDisabledEventClass != null ? accountDisabledEventClass : (accountDisabledEventClass = loadClass(encryptedStrings[8])), this);
    domain.unbind(ipAccessRuleEventClass != null ? ipAccessRuleEventClass : (ipAccessRuleEventClass = loadClass(encryptedStrings[7])), this);
    domain.unbind(ipAccessRulesQueryEventClass != null ? ipAccessRulesQueryEventClass : (ipAccessRulesQueryEventClass = loadClass(encryptedStrings[6])), this);
    super.unbindEvents();
  }

  private void checkPasswordExpiry() {
    try {
      Account accounts[] = (new AccountsListEvent(domain)).dispatch().getAccounts();
      long passwordMaxAge = maxPasswordAge.longValue();
      // maxAge is a threshold: the current time plus the notification window in milliseconds, with
      // the cast to long keeping the product from overflowing int. An account is notified when its
      // password date plus passwordMaxAge falls at or before this threshold. For example, with a
      // 30-day maximum and a 5-day window, a password set 26 days ago expires in 4 days and is
      // notified; one set 20 days ago is not.
      long maxAge = System.currentTimeMillis() + (long) passwordExpirationNotificationDays.intValue() * 86400000L;
      for (int i = 0; i < accounts.length; i++) {
        Account account = accounts[i];
        Date passwordDate = account.getPasswordDate();
        // Accounts with no password date are skipped.
        if (passwordDate == null || maxAge < passwordDate.getTime() + passwordMaxAge) {
          continue;
        }
        notifyExpiringAccount(account);
      }

    } catch (Exception e) {
      logger.log(Level.WARNING, encryptedStrings[9], e);
    }
  }

  private void notifyExpiringAccount(Account account) {
    // The option under index 2 marks an account as already notified; while it is set, the account
    // receives no further notice.
    if (account.getOptions().get(encryptedStrings[2]) != null) {
      return;
    }
    // Accounts without a valid email address are logged and skipped.
    if (!StringTools.isValidString(account.getEmailAddress())) {
      logger.log(Level.INFO, encryptedStrings[1]);
      return;
    }
    try {
      // Subject and body are read from the application store under keys 3 and 4, falling back to
      // templateName and messageTemplate.
      String subject = (new ApplicationXmlStore(domain, encryptedStrings[3])).fire().getValueOrDefault(templateName);
      String message = (new ApplicationXmlStore(domain, encryptedStrings[4])).fire().getValueOrDefault(messageTemplate);
      // replaceAll treats each placeholder as a regular expression and gives dollar signs and
      // backslashes in the replacement text a special meaning.
      message = message.replaceAll(loginPlaceholder, account.getLogin());
      message = message.replaceAll(datePlaceholder, (new SimpleDateFormat(dateFormatPattern)).format(account.getPasswordDate()));
      (new ServerEvent(domain, "", account.getEmailAddress(), subject, message)).dispatchAndCheck();
      // The flag is set only after dispatchAndCheck returns, so a failed send leaves the account
      // eligible on the next scan.
      account.getOptions().put(encryptedStrings[2], Boolean.TRUE);
    } catch (Exception e) {
      logger.log(Level.WARNING, encryptedStrings[5], e);
    }
  }

  /**
   * Length counts char units; a null minimum disables the check.
   */
  private void checkMinLength(char password[]) throws ThreadStartException {
    if (minPasswordLength != null && password.length < minPasswordLength.intValue()) {
      throw new ThreadStartException();
    }
    return;
  }

  /**
   * A single uppercase char anywhere satisfies the rule, and an empty password fails whenever the
   * rule is on; the lowercase, digit and symbol checks below work the same way.
   */
  private void checkUppercase(char password[]) throws ThreadStartException {
    if (!uppercaseRequired) {
      return;
    }
    for (int i = 0; i < password.length; i++) {
      if (Character.isUpperCase(password[i])) {
        return;
      }
    }

    throw new ThreadStartException();
  }

  private void checkLowercase(char password[]) throws ThreadStartException {
    if (!lowercaseRequired) {
      return;
    }
    for (int i = 0; i < password.length; i++) {
      if (Character.isLowerCase(password[i])) {
        return;
      }
    }

    throw new ThreadStartException();
  }

  private void checkDigits(char password[]) throws ThreadStartException {
    if (!numericRequired) {
      return;
    }
    for (int i = 0; i < password.length; i++) {
      if (Character.isDigit(password[i])) {
        return;
      }
    }

    throw new ThreadStartException();
  }

  /**
   * Any char that is neither a letter nor a digit counts, for example '!' or a space.
   */
  private void checkSymbols(char password[]) throws ThreadStartException {
    if (!nonAlphaNumericRequired) {
      return;
    }
    for (int i = 0; i < password.length; i++) {
      if (!Character.isLetterOrDigit(password[i])) {
        return;
      }
    }

    throw new ThreadStartException();
  }

  /**
   * Reuse is decided by account.isUsedPassword over the configured number of past passwords.
   */
  private void checkPasswordHistory(char password[], Account account) throws ThreadWorkException {
    if (equalPasswordsHistoryLength != null) {
      if (account.isUsedPassword(password, equalPasswordsHistoryLength.intValue())) {
        throw new ThreadWorkException();
      }
    }
  }

  /**
   * Age is checked only for a password the account accepts, so a wrong password never reports
   * expiry, and a null password date never expires. For example, with date T and maxAge 86400000,
   * the check throws once the current time passes T + 86400000.
   */
  private void checkPasswordAge(char password[], Account account) throws ThreadStopException {
    if (maxPasswordAge == null || !account.accepts(password)) {
      return;
    }
    if (account.getPasswordDate() != null && account.getPasswordDate().getTime() + maxPasswordAge.longValue() < System.currentTimeMillis()) {
      throw new ThreadStopException();
    } else {

      return;
    }
  }

  /**
   * Static package-level entry to the private expiry scan.
   */
  static void runExpiryCheck(PasswordPolicyManager manager) {
    manager.checkPasswordExpiry();
  }

  /**
   * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError that keeps the cause, so the
   * conditional expressions in bindEvents and unbindEvents can call it without a try block.
   */
  static Class loadClass(String name) {
    Class clazz;
    try {
      clazz = Class.forName(name);
    } catch (ClassNotFoundException cnfe) {
      throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(cnfe);
    }
    return clazz;
  }

  /**
   * Only one-character strings are changed here, by XOR with a space; longer inputs reach
   * decryptString unchanged.
   */
  private static char[] toXorChars(String in) {
    char result[] = in.toCharArray();
    if (result.length == 1) {
      result[0] ^= ' ';
    }
    return result;
  }

  // each char is XORed with a key that cycles over five values
  private static String decryptString(char encChars[]) {
    for (int length = encChars.length, i = 0; i < length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 84;
          break;
        case 1:
          key = 91;
          break;
        case 2:
          key = 89;
          break;
        case 3:
          key = 73;
          break;
        default:
          key = 32;
          break;
      }
      encChars[i] ^= key;
    }

    return (new String(encChars)).intern();
  }

}
