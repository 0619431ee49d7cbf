/*
 * Keeps only the FileInfo entries whose name matches a Wildcard. It acts as one filter stage that
 * can pass on to a downstream FileInfoFilter given to the superclass.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.Wildcard;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters a <code>FileInfo[]</code> array with a {@link Wildcard}.
 */
public class WildcardFileFilter extends FileInfoFilter
{
    private final Wildcard pattern;

    public WildcardFileFilter(Wildcard wildcard, FileInfoFilter downstream)
    {
        super(downstream);
        Assert.notNull(wildcard);
        pattern = wildcard;
    }

    /**
     * Uses a null downstream filter.
     */
    public WildcardFileFilter(Wildcard wildcard)
    {
        this(wildcard, null);
    }

    /**
     * Keeps the input order. An empty input, or one with no matches, yields an empty array rather
     * than null.
     */
    protected FileInfo[] filterInfos(FileInfo fileInfo[])
    {
        List filtered = new ArrayList();
        for(int i = 0; i < fileInfo.length; i++)
        {
            FileInfo info = fileInfo[i];
            if(pattern.matches(info.getName()))
                filtered.add(info);
        }

        return (FileInfo[])(FileInfo[])filtered.toArray(new FileInfo[filtered.size()]);
    }
}
