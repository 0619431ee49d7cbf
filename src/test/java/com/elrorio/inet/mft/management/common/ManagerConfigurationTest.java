package com.elrorio.inet.mft.management.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The manager's binding, which the server compares to decide whether a new configuration rebinds it. */
public class ManagerConfigurationTest {

    @Test
    public void sameBindingMeansSamePortOnTheSameHost() {
        ManagerConfiguration configuration = new ManagerConfiguration("localhost", 10880, "", 0L, false);

        assertTrue(configuration.isSameBinding(new ManagerConfiguration("127.0.0.1", 10880, "secret", 5L, true)));
        assertFalse(configuration.isSameBinding(new ManagerConfiguration("localhost", 10881, "", 0L, false)));
    }
}
