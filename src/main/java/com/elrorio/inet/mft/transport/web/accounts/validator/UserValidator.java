/*
 * Checks add-user and edit-user web messages and writes an error key, with arguments, into the
 * ResponseResult. Adding a user checks the login, the license user limit, duplicate logins and the
 * owner's cap on owned accounts, and returns at the first failure. It then runs the root path,
 * expiration date and quota checks in turn. Editing a user runs only the last two checks. Account
 * lists and counts come from events dispatched on the message's domain.
 */
package com.elrorio.inet.mft.transport.web.accounts.validator;

import com.elrorio.inet.mft.datastore.AccountsListEvent;
import com.elrorio.inet.mft.datastore.CountEvent;
import com.elrorio.inet.mft.management.server.ConnectionLimitRequest;
import com.elrorio.inet.mft.management.server.LicenseRequestEvent;
import com.elrorio.inet.mft.transport.web.accounts.AddUserMsg;
import com.elrorio.inet.mft.transport.web.accounts.EditUserMsg;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.Validator;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.PermissionException;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class UserValidator implements Validator {

    private Account owner;
    private SimpleDateFormat format;

    /**
     * Error keys by index: unknown message type (0), quota limit (1), reset period (2), date
     * format (3), duplicate login (4), license (5), owned-account cap (6), invalid login (7).
     */
    private static final String[] messages = {
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars(""))};

    public UserValidator(Account owner, SimpleDateFormat format) {
        Assert.notNull(owner);
        this.owner = owner;
        Assert.notNull(format);
        this.format = format;
    }

    public void validate(WebMsg msg, ResponseResult result) {
        // EditUserMsg is tested first because it is also an AddUserMsg, since it is passed to the
        // AddUserMsg checks. Otherwise edits would take the add path.
        if (msg instanceof EditUserMsg) {
            EditUserMsg eum = (EditUserMsg) msg;
            validate(eum, result);
            return;
        }
        if (msg instanceof AddUserMsg) {
            AddUserMsg aum = (AddUserMsg) msg;
            validate(aum, result);
            return;
        }
        throw new IllegalArgumentException(messages[0] + msg);
    }

    private void validate(AddUserMsg msg, ResponseResult result) {
        String login = msg.getLogin();
        if ( !StringTools.isValidString(login) ) {
            result.setErrorKey(messages[7]);
            return;
        }
        if ( isUserCountExceed(msg) ) {
            result.setErrorKey(messages[5], getLicenseType(msg));
            return;
        }
        if ( isExistsLogin(login, msg) ) {
            result.setErrorKey(messages[4], login);
            return;
        }
        DomainAdministration administration = owner.getAdministration();
        // With a cap of 5, an owner who already owns 5 accounts is refused and one who owns 4 may
        // add a fifth.
        if ((administration != null) && (administration.getMaxOwnedCount() != null)) {
            int maxOwnedCount = administration.getMaxOwnedCount();
            if (getOwnedUsersCount(msg) >= maxOwnedCount) {
                result.setErrorKey(messages[6], String.valueOf(maxOwnedCount));
                return;
            }
        }
        validateRootPath(msg, result);
        validateExpirationDate(msg, result);
        validateQuotas(msg, result);
    }

    private void validate(EditUserMsg msg, ResponseResult result) {
        validateExpirationDate(msg, result);
        validateQuotas(msg, result);
    }

    private void validateRootPath(AddUserMsg msg, ResponseResult result) {
        String rootPath = msg.getRootPath();
        // Without an administration there is no restricted directory, and resource mapping is off.
        String restrictDir = (owner.getAdministration() != null) ? owner.getAdministration().getRestrictDir() : null;
        boolean allowMapping = (owner.getAdministration() != null) && owner.getAdministration().isAllowResourceMapping();
        VirtualPathValidator validator = new VirtualPathValidator(msg.getLogin(), restrictDir, allowMapping);
        validator.validateRealPath(rootPath, msg, result);
    }

    private void validateExpirationDate(AddUserMsg msg, ResponseResult result) {
        if ( msg.isExpiresOnDate() ) {
            try {
                // The date is parsed only to see whether it parses; the result is discarded.
                msg.getExpirationDate(format);
            }
            catch (ParseException ex) {
                result.setErrorKey(messages[3], format.toPattern());
            }
        }
    }

    private void validateQuotas(AddUserMsg msg, ResponseResult result) {
        // A quota counts only when it is enabled. For example, downloads enabled with a byte limit
        // of 0 fail here, while a disabled quota with 0 is ignored. The early return means reset
        // periods are checked only once all limits are positive.
        if ((msg.isDownloadsQuotaEnabled() && (msg.getMaxDownloadsBytes() <= 0))
                || (msg.isUploadsQuotaEnabled() && (msg.getMaxUploadsBytes() <= 0))
                || (msg.isTransfersQuotaEnabled() && (msg.getMaxTransfersBytes() <= 0))) {
            result.setErrorKey(messages[1]);
            return;
        }
        if ((msg.isDownloadsQuotaEnabled() && (msg.getDownloadsResetPeriod() <= 0))
                || (msg.isUploadsQuotaEnabled() && (msg.getUploadsResetPeriod() <= 0))
                || (msg.isTransfersQuotaEnabled() && (msg.getTransfersResetPeriod() <= 0))) {
            result.setErrorKey(messages[2]);
        }
    }

    /**
     * The login comparison is exact and case-sensitive, against a freshly dispatched account list.
     */
    private boolean isExistsLogin(String login, AddUserMsg msg) {
        Account[] accounts = getDomainAccounts(msg);
        for (int i = 0; i < accounts.length; ++i) {
            if (accounts[i].getLogin().equals(login)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Owner matching compares this owner's login with each account's owner value. The domain list
     * is fetched again, separately from isExistsLogin.
     */
    private int getOwnedUsersCount(AddUserMsg msg) {
        int count = 0;
        Account[] accounts = getDomainAccounts(msg);
        for (int i = 0; i < accounts.length; ++i) {
            if (owner.getLogin().equals(accounts[i].getOwner())) {
                ++count;
            }
        }
        return count;
    }

    private Account[] getDomainAccounts(AddUserMsg msg) {
        AccountsListEvent event = new AccountsListEvent(msg.getDomain());
        AccountsListEvent result = event.dispatch();
        return result.getAccounts();
    }

    /**
     * The current user count is offered to ConnectionLimitRequest. A PermissionException from
     * either step means the limit is reached, and any other exception propagates.
     */
    private boolean isUserCountExceed(AddUserMsg msg) {
        try {
            CountEvent countEvent = new CountEvent(msg.getDomain());
            CountEvent result = countEvent.dispatch();
            int userCount = result.getCount();
            ConnectionLimitRequest request = new ConnectionLimitRequest(msg.getDomain().getEnclosedContext(), userCount);
            request.request();
        }
        catch (PermissionException ex) {
            return true;
        }
        return false;
    }

    private String getLicenseType(AddUserMsg msg) {
        LicenseRequestEvent event = new LicenseRequestEvent(msg.getDomain().getEnclosedContext());
        LicenseRequestEvent result = event.dispatch();
        return result.getLicense().getType();
    }

    /**
     * XORs each char in place with the five-char key, cycling by index modulo 5, and interns the
     * result.
     */
    private static String unscramble(char[] key) {
        for (int i = 0, n = key.length; i < n; ++i)
            key[i] ^= "*b#c7".charAt(i % 5);
        return new String(key).intern();
    }

    /**
     * A one-char input is first XORed with '7'; longer input passes through unchanged.
     */
    private static char[] toScrambledChars(String in) {
        char[] key = in.toCharArray();
        if (key.length == 1)
            key[0] ^= '7';
        return key;
    }

}
