/*
 * Holds a Resource2 together with a Location. Both are fixed by the constructor with no setters,
 * and neither is null-checked.
 */
package com.elrorio;

public class ResourcePair {
    private Resource2 primary;
    private Location secondary;
    
    public ResourcePair(Resource2 primary,
                        Location secondary) {
        this.primary = primary;
        this.secondary = secondary;    
    }
    
    public Resource2 getPrimary() {
        return primary;
    }
    
    public Location getSecondary() {
        return secondary;
    }

}
