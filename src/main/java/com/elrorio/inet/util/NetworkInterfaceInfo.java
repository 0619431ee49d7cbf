package com.elrorio.inet.util;

import java.beans.ConstructorProperties;
import java.io.Serializable;

/**
 * The name, display name and addresses of a network interface.
 */
public class NetworkInterfaceInfo implements Serializable {

    private final String name;
    private final String displayName;
    private final String[] addresses;

    @ConstructorProperties({"name", "displayName", "addresses"})
    public NetworkInterfaceInfo(String name, String displayName, String[] addresses) {
        this.name = name;
        this.displayName = displayName;
        this.addresses = addresses;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String[] getAddresses() {
        return addresses;
    }
}
