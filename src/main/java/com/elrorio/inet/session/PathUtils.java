package com.elrorio.inet.session;

import com.elrorio.inet.vfs.PathUtil;

/**
 * Path related utilities.
 */
public class PathUtils 
{

    /** 
     * The path separator. 
     */
    public static final String SEPARATOR = "/";
    private static final String LOCAL_PREFIX = xorDecode(toXorChars(""));
    private static final String CURRENT_DIR = ".";

    /**
     * Resolves a specified path against a specified cwd. If the
     * path is already absolute, the cwd parameter is ignored.
     * An empty result is returned as the separator.
     * 
     * @param cwd The related current wd.
     * @param path The path to resolve.
     * @return The resolved path.
     */
    public static String resolve(String cwd, String path) 
    {
        String absPath = isAbsolute(path) ? path : PathUtil.resolve(cwd, path);
        return absPath.length() <= 0 ? SEPARATOR : absPath;
    }

    /**
     * Normalizes a path.
     *
     * @param p The path to normalize.
     * @return The normalized path.
     */
    public static String normalize(String p)
    {
        return PathUtil.resolve(PathUtil.rootPath(), p);
    }

    private static boolean isAbsolute(String p) 
    {
        return (p.startsWith(SEPARATOR) ||
                (p.length() > 1 && Character.isLetter(p.charAt(0)) && p.charAt(1) == ':') ||
                p.startsWith(strings[1]) ||
                p.indexOf(strings[0]) >= 0) &&
                !p.startsWith(LOCAL_PREFIX) &&
                !p.startsWith(CURRENT_DIR);
    }

    private static String stripPrefix(String path, String root) 
    {
        String p = path.substring(root.length());
        if(p.startsWith(SEPARATOR)) {
            p = p.substring(SEPARATOR.length());
        }
        return p;
    }

    private static String join(String p1, String p2) 
    {
        if(!p1.endsWith(SEPARATOR)) {
            p1 += SEPARATOR;
        }
        return new StringBuffer().append(p1).append(p2).toString();
    }

    private static char[] toXorChars(String str) 
    {
        final char[] chars = str.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 10;
        }
        return chars;
    }

    private static String xorDecode(char[] values) 
    {
        final char[] xorValues = values;
        int i = 0, length = xorValues.length;
        for (final int xorLength = length; i < xorLength; ++i) {
            int xorIndex = 0;
            switch (i % 5) {
                case 0:
                    xorIndex = 16;
                    break;
                case 1:
                    xorIndex = 35;
                    break;
                case 2:
                    xorIndex = 39;
                    break;
                case 3:
                    xorIndex = 64;
                    break;
                default:
                    xorIndex = 10;
                    break;
            }
            xorValues[i] = (char)(xorValues[i] ^ xorIndex);
        }
        return new String(xorValues).intern();
    }
    
    private final static String strings[];
    static {
        final char xorChars1[] = toXorChars("");
        final String result1 = xorDecode(xorChars1);
        final char xorChars2[] = toXorChars("");
        final String result2 = xorDecode(xorChars2);
        strings = new String[] { result1, result2 };
    }
}
