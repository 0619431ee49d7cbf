package com.elrorio.inet;

import com.elrorio.util.Assert;

public final class NamedToken implements Command {
    
    private String name;
    
    public NamedToken(String name) {
        Assert.notNull(name);
        this.name = name;
    }
    
    public String getName() {
        return name;
    }
}
