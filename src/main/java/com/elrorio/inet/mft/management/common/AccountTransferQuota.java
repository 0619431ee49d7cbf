/*
 * Tracks transfer quotas for one account's login across three TransferQuota objects: uploads,
 * downloads, and a combined transfers quota that both directions add to. The constructors build
 * these from the Account's quota settings. One constructor can also take an earlier instance,
 * whose existing TransferQuota is passed together with the account's setting to the two-argument
 * TransferQuota constructor. Callers report traffic through dataUploaded or dataDownloaded, which
 * update each relevant quota and fire an exceeded event. The isUploadQuotaExceeded and
 * isDownloadQuotaExceeded checks only read the same objects. A null quota is skipped everywhere,
 * so it never counts as exceeded.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileTransferQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.security.TransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

public class AccountTransferQuota {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private String        login;
    private TransferQuota uploadsQuota;
    private TransferQuota downloadsQuota;
    /**
     * Shared by both directions: every upload and download adds to it, so either path can exceed
     * it.
     */
    private TransferQuota transfersQuota;

    //~ Static fields --------------------------------------------------------------------------------------------------

    private static final String label = decodeString(decodeChars(""));

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public AccountTransferQuota() { }

    /**
     * Copies each quota setting the account has into a fresh TransferQuota; a null setting leaves
     * that field null.
     */
    public AccountTransferQuota(Account account) {
        login = account.getLogin();
        if (account.getUploadsQuota() != null) {
            uploadsQuota = new TransferQuota(account.getUploadsQuota());
        }
        if (account.getDownloadsQuota() != null) {
            downloadsQuota = new TransferQuota(account.getDownloadsQuota());
        }
        if (account.getTransfersQuota() != null) {
            transfersQuota = new TransferQuota(account.getTransfersQuota());
        }
    }

    /**
     * For each quota the account still sets, the previous instance's TransferQuota (when it has
     * one) is handed to the two-argument constructor along with the new setting. A quota the
     * account no longer sets becomes null even if the previous instance had one. The login always
     * comes from the account, never from the previous instance.
     */
    public AccountTransferQuota(AccountTransferQuota accountTransferQuota, Account account) {
        login = account.getLogin();
        if (account.getUploadsQuota() != null) {
            uploadsQuota = (accountTransferQuota.getUploadsQuota() != null) ?
                           new TransferQuota(accountTransferQuota.getUploadsQuota(), account.getUploadsQuota())
                                            :
                           new TransferQuota(account.getUploadsQuota());
        }
        if (account.getDownloadsQuota() != null) {
            downloadsQuota = (accountTransferQuota.getDownloadsQuota() != null) ?
                             new TransferQuota(accountTransferQuota.getDownloadsQuota(), account.getDownloadsQuota())
                                              :
                             new TransferQuota(account.getDownloadsQuota());
        }
        if (account.getTransfersQuota() != null) {
            transfersQuota = (accountTransferQuota.getTransfersQuota() != null) ?
                             new TransferQuota(accountTransferQuota.getTransfersQuota(), account.getTransfersQuota())
                                              :
                             new TransferQuota(account.getTransfersQuota());
        }
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public String getLogin() {
        return login;
    }

    /**
     * Rejects null through Assert.notNull; the Account constructors assign login without this
     * check.
     */
    public void setLogin(String login) {
        Assert.notNull(login);
        this.login = login;
    }

    public TransferQuota getUploadsQuota() {
        return uploadsQuota;
    }

    public void setUploadsQuota(TransferQuota uploadsQuota) {
        this.uploadsQuota = uploadsQuota;
    }

    public TransferQuota getDownloadsQuota() {
        return downloadsQuota;
    }

    public void setDownloadsQuota(TransferQuota downloadsQuota) {
        this.downloadsQuota = downloadsQuota;
    }

    public TransferQuota getTransfersQuota() {
        return transfersQuota;
    }

    public void setTransfersQuota(TransferQuota transfersQuota) {
        this.transfersQuota = transfersQuota;
    }

    /**
     * True when either the uploads quota or the shared transfers quota reports exceeded; with both
     * null the result is false. Unlike dataUploaded, it neither calls onTimer nor locks the quota.
     */
    public boolean isUploadQuotaExceeded() {
        if (uploadsQuota != null && uploadsQuota.isExceeded()) {
            return true;
        }
        if (transfersQuota != null && transfersQuota.isExceeded()) {
            return true;
        }

        return false;
    }

    /**
     * Same test as isUploadQuotaExceeded, using the downloads quota and the shared transfers
     * quota.
     */
    public boolean isDownloadQuotaExceeded() {
        if (downloadsQuota != null && downloadsQuota.isExceeded()) {
            return true;
        }
        if (transfersQuota != null && transfersQuota.isExceeded()) {
            return true;
        }

        return false;
    }


    /**
     * Counts bytesTransferred against the uploads quota and then the transfers quota. Each quota
     * is updated under its own monitor, so concurrent calls for the same account run the timer
     * tick, byte count and exceeded check one at a time. An event fires on every call that finds
     * the quota exceeded: two writes after the limit is passed fire two events.
     */
    public void dataUploaded(long bytesTransferred, Domain domain) {
        if (uploadsQuota != null) {
            synchronized (uploadsQuota) {
                // onTimer runs before onBytesTransferred on every update; dataDownloaded uses the
                // same order.
                uploadsQuota.onTimer();
                uploadsQuota.onBytesTransferred(bytesTransferred);
                if (uploadsQuota.isExceeded()) {
                    // The event carries the caller's domain, the quota's current value, label and
                    // this account's login.
                    new FileUploadQuotaExceededEvent(domain, uploadsQuota.getValue(), label, login).fire();
                }
            }
        }
        // Runs whatever the uploads quota showed, so a single upload can fire both an upload event
        // and a transfer event.
        if (transfersQuota != null) {
            synchronized (transfersQuota) {
                transfersQuota.onTimer();
                transfersQuota.onBytesTransferred(bytesTransferred);
                if (transfersQuota.isExceeded()) {
                    new FileTransferQuotaExceededEvent(domain, transfersQuota.getValue(), label, login).fire();
                }
            }
        }
    }

    /**
     * Same steps as dataUploaded, applied to the downloads quota and then the shared transfers
     * quota.
     */
    public void dataDownloaded(long bytesTransferred, Domain domain) {
        if (downloadsQuota != null) {
            synchronized (downloadsQuota) {
                downloadsQuota.onTimer();
                downloadsQuota.onBytesTransferred(bytesTransferred);
                if (downloadsQuota.isExceeded()) {
                    new FileDownloadQuotaExceededEvent(domain, downloadsQuota.getValue(), label, login).fire();
                }
            }
        }
        // dataUploaded locks this same object, so uploads and downloads for one account update the
        // transfers quota one at a time.
        if (transfersQuota != null) {
            synchronized (transfersQuota) {
                transfersQuota.onTimer();
                transfersQuota.onBytesTransferred(bytesTransferred);
                if (transfersQuota.isExceeded()) {
                    new FileTransferQuotaExceededEvent(domain, transfersQuota.getValue(), label, login).fire();
                }
            }
        }
    }

    // Decodes an obfuscated string constant.
    private static char[] decodeChars(String theString) {
        // Returns a fresh copy of the input's chars; only a one-character input is XORed here with
        // a fixed value, and decodeString applies its own XOR afterwards.
        char ret[] = theString.toCharArray();
        if (ret.length == 1)
            ret[0] ^= 12;
        return ret;
    }

    /**
     * Replaces each char in place with that char XOR a key that cycles through five fixed values
     * by index mod 5, so indexes 0, 5 and 10 share one key. It then returns the interned String.
     * The array passed in is changed; decodeChars always supplies a new copy.
     */
    private static String decodeString(char ca[]) {
        int n = ca.length;
        char theChars[] = ca;
        int i = 0;
        while (i < n) {
            char c1 = theChars[i];
            int b;
            switch (i % 5) {
            case 0:
                b = 37;
                break;
            case 1:
                b = 91;
                break;
            case 2:
                b = 45;
                break;
            case 3:
                b = 31;
                break;
            default:
                b = 12;
                break;
            }
            theChars[i] = (char)(c1 ^ b);
            i++;
        }
        return (new String(theChars)).intern();
    }

}
