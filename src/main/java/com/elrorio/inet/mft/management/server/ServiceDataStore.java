package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataFileFactory;

import java.io.File;
import java.io.IOException;

/**
 * The files in which a service keeps its descriptors and its configuration for one domain, in a
 * folder named after the service inside the domain's directory.
 */
class ServiceDataStore {

    private static final String SERVICE_FILE = "service";
    private static final String CONFIGURATION_FILE = "configuration";

    private final File serviceFile;
    private final File configurationFile;
    private final DataFileFactory factory;

    private ServiceDataStore(File directory, DataFileFactory factory) {
        this.serviceFile = new File(directory, SERVICE_FILE);
        this.configurationFile = new File(directory, CONFIGURATION_FILE);
        this.factory = factory;
    }

    public static ServiceDataStore open(EventContext context, Domain domain, String serviceName,
                                        DataFileFactory factory, boolean ensurePath) throws IOException {
        Assert.notNull(factory);
        File directory = new File(new FileEvent(context, domain).process().getFile(), serviceName);
        if (ensurePath && !directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException(directory.getAbsolutePath());
        }
        return new ServiceDataStore(directory, factory);
    }

    public File getServiceFile() {
        return serviceFile;
    }

    public ServiceDescriptor loadServiceDescriptor() throws IOException {
        return (ServiceDescriptor) read(serviceFile);
    }

    public void saveServiceDescriptor(ServiceDescriptor descriptor) throws IOException {
        factory.createDataFile(serviceFile).write(descriptor);
    }

    public ServiceDescriptor[] loadServiceDescriptors() throws IOException {
        return (ServiceDescriptor[]) read(serviceFile);
    }

    public void saveServiceDescriptors(ServiceDescriptor[] descriptors) throws IOException {
        factory.createDataFile(serviceFile).write(descriptors);
    }

    public Configuration loadConfiguration() throws IOException {
        return (Configuration) read(configurationFile);
    }

    public void saveConfiguration(Configuration configuration) throws IOException {
        factory.createDataFile(configurationFile).write(configuration);
    }

    private Object read(File file) throws IOException {
        DataFile dataFile = factory.createDataFile(file);
        return dataFile.isAvailable() ? dataFile.read() : null;
    }
}
