/*
 * Request message for creating a user, turning form parameters into typed settings: flags, group,
 * root path, expiration date, and upload, download and transfer quotas. A flag is true whenever
 * its parameter is present at all. Quotas arrive in megabytes and become bytes; reset periods
 * arrive in days and become milliseconds. A missing or unparseable number becomes -1 before that
 * scaling. Handlers receive the message through accept, which requires an AddUserMsg$Handler.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class AddUserMsg extends AccountMsg {
  public static final String PARAM_PASSWORD_CONFIRM;
  public static final String PARAM_ASSIGN_TO_GROUP;
  public static final String PARAM_GROUP;
  public static final String PARAM_EXPIRES_ON_DATE;
  public static final String PARAM_EXPIRATION_DATE;
  public static final String PARAM_ENABLED;
  public static final String PARAM_SECURED;
  public static final String PARAM_ALLOW_PASSWORD_CHANGE;
  public static final String PARAM_ENABLED_EMAIL_FILE_TRANSFER;
  public static final String PARAM_PATH;
  public static final String PARAM_UPLOADS_QUOTA;
  public static final String PARAM_UPLOADS_QUOTA_PERIOD;
  public static final String PARAM_UPLOADS_QUOTA_ENABLED;
  public static final String PARAM_DOWNLOADS_QUOTA;
  public static final String PARAM_DOWNLOADS_QUOTA_PERIOD;
  public static final String PARAM_DOWNLOADS_QUOTA_ENABLED;
  public static final String PARAM_TRANSFERS_QUOTA;
  public static final String PARAM_TRANSFERS_QUOTA_PERIOD;
  public static final String PARAM_TRANSFERS_QUOTA_ENABLED;
  private static final int BYTES_PER_MB = 1048576;
  /**
   * Fixed message name that getName returns for every instance.
   */
  private static final String messageName = decode(toChars(""));

  static {
    PARAM_PATH = decode(toChars(""));
    PARAM_ALLOW_PASSWORD_CHANGE = decode(toChars(""));
    PARAM_UPLOADS_QUOTA_ENABLED = decode(toChars(""));
    PARAM_ENABLED_EMAIL_FILE_TRANSFER = decode(toChars(""));
    PARAM_UPLOADS_QUOTA_PERIOD = decode(toChars(""));
    PARAM_DOWNLOADS_QUOTA_ENABLED = decode(toChars(""));
    PARAM_DOWNLOADS_QUOTA = decode(toChars(""));
    PARAM_EXPIRATION_DATE = decode(toChars(""));
    PARAM_GROUP = decode(toChars(""));
    PARAM_ASSIGN_TO_GROUP = decode(toChars(""));
    PARAM_ENABLED = decode(toChars(""));
    PARAM_DOWNLOADS_QUOTA_PERIOD = decode(toChars(""));
    PARAM_UPLOADS_QUOTA = decode(toChars(""));
    PARAM_TRANSFERS_QUOTA = decode(toChars(""));
    PARAM_EXPIRES_ON_DATE = decode(toChars(""));
    PARAM_SECURED = decode(toChars(""));
    PARAM_TRANSFERS_QUOTA_ENABLED = decode(toChars(""));
    PARAM_TRANSFERS_QUOTA_PERIOD = decode(toChars(""));
    PARAM_PASSWORD_CONFIRM = decode(toChars(""));
  }

  public AddUserMsg(RequestContext requestContext, ResponseContext responseContext) {
    super(requestContext, responseContext);
  }

  public String getName() {
    return messageName;
  }

  public boolean isAssignToGroup() {
    // Presence test only: a parameter sent with any value, even "false", counts as true.
    return this.getBooleanParameter(PARAM_ASSIGN_TO_GROUP);
  }

  public String getGroupName() {
    return this.requestContext.getParameter(PARAM_GROUP);
  }

  public boolean isExpiresOnDate() {
    return this.getBooleanParameter(PARAM_EXPIRES_ON_DATE);
  }

  /**
   * Parsing uses the caller's DateFormat, so pattern and locale are the caller's choice. Text that
   * the format cannot parse throws ParseException.
   */
  public Date getExpirationDate(DateFormat dateFormat) throws ParseException {
    return dateFormat.parse(this.requestContext.getParameter(PARAM_EXPIRATION_DATE));
  }

  public boolean isEnabled() {
    return this.getBooleanParameter(PARAM_ENABLED);
  }

  public boolean isSecured() {
    return this.getBooleanParameter(PARAM_SECURED);
  }

  public boolean isAllowedPasswordChange() {
    return this.getBooleanParameter(PARAM_ALLOW_PASSWORD_CHANGE);
  }

  public boolean isEnabledEmailFileTransfer() {
    return this.getBooleanParameter(PARAM_ENABLED_EMAIL_FILE_TRANSFER);
  }

  public String getRootPath() {
    return this.requestContext.getParameter(PARAM_PATH);
  }

  public boolean isUploadsQuotaEnabled() {
    return this.getBooleanParameter(PARAM_UPLOADS_QUOTA_ENABLED);
  }

  /**
   * The quota is sent in megabytes; for example, 5 becomes 5 * 1048576 = 5242880 bytes.
   */
  public long getMaxUploadsBytes() {
    return this.getBytesParameter(PARAM_UPLOADS_QUOTA);
  }

  /**
   * The period is sent in days; for example, 2 becomes 2 * 86400000 = 172800000 milliseconds.
   */
  public long getUploadsResetPeriod() {
    return this.getPeriodParameter(PARAM_UPLOADS_QUOTA_PERIOD);
  }

  public boolean isDownloadsQuotaEnabled() {
    return this.getBooleanParameter(PARAM_DOWNLOADS_QUOTA_ENABLED);
  }

  public long getMaxDownloadsBytes() {
    return this.getBytesParameter(PARAM_DOWNLOADS_QUOTA);
  }

  public long getDownloadsResetPeriod() {
    return this.getPeriodParameter(PARAM_DOWNLOADS_QUOTA_PERIOD);
  }

  public boolean isTransfersQuotaEnabled() {
    return this.getBooleanParameter(PARAM_TRANSFERS_QUOTA_ENABLED);
  }

  public long getMaxTransfersBytes() {
    return this.getBytesParameter(PARAM_TRANSFERS_QUOTA);
  }

  public long getTransfersResetPeriod() {
    return this.getPeriodParameter(PARAM_TRANSFERS_QUOTA_PERIOD);
  }

  private long getBytesParameter(String name) {
    // A missing or bad value gives -1 * 1048576 = -1048576, so callers should test for a negative
    // value rather than for -1. Inputs above 8796093022207 overflow the long.
    return this.getLongParameter(name) * 1048576L;
  }

  private long getPeriodParameter(String name) {
    // A missing or bad value gives -86400000. Inputs above 106751991167 days overflow the long.
    return this.getLongParameter(name) * 86400000L;
  }

  private boolean getBooleanParameter(String name) {
    return this.requestContext.getParameter(name) != null;
  }

  private long getLongParameter(String name) {
    try {
      // Long.parseLong throws NumberFormatException for null as well as for non-numeric text, so
      // an absent parameter also falls into the catch.
      return Long.parseLong(this.requestContext.getParameter(name));
    } catch (NumberFormatException e) {
      return -1L;
    }
  }

  /**
   * Double dispatch: the handler passed in must implement AddUserMsg$Handler, or the cast throws
   * ClassCastException.
   */
  protected void accept(EventHandler handler) {
    ((AddUserMsg$Handler) handler).handle(this);
  }

  /**
   * A one-character input gets an extra XOR with 0x10 before decode runs over it.
   */
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x10;
    }
    return chars;
  }

  // XOR-decodes an obfuscated string constant with a five-byte repeating key
  private static String decode(char[] chars) {
    // The key is chosen by index mod 5 from 99, 56, 35, 20 and 16; for example, index 6 gives 6 %
    // 5 = 1 and uses 56.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 99;
          break;
        case 1:
          key = 56;
          break;
        case 2:
          key = 35;
          break;
        case 3:
          key = 20;
          break;
        default:
          key = 16;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
