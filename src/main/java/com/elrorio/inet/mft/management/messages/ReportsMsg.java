/*
 * Wraps an array of Report objects as a manager message with a session context and id. The
 * constructor rejects a null array but accepts an empty one. It stores the reference without
 * copying, and getReports returns that same array, so changes made through either side are shared.
 * Name and parameter text come from a static two-entry table, and accept dispatches to a
 * ReportsMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ReportsMsg extends ManagerMsg {
    private final Report[] reports;
    
    public ReportsMsg(SessionContext sessionContext, long id, Report[] reports) {
        super(sessionContext, id);
        Assert.notNull(reports);
        // Only the reference is kept. Changing the caller's array later changes what the
        // assembler's store writes.
        this.reports = reports;
    }
    
    public Report[] getReports() {
        // Returns the internal array itself, not a copy.
        return reports;
    }
    
    public String getName() {
        return strings[0];
    }
    
    /**
     * The result is the second table entry followed by the inherited id.
     */
    public String getParametersString() {
        return strings[1] + id;
    }

    /**
     * The handler must implement ReportsMsg$Handler, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((ReportsMsg$Handler) eventHandler).handle(this);
    }
    
    private static final String[] strings;
    
    static {
        String[] tmp = new String[2];
        tmp[1] = decode(stringToChars(""));
        tmp[0] = decode(stringToChars(""));
        strings = tmp;
    }
    
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classNotFoundException) {
            // The checked exception is wrapped in NoClassDefFoundError, with the cause attached.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
        }
    }
    
    private static char[] stringToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'a';
        }
        return chars;
    }

    // Reverses the XOR obfuscation applied to the string constants
    private static String decode(char[] chars) {
        int i = 0;
        for (int j = chars.length; j > i; i++) {
            // Each position is XORed in place with a key chosen by i % 5. For example, index 2
            // uses '$'.
            chars[i] ^= (i % 5 == 0)
                    ? 'U'
                    : (i % 5 == 1)
                            ? '\032'
                            : (i % 5 == 2)
                                    ? '$'
                                    : (i % 5 == 3)
                                            ? 'l'
                                            : 'a';
        }
        return (new String(chars)).intern();
    }
}
