package com.elrorio.inet.mft.management.descriptors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** A domain's services and configurations, as the clients look them up by their class. */
public class DomainDescriptorTest {

    private static FtpServiceDescriptor ftp(String host, int port) {
        FtpServiceDescriptor ftp = new FtpServiceDescriptor();
        ftp.setHost(host);
        ftp.setPort(port);
        return ftp;
    }

    @Test
    public void servicesAndConfigurationsAreFoundByClass() {
        DomainDescriptor domain = new DomainDescriptor("d", "");
        FtpServiceDescriptor ftp = ftp("localhost", 2121);
        HttpServiceDescriptor http = new HttpServiceDescriptor(true, false);
        PasswordServiceDescriptor password = new PasswordServiceDescriptor();
        domain.setServiceDescriptors(new ServiceDescriptor[] {ftp, password, http});
        LogConfiguration log = new LogConfiguration(true);
        domain.addConfiguration(new FtpConfiguration());
        domain.addConfiguration(log);

        assertArrayEquals(new ServiceDescriptor[] {http, ftp},
                domain.findServiceDescriptors(new Class[] {HttpServiceDescriptor.class, FtpServiceDescriptor.class}));
        assertSame(password, domain.findServiceDescriptor(PasswordServiceDescriptor.class));
        assertNull(domain.findServiceDescriptor(SftpServiceDescriptor.class));
        assertSame(log, domain.findConfiguration(LogConfiguration.class));
    }

    @Test
    public void serviceIsRemovedByItsBinding() {
        DomainDescriptor domain = new DomainDescriptor("d", "");
        domain.addServiceDescriptor(ftp("localhost", 2121));
        domain.addServiceDescriptor(ftp("localhost", 2122));

        domain.removeServiceDescriptor(ftp("127.0.0.1", 2121));

        ServiceDescriptor[] left = domain.getServiceDescriptors();
        assertEquals(1, left.length);
        assertEquals(2122, ((FtpServiceDescriptor) left[0]).getPort());
    }
}
