/*
 * Factory for a console command that carries free text. createCommand wraps the raw argument
 * string in an ArgConsoleCommandC. describeArgs reads that text back, so a created event
 * round-trips its arguments. The name, description and class name come from a static string table
 * built when the class loads.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.HandlerEvent;
import com.elrorio.inet.SessionContext;

public final class ConsoleResultType implements CommandFactory {

    private static final String[] STRINGS = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };


    public String getCommandName() {
        return STRINGS[2];
    }


    public String getDescription() {
        return STRINGS[0];
    }


    /**
     * Resolves the class by name on the first call and caches it in the static field. Failure is
     * rethrown as NoClassDefFoundError caused by the ClassNotFoundException.
     */
    public Class getCommandClass() {
        if (commandClass == null) {
            commandClass = loadClass(STRINGS[1]);
        }
        return commandClass;
    }


    public String describeArgs(HandlerEvent event) {
        // No class check is made, so an event of another type throws ClassCastException here.
        return ((ArgConsoleCommandC)event).getText();
    }


    public HandlerEvent createCommand(SessionContext context, String args) {
        // The argument string is passed through unchanged, without trimming or splitting.
        return new ArgConsoleCommandC(context, args);
    }

    // class lookup and string table decoding
    static Class loadClass(String s){try{return Class.forName(s);}catch(ClassNotFoundException e) {throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);}}static Class commandClass;private static char[]toXorChars(String l){char[]s=l.toCharArray();if(s.length==1)s[0]^=102;return s;}private static String xorDecode(char[]l){for(int q=0,imaxQ=l.length;q<imaxQ;q++)l[q]^=new char[]{27,87,22,96,102}[q%5];return new String(l).intern();}
}
