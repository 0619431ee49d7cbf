package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.security.TransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

/** The tables of the domain editors: IP access rules and accounts with their transfer quotas. */
public class TableModelsTest {

    private final CommonEventContext context = new CommonEventContext();

    private static Account account(String login) throws Exception {
        return new Account(login + " name", login, new byte[]{1}, new VirtualFileDescriptor[0], null);
    }

    @Test
    public void ipRulesShowTheirFieldsAndMoveWithinBounds() {
        IPAccessRule first = new IPAccessRule("10.1.*", "office", true);
        IPAccessRule second = new IPAccessRule("10.2.*", "guests", false);
        IpAccessRuleTableModel model = new IpAccessRuleTableModel(context, new IPAccessRule[]{first, second});

        assertEquals(3, model.getColumnCount());
        assertEquals("10.2.*", model.getValueAt(1, 0));
        assertEquals("guests", model.getValueAt(1, 1));

        assertEquals(0, model.moveUp(0));
        assertEquals(1, model.moveDown(1));
        assertSame(first, model.getRule(0));

        assertEquals(0, model.moveUp(1));
        assertArrayEquals(new IPAccessRule[]{second, first}, model.getRules());
        assertEquals(1, model.moveDown(0));
        assertArrayEquals(new IPAccessRule[]{first, second}, model.getRules());
    }

    @Test
    public void accountWithoutStoredQuotaGetsOneFromItsLimits() throws Exception {
        Account ann = account("ann");
        ann.setUploadsQuota(new Quota(1000L, 60000L));
        AccountTableModel model = new AccountTableModel(context);
        model.setAccounts(new Account[]{ann});
        model.setQuotas(new HashMap());

        AccountTransferQuota quota = model.getQuota(0);
        assertEquals("ann", quota.getLogin());
        assertEquals(1000L, quota.getUploadsQuota().getValue());
        assertNull(quota.getDownloadsQuota());
    }

    @Test
    public void replacedAccountKeepsWhatItHasTransferred() throws Exception {
        Account ann = account("ann");
        ann.setUploadsQuota(new Quota(1000L, 60000L));
        AccountTransferQuota stored = new AccountTransferQuota(ann);
        long nextReset = System.currentTimeMillis() + 3600000L;
        stored.setUploadsQuota(new TransferQuota(1000L, 60000L, 400L, nextReset));
        Map quotas = new HashMap();
        quotas.put("ann", stored);
        AccountTableModel model = new AccountTableModel(context);
        model.setAccounts(new Account[]{ann});
        model.setQuotas(quotas);

        Account edited = account("ann");
        edited.setUploadsQuota(new Quota(5000L, 60000L));
        model.replaceAccount(0, edited);

        TransferQuota uploads = ((AccountTransferQuota) model.getQuotas().get("ann")).getUploadsQuota();
        assertEquals(5000L, uploads.getValue());
        assertEquals(400L, uploads.getTransferredBytes());
        assertEquals(nextReset, uploads.getNextResetTime());
        assertEquals("ann name", model.getValueAt(0, 0));
    }
}
