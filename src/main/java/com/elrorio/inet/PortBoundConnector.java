package com.elrorio.inet;

import com.elrorio.inet.util.PortRange;
import com.elrorio.inet.util.PortRange$AllocationException;
import com.elrorio.inet.util.connection.ActiveSocketConnector;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.InetAddress;

public class PortBoundConnector implements Connector, MessageEventHandler {

    private final SessionContext session;
    private final Connector connector;
    private final PortRange portRange;

    public static PortBoundConnector createActive(SessionContext context, String host, int port, Integer connectTimeout, Integer soTimeout) throws IOException {
        return createActiveByAddress(context, InetAddress.getByName(host), port, connectTimeout, soTimeout);
    }

    public static PortBoundConnector createActiveByAddress(SessionContext context, InetAddress host, int port, Integer connectTimeout, Integer soTimeout) throws IOException {
        Connector connector = new ActiveSocketConnector(host, port, InetAddress.getByName(context.getConnection().getLocalAddress()), 0, 0L, connectTimeout, soTimeout);

        return new PortBoundConnector(context, connector, null);
    }

    public static PortBoundConnector createPassive(SessionContext context, String host, PortRange portRange, Integer connectTimeout, Integer soTimeout) throws IOException, PortRange$AllocationException {
        int port = portRange != null ? portRange.allocatePort() : 0;
        Connector connector = new PassiveSocketConnector(host, port, connectTimeout, soTimeout);

        return new PortBoundConnector(context, connector, portRange);
    }

    private PortBoundConnector(SessionContext context, Connector connector, PortRange portRange) {
        Assert.notNull(context);
        this.session = context;

        Assert.notNull(connector);
        this.connector = connector;
        this.portRange = portRange;

        session.bind(handlerClass == null ? (handlerClass = loadClass(strings)) : handlerClass, this);
    }

    public boolean isPassive() {
        return connector instanceof PassiveSocketConnector;
    }

    public String getAddress() {
        return connector.getAddress();
    }

    public int getPort() {
        return connector.getPort();
    }

    public long getTimeout() throws IOException {
        return connector.getTimeout();
    }

    public void setTimeout(long millis) throws IOException {
        connector.setTimeout(millis);
    }

    public Connection openConnection() throws IOException {
        Connection connection = connector.openConnection();
        connection.setTimeout(connector.getTimeout());

        return connection;
    }

    public void handle(BindEvent event) {
        if (session != event.getSession()) {
            return;
        }

        close();
    }

    public void close() {
        int port = connector.getPort();
        connector.close();

        if (portRange != null) {
            portRange.releasePort(port);
        }

        session.unbind(handlerClass == null ? (handlerClass = loadClass(strings)) : handlerClass, this);
    }


    // Class initialization
    static Class handlerClass;

    private static final String strings = decode(prepare(""));

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] prepare(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x10;
        }

        return chars;
    }

    private static String decode(char[] chars) {
        char[] xor = chars;
        for (int i = 0, l = xor.length; i < l; i++) {
            xor[i] ^= i % 5 == 0 ? '\'' :
                    i % 5 == 1 ? 'z' :
                            i % 5 == 2 ? 'f' :
                                    i % 5 == 3 ? '<' :
                                            '\u0010';
        }
        return new String(xor).intern();
    }
}
