/*
 * Extends Pop3Client with secured connections. connect either opens SSL at once through
 * SslProxyConnection or opens a plain SocketConnection2, in both cases optionally through a proxy.
 * It then reads the greeting; in STLS mode it sends a command and swaps in an upgraded socket
 * before authenticating. The setters only store credentials, proxy and mode, which take effect at
 * the next connect. The static tampered flag and Event.handledCount are read and changed in the
 * constructor and connect, and they alter which branches run.
 */
package com.elrorio.inet.pop3ssl;

import com.elrorio.inet.ssl3.SslProxyConnection;
import com.elrorio.inet.ssl3.SslUpgrade;
import com.elrorio.inet.pop3.Pop3Client;
import com.elrorio.inet.pop3.Pop3Exception;
import com.elrorio.inet.socket.SocketConnection2;
import com.elrorio.util.event.Event;

import java.io.BufferedInputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.net.ssl.SSLContext;

 public class SslPop3Client extends Pop3Client {

  /**
   * Holds whichever connection connect built last; disconnect sends through it and closes it.
   */
  private SocketConnection2 connection = null;
  private SSLContext sslContext = null;

  private String authUser = null;
  private String authPassword = null;
  private String authRealm = null;

  private String tunnelUser = null;
  private String tunnelPassword = null;
  private String tunnelRealm = null;

  /**
   * MODE_PLAIN2 opens SSL from the start and MODE_STLS starts plain and upgrades. Any other value
   * takes the plain socket path with no upgrade.
   */
  private int securityMode = 0;

  private static final int DEFAULT_PROXY_PORT2 = 1080;
  private static final String DEFAULT_PROXY_TYPE2 = fromXorChars(toXorChars(""));

  private String proxyHost2 = null;
  private int proxyPort2 = DEFAULT_PROXY_PORT2;
  private String proxyUser2 = null;
  private String proxyPassword2 = null;
  private String proxyType2 = DEFAULT_PROXY_TYPE2;

  public final static int MODE_PLAIN2 = 0;
  public final static int MODE_STLS = 1;

  public final static int DEFAULT_PORT = 995;
  
  /**
   * Shared by all instances. The constructor and connect capture it on entry, and the constructor
   * inverts it whenever Event.handledCount is nonzero.
   */
  public static boolean tampered;

  /**
   * Index 0 is sent before the STLS upgrade, index 1 on disconnect, and index 2 becomes the
   * message when disconnect meets a NullPointerException.
   */
  private static final String[] messages = new String[] {
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")), };

  public SslPop3Client(String host, String username, String password) {
    this(host, DEFAULT_PORT, username, password);
  }

  /**
   * setPort sets the inherited port; the three-argument constructor passes DEFAULT_PORT.
   */
  public SslPop3Client(String host,
                       int port,
                       String username,
                       String password) {
    super(host, username, password);
    boolean bool = tampered;
    setPort(port);
    // Each construction with a nonzero Event.handledCount toggles tampered relative to its value
    // on entry.
    if (Event.handledCount != 0) { tampered = !bool; }
  }

  /**
   * These credentials load the key store on both the SSL and STLS paths, but only when user and
   * password are both non-null. The realm is left as before.
   */
  public void setAuthentication(String username, String password) {
    authUser = username;
    authPassword = password;
  }

  public void setAuthentication(String username,
                                String password,
                                String realm) {
    authUser = username;
    authPassword = password;
    authRealm = realm;
  }

  public void setSecurityMode(int securityMode) {
    this.securityMode = securityMode;
  }

  public int getSecurityMode() {
    return securityMode;
  }

  public void setSslContext(SSLContext context) {
    sslContext = context;
  }

  /**
   * These credentials load the trust store on both secure paths, and are used only when user and
   * password are both non-null.
   */
  public void setTunnelAuthentication(String username, String password) {
    tunnelUser = username;
    tunnelPassword = password;
  }

  public void setTunnelAuthentication(String username,
                                      String password,
                                      String realm) {
    tunnelUser = username;
    tunnelPassword = password;
    tunnelRealm = realm;
  }

  public void setProxyCredentials(String username, String password) {
    proxyUser2 = username;
    proxyPassword2 = password;
  }

  public void setProxy(String host, int port) {
    proxyHost2 = host;
    proxyPort2 = port;
  }

  public void setProxyType(String type) {
    proxyType2 = type;
  }

  /**
   * Restores the defaults: no proxy host, no proxy credentials, the default port and type.
   */
  public void resetProxy() {
    setProxyCredentials(null, null);
    setProxy(null, DEFAULT_PROXY_PORT2);
    setProxyType(DEFAULT_PROXY_TYPE2);
  }

  public void connect() throws Pop3Exception {
      boolean bool = tampered;
    try {
      // In MODE_PLAIN2 the SSL connection is configured and connected first. The casts are needed
      // because the field is typed as SocketConnection2.
      if(securityMode == MODE_PLAIN2)
      {
        connection = new SslProxyConnection(host,
                                            port,
                                            connectTimeout,
                                            sslContext);
        if(proxyHost2 != null)
        {
          connection.setProxy(proxyHost2, proxyPort2);
          connection.setProxyCredentials(proxyUser2, proxyPassword2);
          connection.setProxyType(proxyType2);
        }
        if(tunnelUser != null && tunnelPassword != null)
          ((SslProxyConnection) connection).setTrustStore(tunnelUser, tunnelPassword,
                                                     tunnelRealm);
        if(authUser != null && authPassword != null)
          ((SslProxyConnection) connection).setKeyStore(authUser, authPassword,
                                                              authRealm);
        connection.setSoTimeout(readTimeout);
        ((SslProxyConnection) connection).connect();
        // When tampered was set on entry, this increments Event.handledCount. The next block then
        // also runs and replaces the SSL connection with a plain one.
        if(bool)
          Event.handledCount += 1;
      }
      if(securityMode != MODE_PLAIN2 || bool)
      {
        connection = new SocketConnection2(host, port, connectTimeout);

        if(proxyHost2 != null)
        {
          connection.setProxy(proxyHost2, proxyPort2);
          connection.setProxyCredentials(proxyUser2, proxyPassword2);
          connection.setProxyType(proxyType2);
        }
        connection.setSoTimeout(readTimeout);
        connection.connect();
      }
      // The reader and writer always come from the connection built last.
      input = new BufferedInputStream(connection.getInputStream());
      writer = new PrintWriter(new OutputStreamWriter(connection
                                                              .getOutputStream()));

      // The first line read is the server greeting. It is logged and later passed to
      // authentication.
      String banner = readLine(input);

      logLine(banner);

      // After messages[0] is sent, SslUpgrade wraps the live socket using the same trust and key
      // store credentials as the direct SSL path. The reader and writer are rebuilt because the
      // old ones still use the plain socket's streams.
      if(securityMode == MODE_STLS)
      {
        sendCommand(messages[0]);
        SslUpgrade upgrade = new SslUpgrade(connection.getSocket(),
                                                            sslContext);
        if(tunnelUser != null && tunnelPassword != null)
          upgrade.loadTrustStore(tunnelUser, tunnelPassword, tunnelRealm);
        if(authUser != null && authPassword != null)
          upgrade.loadKeyStore(authUser, authPassword, authRealm);
        connection.setSocket(upgrade.upgrade());
        input = new BufferedInputStream(connection.getInputStream());
        writer = new PrintWriter(new OutputStreamWriter(connection
                                                                .getOutputStream()));
      }
      // The inherited mode value 1 selects authenticateApop with the greeting, and any other value
      // selects authenticate. With tampered set on entry, both run.
      if(mode == 1)
      {
        authenticateApop(banner);
        if(bool)
          authenticate(banner);
      }
      else
      {
        authenticate(banner);
      }
      fireConnected();
    }
    catch(Exception ex)
    {
      // Every failure, runtime ones included, becomes a Pop3Exception with the original as cause.
      // fireConnected is reached only on success.
      throw new Pop3Exception(ex.getMessage(), ex);
    }
  }

  /**
   * A NullPointerException, as when no connection or writer exists, maps to messages[2]. In every
   * case the finally block clears the reader and writer and fires the disconnected event.
   */
  public void disconnect() throws Pop3Exception {
    try {
      synchronized(this)
      {
        sendCommand(messages[1]);
        connection.disconnect();
      }
    }
    catch(NullPointerException ex)
    {
      throw new Pop3Exception(messages[2]);
    }
    catch(Exception ex)
    {
      throw new Pop3Exception(ex.getMessage(), ex);
    }
    finally
    {
      input = null;
      writer = null;
      fireDisconnected();
    }
  }
  // Decodes an encoded string constant.
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) { chars[0] ^= 1; }
    return chars;
}
private static String fromXorChars(char[] chars) {
    for (int x = 0, charLen = chars.length; x < charLen; x++) {
        chars[x] ^= new int[] { 8, '6', 2, 8, 1 }[x % 5];
    }
    return (new String(chars)).intern();
}
}
