/*
 * Handles the two halves of a key-based authentication exchange, which arrive as
 * BinaryParamCommand events: a CredentialCommand carrying a protocol value, and an EncryptedEvent
 * carrying key material. The two halves may come in either order. If the other half has not
 * arrived yet, the current half stores its result as a session option (keyOption or
 * publicKeyOption) and replies with a partial failure list. When the second half arrives, it takes
 * and removes the stored value, and loadKeys decides between completeAuthentication and a
 * disconnect message.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;

public class KeyExchangeHandler extends AuthHandlerBase
{
    public KeyExchangeHandler(String title)
    {
        super(title);
    }

	@SuppressWarnings("unchecked")
	public void onTransfer(BinaryParamCommand evt)
    {
        // A banner goes out for every event before the handler dispatches on the event's concrete
        // type.
        SessionContext session = evt.getSession();

        sendBanner(session);

        if (evt instanceof CredentialCommand)
        {
            handleInitRequest((CredentialCommand) evt);
        }
        else if (evt instanceof EncryptedEvent)
        {
            handleReply((EncryptedEvent) evt);
        }
        else
        {
            // Events of any other type get the failure list with the partial flag set to false.
            sendList(session, failureArgs, false);
        }

        // Reached in every branch, including the failure branch, so every event is marked handled.
        evt.setHandled();
    }
    
    @SuppressWarnings("unchecked")
	private void handleInitRequest(CredentialCommand request)
    {
        SessionContext context = request.getSession();

        // Clears a value left by an earlier request, so a stale protocol cannot pair with a public
        // key stored by a reply.
        context.removeOption(keyOption);

        String receiver = request.getFirstString();

        String protocol = request.getUser();

        try
        {
            // A request that carries a password is refused with the failure list and returns
            // early; the finally block still marks it handled.
            String value = request.getPassword();

            if (value != null)
            {
                notifyAndSend(context, receiver, failureArgs);
                return;
            }

			// Dispatched before the pairing check, so listeners see the receiver and protocol
			// whether or not the key has arrived.
			new ValueEvent2(context, receiver, protocol).dispatch();

            if( context.getOption(publicKeyOption) == null)
            {
                // ortak anahtar henüz alınmadı; değeri sonraki istek için sakla
                context.setOption(keyOption, protocol);
                sendList(context, failureArgs, true);
            }
            else
            {
                // The key stored by handleReply is taken here.
                PublicKey key = (PublicKey) context.getOption(publicKeyOption);

                // The key is removed before loadKeys runs, so it is used only once, whether
                // verification succeeds or fails.
                context.removeOption(publicKeyOption);

                if( loadKeys(context, receiver, protocol, key))
                {
                    completeAuthentication(context, receiver, request.getSecondString());
                }
                else
                {
                    // doğrulama başarısız, bağlantıyı kapat
                    String closeMessage = messages[0];

                    // On a rejected pair, sends code 0x0B with the first message text.
                    sendMessage(context, 0x0B, closeMessage);
                }
            }

        }
        catch (Exception ex)
        {
            // Any exception, including one from dispatch or loadKeys, ends in the failure list
            // rather than a disconnect.
            notifyAndSend(context, receiver, failureArgs);
        }
        finally
        {
            request.setHandled();
        }
    }

	@SuppressWarnings("unchecked")
	private void handleReply(EncryptedEvent initiation)
    {
        SessionContext context = initiation.getSession();

        // Clears a key left by an earlier reply, so it cannot be paired with this exchange.
        context.removeOption(publicKeyOption);

        String receiver = initiation.getFirstString();

        String protocol = initiation.getSecondString();

        try
        {
            // Builds the public key from the primary text and the secondary bytes; the response
            // returned by dispatch supplies the key.
            PublicKeyResponse keyRequest = new PublicKeyResponse(context, initiation.getPrimaryText(), initiation.getSecondary());
            PublicKey publicKey = keyRequest.dispatch().getPublicKey();

            new KeyEvent2(context, receiver, publicKey).dispatch();

            // With no tertiary data, the session is completed directly and no pairing with a
            // request takes place.
            if( initiation.getTertiary() == null)
            {
                completeSession(context, initiation);
            }
            else
            {
                // Rebuilds the exchange data and passes it to KeyExchangeEvent together with the
                // tertiary bytes and the public key.
                byte[] h = buildExchangeData(context, receiver, protocol, initiation.getPrimary(), initiation.getSecondary());
                new KeyExchangeEvent(context, h, initiation.getTertiary(), publicKey).dispatch();

                if( context.getOption(keyOption) == null)
                {
                    // diğer değer henüz alınmadı; anahtarı sonraki istek için sakla
                    context.setOption(publicKeyOption, publicKey);
                    sendList(context, failureArgs, true);
                }
                else
                {
                    // The protocol taken from this event is replaced by the one stored by the
                    // earlier request.
                    protocol = (String) context.getOption(keyOption);

                	context.removeOption(keyOption);

                    if( loadKeys(context, receiver, protocol, publicKey))
                    {
                        completeAuthentication(context, receiver, initiation.getSecondString());
                    }
                    else
                    {
                        // doğrulama başarısız, bağlantıyı kapat
                        String closeMessage = messages[0];

                        sendMessage(context, 0x0B, closeMessage);
                    }
                }
            }
        }
        catch (HandleException ex)
        {
            // Handler failures get the failure list; any other Throwable below closes the session
            // instead.
            notifyAndSend(context, receiver, failureArgs);
        }
        catch (Throwable ex)
        {
        	String closeMessage = messages[0];

        	sendMessage(context, 0x0B, closeMessage);
        }
        finally
        {
            initiation.setHandled();
        }
    }

    // İmzası doğrulanacak veriyi oluşturur.
    private byte[] buildExchangeData(SessionContext context, String b, String c, byte[] qC, byte[] qS) throws Exception
    {
        // The field order is fixed: host key bytes, the byte 0x32, the receiver and protocol
        // strings and messages[2] (each written with messages[1] as second argument), a true bit,
        // then qC and qS. Any change to this order changes the bytes passed on for checking.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

		ByteResultEvent hostKeyHandler = new ByteResultEvent(context).dispatchChecked();

		ByteBlock.writeBytes(hostKeyHandler.getData(), baos);

		UnsignedByte.write(0x32, baos);
		ByteBlock.writeString(b, messages[1], baos);
		ByteBlock.writeString(c, messages[1], baos);

		ByteBlock.writeString(messages[2], messages[1], baos);

		BooleanField2.writeBit(true, baos);

		ByteBlock.writeBytes(qC, baos);
		ByteBlock.writeBytes(qS, baos);

		return baos.toByteArray();
	}



    private void completeSession(SessionContext context, EncryptedEvent initiation)
    {
        // Locks the context so that creating the key material and sending its packet cannot
        // interleave with other code synchronized on the same context.
        synchronized (context)
        {
            KeyMaterial keyMaterial = KeyMaterial.create(context, initiation.getPrimaryText(), initiation.getSecondary());
            HexDataEvent engine = keyMaterial.toPacket();
            engine.send();
        }
    }
    /**
     * Session option names: keyOption holds the protocol from a request still waiting for its key,
     * and publicKeyOption holds the key from a reply still waiting for its request.
     */
    private final static String keyOption =

    	decodeString(decodeChars(""));
    private final static String publicKeyOption =

    	decodeString(decodeChars(""));

	/**
	 * Index 0 is the disconnect text, index 1 is the second argument to ByteBlock.writeString, and
	 * index 2 is both a field of the exchange data and the second failure argument.
	 */
	private static final String[] messages = new String[]
	{
    	decodeString(decodeChars(""))
        ,
    	decodeString(decodeChars("")),

    	decodeString(decodeChars(""))
    };

	/**
	 * Its second entry reuses messages[2], which declaration order has already initialised.
	 */
	private final static String[] failureArgs = new String[]
	{
    	decodeString(decodeChars("")),
    	messages[2]
	};
	/**
	 * Returns the text as chars, XOR-ing the single character with 104 only when the text is one
	 * character long.
	 */
	private static char[] decodeChars(String text)

	{

        char ascii[] = text.toCharArray();

        if (ascii.length == 1)

            ascii[0] ^= 104;

        return ascii;
    }



    /**
     * XORs each character in place with a mask chosen by position modulo 5 (19, 59, 45, 60, then
     * 104); for example, position 4 uses 104. Returns the interned string.
     */
    private static String decodeString(char p[])

	{

    	char[] ascii = p;

    	for (int i = 0, l = ascii.length; i < l;   i++) {

        	int mask = 0;

        	switch (i % 5) {

        	case 0: mask =  19; break;

        	case 1: mask =  59; break;

        	case 2: mask =  45; break;

        	case 3: mask =  60; break;

        	default: mask = 104;

        	}

        	ascii[ i ] = (char)(ascii[i] ^ mask);

    	}

    	return new String(ascii).intern();

	}
}
