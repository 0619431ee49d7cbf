package com.elrorio.inet;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import org.junit.Test;

/** Splitting a recipient list into addresses, as the SMTP client and the mail handlers do. */
public class ParameterListParserTest {

    private static List<EmailValidator> parse(String list) {
        List<EmailValidator> result = new ArrayList<EmailValidator>();
        for (Enumeration e = new ParameterListParser(list).getElements(); e.hasMoreElements(); ) {
            result.add((EmailValidator) e.nextElement());
        }
        return result;
    }

    @Test
    public void recipientListIsSplitIntoAddresses() {
        List<EmailValidator> list = parse("a@b.com, \"Doe, John\" <j@d.org>; x@y.z (X, Y)");
        assertEquals(3, list.size());
        assertEquals("a@b.com", list.get(0).getAddress());
        assertEquals("j@d.org", list.get(1).getAddress());
        assertEquals("\"Doe, John\"", list.get(1).getPersonal());
        assertEquals("x@y.z", list.get(2).getAddress());
        assertEquals("X, Y", list.get(2).getPersonal());
        for (EmailValidator address : list) {
            assertTrue(address.isValid());
        }
    }

    @Test
    public void textWithoutAtSignIsKeptWithTheNextAddress() {
        List<EmailValidator> list = parse("Smith, Anna <a@b.org>");
        assertEquals(1, list.size());
        assertEquals("a@b.org", list.get(0).getAddress());
        assertEquals("Smith, Anna", list.get(0).getPersonal());
        assertFalse(parse("nobody").get(0).isValid());
        assertTrue(parse(null).isEmpty());
    }
}
