package com.elrorio.inet.mft.management.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededHandler;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** An account's transfer quotas, as the server counts its uploads and downloads against them. */
public class AccountTransferQuotaTest {

    private static final long HOUR = 3600000L;

    private static Account account(Quota uploads, Quota transfers) throws Exception {
        Account account = new Account("Bob", "bob", new byte[0], new VirtualFileDescriptor[0], null);
        account.setUploadsQuota(uploads);
        account.setTransfersQuota(transfers);
        return account;
    }

    @Test
    public void transfersCountAgainstTheirOwnAndTheTotalQuota() throws Exception {
        Domain domain = new Domain("d", "");
        final List exceeded = new ArrayList();
        domain.bind(FileUploadQuotaExceededEvent.class, new FileUploadQuotaExceededHandler() {
            public void onFileUploadQuotaExceeded(FileUploadQuotaExceededEvent event) {
                exceeded.add(event.getUsername());
            }
        });
        AccountTransferQuota quota = new AccountTransferQuota(account(new Quota(100, HOUR), new Quota(150, HOUR)));

        quota.dataUploaded(99, domain);
        assertFalse(quota.isUploadQuotaExceeded());
        quota.dataUploaded(1, domain);
        assertTrue(quota.isUploadQuotaExceeded());
        assertFalse(quota.isDownloadQuotaExceeded());
        assertEquals(1, exceeded.size());
        assertEquals("bob", exceeded.get(0));

        quota.dataDownloaded(50, domain);
        assertTrue(quota.isDownloadQuotaExceeded());
    }

    @Test
    public void countsCarryOverWhenTheAccountsQuotaChanges() throws Exception {
        Domain domain = new Domain("d", "");
        AccountTransferQuota before = new AccountTransferQuota(account(new Quota(100, HOUR), null));
        before.dataUploaded(80, domain);

        AccountTransferQuota after = new AccountTransferQuota(before, account(new Quota(90, HOUR), null));
        after.dataUploaded(10, domain);

        assertTrue(after.isUploadQuotaExceeded());
        assertEquals(90, after.getUploadsQuota().getTransferredBytes());
    }
}
