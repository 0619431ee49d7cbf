/*
 * Narrows file listings to the entries whose names fully match a regular expression, and can chain
 * to a further filter held by the superclass.
 */
package com.elrorio.inet;

import com.elrorio.util.FileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class RegexFileInfoFilter extends FileInfoFilter
{
    private final Pattern pattern;

    public RegexFileInfoFilter(String regex)
    {
        this(regex, null);
    }

    public RegexFileInfoFilter(String regex, FileInfoFilter next)
    {
        super(next);
        // An invalid expression throws PatternSyntaxException here, at construction.
        this.pattern = Pattern.compile(regex);
    }

    protected FileInfo[] filterInfos(FileInfo[] infos)
    {
        List list = new ArrayList();
        for (int i = 0; i < infos.length; ++i) {
            FileInfo info = infos[i];
            // matches() requires the whole name to fit, so ".*\.txt" keeps a.txt but drops
            // a.txt.bak.
            if (pattern.matcher(info.getName()).matches()) {
                list.add(info);
            }
        }
        return (FileInfo[]) list.toArray(new FileInfo[list.size()]);
    }
}
