/*
 * Resource descriptor contract that adds a credentials switch, username and password accessors,
 * and a copy operation for remote endpoints.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.resources.ResourceDescriptor;

public interface RemoteResourceDescriptor extends ResourceDescriptor {
    boolean getUsingCredentials();

    String getUsername();
    void setUsername(String username);

    String getPassword();
    void setPassword(String password);

    RemoteResourceDescriptor copy();

}
