/*
 * Adapts a client session and one of its streams to the Connection interface. Addresses, ports and
 * the timeout come from the session's underlying socket, while data moves through the stream's
 * input and output streams. Closing always closes the stream, and the session as well only when
 * autoClose is set.
 */
package com.elrorio.inet.connection;

import com.elrorio.inet.AbstractSession2;
import com.elrorio.inet.ClientSession;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SocketConnection2 implements Connection {
   private ClientSession session;
   private AbstractSession2 stream;
   private boolean autoClose;

   public SocketConnection2(ClientSession session, AbstractSession2 stream, boolean autoClose) {
      Assert.notNull(session);
      Assert.notNull(stream);
      this.session = session;
      this.stream = stream;
      this.autoClose = autoClose;
   }

   public String getRemoteAddress() {
      return session.getConnection().getSocket().getInetAddress().getHostAddress();
   }

   public int getRemotePort() {
      return session.getConnection().getSocket().getPort();
   }

   public String getLocalAddress() {
      return session.getConnection().getSocket().getLocalAddress().getHostAddress();
   }

   public int getLocalPort() {
      return session.getConnection().getSocket().getLocalPort();
   }

   /**
    * Socket read timeout in milliseconds; zero means reads wait without limit.
    */
   public long getTimeout() throws IOException {
      return session.getConnection().getSocket().getSoTimeout();
   }

   public void setTimeout(long timeout) throws IOException {
      // The long is cast to int: 2147483648 wraps to a negative value, which setSoTimeout rejects
      // with IllegalArgumentException.
      session.getConnection().getSocket().setSoTimeout((int) timeout);
   }

   public InputStream getInputStream() throws IOException {
      return stream.getInputStream();
   }

   public OutputStream getOutputStream() throws IOException {
      return stream.getOutputStream();
   }

   public boolean isClosed() {
      return stream.isClosed();
   }

   public ClientSession getSession() {
      return session;
   }

   public AbstractSession2 getStream() {
      return stream;
   }

   public boolean isAutoClose() {
      return autoClose;
   }

   /**
    * The stream is closed first. With autoClose false the session stays open, which lets the
    * connector that owns it open more connections.
    */
   public void close() {
      stream.close();
      if (autoClose) {
         session.close();
      }

   }
}
