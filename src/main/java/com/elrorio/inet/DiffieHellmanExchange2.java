/*
 * Answers a Diffie-Hellman exchange. onProcessed binds this object in the session context under a
 * class loaded by name. handleTransfer then checks the peer value E, makes a fresh key pair,
 * computes the shared secret, gets the host key pair and its encoded public key through events,
 * hashes the exchange, gets a signature over the hash and sends a reply carrying Y and the
 * signature. It then fires a DataEvent3 with the secret and the hash. On the paths that enter the
 * try block, the finally block unbinds the handler and marks the message handled.
 */
package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.util.logging.Level;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;

public class DiffieHellmanExchange2 extends DiffieHellmanExchange implements ExchangeListener
{
	public DiffieHellmanExchange2(BigInteger base, BigInteger modulus, String algorithm)
	{
		super(base, modulus, algorithm);
	}
	
	public void handleTransfer(BytesParameter msg)
	{
		SessionContext context = msg.getContext();
		BigInteger E = msg.getBigInteger();
		
		// Accepts E only in the open range (1, prime). With prime 23, the values 2 to 22 pass,
		// while 0, 1, 23 and above are rejected.
		if (!(E.compareTo(BigInteger.ONE) > 0 && E.compareTo(prime) < 0))
		{
			logger.log(Level.WARNING, labels[1], E);
			
			// Code 11 goes to the peer with labels[1]. This path returns before the try block, so
			// the finally unbind is not run here.
			sendMessage(context, 11, labels[1]);
			
			msg.setHandled();
			
			return;
		}
		
		try
		{
			KeyPair keys = generateKeyPair();
			DHPublicKey publicKey = (DHPublicKey) keys.getPublic();
			DHPrivateKey privateKey = (DHPrivateKey) keys.getPrivate();
			
			// The private exponent x and the peer's E give the shared secret, and the public value
			// Y sent back is this key pair's Y.
			BigInteger x = privateKey.getX();
			
			byte[] secret = computeSharedSecret(x, E);
			
			// The host key pair comes from a dispatched event and is separate from the key pair
			// just generated for this exchange.
			KeyPair kpair = new KeyPairEvent(context).dispatch().getKeyPair();
			
			byte[] publicServerHostKey = new PublicKeyEvent(context, kpair.getPublic()).dispatch().getData();
			
			byte[] f = publicKey.getY().toByteArray();
			
			// msg.getBytes() supplies E's bytes for the hash input, so the hash uses the same E
			// that was received.
			byte[] exchangeHash = computeExchangeHash(context, publicServerHostKey, secret, f, msg.getBytes());
			
			PrivateKeyMessage pkEvent = new PrivateKeyMessage(context, kpair.getPrivate(), exchangeHash);
			byte[] signature = pkEvent.complete().getResponse();
			
			// Locking the context keeps this send from interleaving with other code that sends
			// while holding the same lock.
			synchronized (context)
			{
				PublicKeyEvent2 dhReply = PublicKeyEvent2.newFromInteger(context, publicServerHostKey, publicKey.getY(),
								   signature);
				dhReply.send();
			}
			
			// The activation event fires only after the reply has been sent.
			DataEvent3 activate = new DataEvent3(context, secret, exchangeHash, new ByteAccumulator());
			activate.fire();
		}
		catch (Throwable t)
		{
			// Any Throwable, Errors included, is logged with labels[3] and answered with code 11
			// and labels[2].
			logger.log(Level.WARNING, labels[3], t);
			sendMessage(context, 11, labels[2]);
		}
		finally
		{
			// Unbinds under the same lazily loaded class that onProcessed used to bind, and marks
			// the message handled even after a failure.
			context.unbind(handlerClass == null ? (handlerClass = loadClass(labels[4])) : handlerClass, this);
			msg.setHandled();
		}
	}
	
	protected void onProcessed(SessionContext context)
	{
		// Pairs with the unbind in handleTransfer, so each binding serves one transfer.
		context.bind(handlerClass == null ? (handlerClass = loadClass(labels[4])) : handlerClass, this);
	}
	
	/**
	 * Hash input order: remote address text, local address text, the second and then the first
	 * init payload, the host key, E, f, and the secret. Both sides must build this order byte for
	 * byte.
	 */
	private byte[] computeExchangeHash(SessionContext context, byte[] publicServerHostKey,
									   byte[] secret, byte[] f, byte[] E) throws Exception
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		EndpointsEvent initEvent = parseKeyPacket(context);
		
		TwoPartResponse hellos = parseResponsePacket(context);
		
		String yourVersion = initEvent.getRemoteAddress().toString();
		
		String myVersion = initEvent.getLocalAddress().toString();
		
		byte[] myKexInit = hellos.getSecond();
		
		byte[] yourKexInit = hellos.getFirst();
		
		// Both address texts are encoded with the charset named by labels[0].
		ByteBlock.writeBytes(yourVersion.getBytes(labels[0]), baos);
		
		ByteBlock.writeBytes(myVersion.getBytes(labels[0]), baos);
		
		ByteBlock.writeBytes(myKexInit, baos);
		
		ByteBlock.writeBytes(yourKexInit, baos);
		
		ByteBlock.writeBytes(publicServerHostKey, baos);
		
		BigIntegerValue.writeBytes(E, baos);
		
		BigIntegerValue.writeBytes(f, baos);
		
		// The secret is appended raw, with no length prefix, unlike the fields before it.
		baos.write(secret);
		
		ByteStream bs = new ByteAccumulator();
		
		// The result is whatever ByteAccumulator produces from the assembled bytes.
		bs.writeBytes(baos.toByteArray());
		
		return bs.toByteArray();
	}
	
	static Class handlerClass;
	
	private static final String[] labels = { xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
	
	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
	
	// Reverses the XOR obfuscation applied to the string constants.
	private static char[] toXorChars(String s)
	{
		char[] cs = s.toCharArray();
		
		// Only a one-character array is changed here, XORed with 31.
		if (cs.length == 1)
			cs[0] ^= 31;
		
		return cs;
	}
	
	private static String xorDecode(char[] cs)
	{
		for (int i = 0, length = cs.length; i < length; i++)
		{
			char c = cs[i];
			
			// The keys 90, 29, 25, 55, 31 repeat by index modulo 5.
			switch (i % 5)
			{
				case 0:
					c ^= 90;
					break;
				case 1:
					c ^= 29;
					break;
				case 2:
					c ^= 25;
					break;
				case 3:
					c ^= 55;
					break;
				default:
					c ^= 31;
					break;
			}
			
			cs[i] = c;
		}
		
		return new String(cs).intern();
	}
	
	
}
