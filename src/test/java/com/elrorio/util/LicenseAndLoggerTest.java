package com.elrorio.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import org.junit.Test;

public class LicenseAndLoggerTest {

    @Test
    public void licenceCheckRefusesWithoutAValidKey() {
        LicenseChecker checker = new LicenseChecker();
        assertFalse(checker.checkLicense());
        assertEquals("secret", checker.decrypt(checker.encrypt("secret", 'j'), 'j'));
    }

    @Test
    public void loggerPrintsOnlyMessagesAtOrAboveItsLevel() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Logger logger = new Logger(Logger.Level.INFO, new PrintStream(out, true));
        logger.setShowTimestamp(false);
        logger.setShowLevel(false);
        logger.fine("hidden");
        logger.info("shown");
        logger.error("failed");
        logger.log(Logger.Level.OFF, "never");
        logger.setLevel(Logger.Level.OFF);
        logger.error("muted");
        assertEquals("shown" + System.lineSeparator() + "failed" + System.lineSeparator(), out.toString());
        logger.close();
        assertTrue(logger.isClosed());
        logger.setLevel(Logger.Level.FINE);
        logger.info("after close");
        assertEquals(2, out.toString().split(System.lineSeparator()).length);
    }

    @Test
    public void taggedPropertiesListKeysInOrderAndServeAsABundle() {
        TaggedProperties properties = new TaggedProperties("de");
        properties.setProperty("b", "2");
        properties.setProperty("a", "1");
        assertEquals(List.of("a", "b"), Collections.list(properties.keys()));
        ResourceBundle bundle = properties.asResourceBundle();
        assertEquals("1", bundle.getString("a"));
        assertNotEquals(properties, new TaggedProperties("en", properties));
        assertEquals(properties, new TaggedProperties(properties));
        assertTrue(new TaggedProperties.TagComparator().compare(properties, new TaggedProperties("en")) < 0);
    }

    @Test
    public void rangesIncludeAndOverlap() {
        Range week = new Range(1, 7);
        assertTrue(week.includes(Integer.valueOf(7)));
        assertFalse(week.includes(Integer.valueOf(8)));
        assertTrue(week.overlaps(new Range(7, 9)));
        assertTrue(week.overlaps(new Range(0, 10)));
        assertFalse(week.overlaps(new Range(8, 9)));
        assertTrue(week.compareTo(new Range(1, 8)) < 0);
        try {
            new Range(2, 1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
