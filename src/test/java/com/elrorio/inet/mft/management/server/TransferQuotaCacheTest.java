package com.elrorio.inet.mft.management.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountsListEvent;
import com.elrorio.inet.mft.datastore.AccountsListHandler;
import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.serialization.DataFile;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Test;

/** The transfer quotas that the account quota manager keeps per domain and account. */
public class TransferQuotaCacheTest {

    private final Domain domain = new Domain("sales", "Sales");

    @After
    public void destroy() {
        domain.destroy();
    }

    private static Account account(String login, String owner, boolean sharesQuotas) throws Exception {
        Account account = new Account(login, login, new byte[0], new VirtualFileDescriptor[0], null);
        account.setUploadsQuota(new Quota(100, 3600000));
        account.setOwner(owner);
        DomainAdministration administration = new DomainAdministration();
        administration.setShareQuotas(sharesQuotas);
        account.setAdministration(administration);
        return account;
    }

    private void holds(Account... accounts) {
        domain.bind(AccountsListEvent.class, (AccountsListHandler) e -> e.setAccounts(accounts));
    }

    @Test
    public void subAccountsShareTheQuotaOfAnOwnerWhoSharesItWhateverTheOrder() throws Exception {
        Account sub = account("sub", "boss", false);
        Account own = account("own", "solo", false);
        Account boss = account("boss", null, true);
        Account solo = account("solo", null, false);
        holds(sub, own, boss, solo);
        TransferQuotaCache cache = new TransferQuotaCache(new HashMap());
        cache.initializeDomain(domain);

        assertNotNull(cache.getQuota(domain, boss));
        assertSame(cache.getQuota(domain, boss), cache.getQuota(domain, sub));
        assertNotSame(cache.getQuota(domain, solo), cache.getQuota(domain, own));
    }

    @Test
    public void countedBytesOutliveARestartAndDeletingAnOwnerFreesItsSubAccounts() throws Exception {
        Account boss = account("boss", null, true);
        Account sub = account("sub", "boss", false);
        holds(boss, sub);
        TransferQuotaCache before = new TransferQuotaCache(new HashMap());
        before.initializeDomain(domain);
        before.getQuota(domain, boss).dataUploaded(100, domain);
        assertTrue(before.getQuota(domain, sub).isUploadQuotaExceeded());

        Map[] saved = new Map[1];
        before.save(new DataFile() {
            public boolean isAvailable() { return true; }
            public Object read() { return saved[0]; }
            public void write(Object data) { saved[0] = (Map) data; }
        });
        AccountTransferQuota stored = (AccountTransferQuota) ((Map) saved[0].get("sales")).get("boss");
        assertEquals(100, stored.getUploadsQuota().getTransferredBytes());

        TransferQuotaCache after = new TransferQuotaCache(saved[0]);
        after.initializeDomain(domain);
        assertTrue(after.getQuota(domain, boss).isUploadQuotaExceeded());

        after.resetQuota(domain, boss);
        assertNull(after.getQuota(domain, boss));
        assertFalse(after.getQuota(domain, sub).isUploadQuotaExceeded());
    }
}
