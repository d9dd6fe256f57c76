/*
 * Pins edge cases of StringUtil and TraceFormatter with direct assertions: handling of null and
 * empty input, matching by type, surrogate pairs, non-overlapping counts, and padded property
 * dumps.
 */
package mqtt.util;

import org.junit.Test;

import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UtilTest {

    @Test
    public void stringUtilRules() {
        assertTrue(StringUtil.equalsAny("b", new String[] {"a", "b"}));
        assertFalse(StringUtil.equalsAny("c", new String[] {"a", "b"}));
        // A StringBuilder holding "a" does not match the String "a", so a sequence of another type
        // is not compared by its content.
        assertFalse(StringUtil.equalsAny("a", new CharSequence[] {new StringBuilder("a")}));
        // A null string against a null array counts as a match, while null against an array of
        // strings does not.
        assertTrue(StringUtil.equalsAny(null, null));
        assertFalse(StringUtil.equalsAny(null, new String[] {"a"}));

        assertTrue(StringUtil.containsAny("topic/#", "#+"));
        assertFalse(StringUtil.containsAny("topic/a", "#+"));
        assertFalse(StringUtil.containsAny("topic", null));
        assertFalse(StringUtil.containsAny(null, "#"));
        // a supplementary character matches only as a whole pair
        assertTrue(StringUtil.containsAnyChar("x\uD83D\uDE00", "\uD83D\uDE00".toCharArray()));
        assertFalse(StringUtil.containsAnyChar("x\uD83D\uDE01", "\uD83D\uDE00".toCharArray()));
        assertFalse(StringUtil.containsAnyChar("x\uD83D", "\uD83D\uDE00".toCharArray()));
        assertFalse(StringUtil.containsAnyChar("abc", new char[0]));

        assertEquals(2, StringUtil.countMatches("abba", "a"));
        // Matches are counted without overlap, so "aaa" holds "aa" once; an empty search string
        // counts 0.
        assertEquals(1, StringUtil.countMatches("aaa", "aa"));
        assertEquals(0, StringUtil.countMatches("abba", ""));
        assertEquals(0, StringUtil.countMatches(null, "a"));

        assertTrue(StringUtil.isEmpty(null));
        assertTrue(StringUtil.isEmpty(""));
        assertFalse(StringUtil.isEmpty(" "));
    }

    @Test
    public void traceFormatterRules() {
        assertEquals("ab...", TraceFormatter.padRight("ab", 5, '.'));
        // padRight never truncates: "abcdef" stays longer than the width of 5.
        assertEquals("abcdef", TraceFormatter.padRight("abcdef", 5, '.'));

        Properties props = new Properties();
        props.setProperty("port", "1883");
        String nl = System.getProperty("line.separator");
        // The expected dump is a line break, the title framed by '=' signs, each key padded to 28
        // characters followed by ":  " and its value, then a closing rule.
        assertEquals(nl + "============== Broker ==============" + nl
                + TraceFormatter.padRight("port", 28, ' ') + ":  1883" + nl
                + "==========================================" + nl,
                TraceFormatter.formatProperties(props, "Broker"));
    }
}
