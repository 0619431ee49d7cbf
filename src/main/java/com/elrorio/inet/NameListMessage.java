package com.elrorio.inet;

import com.elrorio.inet.session.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Packet carrying a list of names.
 */
public class NameListMessage extends Packet {

    public static final int MESSAGE_TYPE = 104;

    private final List nameList = new ArrayList();
    
    private static final String[] labels = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public static Packet readFrom(InputStream is) throws IOException {
        final long value = LongCodec.readLong(is);
        final ArrayList nameList = new ArrayList();
        for (int i = 0, nameListSize = LongCodec.readInt(is); i < nameListSize; i++) {
            nameList.add(ProtocolInfo.readFrom(is));
            if (ControlFlags.breakLoops) break;
        }
        final Packet result = new NameListMessage(nameList);
        result.setValue(value);
        return result;
    }

    public NameListMessage(List sourceList) {
        super(MESSAGE_TYPE);
        Assert.notNull(sourceList);
        nameList.addAll(sourceList);
    }

    public ProtocolInfo[] getNames() {
        return (ProtocolInfo[])(ProtocolInfo[]) nameList.toArray(new ProtocolInfo[0]);
    }

    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        
        (new LongCodec(nameList.size())).writeTo(os);
        for (final Iterator iter = nameList.iterator(); iter.hasNext();) {
            final ProtocolInfo info = (ProtocolInfo)iter.next();
            info.writeTo(os);
            if (ControlFlags.breakLoops) break;
        }
    }

    public String toString() {
        final StringBuffer result = new StringBuffer();
        result.append(labels[2]).append(labels[0]);
        for (int i = 0; i < nameList.size(); i++) {
            result.append(nameList.get(i));
            if (i < nameList.size() - 1) {
                result.append(labels[1]);
            }
            if (ControlFlags.breakLoops) break;
        }
        return result.toString();
    }

    private static char[] decodeChars(String encoded) {
        char[] value = encoded.toCharArray();
        if (value.length == 1) value[0] = (char)(value[0]^68);
        return value;
    }

    private static String decodeString(char[] data) {
        char[] xor = data;
        for (int i = 0, iMax = data.length; i < iMax; i++) {
            char key = 0;
            switch (i%5) {
                case 0: key = '\u000F'; break;
                case 1: key = '@'; break;
                case 2: key = 'e'; break;
                case 3: key = 'Z'; break;
                default: key = 'D';
            }
            xor[i] = (char)(data[i]^key);
        }
        return new String(xor).intern();
    }
}
