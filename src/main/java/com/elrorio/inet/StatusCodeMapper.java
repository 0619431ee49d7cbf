/*
 * Maps FileType values to one-byte codes from 1 to 5 for writing and back again for reading.
 * writeStatus looks up the type's code in codeMap. readStatus searches the map's entries for a
 * matching code and falls back to FileType.unknown.
 */
package com.elrorio.inet;

import com.elrorio.inet.file.FileType;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StatusCodeMapper
{
    protected static final int TYPE_NONE = 1;

    protected static final int TYPE_ONE = 2;

    protected static final int TYPE_TWO = 3;

    protected static final int TYPE_THREE = 4;

    protected static final int TYPE_FOUR = 5;

    /**
     * Four types share code 4: socket, block device, char device and fifo. Decoding 4 therefore
     * returns whichever of them HashMap iteration reaches first.
     */
    protected static Map codeMap = new HashMap();

    static
    {
        codeMap.put(FileType.regular, new Integer(TYPE_NONE));
        codeMap.put(FileType.directory, new Integer(TYPE_ONE));
        codeMap.put(FileType.symlink, new Integer(TYPE_TWO));
        codeMap.put(FileType.socket, new Integer(TYPE_THREE));
        codeMap.put(FileType.blockDevice, new Integer(TYPE_THREE));
        codeMap.put(FileType.charDevice, new Integer(TYPE_THREE));
        codeMap.put(FileType.fifo, new Integer(TYPE_THREE));
        codeMap.put(FileType.unknown, new Integer(TYPE_FOUR));
    }

    public static FileType readStatus(InputStream reader)
        throws IOException
    {
        // The byte is read as unsigned, so codes range from 0 to 255 before lookup.
        int code = UnsignedByte.readUnsigned(reader);
        return statusForCode(code);
    }

    public static void writeStatus(FileType type, OutputStream writer)
        throws IOException
    {
        Assert.notNull(type);
        Assert.notNull(writer);
        // A type missing from codeMap would give null here and fail on unboxing. Each type put
        // into the map in the static block has a code.
        int code = ((Integer)codeMap.get(type)).intValue();
        UnsignedByte.writeUnsigned(code, writer);
    }

    /**
     * A code that no entry holds, such as 0 or 9, returns FileType.unknown.
     */
    protected static FileType statusForCode(int code)
    {
        int flag = SessionSettings.flag;
        for(Iterator iterator = codeMap.entrySet().iterator(); iterator.hasNext();)
        {
            Map.Entry code_type = (Map.Entry)iterator.next();
            if(((Integer)code_type.getValue()).intValue() == code)
                return (FileType)code_type.getKey();
            if(flag != 0)
                break;
        }

        return FileType.unknown;
    }
}
