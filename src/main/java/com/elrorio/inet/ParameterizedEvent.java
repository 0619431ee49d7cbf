package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ParameterizedEvent extends Command {
    private final ByteBlockMessage target;

    public ParameterizedEvent(SessionContext ctx, ByteBlockMessage target) {
        super(ctx);
        Assert.notNull(target);
        this.target = target;
    }

    public ByteBlockMessage getTarget() {
        return target;
    }
    
    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        StringBuffer sb = new StringBuffer();
        sb.append(strings[1]);
        sb.append(ConnectionSpecCodec.toText(target, false, false));
        return sb.toString();
    }

    protected void accept(EventHandler handler) {
        RequestEventHandler2 h = (RequestEventHandler2) handler;
        h.onRequest(this);
    }
    

    private static final String[] strings = new String[2];
    static {
        strings[0] = decrypt(toXorChars(""));
        strings[1] = decrypt(toXorChars(""));
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x42;
        }
        return chars;
    }

    private static String decrypt(char[] chars) {
        for(int i = 0, count = chars.length; i < count; ++i) {
            chars[i] = ((char) (chars[i] ^ (i % 5 == 0 ? 'z' : ( i % 5 == 1 ? 'D' : ( i % 5 == 2 ? '\u0001' : ( i % 5 == 3 ? '5' : 'B' ))))));
        }
        return new String(chars).intern();
    }

    static Class cachedClass;

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
