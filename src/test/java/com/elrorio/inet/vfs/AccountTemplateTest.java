package com.elrorio.inet.vfs;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.*;

/** Accounts made from a template, as the account provider makes them for new users. */
public class AccountTemplateTest {

    private static VirtualFileDescriptor[] home() {
        return new VirtualFileDescriptor[] {
                new VirtualLocalFileDescriptor("", new AccessPermissions(), "/srv/home", true)};
    }

    @Test
    public void anAccountTakesTheTemplatesSettingsAsItsOwnCopies() {
        AccountTemplate template = new AccountTemplate("staff", home());
        template.setEnabled(true);
        template.setGroupName("staff");
        template.setUploadsQuota(new Quota(1000, 60));
        template.setBindedKeys(new String[] {"key"});
        template.getOptions().put("o", "v");

        Account account = template.createAccount("Ann", "ann", new char[0]);
        assertEquals("ann", account.getLogin());
        assertEquals("Ann", account.getUsername());
        assertTrue(account.isEnabled());
        assertEquals("staff", account.getGroupName());
        assertEquals(1000, account.getUploadsQuota().getBytes());
        assertEquals(60, account.getUploadsQuota().getResetPeriod());
        assertNull(account.getDownloadsQuota());
        assertEquals("/srv/home", ((VirtualLocalFileDescriptor) account.getResources()[0]).getRealPath());

        account.getUploadsQuota().setBytes(5);
        account.getOptions().put("o", "changed");
        account.getBindedKeys()[0] = "other";
        assertEquals(1000, template.getUploadsQuota().getBytes());
        assertEquals("v", template.getOptions().get("o"));
        assertEquals("key", template.getBindedKeys()[0]);
    }

    @Test
    public void expiryAndAnEmptyPasswordFollowTheirRules() {
        Account account = new AccountTemplate("t", home()).createAccount("u", "u", new char[0]);
        assertFalse(account.isEnabled());
        assertTrue(account.accepts("anything".toCharArray()));
        assertFalse(account.isExpired());
        account.setExpirationDate(new Date(System.currentTimeMillis() - 1000));
        assertTrue(account.isExpired());
        account.setExpirationDate(new Date(System.currentTimeMillis() + 60000));
        assertFalse(account.isExpired());
        try {
            new AccountTemplate("t", home()).createAccount("u", "", new char[0]);
            fail("an account without a login");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void quotasRefuseNegativeBytesAndNoResetPeriod() {
        try {
            new Quota(-1, 10);
            fail("negative quota");
        } catch (IllegalArgumentException expected) {
        }
        try {
            new Quota(10, 0);
            fail("quota without a reset period");
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(0, new Quota(0, 1).getBytes());
    }
}
