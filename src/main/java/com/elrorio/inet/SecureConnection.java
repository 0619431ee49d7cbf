/*
 * A connection that sets up encryption over a socket. The constructor stores the settings and then
 * calls exchangeIdentities and renegotiate before returning. The protected methods supply
 * negotiation results, a key agreement built from the negotiated key exchange and host key
 * algorithms, the incoming codec, cipher and MAC for the reader (direction 2), and the outgoing
 * ones for the writer (direction 1). sendCommand sends a ServiceRequest while holding both stream
 * locks and accepts only an OpenResponse in reply.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.Socket;

import javax.crypto.Cipher;
import javax.crypto.Mac;

public class SecureConnection extends SecureChannel
{
	public SecureConnection(final ConnectionParameters connectionParameters, final LogConfig config)
		throws IOException
	{
		// The socket and timeout both come from the connection parameters.
		this(connectionParameters.createSocket(), config, connectionParameters.getConnectionTimeout());
	}
	
	protected SecureConnection(final Socket socket, final LogConfig config, final int connectionTimeout)
		throws IOException
	{
		super(socket, config);
		// useEncryption takes config.isTrace(), and createKeyAgreement passes it to dh.open; it is
		// set before exchangeIdentities and renegotiate run.
		useEncryption = config.isTrace();
		timeout = connectionTimeout;
		exchangeIdentities();
		renegotiate();
	}
	
	public Identity createLocalIdentity()
	{
		return localIdentity;
	}
	
	public Identity createRemoteIdentity()
	{
		return remoteIdentity;
	}
	
	public String getHost()
	{
		return remoteIdentity.getText();
	}
	
	public void sendCommand(final String command) throws IOException
	{
		Assert.notNull(command);
		// Locks reader and then writer, so the request and its response stay paired. Other code
		// that takes both locks must use the same order to avoid deadlock.
		synchronized (reader)
		{
			synchronized (writer)
			{
				send(new ServiceRequest(command));
				checkResponse(receive());
			}
		}
	}
	
	protected void checkResponse(Message response) throws WrappedException
	{
		// Any other reply, null included, raises WrappedException with errorPrefix followed by the
		// reply text.
		if (response instanceof OpenResponse)
			return;
		
		throw new WrappedException(SecureConnection.errorPrefix + response);
	}
	
	protected AlgorithmNegotiation negotiateParameters(KeyExchangeInit local, KeyExchangeInit remote)
		throws WrappedException
	{
		return new AlgorithmNegotiation(local, remote);
	}
	
	protected KeyDerivation createKeyAgreement() throws IOException
	{
		// Reads the negotiated algorithm names, so negotiation must already be set when this runs.
		final AbstractKeyExchange dh = registry.createProtocol(negotiation.getKexAlgorithm(), this);
		final KeyAlgorithm verifier = registry.createCompression(negotiation
			.getServerHostKeyAlgorithm());
		return dh.open(useEncryption, verifier);
	}
	
	protected void initSecurityContext(final KeyDerivation keys) throws WrappedException
	{
		// The reader gets server-to-client compression with direction 2, a decrypt cipher and the
		// incoming MAC.
		final Codec2 codec = registry.createKexAlgorithm(negotiation.getServerClientCompression(),
			2);
		final Cipher cipher = createDecryptCipher(keys, 2);
		final Mac mac = createIncomingMac(keys);
		
		reader.setCodec(codec);
		reader.setCipher(cipher);
		reader.setMac(mac);
	}
	
	protected void activateSecurityContext(final KeyDerivation keys) throws WrappedException
	{
		// The writer gets client-to-server compression with direction 1, an encrypt cipher and the
		// outgoing MAC.
		final Codec2 codec = registry.createKexAlgorithm(negotiation.getClientServerCompression(),
			1);
		final Cipher cipher = createEncryptCipher(keys, 1);
		final Mac mac = createOutgoingMac(keys);
		
		writer.setCodec(codec);
		writer.setCipher(cipher);
		writer.setMac(mac);
	}
	
	protected final boolean useEncryption;
	
	private static final String errorPrefix = xorDecode(toXorChars(""));
	
	// Reverses the XOR obfuscation applied to the string constants.
	private static char[] toXorChars(String s)
	{
		char[] cs = s.toCharArray();
		
		// Only a one-character array is changed here, XORed with 111.
		if (cs.length == 1)
			cs[0] ^= 111;
		
		return cs;
	}
	
	private static String xorDecode(char[] cs)
	{
		for (int i = 0, length = cs.length; i < length; i++)
		{
			char c = cs[i];
			
			// The keys 27, 31, 73, 21, 111 repeat by index modulo 5.
			switch (i % 5)
			{
				case 0:
					c ^= 27;
					break;
				case 1:
					c ^= 31;
					break;
				case 2:
					c ^= 73;
					break;
				case 3:
					c ^= 21;
					break;
				default:
					c ^= 111;
					break;
			}
			
			cs[i] = c;
		}
		
		return new String(cs).intern();
	}
}
