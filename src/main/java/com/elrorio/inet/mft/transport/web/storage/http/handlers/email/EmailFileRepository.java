/*
 * Keeps EmailFileDescriptors in a map keyed by id, loaded from a DataFile once at construction and
 * written back as a list by store. get first purges expired entries and saves the map, so each
 * lookup rewrites the file. add and addAll change only the map until store or the next get
 * persists it. A repository that is not available starts empty.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import com.elrorio.util.Assert;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EmailFileRepository {

    private static final String[] strings = new String[]{
            decode(
                    xor("")
            ),
            decode(
                    xor("")
            )
    };
    private final DataFile repository;
    private final Map cache;
    private final Logger logger;

    public EmailFileRepository(DataFile repository) throws IOException {
        Assert.notNull(repository);
        this.repository = repository;
        // load runs before the logger is assigned, so it must not log.
        this.cache = load();
        this.logger = Logger.getLogger(strings[0]);
    }

    public void add(EmailFileDescriptor expirable) {
        // A descriptor with an id already present replaces the earlier one.
        cache.put(expirable.getId(), expirable);
    }

    public void addAll(EmailFileDescriptor[] array) {
        for (int i = 0; i < array.length; i++) {
            add(array[i]);
        }
    }

    public EmailFileDescriptor get(String id) {
        // Returns null for an unknown id or one whose descriptor was just purged as expired.
        clearExpired();
        return (EmailFileDescriptor) cache.get(id);
    }

    public void store() throws IOException {
        // Writes a snapshot list of the current values; its order follows the HashMap, not
        // insertion order.
        repository.write(new ArrayList(cache.values()));
    }

    private void clearExpired() {
        final Date now = new Date();
        // The purge and the write both happen while holding the map's monitor.
        synchronized (cache) {
            for (Iterator iterator = cache.values().iterator(); iterator.hasNext(); ) {
                EmailFileDescriptor element = (EmailFileDescriptor) iterator.next();
                // Entries expiring exactly now stay, because Date.after is strict.
                if (now.after(element.getExpirationDate())) {
                    iterator.remove();
                }
            }
            try {
                store();
            } catch (IOException e) {
                // A failed write is logged at WARNING and swallowed, so the lookup still returns
                // its result.
                logger.log(Level.WARNING, strings[1], e);
            }
        }
    }

    private Map load() throws IOException {
        Map map = new HashMap();
        if (!repository.isAvailable()) {
            return map;
        }
        // The stored object must be a List of descriptors; any other element type throws
        // ClassCastException out of the constructor.
        for (Iterator iterator = ((List) repository.read()).iterator(); iterator.hasNext(); ) {
            EmailFileDescriptor expirable = (EmailFileDescriptor) iterator.next();
            map.put(expirable.getId(), expirable);
        }
        return map;
    }

    private static char[] xor(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Flips the lone character with 0x4e only when the input is exactly one character
            // long.
            chars[0] ^= 0x4e;
        }
        return chars;
    }

    // Decodes the encoded string constants.
    private static String decode(char[] chars) {
        // XORs each character with one of five keys cycling by index mod 5, then interns the
        // result.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
