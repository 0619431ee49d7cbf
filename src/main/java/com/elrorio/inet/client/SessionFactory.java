/*
 * Splits session setup into two steps. connect builds an FtpClient2 from an existing FtpClient,
 * parameters and SSL context. configure then sends the setup commands on that client.
 */
package com.elrorio.inet.client;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Logger;

import javax.net.ssl.SSLContext;

/**
 * Strategy for creating and configuring new client sessions.
 */
public interface SessionFactory {

  void configure(FtpClient2 client, String passiveCommand, String securityCommand, String charset) throws FtpException;

  FtpClient2 connect(FtpClient connection, ConnectionParameters parameters, SSLContext context, String[] versions, Logger logger) throws FtpException;

}
