/*
 * Serves the lost-password form. validate checks the submitted domain and username in order and
 * sets the first error key it meets; onSubmit fires a LostPasswordRequest carrying the account,
 * the request's scheme, host and port, and an expiration date some days ahead. On success, the
 * account's e-mail address goes to the success view; on any exception, it logs the error and shows
 * the form again. Lookups go through events, and view names and keys come from messageKeys.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.EmailValidator;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainAccountLister;
import com.elrorio.inet.mft.datastore.AccountEvent;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.controller.CancellableFormController;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.StringTools;

import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class LostPasswordController extends CancellableFormController {

  private static final String PARAM_DOMAIN;
  private static final String PARAM_USERNAME;
  private static final String INIT_PARAM_EXPIRES;
  private static final int DEFAUL_EXPIRES_DAYS = 10;
  /**
   * Indices as used below: 0 form view, 1 success view, 2 log message, 3 submit error, 4 model key
   * for the e-mail address, 5 bad e-mail, 6 password change not allowed, 7 unknown domain, 8
   * missing or unknown user, 9 missing domain.
   */
  private static final String[] messageKeys;

  /**
   * Number of days a challenge stays valid, set in init.
   */
  private int expiresDays;

  public LostPasswordController() {
    setFormView(new JstlView(messageKeys[0]));
    setSuccessView(new JstlView(messageKeys[1]));
    setCancelView(new RedirectView(""));
  }

  public void init(ServletConfig config) throws ServletException {
    super.init(config);
    try {
      // String.valueOf turns a missing parameter into the text null, so a missing value and a
      // non-numeric one both raise NumberFormatException and fall back to 10 days; a value of 3
      // gives 3, and zero or negative numbers are kept as given.
      expiresDays
          = Integer.parseInt(String.valueOf(config.getInitParameter(INIT_PARAM_EXPIRES)));
    } catch (NumberFormatException ex) {
      expiresDays = DEFAUL_EXPIRES_DAYS;
    }
  }

  protected View onSubmit(RequestContext requestContext,
      ResponseContext responseContext) {

    HttpServletRequest request = requestContext.getRequest();
    ResponseResult result = responseContext.getResult();
    String domainKey = requestContext.getParameter(PARAM_DOMAIN);
    // Domain and account are looked up again from the same parameters that validate checks.
    Domain domain = getDomain(domainKey);
    String accountKey = requestContext.getParameter(PARAM_USERNAME);
    Account account = getAccount(domain, accountKey);
    Date expirationDate = getExpirationDate();

    try {
      new LostPasswordRequest(domain, account,
          request.getScheme(), request.getServerName(), request.getServerPort(),
          expirationDate).fire();
      // fire throws if a handler recorded an error, which lands in the catch below and keeps the
      // user on the form.
      return super.onSubmit(requestContext, responseContext).addObject(
          messageKeys[4], account.getEmailAddress());
    } catch (Exception ex) {
      logger.log(Level.WARNING, messageKeys[2], ex);
      result.setErrorKey(messageKeys[3]);
      View view = showForm(requestContext, responseContext);
      return view;
    }
  }

  private Date getExpirationDate() {
    Calendar calendar = Calendar.getInstance();
    // Adding to DAY_OF_MONTH rolls over into later months, so 10 days added near a month's end
    // lands in the following month.
    calendar.add(Calendar.DAY_OF_MONTH, expiresDays);
    return calendar.getTime();
  }

  protected void validate(RequestContext requestContext,
      ResponseResult result) {
    // Each check returns right after setting its error key, so at most one error is reported; an
    // unknown user and a missing username share key 8.
    String domainKey = requestContext.getParameter(PARAM_DOMAIN);
    if (!StringTools.isValidString(domainKey)) {
      result.setErrorKey(messageKeys[9]);
      return;
    }
    Domain domain = getDomain(domainKey);
    if (domain == null) {
      result.setErrorKey(messageKeys[7]);
      return;
    }
    String key = requestContext.getParameter(PARAM_USERNAME);
    if (!StringTools.isValidString(key)) {
      result.setErrorKey(messageKeys[8]);
      return;
    }
    Account account = getAccount(domain, key);
    if (account == null) {
      result.setErrorKey(messageKeys[8]);
      return;
    }
    if (!account.getPasswordChangingAllowed()) {
      // This error key also takes the submitted username as an argument.
      result.setErrorKey(messageKeys[6], key);
      return;
    }
    // A blank address is rejected before EmailValidator runs.
    if (!StringTools.isValidString(account.getEmailAddress())
        || !new EmailValidator(account.getEmailAddress()).isValid()) {
      result.setErrorKey(messageKeys[5]);
      return;
    }

  }

  private Account getAccount(Domain domain, String key) {
    return new AccountEvent(domain, key).fire().getAccount();
  }

  private Domain getDomain(String domainKey) {
    return new DomainAccountLister(getApplicationContext(), domainKey)
        .fire().getDomain();
  }

  static {
    // messageKeys is assigned only after all ten entries are filled; the constructor reads it,
    // which works because class initialization completes before any instance is built.
    String[] strings = new String[10];
    PARAM_USERNAME
        = LostPasswordController.decode(LostPasswordController
        .toKeyChars(""));
    INIT_PARAM_EXPIRES
        = LostPasswordController.decode(LostPasswordController
        .toKeyChars(""));
    PARAM_DOMAIN
        = LostPasswordController.decode(LostPasswordController
        .toKeyChars(""));
    strings[0]
        = LostPasswordController.decode(LostPasswordController
        .toKeyChars(""));
    strings[1]
        = LostPasswordController.decode(LostPasswordController
        .toKeyChars(""));
    strings[2]
        = LostPasswordController.decode(LostPasswordController
        .toKeyChars(""));
    strings[3]
        = LostPasswordController.decode(LostPasswordController
        .toKeyChars(""));
    strings[4]
        = LostPasswordController.decode(LostPasswordController
        .toKeyChars(""));
    strings[5]
        = LostPasswordController.decode(LostPasswordController
        .toKeyChars(""));
    strings[6]
        = LostPasswordController.decode(LostPasswordController
        .toKeyChars(""));
    strings[7]
        = LostPasswordController.decode(LostPasswordController
        .toKeyChars(""));
    strings[8]
        = LostPasswordController.decode(LostPasswordController
        .toKeyChars(""));
    strings[9]
        = LostPasswordController.decode(LostPasswordController
        .toKeyChars(""));
    messageKeys = strings;
  }

  // First step of decoding an obfuscated string constant.
  private static char[] toKeyChars(String unicodeString) {
    char[] chars = unicodeString.toCharArray();
    // Only single-character input gets this extra XOR with 98.
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 98);
    }
    return chars;
  }

  // Second step: XORs every char with a rotating mask.
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int mask;
      // The mask is chosen by position modulo five, so index 4 and index 9 both use 98.
      switch (i % 5) {
        case 0:
          mask = 116;
          break;
        case 1:
          mask = 126;
          break;
        case 2:
          mask = 13;
          break;
        case 3:
          mask = 107;
          break;
        default:
          mask = 98;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }

    return new String(chars).intern();
  }
}
