/*
 * Converts StatisticsMsg instances to and from a byte stream under message type 81. store writes
 * the message's Statistics through XmlObjectAssembler. restore reads that object back and wraps it
 * in a new StatisticsMsg with the caller's context and id. getMessageClass looks the message class
 * up by name and keeps it in a static field of StatisticsMsg, so later calls reuse it while that
 * field is non-null.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StatisticsMsg$Assembler implements ManagerMsgAssembler {

    /**
     * Class name handed to StatisticsMsg.classForName; built once, when this class is initialized.
     */
    private static final String lookupString = decodeString(prepareChars(""));

    public int getMessageType() {
        return 81;
    }

    /**
     * The cache lives in a package-private field of StatisticsMsg that both classes share; a
     * failed lookup surfaces as NoClassDefFoundError from classForName.
     */
    public Class getMessageClass() {
        if(StatisticsMsg.statisticsMsgClass == null)
          StatisticsMsg.statisticsMsgClass = StatisticsMsg.classForName(lookupString);
        return StatisticsMsg.statisticsMsgClass;
    }

    public void store(ManagerMsg msg, OutputStream out)
    throws IOException {
        // restore reads this same XmlObjectAssembler encoding, so the two methods must change
        // together.
        XmlObjectAssembler.store(((StatisticsMsg)msg).getStatistics(), out);
    }

    public ManagerMsg restore(SessionContext context, long id, InputStream in)
    throws IOException {
        // The cast throws ClassCastException if the stream holds an object of another type.
        Statistics statistics = (Statistics)XmlObjectAssembler.restore(in);
        return new StatisticsMsg(context, id, statistics);
    }

    /**
     * Only a one-character input has that character XORed with 71 before decodeString runs; empty
     * and longer inputs pass through unchanged.
     */
    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        if(chars.length == 1)
          chars[0] ^= 71;
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decodeString(char[] chars) {
        for(int i = 0; i < chars.length; i++) {
            int key;
            // The key depends on position: index 7 gives 7 % 5 = 2 and key 103; index 4 falls to
            // the default, 71.
            switch(i % 5) {
                case 0:
                    key = 108;
                    break;

                case 1:
                    key = 111;
                    break;

                case 2:
                    key = 103;
                    break;

                case 3:
                    key = 62;
                    break;

                default:
                    key = 71;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return (new String(chars)).intern();
    }
}
