/*
 * Opens client connections by asking the ConnectionFactory for a session built from the stored
 * parameters and credentials, passing that session to the Transferable, and wrapping the session
 * and the protocol's stream in a SocketConnection2. Parameters and credentials are copied both
 * when stored and when returned, so callers cannot change the stored values through objects they
 * pass in or get back. The factory and protocol are kept by reference, and address, port and
 * timeout are read from the stored parameters.
 */
package com.elrorio.inet.connection;

import com.elrorio.inet.AbstractSession2;
import com.elrorio.inet.ClientSession;
import com.elrorio.inet.hostkey.Credentials;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.util.Assert;

import java.io.IOException;

public class ClientConnector implements Connector {
    private ConnectionFactory factory;
    private ConnectionParameters parameters;
    private Credentials options;
    private Transferable protocol;

    public ClientConnector(ConnectionFactory factory, ConnectionParameters parameters, Credentials options, Transferable protocol) {
        setFactory(factory);
        setParameters(parameters);
        setOptions(options);

        // Unlike the other fields, the protocol is assigned directly rather than through its
        // setter.
        this.protocol = protocol;
    }

    public ConnectionFactory getFactory() {
        return factory;
    }

    public void setFactory(ConnectionFactory factory) {
        Assert.notNull(factory);
        this.factory = factory;
    }

    public ConnectionParameters getParameters() {
        return new ConnectionParameters(parameters);
    }

    public void setParameters(ConnectionParameters parameters) {
        Assert.notNull(parameters);
        this.parameters = new ConnectionParameters(parameters);
    }

    public Credentials getOptions() {
        return new Credentials(options);
    }

    public void setOptions(Credentials options) {
        Assert.notNull(options);
        this.options = new Credentials(options);
    }

    public Transferable getProtocol() {
        return protocol;
    }

    public void setProtocol(Transferable protocol) {
        Assert.notNull(protocol);
        this.protocol = protocol;
    }

    public String getAddress() {
        return parameters.getHost();
    }

    public int getPort() {
        return parameters.getPort();
    }

    public long getTimeout() {
        return parameters.getConnectionTimeout();
    }

    /**
     * The long is narrowed to int, so only its low 32 bits survive; 4294967301 becomes 5.
     */
    public void setTimeout(long timeout) throws IOException {
        parameters.setConnectionTimeout((int) timeout);
    }

    public boolean isSecure() {
        return false;
    }

    /**
     * Order matters: the session must exist before transfer, and getStream is read only after
     * transfer has run on that session.
     */
    public Connection openConnection() throws IOException {
        ClientSession s = factory.connect(parameters, options);
        protocol.transfer(s);

        AbstractSession2 asyncStream = protocol.getStream();

        return new SocketConnection2(s, asyncStream, true);
    }

    /**
     * The connector holds no open resource of its own, so there is nothing to release.
     */
    public void close() {
    }
}
