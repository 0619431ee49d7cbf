package com.elrorio.inet.mft.transport.web.accounts.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elrorio.inet.mft.transport.web.MemoryDataFile;
import java.util.Date;
import org.junit.Test;

/** The lost-password challenges mailed to users: kept in their data file until used or expired. */
public class ChallengeRepositoryTest {

    private static Challenge challenge(String id, long expiresIn) {
        Challenge challenge = new Challenge(id);
        challenge.setDomain("sales");
        challenge.setLogin("bob");
        challenge.setExpirationDate(new Date(System.currentTimeMillis() + expiresIn));
        return challenge;
    }

    @Test
    public void challengesAreReloadedFromTheirFileUntilUsedOrExpired() throws Exception {
        MemoryDataFile file = new MemoryDataFile();
        ChallengeRepository repository = new ChallengeRepository(file);
        repository.put(challenge("c1", 3600000));
        repository.put(challenge("c2", 3600000));
        repository.put(challenge("old", -1000));
        repository.store();

        ChallengeRepository reloaded = new ChallengeRepository(file);
        assertEquals("bob", reloaded.get("c1").getLogin());
        assertNull(reloaded.get("old"));
        assertEquals("sales", reloaded.remove("c2").getDomain());
        reloaded.store();

        ChallengeRepository again = new ChallengeRepository(file);
        assertNull(again.get("c2"));
        assertEquals("c1", again.get("c1").getId());
    }
}
