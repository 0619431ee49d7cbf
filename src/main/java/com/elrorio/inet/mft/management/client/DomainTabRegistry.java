/*
 * Contract for a collection of DomainTabs keyed by domain name: tabs are built from
 * DomainDescriptors, appended or inserted at an index, and looked up, counted or removed.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;

public interface DomainTabRegistry {

    DomainTab[] getTabs();

    DomainTab createTab(DomainDescriptor domainDescriptor)
            throws Throwable;

    DomainTab insertTab(int index, DomainDescriptor domainDescriptor)
            throws Throwable;

    void removeTab(String domainName);

    boolean hasTab(String domainName);

    int getCount();

    int indexOf(String domainName);

    void clear();
}
