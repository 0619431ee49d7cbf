/*
 * Factory for an argument-less console command whose events are NoArgConsoleCommandC. Entries of a
 * static string table, filled at class load, supply the name, the description, the class name to
 * resolve and the assertion message. The resolved class is cached after the first lookup and
 * reused by describeArgs.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.HandlerEvent;
import com.elrorio.inet.SessionContext;
import com.elrorio.util.Assert;

public final class ConsoleMessageType implements CommandFactory {

    private static final String[] STRINGS = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };


    public String getCommandName() {
        return STRINGS[1];
    }


    public String getDescription() {
        return STRINGS[2];
    }


    /**
     * The first call loads the class via Class.forName and stores it in the static commandClass.
     * Failure becomes a NoClassDefFoundError chained to the lookup exception.
     */
    public Class getCommandClass() {
        if (commandClass == null) {
            commandClass = loadClass(STRINGS[3]);
        }
        return commandClass;
    }


    public String describeArgs(HandlerEvent event) {
        // Compares the exact runtime class, and returns the empty string only after the check
        // passes.
        Assert.areEqual(getCommandClass(), event.getClass(), STRINGS[0]);
        return "";
    }


    /**
     * Argument text is dropped; the event keeps nothing but the context.
     */
    public HandlerEvent createCommand(SessionContext context, String args) {
        return new NoArgConsoleCommandC(context);
    }

    // class lookup and string table decoding
    static Class loadClass(String s){try{return Class.forName(s);}catch(ClassNotFoundException e) {throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);}}static Class commandClass;private static char[]toXorChars(String l){char[]s=l.toCharArray();if(s.length==1)s[0]^=117;return s;}private static String xorDecode(char[]l){for(int q=0,imaxQ=l.length;q<imaxQ;q++)l[q]^=new char[]{83,85,5,54,117}[q%5];return new String(l).intern();}
}
