package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public abstract class BaseDataCommand extends AbstractTimedCommand {

    private final byte[] payload;
    private final boolean flag;
    private static final String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};
    
    protected BaseDataCommand(SessionContext context, long id, byte[] payload, boolean flag) {
        super(context, id);
        Assert.notNull(payload);
        this.payload = payload;
        this.flag = flag;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getPayloadString() {
        return StringTools.decode(payload, strings[4]);
    }

    public boolean isFlag() {
        return flag;
    }

    public String getName() {
        return strings[3];
    }

    public String getParametersString() {
        return new StringBuffer(strings[1]).append(id)
            .append(strings[2]).append(getPayloadString())
            .append(strings[0]).append(flag).toString();
     }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5e;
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
                    key = 54;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 94;
                    break;
            }
            target[index] = (char) (ch ^ key);
        }
        return new String(result).intern();
    }

}
