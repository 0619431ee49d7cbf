package com.elrorio.inet.hostkey;

import org.junit.Test;

import java.net.InetAddress;
import java.util.Iterator;

import static org.junit.Assert.*;

/** The store of known host keys that a client checks a server's key against. */
public class KnownHostsTest {

    private static final InetAddress HOST = InetAddress.getLoopbackAddress();

    @Test
    public void keysAreKeptPerHostUntilRemoved() throws Exception {
        InetAddress other = InetAddress.getByAddress(new byte[] {127, 0, 0, 2});
        KnownHosts hosts = new KnownHosts();
        assertTrue(hosts.addKey(HOST, "aa:bb"));
        assertTrue(hosts.addKey(HOST, "aa:bb"));
        assertTrue(hosts.addKey(HOST, "cc:dd"));
        assertTrue(hosts.containsKey(HOST, "cc:dd"));
        assertFalse(hosts.containsKey(other, "cc:dd"));

        Iterator keys = hosts.keyIterator(HOST);
        assertEquals("aa:bb", keys.next());
        assertEquals("cc:dd", keys.next());
        assertFalse(keys.hasNext());

        KnownHosts copy = (KnownHosts) hosts.clone();
        hosts.removeKey(HOST, "aa:bb");
        hosts.removeKey(HOST, "cc:dd");
        assertFalse(hosts.addressIterator().hasNext());
        assertTrue(copy.containsKey(HOST, "aa:bb"));
        assertTrue(copy.containsKey(HOST, "cc:dd"));
    }

    @Test
    public void aListenerDecidesWhetherANewKeyIsAdded() {
        KnownHosts hosts = new KnownHosts();
        hosts.setListener(new HostKeyListener() {
            public void checkHostKey(HostKeyCheck check) {
                check.setAccepted(check.getKey().startsWith("ok"));
            }
        });
        assertFalse(hosts.addKey(HOST, "bad"));
        assertFalse(hosts.containsKey(HOST, "bad"));
        assertTrue(hosts.addKey(HOST, "ok:1"));
        assertTrue(hosts.containsKey(HOST, "ok:1"));
    }
}
