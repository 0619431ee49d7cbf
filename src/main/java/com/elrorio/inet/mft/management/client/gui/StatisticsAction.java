/*
 * Action that fetches one domain's statistics with a StatisticsTask and publishes them in a
 * StatisticsEvent for that domain. Any failure in fetching or dispatching is reported as an
 * ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

public final class StatisticsAction extends ContextAction {

    private static final String nameKey = fromXorChars(toXorChars(""));
    private static final String tooltipKey = fromXorChars(toXorChars(""));

    private final String domainName;
    public static int stopFlag;

    public StatisticsAction(EventContext context, String domainName) {
        super(context, nameKey, tooltipKey);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            // The statistics are read as soon as execute5 returns; the event is dispatched only
            // after the fetch succeeded.
            Statistics statistics = new StatisticsTask(context, domainName).execute5().getStatistics();
            new StatisticsEvent(context, domainName, statistics).dispatch();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    // Decodes a string stored with a repeating five-value XOR key.
    private static String fromXorChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // The key index cycles with i % 5.
            chars[i] ^= ((char[]) new char[] { 0x56, 0x25, 0x26, 0x78, 0x65 })[i % 5];
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String text) {
        // toCharArray gives a new array; only a one-character input is pre-XORed, with 101.
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 101;
        }
        return chars;
    }
}
