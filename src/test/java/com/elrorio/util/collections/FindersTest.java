package com.elrorio.util.collections;

import static org.junit.Assert.*;

import com.elrorio.util.regex.CreationException;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.Regex;
import java.util.List;
import org.junit.Test;

public class FindersTest {

    @Test
    public void differenceAndIntersectionCompareTwoSets() {
        List before = List.of("a", "b", "c");
        List after = List.of("b", "c", "d");
        assertEquals(List.of("a"), new Difference(new ObjectEqualityCriterion()).find(before, after));
        assertEquals(List.of("d"), new Difference(new ObjectEqualityCriterion()).find(after.toArray(), before.toArray()));
        assertEquals(List.of("b", "c"), new Intersection(new ObjectEqualityCriterion()).find(before, after));
    }

    @Test
    public void finderReturnsTheFirstOrAllAccepted() {
        Object[] items = {"x", 1, "y", 2};
        ObjectFinder strings = new ObjectFinder(new ClassEqualityCriterion(String.class));
        assertEquals("x", strings.find(items));
        assertEquals(List.of("x", "y"), strings.findAll(List.of(items)));
        assertNull(new ObjectFinder(new EqualityCriterion(3)).find(List.of(items).iterator()));
        assertEquals(2, new ObjectFinder(new EqualityCriterion(2)).find((java.util.Collection) List.of(items)));
    }

    @Test
    public void perl5RegexMatchesWholeNames() throws Exception {
        Regex regex = new Perl5RegexFactory().create("[a-z]+\\.txt");
        assertTrue(regex.matches("notes.txt"));
        assertFalse(regex.matches("notes.txt.bak"));
        try {
            new Perl5RegexFactory().create("(unclosed");
            fail();
        } catch (CreationException e) {
            assertNotNull(e.getCause());
        }
    }
}
