/*
 * Stores the accepted key strings for each host address, with several distinct keys allowed per
 * address. An optional HostKeyListener can veto a key before it is stored. removeKey drops an
 * address once its last key goes. keyIterator and clone work on copies of the per-address lists,
 * while addressIterator walks the live key set of the map.
 */
package com.elrorio.inet.hostkey;

import com.elrorio.util.Assert;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KnownHosts implements Serializable, Cloneable {
    /**
     * Raw map from InetAddress to a List of key strings; addKey keeps each key at most once per
     * list.
     */
    private Map keysByAddress = new HashMap();
    /**
     * May be null, in which case addKey accepts every key.
     */
    private HostKeyListener listener;

    public KnownHosts() {
    }

    /**
     * Returns whether the key was accepted. A key that is accepted but already stored leaves the
     * list unchanged and still returns true.
     */
    public boolean addKey(InetAddress address, String key) {
        Assert.notNull(address);
        Assert.notNull(key);

        boolean accepted = true;
        if (listener != null) {
            HostKeyCheck check = new HostKeyCheck(address, key);
            listener.checkHostKey(check);
            accepted = check.isAccepted();
        }

        if (accepted) {
            // Reuses the existing list for a known address or starts a new one; the put below only
            // matters for a new list.
            List keys = !keysByAddress.containsKey(address) ? new ArrayList() : (List) keysByAddress.get(address);

            if (!keys.contains(key)) {
                keys.add(key);
            }

            keysByAddress.put(address, keys);
        }

        return accepted;
    }

    public void setListener(HostKeyListener listener) {
        this.listener = listener;
    }

    /**
     * An unknown address or key is ignored.
     */
    public void removeKey(InetAddress address, String key) {
        Assert.notNull(address);
        Assert.notNull(key);

        List keys = (List) keysByAddress.get(address);
        if (keys != null) {
            keys.remove(key);
            if (keys.size() == 0) {
                keysByAddress.remove(address);
            }
        }
    }

    public void clear() {
        keysByAddress.clear();
    }

    /**
     * Iterates over a copy, so the caller cannot change the stored list through it, and later
     * addKey or removeKey calls do not disturb it. An unknown address gives an empty iterator.
     */
    public Iterator keyIterator(InetAddress address) {
        Assert.notNull(address);

        List keys = keysByAddress.containsKey(address)
                ? new ArrayList((List) keysByAddress.get(address))
                : new ArrayList();
        return keys.iterator();
    }

    /**
     * Keys are compared with equals, so the fingerprint must match the stored string exactly. An
     * address with no list gives false.
     */
    public boolean containsKey(InetAddress host, String key) {
        Assert.notNull(key);

        List keys = (List) keysByAddress.get(host);
        if (keys != null) {
            for (int i = 0, n = keys.size(); i < n; i++) {
                if (keys.get(i).equals(key)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Walks the map's live key set, so changing the map during the walk makes the HashMap iterator
     * fail fast.
     */
    public Iterator addressIterator() {
        return keysByAddress.keySet().iterator();
    }

    /**
     * super.clone copies the listener reference but would share the map, so a fresh map is filled
     * with a new ArrayList per address. The key strings themselves are shared.
     */
    public Object clone() {
        try {
            KnownHosts result = (KnownHosts) super.clone();
            result.keysByAddress = new HashMap();

            Iterator addressIterator = addressIterator();
            while (addressIterator.hasNext()) {
                InetAddress nextAddress = (InetAddress) addressIterator.next();
                List keys = (List) keysByAddress.get(nextAddress);
                result.keysByAddress.put(nextAddress, new ArrayList(keys));
            }

            return result;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.getMessage());
        }
    }

    /**
     * Each address is followed by its keys in angle brackets, with entries separated by ";". For
     * example, address A with keys k1 and k2, then B with k3, gives "A<k1><k2>;B<k3>". The order
     * follows the HashMap.
     */
    public String toString() {
        StringBuffer result = new StringBuffer();
        Iterator addressIterator = addressIterator();
        while (addressIterator.hasNext()) {
            InetAddress nextAddress = (InetAddress) addressIterator.next();
            result.append(nextAddress);
            List keys = (List) keysByAddress.get(nextAddress);
            for (int i = 0, n = keys.size(); i < n; i++) {
                result.append('<').append(keys.get(i)).append('>');
            }

            if (addressIterator.hasNext()) {
                result.append(';');
            }
        }

        return result.toString();
    }
}
