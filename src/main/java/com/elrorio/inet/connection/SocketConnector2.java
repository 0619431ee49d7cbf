/*
 * Opens one ClientSession when it is built, through the factory, using its own copies of the
 * parameters and credentials. openConnection asks the source to transfer over that session and
 * wraps the resulting stream in a SocketConnection2 with autoClose false. Closing those
 * connections leaves the session open; only close here ends it. The parameter and credential
 * getters return new objects built from the stored ones.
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

public class SocketConnector2 implements Connector {

   private ConnectionFactory factory;
   private ConnectionParameters parameters;
   private Credentials clientParams;
   private Transferable source;
   private ClientSession connection;

   public SocketConnector2(ConnectionFactory factory, ConnectionParameters parameters, Credentials clientParams,
         Transferable source) throws IOException {
      Assert.notNull(factory);
      Assert.notNull(parameters);
      Assert.notNull(clientParams);
      Assert.notNull(source);

      this.factory = factory;
      this.parameters = new ConnectionParameters(parameters);
      this.clientParams = new Credentials(clientParams);
      this.source = source;
      // Connecting happens in the constructor, so an IOException from the factory means no
      // connector is created.
      connection = this.factory.connect(this.parameters, this.clientParams);
   }

   public ConnectionFactory getFactory() {
      return factory;
   }

   public ConnectionParameters getParameters() {
      return new ConnectionParameters(parameters);
   }

   public Credentials getClientParams() {
      return new Credentials(clientParams);
   }

   public Transferable getSource() {
      return source;
   }

   public void setSource(Transferable source) {
      Assert.notNull(source);
      this.source = source;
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

   public void setTimeout(long timeout) throws IOException {
      // The timeout is cast to int before it is stored in the parameters.
      parameters.setConnectionTimeout((int)timeout);
   }

   public boolean isConnected() {
      return connection.isConnected();
   }

   public Connection openConnection() throws IOException {
      // transfer must run before getStream, which returns the stream that transfer set up.
      source.transfer(connection);
      AbstractSession2 stream = source.getStream();
      return new SocketConnection2(connection, stream, false);
   }

   public void close() {
      connection.close();
   }
}
