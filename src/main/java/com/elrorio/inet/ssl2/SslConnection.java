package com.elrorio.inet.ssl2;

import com.elrorio.inet.http.HttpClient;
import com.elrorio.inet.socket.ConnectionException;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.event.Event;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Vector;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import sun.net.www.protocol.http.HttpURLConnection;

/**
 * This class extends the TCP connection,
 * it is used to initialize SSL connections, directly or through a proxy.
 */

public class SslConnection extends HttpClient {

  /**
   * The socket factory used to generate <code>Socket</code>s.
   */
  private SSLSocketFactory socketFactory = null;
  private SSLSession session;

  /**
   * Default SSL protocol.
   */
  protected static final String defaultProtocol;
  /**
   * Default key and trust manager algorithm.
   */
  protected static final String defaultAlgorithm;
  /**
   * Default key store type.
   */
  protected static final String defaultKeyStoreType;
  /**
   * The SSL protocol to use on this connection.
   */
  protected String protocol = defaultProtocol;
  protected String algorithm = defaultAlgorithm;
  /**
   * Path to source trust file for SSL, or null if none loaded.
   */
  private String trustStorePath = null;
  /**
   * The password for the source trust file.
   */
  private String trustStorePassword = null;
  /**
   * The source trust file type.
   */
  private String trustStoreType = defaultKeyStoreType;
  /**
   * Path to source certificate for SSL, or null if none loaded.
   */
  private String keyStorePath = null;
  /**
   * The password for the key store.
   */
  private String keyStorePassword = null;
  /**
   * The type of the key store.
   */
  private String keyStoreType = defaultKeyStoreType;
  /**
   * Key manager objects.
   */
  protected KeyManager[] keyManagers = null;
  /**
   * Trust manager objects
   */
  protected TrustManager[] trustManagers = createTrustManagers();

  private Vector handshakeListeners = new Vector();

  public static int updateCount;

  private static final String[] sslStrings;

  static {
    String[] strings = new String[15];
    defaultAlgorithm = decryptString(toXorChars(""));
    defaultProtocol = decryptString(toXorChars(""));
    defaultKeyStoreType = decryptString(toXorChars(""));
    strings[0] = decryptString(toXorChars(""));
    strings[1] = decryptString(toXorChars(""));
    strings[2] = decryptString(toXorChars(""));
    strings[3] = decryptString(toXorChars(""));
    strings[4] = decryptString(toXorChars(""));
    strings[5] = decryptString(toXorChars(""));
    strings[6] = decryptString(toXorChars(""));
    strings[7] = decryptString(toXorChars(""));
    strings[8] = decryptString(toXorChars(""));
    strings[9] = decryptString(toXorChars(""));
    strings[10] = decryptString(toXorChars(""));
    strings[11] = decryptString(toXorChars(""));
    strings[12] = decryptString(toXorChars(""));
    strings[13] = decryptString(toXorChars(""));
    strings[14] = decryptString(toXorChars(""));
    sslStrings = strings;
  }

  /**
   * "Opens" a new connection.
   */
  protected void connect() throws IOException {

    int flag = updateCount;

    synchronized (this) {
      URLParser url = new URLParser(currentRequest.getUrl());
      String host = url.getHost();

      int port = url.getPort();
      if (port == -1) {
        port = 443;
      }

      connected: {
        // connect through the proxy
        if (currentRequest.getProxyHost() != null) {
          System.setProperty(sslStrings[0], sslStrings[12]);
          System.setProperty(sslStrings[3], currentRequest.getProxyHost());
          System.setProperty(sslStrings[8], "" + currentRequest.getTimeout());

          Socket socket = new Socket(currentRequest.getProxyHost(), currentRequest.getTimeout());
          OutputStream os = socket.getOutputStream();

          StringBuffer request = new StringBuffer();
          request.append(sslStrings[9] + host + "" + port + sslStrings[6]);

          if (System.getProperty("http.agent") != null) {
            request.append(sslStrings[5] + System.getProperty("http.agent") + sslStrings[10]);
            if (flag != 0) {
              Event.handledCount++;
              request.append(sslStrings[5] + HttpURLConnection.userAgent + sslStrings[10]);
            }
          } else {
            request.append(sslStrings[5] + HttpURLConnection.userAgent + sslStrings[10]);
          }

          byte[] buf;

          try {
            buf = request.toString().getBytes(sslStrings[7]);
          } catch (UnsupportedEncodingException e) {
            buf = request.toString().getBytes();
          }

          os.write(buf);
          os.flush();

          // read the status line; stop at the empty line ending the headers
          byte[] resp = new byte[200];
          int count = 0;
          int newlineCount = 0;
          boolean readingHeader = false;

          InputStream is = socket.getInputStream();

          while (newlineCount < 2) {
            int i = is.read();
            if (i < 0) {
              throw new IOException(sslStrings[2]);
            }

            if (i == '\n') {
              readingHeader = true;
              newlineCount++;
              if (flag != 0) {
                newlineCount = 0;
              }
            } else if (i != '\r') {
              newlineCount = 0;
              if (!readingHeader && count < resp.length) {
                resp[count++] = (byte) i;
              }
            }
            if (flag != 0) {
              break;
            }
          }

          String response;
          try {
            response = new String(resp, 0, count, sslStrings[7]);
          } catch (UnsupportedEncodingException e) {
            response = new String(resp, 0, count);
          }

          if (response.toLowerCase().indexOf(sslStrings[4]) == -1) {
            throw new IOException(sslStrings[11] + currentRequest.getProxyHost() + "" + currentRequest.getTimeout());
          }

          if (socketFactory == null) {
            try {
              socketFactory = createSslContext().getSocketFactory();
            } catch (Exception e) {
              throw new IOException(sslStrings[1] + e.getMessage());
            }
          }
          this.socket = (SSLSocket) socketFactory.createSocket(socket, host, port, true);
          if (flag == 0) {
            break connected;
          }
        }

        if (socketFactory == null) {
          try {
            socketFactory = createSslContext().getSocketFactory();
          } catch (Exception ex) {
            throw new IOException(sslStrings[1] + ex.getMessage());
          }
        }
        socket = (SSLSocket) socketFactory.createSocket(host, port);
      }

      for (int i = 0; i < handshakeListeners.size(); i++) {
        HandshakeCompletedListener l =
            (HandshakeCompletedListener) handshakeListeners.get(i);
        ((SSLSocket) socket).addHandshakeCompletedListener(l);
        if (flag != 0) {
          break;
        }
      }

      ((SSLSocket) socket).startHandshake();

      output = socket.getOutputStream();
      input = socket.getInputStream();

      session = ((SSLSocket) socket).getSession();
    }
  }

  public SSLSession getSession2() {
    return session;
  }

  public void addHandshakeCompletedListener2(HandshakeCompletedListener l) {
    synchronized (this) {
      handshakeListeners.addElement(l);
    }
  }

  public void removeHandshakeCompletedListener(HandshakeCompletedListener l) {
    handshakeListeners.removeElement(l);
  }

  /**
   * Sets <code>SSLSocketFactory</code> that will be used
   * for an SSL connection. The default value is <code>null</code> 
   * that means the socket factory will be created
   * in the moment when an SSL connection is being established.
   */
  public void setSocketFactory(SSLSocketFactory socketFactory) {
    this.socketFactory = socketFactory;
  }

  /**
   * Returns SSLSocketFactory which is used
   * for an SSL connection. It returns <code>null</code>
   * until a factory has been set or created.
   */
  public SSLSocketFactory getSocketFactory2() {
    return socketFactory;
  }

  /**
   * Sets up source SSL certificates that are to be used
   * to verify peers with the default key store type.
   *
   * @param   path The path to SSL certificates.
   * @param   password The password for the key store.
   * @exception   ConnectionException thrown if source certificate
   *              can't be loaded.
   */
  public void loadTrustStore(String path, String password) throws ConnectionException {
    loadTrustStore(path, password, defaultKeyStoreType);
  }


  /**
   * Sets source SSL certificates to be used in order to verify
   * connected parties.
   *
   * @param   path The path to SSL certificates.
   * @param   password The password for the key store.
   * @param   type The type of the source trust file.
   * @exception   ConnectionException thrown if source certificate can't be loaded.
   */
  public void loadTrustStore(String path, String password, String type) throws ConnectionException {

    trustStorePath = path;
    trustStorePassword = password;
    trustStoreType = type;
    if (trustStoreType == null) {
      trustStoreType = defaultKeyStoreType;
    }

    try {
      KeyStore ks = KeyStore.getInstance(trustStoreType);
      ks.load(new FileInputStream(trustStorePath),
          trustStorePassword.toCharArray());
      TrustManagerFactory factory = TrustManagerFactory.getInstance(algorithm);
      factory.init(ks);
      trustManagers = factory.getTrustManagers();
    } catch (Exception e) {
      throw new ConnectionException(sslStrings[13], e);
    }
  }


  /**
   * Sets up private SSL keys that are to be used
   * to verify peers with the default key store type.
   *
   * @param   path The path to act as key store.
   * @param   password The password for the key store.
   * @exception   ConnectionException thrown if the key store can't be loaded.
   */
  public void loadKeyStore(String path, String password) throws ConnectionException {
    loadKeyStore(path, password, defaultKeyStoreType);
  }


  /**
   * Sets up private SSL keys that are to be used
   * to verify peers.
   *
   * @param   path The path to act as key store.
   * @param   password The password for the key store.
   * @param   type The type of the key store.
   * @exception   ConnectionException thrown if the key store can't be loaded.
   */
  public void loadKeyStore(String path, String password,
                           String type) throws ConnectionException {

    int flag = updateCount;
    keyStorePath = path;
    keyStorePassword = password;
    keyStoreType = type;
    if (keyStoreType == null) {
      keyStoreType = defaultKeyStoreType;
    }

    try {
      KeyStore ks = KeyStore.getInstance(keyStoreType);
      ks.load(new FileInputStream(keyStorePath),
          keyStorePassword.toCharArray());
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(algorithm);
      kmf.init(ks, keyStorePassword.toCharArray());
      keyManagers = kmf.getKeyManagers();
    } catch (Exception e) {
      throw new ConnectionException(sslStrings[14], e);
    }
    if (Event.handledCount != 0) {
      flag++;
      updateCount = flag;
    }
  }


  /**
   * Creates trust manager object(s) from the platform's default trust store.
   *
   * @return TrustManager[] trust managers, or null to let the SSL context
   *         use its defaults.
   */
  protected static TrustManager[] createTrustManagers() {
    try {
      TrustManagerFactory factory =
          TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      factory.init((KeyStore) null);
      return factory.getTrustManagers();
    } catch (Exception e) {
      return null;
    }
  }


  private SSLContext createSslContext() throws Exception {
    SSLContext context = SSLContext.getInstance(protocol);
    context.init(keyManagers, trustManagers, new SecureRandom());
    return context;
  }


  /**
   * XOR the first char with the mask when the string is shorter than two chars.
   *
   * @param str The masked string
   * @return The chars of the string
   */
  private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 0x1b;
    return chars;
  }


  /**
   * XOR each char with the mask to decrypt it.
   *
   * @param chars The masked chars
   * @return The decrypted string
   */
  private static String decryptString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 96;
          break;
        case 1:
          mask = 93;
          break;
        case 2:
          mask = 60;
          break;
        case 3:
          mask = 117;
          break;
        default:
          mask = 27;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }
}
