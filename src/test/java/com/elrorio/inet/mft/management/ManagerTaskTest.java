package com.elrorio.inet.mft.management;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elrorio.util.event.CommonEventContext;

import java.io.IOException;

import org.junit.Test;

/** A client's request to the manager when no session to the manager can be had. */
public class ManagerTaskTest {

    @Test
    public void requestWithoutSessionFailsWithItsError() {
        DomainListRequest request = new DomainListRequest(new CommonEventContext());

        request.run();

        assertFalse(request.isSuccessful());
        assertTrue(String.valueOf(request.getError()), request.getError() instanceof IOException);
        assertNull(request.getDomains());
        assertTrue(request.isDone());
    }
}
