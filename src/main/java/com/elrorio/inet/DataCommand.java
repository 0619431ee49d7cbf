package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class DataCommand extends TimedMessage {

    private final byte[] payload;
    private final FileAttributes options;
    private static final String[] strings = new String[] {
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))
    };

    public DataCommand(SessionContext session, long messageId, byte[] payload, FileAttributes options) {
        super(session, messageId);
        Assert.notNull(payload);
        this.payload = payload;
        Assert.notNull(options);
        this.options = options;
    }

    public DataCommand(SessionContext sessionContext, String payload, FileAttributes options) {
        this(sessionContext, readTimestamp(sessionContext), StringTools.encode(payload, strings[0]), options);
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getPayloadString() {
        return StringTools.decode(payload, strings[0]);
    }

    public FileAttributes getOptions() {
        return options;
    }

    public String getName() {
        return strings[4];
    }

    public String getParametersString() {
        return new StringBuffer(strings[1]).append(timestamp)
                .append(strings[2]).append(getPayloadString())
                .append(strings[3]).append(options).append("").toString();
    }
    
    protected void accept(EventHandler handler) {
        ((ResponseListener2)handler).process(this);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x67;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int length = chars.length;
        char[] result = chars;
        for (int i = 0; (length = length) > i; i++) {
            char[] target = result;
            int index = i;
            char ch = target[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 103;
                    break;
            }
            target[index] = (char) (ch ^ key);
        }
        return new String(result).intern();
    }
    
}
