package com.elrorio.archive;

import static org.junit.Assert.*;

import org.junit.Test;

/** The zip and gzip archivers of the workflow actions stand behind the licence check. */
public class ArchiverLicenceTest {

    @Test
    public void archiversRefuseToStartWithoutALicence() {
        try {
            new ZipArchiver();
            fail();
        } catch (RuntimeException expected) {
        }
        try {
            new GzipArchiver();
            fail();
        } catch (RuntimeException expected) {
        }
    }
}
