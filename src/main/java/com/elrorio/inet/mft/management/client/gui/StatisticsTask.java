/*
 * Fetches statistics for a named service as a long-running task. The constructor gives
 * LongTaskBase a display text from StringResource and a StatisticsRequest. execute5 starts the
 * task, checks its success and returns the same object. getStatistics then reads the result from
 * the request held in the inherited task field.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.StatisticsRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

public final class StatisticsTask extends LongTaskBase {

    private static final String resourceKey = xorDecode(toXorChars(""));

    public StatisticsTask(EventContext context, String serviceName) {
        super(context, 
                new StringResource(context, resourceKey).toString(), 
                new StatisticsRequest(context, serviceName));
    }

    /**
     * Casts the inherited task back to StatisticsRequest and returns what it holds at the time of
     * the call, so it reflects a finished run only after execute5 has returned without throwing.
     */
    public Statistics getStatistics() {
        return ((StatisticsRequest)task).getStatistics();
    }

    /**
     * Returning this allows new StatisticsTask(context, name).execute5().getStatistics() in one
     * expression.
     */
    public StatisticsTask execute5() throws Throwable {
        start();
        assertSuccess();
        return this;
    }

    /**
     * Changes a one-character input by XORing its character with 83; other lengths pass through
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] = (char)(chars[0] ^ 83);
        return chars;
    }

    /**
     * Each char is XORed in place with a key taken from a fixed five-entry cycle by index modulo
     * 5, and the String is interned.
     */
    private static String xorDecode(char[] chars) {
        char[] original = chars;
        for (int i = 0, len = original.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 117; break;
                case 1: key = 108; break;
                case 2: key = 77; break;
                case 3: key = 97; break;
                default: key = 83; break;
            }
            original[i] ^= key;
        }
        return new String(original).intern();
    }
}
