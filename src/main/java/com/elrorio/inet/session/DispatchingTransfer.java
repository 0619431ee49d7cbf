/*
 * Routes each of the four transfer calls to a new TextTransfer or StreamTransfer, chosen per call
 * from the MIME primary type that MimetypesFileTypeMap gives for the inherited name field. Nothing
 * is cached. Each call builds a fresh delegate, so counters, timing and events belong to that
 * delegate rather than to this object. The comparison string is built once at class load by
 * toXorChars followed by xorDecode.
 */
package com.elrorio.inet.session;

import com.elrorio.inet.file.FileNode;

import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

final class DispatchingTransfer 
    extends TransferTask 
{
    
    private static final int TYPE_DEFAULT = 0;
    private final SftpClient session;

    public DispatchingTransfer(SftpClient s)
    {
        // Passes type 0 to the base, while each delegate passes its own type.
        super(s, 0);
        session = s;
    }

    public void transfer(FileNode remote, FileNode local, long offset)
        throws TransferException 
    {
        selectTransfer(name).transfer(remote, local, offset);
    }

    public void transfer(FileNode remote, OutputStream out, long offset)
        throws TransferException 
    {
        selectTransfer(name).transfer(remote, out, offset);
    }

    public void transferDirect(FileNode local, FileNode remote, long offset)
        throws TransferException 
    {
        selectTransfer(name).transferDirect(local, remote, offset);
    }

    public void transfer(InputStream in, FileNode remote, long offset)
        throws TransferException
    {
        selectTransfer(name).transfer(in, remote, offset);
    }

    private TransferTask selectTransfer(String path) 
    {
        // A parse failure or any other primary type falls through to StreamTransfer, so the stream
        // route is the default.
        return isTextType(path) ? new TextTransfer(session) : new StreamTransfer(session);
    }

    private boolean isTextType(String path)
    {
        // A new map is built on every call, and extensions it does not know get the map's default
        // type, which is checked like any other.
        MimetypesFileTypeMap map = new MimetypesFileTypeMap();
        String type = map.getContentType(path);
        try {
            MimeType t = new MimeType(type);
            return t.getPrimaryType().equals(string);
        } catch (MimeTypeParseException ex) {
            return false;
        }
    }
    
    private static char[] toXorChars(String str) 
    {
        final char[] chars = str.toCharArray();
        // Only a one-character input is changed here, XORed with 67 before xorDecode applies its
        // own key.
        if(chars.length == 1) {
            chars[0] ^= 67;
        }
        return chars;
    }

    private static String xorDecode(char[] values) 
    {
        final char[] xorValues = values;
        int i = 0, length = xorValues.length;
        for (final int xorLength = length; i < xorLength; ++i) {
            int xorIndex = 0;
            // The key cycles every five characters: for index 7, 7 % 5 = 2 selects 30.
            switch (i % 5) {
                case 0:
                    xorIndex = 114;
                    break;
                case 1:
                    xorIndex = 61;
                    break;
                case 2:
                    xorIndex = 30;
                    break;
                case 3:
                    xorIndex = 3;
                    break;
                default:
                    xorIndex = 67;
                    break;
            }
            xorValues[i] = (char)(xorValues[i] ^ xorIndex);
        }
        return new String(xorValues).intern();
    }
    
    final private static String string;
    static {
        final char xorChars1[] = toXorChars("");
        final String result1 = xorDecode(xorChars1);
        string = result1;
    }
}
