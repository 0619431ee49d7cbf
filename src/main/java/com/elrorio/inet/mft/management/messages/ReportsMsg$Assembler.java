/*
 * Converts ReportsMsg objects to and from a stream under message type 101. store passes the
 * message's Report array straight to XmlObjectAssembler, and restore casts what it reads back to
 * Report[] and wraps it in a new ReportsMsg with the caller's context and id. The message class is
 * found by name on the first request and kept in a static field.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ReportsMsg$Assembler implements ManagerMsgAssembler {
    public int getMessageType() {
        return 101;
    }

    public Class getMessageClass() {
        return (reportsMsgClass == null) 
                ? (reportsMsgClass = ReportsMsg.classForName(className))
                        : reportsMsgClass;
    }

    public void store(ManagerMsg message, OutputStream outputStream) throws IOException {
        // The array is passed on as is. An empty array is accepted here, because ReportsMsg
        // rejects only null.
        Report[] reports = ((ReportsMsg) message).getReports();
        XmlObjectAssembler.store(reports, outputStream);
    }

    public ManagerMsg restore(SessionContext sessionContext, long id, InputStream inputStream) throws IOException {
        // A stream holding anything other than a Report array fails this cast with
        // ClassCastException.
        Report[] reports = (Report[]) XmlObjectAssembler.restore(inputStream);
        return new ReportsMsg(sessionContext, id, reports);
    }
    
    private static final String className;
    
    static {
        String decoded = decode(stringToChars(""));
        className = decoded;
    }
    
    private static char[] stringToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'J';
        }
        return chars;
    }

    // Reverses the XOR obfuscation applied to the string constants
    private static String decode(char[] chars) {
        int i = 0;
        for (int j = chars.length; j > i; i++) {
            // The key is picked by index mod 5. For example, index 6 gives 1 and uses '\017'.
            chars[i] ^= (i % 5 == 0)
                    ? 'u'
                    : (i % 5 == 1)
                            ? '\017'
                            : (i % 5 == 2)
                                    ? 'P'
                                    : (i % 5 == 3)
                                            ? '-'
                                            : 'J';
        }
        return (new String(chars)).intern();
    }
    
    /**
     * Stays null until getMessageClass first resolves it.
     */
    private static Class reportsMsgClass;
}
