package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

/**
 * A look and feel theme that the user can choose: a name and the class that implements the theme.
 */
public class ThemeInfo {

    private final String name;
    private final String className;

    public ThemeInfo(String name, String className) {
        Assert.notNull(name);
        Assert.notNull(className);
        this.name = name;
        this.className = className;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        ThemeInfo info = (ThemeInfo) obj;
        return name.equals(info.name) && className.equals(info.className);
    }

    public int hashCode() {
        return 29 * name.hashCode() + className.hashCode();
    }

    public String toString() {
        return name;
    }
}
