package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

/**
 * Maps request and response {@link com.elrorio.inet.mft.management.descriptors.ServiceDescriptor}'s.
 */
public interface ServiceDescriptorMapper {
    /**
     * Maps a request descriptor.
     * @param request The descriptor to map.
     * @return Mapped descriptor.
     */
    ServiceDescriptor convertRequest(ServiceDescriptor request);

    /**
     * Maps a response descriptor.
     * @param response The descriptor to map.
     * @return Mapped descriptor.
     */
    ServiceDescriptor convertResponse(ServiceDescriptor response);
}
