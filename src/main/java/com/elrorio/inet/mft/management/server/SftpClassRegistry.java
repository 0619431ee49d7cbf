package com.elrorio.inet.mft.management.server;

import java.util.Arrays;
import java.util.List;

public class SftpClassRegistry implements ClassListProvider
{
    private static final List registeredClasses = Arrays.asList(new Class[] {
        (SftpClassRegistry.cachedClassB == null) ? (SftpClassRegistry.cachedClassB = SftpClassRegistry.loadClassByName(decryptString(toKeyChars(""))))
                        : SftpClassRegistry.cachedClassB,
        (SftpClassRegistry.cachedClassC == null) ? (SftpClassRegistry.cachedClassC = SftpClassRegistry.loadClassByName(decryptString(toKeyChars(""))))
                        : SftpClassRegistry.cachedClassC, 
        (SftpClassRegistry.cachedClassD == null) ? (SftpClassRegistry.cachedClassD = SftpClassRegistry.loadClassByName(decryptString(toKeyChars(""))))
                        : SftpClassRegistry.cachedClassD, 
        (SftpClassRegistry.cachedClassE == null) ? (SftpClassRegistry.cachedClassE = SftpClassRegistry.loadClassByName(decryptString(toKeyChars(""))))
                        : SftpClassRegistry.cachedClassE, 
        (SftpClassRegistry.cachedClassF == null) ? (SftpClassRegistry.cachedClassF = SftpClassRegistry.loadClassByName(decryptString(toKeyChars(""))))
                        : SftpClassRegistry.cachedClassF, 
        (SftpClassRegistry.cachedClassG == null) ? (SftpClassRegistry.cachedClassG = SftpClassRegistry.loadClassByName(decryptString(toKeyChars(""))))
                        : SftpClassRegistry.cachedClassG
    });

    public ExpiryPolicy getServiceCountRule()
    {
        return new ExpiryPolicy(25L, 0L);
    }

    public ExpiryPolicy getConnectionLimitRule()
    {
        return new ExpiryPolicy(1L, 0L);
    }

    public ExpiryPolicy getUserCountRule()
    {
        return new ExpiryPolicy(25L, 0L);
    }

    public Class[] getAllowedClasses()
    {
        return (Class[]) registeredClasses.toArray(new Class[registeredClasses.size()]);
    }

    public boolean isCheckAllowed()
    {
        return false;
    }

    public boolean isUploadAllowed()
    {
        return false;
    }

    public boolean isUiSelectionAllowed()
    {
        return false;
    }

    public boolean isEmailFileAllowed()
    {
        return false;
    }

    public boolean isClassAllowed(Class cls)
    {
        return registeredClasses.contains(cls);
    }

    public boolean isDenied(Class cls)
    {
        return false;
    }

    static Class loadClassByName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static Class cachedClassB;
    static Class cachedClassC;
    static Class cachedClassD;
    static Class cachedClassE;
    static Class cachedClassF;
    static Class cachedClassG;


    private static String decryptString(final char[] toCharArray) {
        char[] array = toCharArray;
        int length = array.length;
        int n = 0;
        while (true) {
            final char[] array2 = array;
            final int n2 = n;
            if (length <= n2) {
                break;
            }
            int key;
            switch (n % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 14;
                    break;
            }
            array2[n2] ^= key;
            ++n;
        }
        return new String(array).intern();
    }
    
    private static char[] toKeyChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            final int n = 0;
            charArray[n] ^= '\u000e';
        }
        return charArray;
    }
}
