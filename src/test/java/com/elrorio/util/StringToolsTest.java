package com.elrorio.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class StringToolsTest {

    @Test
    public void splitKeepsOrDropsEmptyItems() {
        assertArrayEquals(new String[]{"a", "b"}, StringTools.split("a,,b", ",", false));
        assertArrayEquals(new String[]{"a", "", "b"}, StringTools.split("a,,b", ",", true));
        assertArrayEquals(new String[]{"a", "b", "c"}, StringTools.split("a b\tc", " \t", false));
    }

    @Test
    public void splitQuotedKeepsDelimitersInsideQuotes() {
        // the form the user import reads a delimited line with
        assertArrayEquals(new String[]{"ann", "Ann, Smith", "", "x"},
            StringTools.splitQuoted("ann,\"Ann, Smith\",,x", ",", '"', '"', true));
        assertArrayEquals(new String[]{"GET", "/a b", "200"},
            StringTools.splitQuoted("GET \"/a b\" 200", " ", '"', '"', false));
    }

    @Test
    public void splitQuotedByStringsTreatsADoubledQuoteAsOne() {
        assertArrayEquals(new String[]{"a", "say \"hi\"", "b"},
            StringTools.splitQuoted("a  'say \"hi\"' b", " ", "'", "'"));
        assertArrayEquals(new String[]{"it's"}, StringTools.splitQuoted("'it''s'", " ", "'", "'"));
    }

    @Test
    public void replaceStripAndCombine() {
        assertEquals("a-b-c", StringTools.replace("a..b..c", "..", "-"));
        assertEquals("xx", StringTools.replace("aa", "a", "x"));
        assertEquals("name", StringTools.strip("[name]", "[", "]"));
        assertEquals("a;b", StringTools.combine(new String[]{"a", "b"}, ";"));
        assertEquals("cmd", StringTools.getFirstWord("cmd arg", " "));
        assertFalse(StringTools.isValidString("  "));
    }

    @Test
    public void regexpFiltersApplyInChainOrder() throws Exception {
        StringFilter filter = new RegexpFilter("\\\\", "/", new RegexpFilter("/+", "/", new NullStringFilter()));
        assertEquals("a/b/c", filter.apply("a\\\\b//c"));
        try {
            new RegexpFilter("(", "").apply("x");
            fail();
        } catch (StringFilter.ProcessException expected) {
        }
    }
}
