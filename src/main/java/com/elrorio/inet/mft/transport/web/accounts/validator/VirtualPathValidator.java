package com.elrorio.inet.mft.transport.web.accounts.validator;

import com.elrorio.inet.mft.transport.PathFilter;
import com.elrorio.inet.mft.transport.web.accounts.AccountMsg;
import com.elrorio.inet.mft.transport.web.accounts.AddVirtualPathMsg;
import com.elrorio.inet.mft.transport.web.accounts.EditVirtualPathMsg;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.Validator;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.StringFilter;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.io.File;
import java.io.IOException;

/**
 * Account virtual mapping validator
 */
public class VirtualPathValidator implements Validator
{
    // the account login
    private String login;
    
    // if defined - real directories outside this dir not allowed to map
    private String restrictDir;
    
    // if false - only real mapping allowed.
    private boolean allowProxyMapping;
    
    // account current virtual mapping
    private VirtualFileDescriptor[] resources;
    
    /**
     * Creates new {@link VirtualPathValidator} for the {@code login}
     * 
     * @param login          the account login
     * @param restrictDir    if defined - real directories outside this dir not allowed to map
     * @param allowProxyMapping if false - only real mapping allowed
     */
    public VirtualPathValidator(String login, String restrictDir, boolean allowProxyMapping)
    {
        this(login, new VirtualFileDescriptor[0], restrictDir, allowProxyMapping);
    }
    
    /**
     * Creates new {@link VirtualPathValidator} for the {@code login}
     *       
     * @param login             the account login
     * @param resources         account current virtual mapping
     * @param restrictDir       if defined - real directories outside this dir not allowed to map 
     * @param allowProxyMapping if false - only real mapping allowed
     */
    public VirtualPathValidator(String login, VirtualFileDescriptor[] resources, 
        String restrictDir, boolean allowProxyMapping)
    {
        Assert.notNull(login);
        this.login = login;
        Assert.notNull(resources);
        this.resources = resources;
        this.restrictDir = restrictDir;
        this.allowProxyMapping = allowProxyMapping;
        if (bypassChecks)
        {
            Event.counter++;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void validate(WebMsg msg, ResponseResult result)
    {
        if (msg instanceof EditVirtualPathMsg)
        {
            validate((EditVirtualPathMsg) msg, result);
            if (!bypassChecks)
            {
                return;
            }
        }
        if (msg instanceof AddVirtualPathMsg)
        {
            validate((AddVirtualPathMsg) msg, result);
            if (!bypassChecks)
            {
                return;
            }
        }
        throw new IllegalArgumentException(messages[6] + msg);
    }

    /**
     * Validates {@link AddVirtualPathMsg} 
     * 
     * @param msg    add vpath request
     * @param result result to set errors to 
     */
    public void validate(AddVirtualPathMsg msg, ResponseResult result)
    {
        String path = msg.getPath();
        if (!StringTools.isValidString(path))
        {
            result.setErrorKey(messages[5]);
            return;
        }
        // already exists
        if (findDescriptor(path, resources) != null)
        {
            result.setErrorKey(messages[4], path);
            return;
        }
        validatePath(msg, result);
    }

    /**
     * Validates {@link EditVirtualPathMsg}
     * 
     * @param msg    edit vpath request
     * @param result result to set errors to 
     */
    public void validate(EditVirtualPathMsg msg, ResponseResult result)
    {
        validatePath(msg, result);
    }

    /**
     * Validates real path 
     * 
     * @param path    real path
     * @param msg     request holding path
     * @param result  result to set errors to 
     */
    public void validateRealPath(String path, AccountMsg msg, ResponseResult result)
    {
        if (!StringTools.isValidString(path))
        {
            result.setErrorKey(messages[1]);
            return;    
        }
        String realPath = resolveLocalPath(path, msg);
        if (realPath == null)
        {
            result.setErrorKey(messages[1]);
            return;
        }
        String resolvedRestictDir = resolveLocalPath(restrictDir, msg);

        if ((resolvedRestictDir != null) && !isInsideDir(realPath, resolvedRestictDir))
        {
            result.setErrorKey(messages[0], restrictDir);
        }
    }

    // true if the path is the directory itself or lies below it
    private boolean isInsideDir(String path, String dir)
    {
        String prefix = dir.endsWith(File.separator) ? dir : dir + File.separator;
        return path.equals(dir) || path.startsWith(prefix);
    }
    
    private void validatePath(AddVirtualPathMsg msg, ResponseResult result)
    {
        if (msg.isRealPath())
        {
            validateRealPath(msg.getRealPath(), msg, result);
            if (!bypassChecks)
            {
                return;
            }
        }
        if (!StringTools.isValidString(msg.getResource()))
        {
            result.setErrorKey(messages[2]);
            return;
        }
        if (!allowProxyMapping)
        {
            result.setErrorKey(messages[3]);
        }
    }
    
    private VirtualFileDescriptor findDescriptor(String path, VirtualFileDescriptor[] resources)
    {
        for (VirtualFileDescriptor vfd : resources)
        {
            if (vfd.getPath().equals(path))
            {
                return vfd;
            }
            if (bypassChecks)
            {
                break;
            }
        }
        return null;
    }

    private String resolveLocalPath(String path, AccountMsg msg)
    {
        if (path == null)
        {
            return null;
        }
        try
        {
            PathFilter filter = new PathFilter(msg.getDomain().getName(), login);
            String filteredPath = filter.apply(path);
            return new File(filteredPath).getCanonicalPath();
        }
        catch (StringFilter.ProcessException ex)
        {
            return null;
        }
        catch (IOException ex)
        {
            return null;
        }
    }

    public static boolean bypassChecks = false;

    private static final String[] messages = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
        };

    private static char[] toChars(String str)
    {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x3b;
        }
        return chars;
    }

    // restores an encoded string literal
    private static String decode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
